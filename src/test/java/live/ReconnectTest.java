/*
 * Drives an external-data push to the IngestServer stub and checks the events the recorder reports
 * when the stub drops a stream or a second publisher is turned away. Each test uses its own stream
 * key. startPush keeps the recorder in a field so tearDown can release it before stopping the
 * server. EventLog turns listener calls into strings that the tests await.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import live.common.configuration.AudioConfiguration;
import live.common.configuration.VideoConfiguration;
import live.common.media.MediaType;
import live.stub.IngestServer;
import live.stub.ShadowRecordEngine;

/** The engine's answers to a refused, unreachable or dropped stream. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordEngine.class, instrumentedPackages = "live")
public class ReconnectTest {
    private IngestServer server;
    private final EventLog events = new EventLog();
    private DYMediaRecorder recorder;

    @Before
    public void setUp() throws Exception {
        DYLivecore.INSTANCE().init(RuntimeEnvironment.getApplication());
        server = new IngestServer().start();
    }

    @After
    public void tearDown() {
        if (recorder != null) {
            recorder.release();
        }
        server.stop();
    }

    /**
     * prepare must return 0 before start, and rtmpType selects the transport.
     */
    private void startPush(String url, int rtmpType) {
        recorder = new DYMediaRecorder(DYMediaRecorder.Type.EXTERNALDATA_LIVE);
        recorder.setOnInfoListener(events);
        recorder.setParameters(url, "", 0, new VideoConfiguration.Builder().build(),
                new AudioConfiguration.Builder().build(), rtmpType);
        assertEquals(0, recorder.prepare());
        recorder.start();
    }

    /**
     * Sends five-byte frames with the loop index as the last argument, 20 ms apart, so 20 frames
     * keep data flowing for about 400 ms after a drop.
     */
    private void pushFrames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            recorder.pushExternalEncodedData(MediaType.VIDEO, new byte[]{0, 0, 1, 0x41, (byte) i}, 5, i);
            Thread.sleep(20);
        }
    }

    @Test
    public void droppedStreamReconnectsWhileTheNetworkIsUp() throws Exception {
        startPush(server.url("r1"), DYMediaRecorder.RTMP_TYPE_TCP);
        events.await("start");
        server.drop("r1");
        pushFrames(20);
        // After this info event and three more frames, the stub is expected to have counted two
        // sessions for r1: the first and the reconnect.
        events.await("info 125 0");
        pushFrames(3);
        assertEquals(2, server.stream("r1").sessions());
    }

    @Test
    public void droppedStreamWithTheNetworkDownTimesOutAsNetworkError() throws Exception {
        startPush(server.url("r2"), DYMediaRecorder.RTMP_TYPE_TCP);
        events.await("start");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.drop("r2");
        pushFrames(20);
        Thread.sleep(200);
        // Moves Robolectric's clock on by 10 seconds so a wait measured on it runs out without
        // real waiting. The 200 ms sleep before it gives the engine time to see the drop.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        events.await("error -107");
    }

    @Test
    public void refusedStreamIsAUrlErrorReportedAsTheTransportsCode() throws Exception {
        startPush(server.url("r3"), DYMediaRecorder.RTMP_TYPE_TCP);
        events.await("start");
        EventLog second = new EventLog();
        // A second publisher on r3, a key the first push already holds, this time with the QUIC
        // transport type; it is expected to get error -108.
        DYMediaRecorder other = new DYMediaRecorder(DYMediaRecorder.Type.EXTERNALDATA_LIVE);
        other.setOnInfoListener(second);
        other.setParameters(server.url("r3"), "", 0, new VideoConfiguration.Builder().build(),
                new AudioConfiguration.Builder().build(), DYMediaRecorder.RTMP_TYPE_QUIC);
        other.prepare();
        other.start();
        second.await("error -108");
        other.release();
    }
}
