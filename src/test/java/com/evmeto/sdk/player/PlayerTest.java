/*
 * Plays streams from the api server through DYMediaPlayer and checks how PlayerView2 sizes its
 * video. Each player's listener records the prepared, size, fully buffered, completion and error
 * callbacks as strings in events, in arrival order, so a test can wait for one event and then
 * compare the whole sequence. setUp registers room1 as a 1920x1080 stream on a fresh server, and a
 * room without a stream produces an error. The sizing test measures TextureVideoView2 in a
 * 1000x1000 square, once fitted and once filled.
 */
package com.evmeto.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.player.IMediaPlayer;
import com.evmeto.sdk.player.listener.SimpleMediaPlayerListener;
import com.evmeto.sdk.player.widget.PlayerView2;
import com.evmeto.sdk.player.widget.TextureVideoView2;
import com.evmeto.standin.LiveApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private LiveApiServer api;
    /**
     * Appended by the listener and read by waitFor and the assertions; the copy-on-write list lets
     * those reads proceed while entries are being added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DYEnvConfig.application = app;
        DYEnvConfig.context = DYEnvConfig.appContext = app;
        api = new LiveApiServer();
        // room1 at 1920x1080 is the stream that the first test plays and whose size it checks.
        api.addStream("room1", 1920, 1080, 100_000);
    }

    @After
    public void tearDown() {
        api.close();
    }

    private DYMediaPlayer player() {
        DYMediaPlayer player = new DYMediaPlayer();
        player.setListener(new SimpleMediaPlayerListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                events.add("prepared");
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                events.add("size " + width + "x" + height);
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // Only the 100 percent update is recorded, so intermediate progress does not alter
                // the expected sequence.
                if (percent == 100) {
                    events.add("buffered");
                }
            }

            @Override
            public void onCompletion(IMediaPlayer mp) {
                events.add("completed");
            }

            @Override
            public void onError(IMediaPlayer mp, int what, int extra) {
                events.add("error " + what + " " + extra);
            }
        });
        return player;
    }

    /**
     * Polls up to 100 rounds, idling the main looper and sleeping 50 ms between checks, so it
     * gives up after about five seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playsAStreamReportingPreparedSizeBufferingAndEnd() throws Exception {
        DYMediaPlayer player = player();
        player.openVideo(api.getUrl() + "/live/room1");
        player.start();
        waitFor(() -> events.contains("completed"));
        // Requires exactly this order of events; any extra or missing event fails the comparison.
        assertEquals(List.of("prepared", "size 1920x1080", "buffered", "completed"), events);
        assertTrue(player.isCompleted());
        assertEquals(1920, player.getVideoSize().width);
        player.destroy();
    }

    @Test
    public void reportsAMissingStreamAsAnErrorAndIsNotPlayable() throws Exception {
        DYMediaPlayer player = player();
        player.openVideo(api.getUrl() + "/live/nosuchroom");
        // A missing room is reported as onError with what -10000 and extra 404, and prepared never
        // fires.
        waitFor(() -> events.contains("error -10000 404"));
        assertFalse(player.isPlayable());
        assertFalse(events.contains("prepared"));
        player.destroy();
    }

    @Test
    public void fitsOrFillsTheVideoInThePlayerView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView2 view = new PlayerView2(activity, PlayerConst.Renderer.TEXTURE);
        view.setVideoSize(1920, 1080);
        view.setRenderType(PlayerConst.Renderer.TEXTURE);
        View video = view.getVideoView();
        assertTrue(video instanceof TextureVideoView2);

        // In an exact 1000x1000 spec, fitting a 16:9 video keeps the width and gives a height of
        // 1000 * 1080 / 1920 = 562.5, truncated to 562.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        video.measure(exactly, exactly);
        assertEquals(1000, video.getMeasuredWidth());
        assertEquals(562, video.getMeasuredHeight());

        // Aspect ratio 1 makes the video fill the square instead: the height stays at 1000 and the
        // width becomes 1000 * 1920 / 1080 = 1777.7, truncated to 1777, which is wider than the
        // spec.
        view.setAspectRatio(1);
        video.measure(exactly, exactly);
        assertEquals(1777, video.getMeasuredWidth());
        assertEquals(1000, video.getMeasuredHeight());
    }
}
