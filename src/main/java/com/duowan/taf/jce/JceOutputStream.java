/*
 * Encodes values in the JCE format into a ByteBuffer that grows as needed. Each value is a head
 * with the tag and type, then the value bytes; integers shrink to the smallest type that holds
 * them, and a nested struct sits between begin and end heads. A struct's writeTo calls these
 * methods in tag order, and toByteArray returns what has been written so far.
 */
package com.duowan.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes values in the JCE format: a head byte (tag << 4 | type, tags from 15 on in a second byte)
 * followed by the value, integers in the smallest width that holds them and 0 as a bare head.
 */
public class JceOutputStream {

    private ByteBuffer bs;

    public JceOutputStream() {
        this(128);
    }

    public JceOutputStream(int capacity) {
        bs = ByteBuffer.allocate(capacity);
    }

    private void reserve(int len) {
        if (bs.remaining() < len) {
            // Grows to twice the old capacity plus the need and copies the bytes written so far;
            // for example, a capacity of 128 with 4 bytes needed becomes 264.
            ByteBuffer bigger = ByteBuffer.allocate((bs.capacity() + len) * 2);
            bigger.put(bs.array(), 0, bs.position());
            bs = bigger;
        }
    }

    private void writeHead(byte type, int tag) {
        // Tags up to 14 fit in the head byte, for example tag 1 of type STRING1 gives 0x16. Tag 15
        // and above use the 15 marker and a second byte, so they must be at most 255.
        if (tag < 15) {
            reserve(1);
            bs.put((byte) (tag << 4 | type));
        } else if (tag < 256) {
            reserve(2);
            bs.put((byte) (0xF0 | type));
            bs.put((byte) tag);
        } else {
            throw new IllegalArgumentException("tag is too large: " + tag);
        }
    }

    public void write(int n, int tag) {
        // Value 0 is only a head; for example, 100 takes a BYTE, 300 a SHORT and 70000 an INT.
        if (n == 0) {
            writeHead(JceStruct.ZERO_TAG, tag);
        } else if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            writeHead(JceStruct.BYTE, tag);
            reserve(1);
            bs.put((byte) n);
        } else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            writeHead(JceStruct.SHORT, tag);
            reserve(2);
            bs.putShort((short) n);
        } else {
            writeHead(JceStruct.INT, tag);
            reserve(4);
            bs.putInt(n);
        }
    }

    public void write(long n, int tag) {
        // A long in the int range is written as an int, so a reader must accept the narrower types
        // for a long field.
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            write((int) n, tag);
        } else {
            writeHead(JceStruct.LONG, tag);
            reserve(8);
            bs.putLong(n);
        }
    }

    public void write(String s, int tag) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // The limit counts UTF-8 bytes, not characters, so a short text with multi-byte characters
        // can still need STRING4.
        if (bytes.length > 255) {
            writeHead(JceStruct.STRING4, tag);
            reserve(4 + bytes.length);
            bs.putInt(bytes.length);
        } else {
            writeHead(JceStruct.STRING1, tag);
            reserve(1 + bytes.length);
            bs.put((byte) bytes.length);
        }
        bs.put(bytes);
    }

    public void write(JceStruct o, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        o.writeTo(this);
        // The end marker always uses tag 0. The reader notices it by its type, not by its tag.
        writeHead(JceStruct.STRUCT_END, 0);
    }

    public byte[] toByteArray() {
        // Copies only the bytes written so far, not the buffer's unused capacity.
        byte[] out = new byte[bs.position()];
        System.arraycopy(bs.array(), 0, out, 0, out.length);
        return out;
    }
}
