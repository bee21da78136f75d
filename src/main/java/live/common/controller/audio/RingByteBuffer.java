package live.common.controller.audio;

/** A byte FIFO of fixed capacity; a put beyond it drops the oldest bytes. */
public class RingByteBuffer {
    private final byte[] mBuffer;
    private int mRead;
    private int mSize;

    public RingByteBuffer(int capacity) {
        mBuffer = new byte[capacity];
    }

    public synchronized void clear() {
        mRead = 0;
        mSize = 0;
    }

    public synchronized int available() {
        return mSize;
    }

    /** Takes up to len bytes; returns how many were taken. */
    public synchronized int get(byte[] dst, int off, int len) {
        int n = Math.min(len, mSize);
        for (int i = 0; i < n; i++) {
            dst[off + i] = mBuffer[(mRead + i) % mBuffer.length];
        }
        mRead = (mRead + n) % mBuffer.length;
        mSize -= n;
        return n;
    }

    public synchronized void put(byte[] src, int off, int len) {
        for (int i = 0; i < len; i++) {
            mBuffer[(mRead + mSize) % mBuffer.length] = src[off + i];
            if (mSize == mBuffer.length) {
                mRead = (mRead + 1) % mBuffer.length;
            } else {
                mSize++;
            }
        }
    }
}
