/*
 * Builds a response object from a decoded message map by passing its "type" value and the map to
 * Response.instanceOf, and returns null for a null map.
 */
package com.evmeto.sdk.danmu.decode;

import com.evmeto.lib.xdanmuku.utils.Response;

import java.io.IOException;
import java.util.HashMap;

@Deprecated
public class MessageDecodeResponse extends MessageDecode {

    public static Object decodeResponse(HashMap<String, String> map) throws IOException {
        return (new MessageDecodeResponse()).createResponse(map);
    }

    private Object createResponse(HashMap<String, String> map) {
        if (map == null)
            return null;
        return Response.instanceOf(map.get("type"), map);
    }
}
