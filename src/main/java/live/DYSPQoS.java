package live;

/** QoS values filled by the engine's getQoS; the field names are the engine's contract. */
public class DYSPQoS {
    public String mLibVersion;
    public String mServerIP;
    public String mStreamUrl;
    public int mBitRate;
    public int mAdaptiveBitrate;
    public int mVideoCodecId;
    public int mProtocal;
    public int mWidth;
    public int mHeight;
    public int mFPS;
    public int mCurBitrate;
    public int mDelay;
    public int mRDelay;
    public int mNDelay;
    public int mBitRateLR;
    public int mDisconnectCount;
    public float mFrameRateLR;
}
