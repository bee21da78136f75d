/* Stand-in for the DanmakuFlameMaster danmaku library (not served by Maven Central): only the members the live SDK calls. */
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int borderColor;
    private long time;

    public abstract int getType();

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
