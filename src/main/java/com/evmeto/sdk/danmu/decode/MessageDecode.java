/*
 * Turns text messages made of "key@=value/" segments into string maps or Android Bundles, and can
 * read one length-prefixed packet body from a stream. decodeMessage builds a fresh instance and
 * runs parseSlashSegments, then normalizeType, which relabels one redirect case. toBundle splits
 * the same format more simply with String.split. readFully and skipFully loop until the requested
 * count is reached, because a single read or skip may return fewer bytes.
 */
package com.evmeto.sdk.danmu.decode;

import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.logger.MasterLog;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;

public class MessageDecode {
    private static final boolean ENABLED = true;

    public MessageDecode() {
    }

    /**
     * Each byte is masked to 0..255 and padded with a leading zero below 16, so every byte gives
     * two lowercase hex digits: {0x0A, (byte)0xFF} gives "0aff". Null or empty input returns null,
     * not "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bytes != null) {
            if (bytes.length > 0) {
                for (int index = 0; index < bytes.length; index += 1) {
                    int currentInt = bytes[index] & 255;
                    if (currentInt < 16) {
                        stringBuilder.append(0);
                    }

                    stringBuilder.append(Integer.toHexString(currentInt));
                }

                return stringBuilder.toString();
            }
        }

        return null;
    }

    /**
     * Never throws: any exception is printed and an empty map is returned, so a failed parse looks
     * the same as empty input.
     */
    public static HashMap<String, String> decodeMessage(String input) {
        try {
            return (new MessageDecode()).parseMessage(input);
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap();
        }
    }

    /**
     * Reads the first four bytes as a little-endian int, so {0x1E, 0, 0, 0} gives 30.
     */
    private int readLittleEndianInt(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
    }

    // Parses "key@=value/key@=value/" text; "@=" separates key and value, other "@x" sequences are kept as is.
    private HashMap<String, String> parseSlashSegments(String data) {
        HashMap<String, String> segments = new HashMap();
        if (TextUtils.isEmpty(data)) {
            return segments;
        }
        // container gathers the current key or value text; key holds the text before the latest
        // "@=" of this segment.
        StringBuilder container = new StringBuilder();
        int length = data.length();

        String key = "";
        char ch;
        for (int index = 0; index < length; index++) {
            ch = data.charAt(index);
            switch (ch) {
                // A slash ends a segment and stores any non-empty text, even under the empty key,
                // so "abc/" maps "" to "abc". Both key and text are then reset.
                case '/':
                    String value = container.toString();
                    if (!TextUtils.isEmpty(value))
                        segments.put(key, value);
                    container.delete(0, container.length());
                    key = "";
                    break;

                case '@':
                    if (++index < length) {
                        char nestCh = data.charAt(index);
                        switch (nestCh) {
                            // For "type@=chatmsg/" the key becomes "type", and "chatmsg" is stored
                            // when the slash arrives.
                            case '=':
                                key = container.toString();
                                container.delete(0, container.length());
                                break;

                            default:
                                // Other pairs stay as two characters, so "@S" in a value is kept
                                // as "@S".
                                container.append('@');
                                container.append(nestCh);
                                break;
                        }
                    }
                    break;

                default:
                    container.append(ch);

                    // Text with no closing slash is stored at its last character, but only if a
                    // key is set, so "a@=b" yields {a=b}.
                    if (index == length - 1) {
                        String lastValue = container.toString();
                        if (!TextUtils.isEmpty(lastValue) && !TextUtils.isEmpty(key)) {
                            segments.put(key, lastValue);
                        }
                    }
                    break;
            }
        }

        return segments;
    }

    /**
     * Keeps only the first two parts of each split, so "a@=b@=c" gives a=b. "a@=" is skipped
     * because split drops trailing empty strings, and later duplicate keys overwrite earlier ones.
     */
    private HashMap<String, String> splitKeyValues(String[] pairs) {
        HashMap keyValues = new HashMap();
        int pairCount = pairs.length;

        for (int i = 0; i < pairCount; ++i) {
            String pair = pairs[i];

            try {
                String[] parts = pair.split("@=");
                if (parts.length > 1) {
                    keyValues.put(parts[0], parts[1] != null ? parts[1] : "");
                }
            } catch (Exception e) {
                MasterLog.d("MessageDecode", "decode danmu exception:", e.getMessage());
            }
        }

        return keyValues;
    }

    /**
     * "type@=a/rid@=1" gives a Bundle with type=a and rid=1. Tokens without a non-empty value
     * after "@=" are skipped.
     */
    public Bundle toBundle(String message) {
        String[] tokens = message.split("/");
        Bundle bundle = new Bundle();
        int tokenCount = tokens.length;

        for (int i = 0; i < tokenCount; ++i) {
            String token = tokens[i];
            String[] kvp = token.split("@=");
            if (kvp.length >= 2) {
                bundle.putString(kvp[0], kvp[1]);
            }
        }

        return bundle;
    }

    private HashMap<String, String> parseMessage(String input) {
        HashMap map = this.parseSlashSegments(input);
        this.normalizeType(map);
        return map;
    }

    /**
     * Only a REDIRECT type paired with a WDF_VIDEO msgtype is rewritten to "wdf_video".
     * Upper-casing with Locale.US keeps the comparison independent of the device locale.
     */
    private void normalizeType(HashMap<String, String> map) {
        String type = map.get("type");
        if (type != null && "REDIRECT".equals(type.toUpperCase(Locale.US))) {
            type = map.get("msgtype");
            if (type != null && "WDF_VIDEO".equals(type.toUpperCase(Locale.US))) {
                map.put("type", "wdf_video");
            }

        }
    }

    /**
     * Loops until buf is full and throws EOFException with the offset reached if the stream ends
     * first.
     */
    private void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int read = in.read(buf, off, buf.length - off);
            if (read < 0) {
                throw new EOFException("Stream ended after " + off + " of " + buf.length + " bytes");
            }
            off += read;
        }
    }

    /**
     * When skip makes no progress, one read() probes the stream: at end of stream it returns
     * quietly with bytes still unskipped, otherwise that byte counts as skipped.
     */
    private void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    // Reads one packet: 4-byte little-endian length, 8 header bytes skipped, body, 2 trailing bytes skipped.
    private String readPacket(InputStream in) throws IOException {
        byte[] lenBuf = new byte[4];
        readFully(in, lenBuf);
        // Ten is subtracted to match the 8 header and 2 trailing bytes skipped around the body, so
        // a field of 30 gives a 20-byte body. A field below 10 is rejected.
        int len = this.readLittleEndianInt(lenBuf) - 10;
        if (len < 0) {
            throw new IOException("Invalid packet length: " + len);
        }
        skipFully(in, 8L);
        // The chunk is capped at 8192 bytes so a large length does not allocate it all up front; a
        // zero length reads nothing.
        int chunkSize = Math.min(len, 8192);
        ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int total = 0;

        while (total < len) {
            int read = in.read(chunk, 0, Math.min(chunk.length, len - total));
            if (read < 0) {
                throw new EOFException("Packet ended after " + total + " of " + len + " bytes");
            }
            body.write(chunk, 0, read);
            total += read;
        }

        skipFully(in, 2L);
        return new String(body.toByteArray());
    }
}
