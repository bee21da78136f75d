package com.netease.cc.common.tcp;

import java.io.IOException;
import java.nio.ByteBuffer;

/** One TCP frame: [int32 length of the rest][int16 sid][int16 cid][int32 arg][MessagePack body]. */
public class MessageHeader {

    public static final int HEADER_SIZE = 8;

    public final short sid;
    public final short cid;
    public final int arg;
    public final JsonData data;

    public MessageHeader(short sid, short cid, int arg, JsonData data) {
        this.sid = sid;
        this.cid = cid;
        this.arg = arg;
        this.data = data;
    }

    public byte[] marshal() throws IOException {
        byte[] body = JsonData.marshal(data);
        ByteBuffer buffer = ByteBuffer.allocate(4 + HEADER_SIZE + body.length);
        buffer.putInt(HEADER_SIZE + body.length).putShort(sid).putShort(cid).putInt(arg).put(body);
        return buffer.array();
    }
}
