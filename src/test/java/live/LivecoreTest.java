/*
 * Checks two start-up behaviours of DYLivecore under Robolectric, with the engine's native side
 * shadowed. First, init hands the same application context to the beauty SDK, and log lines from
 * both the engine and the beauty SDK reach one host XLogCallback. Second, screen-ratio video sizes
 * come out aligned to 16. The qualifiers fix the screen at 1080x2340 pixels, which the size test
 * depends on; at mdpi one dp is one pixel.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.dy.beautysdk.DYBeautyApplication;
import com.dy.beautysdk.DYBeautyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import live.stub.ShadowRecordEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordEngine.class, instrumentedPackages = "live", qualifiers = "w1080dp-h2340dp-mdpi")
public class LivecoreTest {

    @Test
    public void initSharesTheContextAndLogsOfEngineAndBeautySdkReachTheHostCallback() {
        Context context = RuntimeEnvironment.getApplication();
        DYLivecore.INSTANCE().setDebug(true);
        DYLivecore.INSTANCE().init(context);
        assertSame(context, DYLivecore.INSTANCE().getContext());
        assertSame(context, DYBeautyApplication.getInstance().getContext());
        // Debug was switched on for DYLivecore only, and the beauty SDK is expected to stay out of
        // debug.
        assertFalse(DYBeautyApplication.getInstance().isDebug());

        List<String> lines = new ArrayList<>();
        DYLog.setXlogCallback(new DYLog.XLogCallback() {
            @Override
            public void verbose(String tag, String log) {
                lines.add("V " + tag + " " + log);
            }

            @Override
            public void debug(String tag, String log) {
                lines.add("D " + tag + " " + log);
            }

            @Override
            public void info(String tag, String log) {
                lines.add("I " + tag + " " + log);
            }

            @Override
            public void warn(String tag, String log) {
                lines.add("W " + tag + " " + log);
            }

            @Override
            public void error(String tag, String log) {
                lines.add("E " + tag + " " + log);
            }
        });
        // Native log lines as the engine library hands them up.
        for (int level : new int[]{1, 3, 6}) {
            // Each level's message is the bytes of "level N". The expected list shows level 1
            // arriving as an error line and level 3 as info, both tagged VideoLib with a liblive:
            // prefix. Level 6 produces no line.
            ReflectionHelpers.callStaticMethod(RecordEngine.class, "log", ClassParameter.from(int.class, level),
                    ClassParameter.from(byte[].class, ("level " + level).getBytes()));
        }
        DYBeautyLog.debugTagged("Render", "ok");
        assertEquals("[E VideoLib liblive:level 1, I VideoLib liblive:level 3, D DYBeautySDK [Render]ok]",
                lines.toString());
        // Clears the static callback so later tests don't add to this test's list.
        DYLog.setXlogCallback(null);
    }

    @Test
    public void videoSizeFollowsTheScreenRatioAlignedTo16() {
        DYLivecore.INSTANCE().init(RuntimeEnvironment.getApplication());
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.SCREEN);
        assertEquals("1280x720", recorder.getValidResolution(1280, 720, 2340, 1080).toString());
        // With the 1080x2340 screen the long side stays 1280. The short side is 1280 × 1080 / 2340
        // ≈ 590.8, which lands on the multiple of 16 at 592. The landscape call swaps the two.
        assertEquals("592x1280", DYMediaRecorder.getVideoSize(720, 1280).toString());
        assertEquals("1280x592", DYMediaRecorder.getVideoSize(1280, 720).toString());
        recorder.release();
    }
}
