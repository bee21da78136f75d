/*
 * Writes an animated GIF89a stream frame by frame. start writes the signature. The first addFrame
 * fixes the size and writes the screen descriptor, the global colour table and an optional loop
 * extension. Every addFrame then writes a graphic control block, an image descriptor and LZW data,
 * and finish writes the trailer. addFrame before start or after finish returns false. Pixels map
 * to a fixed 252-colour cube, so no palette is computed from the images, and all I/O failures come
 * back as false.
 */
package com.evmeto.sdk.player.capture;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Animated GIF89a encoder: frames are mapped to the nearest colour of a fixed 6x7x6 cube (one global table) and
 * LZW-compressed. The first frame sets the size; later frames are scaled to it. closeStream makes
 * finish close the output.
 */
public class GifEncoder {
    private static final int R_LEVELS = 6;
    private static final int G_LEVELS = 7;
    private static final int B_LEVELS = 6;
    public boolean closeStream = false;
    private OutputStream out;
    private int width;
    private int height;
    private int delay;
    private int repeat = -1;
    private boolean started;
    private boolean firstFrame = true;

    public void setFrameRate(float fps) {
        if (fps > 0f) {
            // The delay is in hundredths of a second; for example, 15 fps gives round(6.67) = 7,
            // or 70 ms per frame. A non-positive fps keeps the previous delay, which starts at 0.
            delay = Math.round(100f / fps);
        }
    }

    /** Number of plays after the first; 0 loops forever, -1 (default) plays once. */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        // Resetting firstFrame makes the next frame write a fresh header for this stream, taking
        // its size from that frame.
        firstFrame = true;
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    public boolean addFrame(Bitmap frame) {
        if (frame == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = frame.getWidth();
                height = frame.getHeight();
                writeScreen();
                // The loop extension is written only with the first frame's header, so setRepeat
                // must be called before the first addFrame.
                if (repeat >= 0) {
                    writeLoop();
                }
            }
            // Frames of another size are scaled to the first frame's size rather than rejected.
            Bitmap image = frame.getWidth() == width && frame.getHeight() == height ? frame
                    : Bitmap.createScaledBitmap(frame, width, height, true);
            int[] argb = new int[width * height];
            image.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] indexed = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                // Alpha is ignored, and each channel maps to its nearest cube level.
                indexed[i] = (byte) index(argb[i]);
            }
            // graphic control: no transparency, delay in 1/100 s
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(delay);
            // Transparent colour index 0 (unused, since the flags byte is 0) and the block
            // terminator.
            out.write(new byte[]{0, 0});
            // The image descriptor places the frame at 0,0 over the whole screen. Its flags byte
            // of 0 means no local table and no interlace, so the global table applies.
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            writeLzw(indexed);
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3B);
            out.flush();
            if (closeStream) {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int index(int argb) {
        // Each channel rounds to its nearest level. For example, red 200 gives (1000+127)/255 = 4,
        // green 200 gives (1200+127)/255 = 5 and blue 0 gives 0, so the index is (4*7+5)*6+0 =
        // 198. The highest index is 251.
        int r = (((argb >> 16) & 0xFF) * (R_LEVELS - 1) + 127) / 255;
        int g = (((argb >> 8) & 0xFF) * (G_LEVELS - 1) + 127) / 255;
        int b = ((argb & 0xFF) * (B_LEVELS - 1) + 127) / 255;
        return (r * G_LEVELS + g) * B_LEVELS + b;
    }

    private void writeScreen() throws IOException {
        writeShort(width);
        writeShort(height);
        // Flags 0xF7 mean a global table with 8-bit colour resolution and 2^(7+1) = 256 entries;
        // the two zeros that follow are the background index and aspect ratio.
        out.write(0xF7); // global table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            int r = i / (G_LEVELS * B_LEVELS);
            int g = i / B_LEVELS % G_LEVELS;
            int b = i % B_LEVELS;
            // Only the first 252 entries hold cube colours, matching index(); the last 4 are
            // written black to fill the table.
            boolean used = i < R_LEVELS * G_LEVELS * B_LEVELS;
            // Levels spread evenly over 0..255; for example, red level 4 becomes 4*255/5 = 204.
            out.write(used ? r * 255 / (R_LEVELS - 1) : 0);
            out.write(used ? g * 255 / (G_LEVELS - 1) : 0);
            out.write(used ? b * 255 / (B_LEVELS - 1) : 0);
        }
    }

    private void writeLoop() throws IOException {
        out.write(new byte[]{0x21, (byte) 0xFF, 11});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A 3-byte sub-block with id 1 follows, then the little-endian repeat count, where 0 means
        // loop forever.
        out.write(new byte[]{3, 1});
        writeShort(repeat);
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        // GIF numbers are 16-bit little-endian, and any bits above 16 are dropped.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** LZW with 8-bit roots, codes up to 12 bits, in sub-blocks of at most 255 bytes. */
    private void writeLzw(byte[] pixels) throws IOException {
        final int clear = 256;
        final int end = 257;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int next = 258;
        long bits = 0;
        int bitCount = 0;
        // The first pixel starts the current string without a lookup. An empty frame yields only
        // the clear and end codes.
        int prefix = pixels.length > 0 ? pixels[0] & 0xFF : -1;
        java.util.List<Integer> codes = new java.util.ArrayList<>();
        codes.add(clear);
        for (int i = 1; i < pixels.length; i++) {
            int c = pixels[i] & 0xFF;
            // The key packs the current code, at most 12 bits, with the next byte, so each string
            // extension is a single map lookup.
            int key = (prefix << 8) | c;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            codes.add(prefix);
            if (next < 4096) {
                table.put(key, next++);
            } else {
                codes.add(clear);
                table.clear();
                next = 258;
            }
            prefix = c;
        }
        if (prefix >= 0) {
            codes.add(prefix);
        }
        codes.add(end);
        // each code is written with the current size; the size grows once the next free entry
        // no longer fits, and a clear resets it
        int free = 258;
        for (int code : codes) {
            bits |= ((long) code) << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                data.write((int) (bits & 0xFF));
                bits >>>= 8;
                bitCount -= 8;
            }
            if (code == clear) {
                codeSize = 9;
                free = 258;
                continue;
            }
            if (code == end) {
                break;
            }
            // Growth is checked after a data code is written. free starts at 258 and rises by one
            // per data code, so the 255th data code still uses 9 bits and codes from the 256th on
            // use 10. The size stops at 12 bits.
            if (free > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
            if (free < 4096) {
                free++;
            }
        }
        // The remaining bits, fewer than 8, are padded with zeros into one last byte.
        if (bitCount > 0) {
            data.write((int) (bits & 0xFF));
        }
        // The minimum code size of 8 comes first; the data follows in sub-blocks of up to 255
        // bytes, each prefixed by its length, and a zero-length block ends it.
        out.write(8);
        byte[] bytes = data.toByteArray();
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int n = Math.min(255, bytes.length - offset);
            out.write(n);
            out.write(bytes, offset, n);
        }
        out.write(0);
    }
}
