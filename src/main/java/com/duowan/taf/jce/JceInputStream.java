/*
 * Reads JCE-encoded bytes back into values. Each field starts with a head that holds its type and
 * tag, and the reader only moves forward, so callers have to ask for tags in ascending order. A
 * field that is not asked for is skipped by its type, and that includes nested maps, lists and
 * structs. A missing optional field returns the caller's default, or null for strings and structs,
 * while a missing required field throws. warp must be called with data before reading.
 */
package com.duowan.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads values written by JceOutputStream. Fields are looked up by tag in ascending order; unknown
 * fields are skipped, and an absent optional field gives the default. Truncated data throws
 * BufferUnderflowException.
 */
public class JceInputStream {

    /**
     * Starts empty, so with the no-argument constructor every field counts as missing until warp
     * is called.
     */
    private ByteBuffer bs = ByteBuffer.allocate(0);

    /**
     * Set by each readHead call and read right after it, so the head values are shared state
     * between the helpers.
     */
    private int headType;
    private int headTag;

    public JceInputStream() {
    }

    public JceInputStream(byte[] bytes) {
        warp(bytes);
    }

    public void warp(byte[] bytes) {
        bs = ByteBuffer.wrap(bytes);
    }

    /** Reads the head at the current position; returns its length in bytes. */
    private int readHead(ByteBuffer buffer) {
        // Low nibble is the type and high nibble the tag; for example 0x26 is type 6, STRING1,
        // with tag 2.
        int b = buffer.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        // A high nibble of 15 marks a long tag, whose value is in the next byte, for tags from 15
        // to 255.
        if (headTag == 15) {
            headTag = buffer.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    private int peekHead() {
        // Reads from a copy of the buffer, so the position does not move while headType and
        // headTag are still updated.
        return readHead(bs.duplicate());
    }

    /**
     * Moves to the field with this tag and consumes its head. Stops, without consuming, at the end
     * of the enclosing struct or at a larger tag.
     */
    private boolean skipToTag(int tag) {
        while (bs.hasRemaining()) {
            int len = peekHead();
            // Stops at the end of the current struct, so a nested struct's read never runs into
            // its parent's fields. It also stops at a larger tag, because in ascending order that
            // means the wanted tag is absent.
            if (headType == JceStruct.STRUCT_END || tag < headTag) {
                return false;
            }
            // Consumes only the head, and the value is either read by the caller or skipped below.
            bs.position(bs.position() + len);
            if (tag == headTag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private void skipToStructEnd() {
        // Consumes every remaining field and the STRUCT_END head itself; a nested STRUCT_BEGIN
        // recurses through skipField, so inner end markers are not taken for this one.
        int type;
        do {
            readHead(bs);
            type = headType;
            skipField(type);
        } while (type != JceStruct.STRUCT_END);
    }

    private void skipField() {
        readHead(bs);
        skipField(headType);
    }

    private void skipField(int type) {
        switch (type) {
            case JceStruct.BYTE:
                skip(1);
                break;
            case JceStruct.SHORT:
                skip(2);
                break;
            case JceStruct.INT:
            case JceStruct.FLOAT:
                skip(4);
                break;
            case JceStruct.LONG:
            case JceStruct.DOUBLE:
                skip(8);
                break;
            case JceStruct.STRING1:
                // STRING1 has a one-byte length read without sign, so 0 to 255 bytes; STRING4 has
                // a four-byte length.
                skip(bs.get() & 0xFF);
                break;
            case JceStruct.STRING4:
                skip(bs.getInt());
                break;
            case JceStruct.MAP:
                // The entry count is an int field under tag 0, and each entry is two fields, a key
                // and a value, so 3 entries skip 6 fields.
                for (int i = read(0, 0, true) * 2; i > 0; i--) {
                    skipField();
                }
                break;
            case JceStruct.LIST:
                for (int i = read(0, 0, true); i > 0; i--) {
                    skipField();
                }
                break;
            case JceStruct.SIMPLE_LIST:
                // A simple list holds a head that must be of BYTE type, then a length under tag 0,
                // then that many raw bytes.
                readHead(bs);
                if (headType != JceStruct.BYTE) {
                    throw new IllegalStateException("simple list of type " + headType);
                }
                skip(read(0, 0, true));
                break;
            case JceStruct.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceStruct.STRUCT_END:
            // ZERO_TAG has no value bytes, because the head alone means 0.
            case JceStruct.ZERO_TAG:
                break;
            default:
                throw new IllegalStateException("invalid jce type " + type);
        }
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    private void missing(int tag, boolean isRequire) {
        if (isRequire) {
            throw new IllegalStateException("required field not found, tag " + tag);
        }
    }

    /**
     * Accepts any integer type up to INT. A BYTE or SHORT is sign-extended, and ZERO_TAG gives 0
     * without reading any value bytes.
     */
    public int read(int n, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            missing(tag, isRequire);
            return n;
        }
        switch (headType) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            case JceStruct.SHORT:
                return bs.getShort();
            case JceStruct.INT:
                return bs.getInt();
            default:
                throw new IllegalStateException("type mismatch, tag " + tag + " is not an int");
        }
    }

    /**
     * Also accepts the narrower int types, because the writer stores a long in the smallest width
     * that holds it.
     */
    public long read(long n, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            missing(tag, isRequire);
            return n;
        }
        switch (headType) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            case JceStruct.SHORT:
                return bs.getShort();
            case JceStruct.INT:
                return bs.getInt();
            case JceStruct.LONG:
                return bs.getLong();
            default:
                throw new IllegalStateException("type mismatch, tag " + tag + " is not a long");
        }
    }

    public String readString(int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            missing(tag, isRequire);
            return null;
        }
        int len;
        if (headType == JceStruct.STRING1) {
            len = bs.get() & 0xFF;
        } else if (headType == JceStruct.STRING4) {
            len = bs.getInt();
            // Checks the four-byte length against the remaining bytes before allocating, so a
            // corrupt length throws instead of allocating a huge array.
            if (len < 0 || len > bs.remaining()) {
                throw new IllegalStateException("string too long: " + len);
            }
        } else {
            throw new IllegalStateException("type mismatch, tag " + tag + " is not a string");
        }
        byte[] bytes = new byte[len];
        bs.get(bytes);
        // Bytes are decoded as UTF-8, the same as the writer encodes them.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Reads a struct into a new instance of the template's class. */
    public JceStruct read(JceStruct o, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            missing(tag, isRequire);
            return null;
        }
        if (headType != JceStruct.STRUCT_BEGIN) {
            throw new IllegalStateException("type mismatch, tag " + tag + " is not a struct");
        }
        JceStruct ref;
        try {
            ref = o.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + o.getClass().getName(), e);
        }
        ref.readFrom(this);
        // Consumes any fields the struct's readFrom did not ask for, plus the STRUCT_END head, so
        // reading can go on with the parent's next tag.
        skipToStructEnd();
        return ref;
    }
}
