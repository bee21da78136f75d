package com.evmeto.standin;

import com.evmeto.sdk.danmu.parser.DYDanmuUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Danmu TCP framing of the stand-ins (server and the JniDanmu shadow): a 4-byte little-endian
 * length counting what follows (8 header bytes, the body, 2 trailing bytes), the header (the length
 * again, the message kind 689 client to server or 690 server to client, 2 zero bytes), the STT body
 * in UTF-8, and 2 zero bytes. Bodies are "key@=value/" pairs with "@" and "/" escaped as "@A" and
 * "@S" (DYDanmuUtils.escape).
 */
public final class DanmuFrames {
    public static final int CLIENT_TO_SERVER = 689;
    public static final int SERVER_TO_CLIENT = 690;
    private static final int MAX_BODY = 64 * 1024;

    private DanmuFrames() {
    }

    public static String encode(Map<String, String> message) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : message.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                body.append(DYDanmuUtils.escape(e.getKey())).append("@=")
                        .append(DYDanmuUtils.escape(e.getValue())).append('/');
            }
        }
        return body.toString();
    }

    public static void write(OutputStream out, String body, int kind) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length + 10;
        ByteBuffer frame = ByteBuffer.allocate(4 + length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(length).putInt(length).putShort((short) kind).putShort((short) 0);
        frame.put(bytes).putShort((short) 0);
        synchronized (out) {
            out.write(frame.array());
            out.flush();
        }
    }

    /** The next frame's body, or null at the end of the stream. */
    public static String read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[4];
        int first = in.read();
        if (first < 0) {
            return null;
        }
        head[0] = (byte) first;
        data.readFully(head, 1, 3);
        int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length < 10 || length - 10 > MAX_BODY) {
            throw new IOException("bad frame length " + length);
        }
        byte[] rest = new byte[length];
        data.readFully(rest);
        return new String(rest, 8, length - 10, StandardCharsets.UTF_8);
    }
}
