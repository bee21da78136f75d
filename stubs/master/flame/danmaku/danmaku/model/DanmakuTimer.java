/* Stand-in for the DanmakuFlameMaster danmaku library (not served by Maven Central): only the members the live SDK calls. */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;
}
