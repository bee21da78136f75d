/*
 * Exercises local recording in two parts. DYRecorderManager keeps a list of segment paths that
 * outlives any one instance for the same context, and merges the listed segments into one file,
 * reporting through start, error and complete callbacks. DYMediaRecorder's muxer writes the
 * packets pushed during a live push to a local file. Every test first initialises DYLivecore and
 * starts the IngestServer stub, which is stopped afterwards.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import live.common.configuration.AudioConfiguration;
import live.common.configuration.VideoConfiguration;
import live.common.media.MediaType;
import live.stub.IngestServer;
import live.stub.ShadowRecordEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordEngine.class, instrumentedPackages = "live")
public class LocalRecordingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private IngestServer server;

    @Before
    public void setUp() throws Exception {
        // The ingest stub runs for every test, though only the muxer test pushes to it.
        DYLivecore.INSTANCE().init(context);
        server = new IngestServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void segmentListPersistsAndASingleValidSegmentIsCopied() throws Exception {
        // add hands out paths numbered from 0 under a video directory; the test creates the
        // directory and writes the files itself.
        DYRecorderManager manager = new DYRecorderManager(context);
        String first = manager.add();
        String second = manager.add();
        assertTrue(first.endsWith("video/0_video.mp4"));
        assertTrue(second.endsWith("video/1_video.mp4"));
        new File(first).getParentFile().mkdirs();
        Files.write(new File(first).toPath(), new byte[]{1, 2, 3});
        Files.write(new File(second).toPath(), new byte[]{4});
        // A fresh manager for the same context still lists both paths, so the list is kept beyond
        // the instance that built it.
        assertEquals(2, new DYRecorderManager(context).getPath().size());
        // remove takes the most recently added path and deletes its file.
        assertEquals(second, manager.remove());
        assertFalse(new File(second).exists());

        // Only the first segment remains. Registering one AVC track for its path lets the media
        // extractor read it as a video, and the merged file's expected 3 bytes equal the 3 written
        // to that segment.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(first),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16), new byte[]{1});
        List<String> calls = new ArrayList<>();
        File merged = new File(context.getCacheDir(), "merged.mp4");
        new DYRecorderManager(context).mergeVideos(merged.getPath(), new DYRecorderManager.Callback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onError(Exception e) {
                calls.add("error " + e);
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        });
        // Runs the main looper's queued tasks; the callbacks are expected to have arrived by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, complete]", calls.toString());
        assertEquals(3, merged.length());
    }

    @Test
    public void mergeWithoutSegmentsReportsTheErrorToItsCaller() {
        DYRecorderManager manager = new DYRecorderManager(context);
        // With the list emptied, merge is expected to report only onError, with no onStart before
        // it.
        manager.removeAll();
        List<String> calls = new ArrayList<>();
        manager.mergeVideos(new File(context.getCacheDir(), "none.mp4").getPath(), new DYRecorderManager.Callback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onError(Exception e) {
                calls.add("error");
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error]", calls.toString());
    }

    @Test
    public void muxerWritesThePushedPacketsToTheLocalFile() throws Exception {
        EventLog events = new EventLog();
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.EXTERNALDATA_LIVE);
        recorder.setOnInfoListener(events);
        List<Integer> codes = new ArrayList<>();
        // Collects each muxer info code; after one start and one stop the expected codes are 0
        // then 1.
        recorder.setMuxerInfoListener((code, msg) -> codes.add(code));
        recorder.setParameters(server.url("local"), "", 0, new VideoConfiguration.Builder().build(),
                new AudioConfiguration.Builder().build());
        recorder.prepare();
        recorder.start();
        // The muxer is started only once the push has reported start.
        events.await("start");
        File file = new File(context.getCacheDir(), "share.flv");
        recorder.startMuxer(file.getPath());
        // A 5-byte frame, given length 5 and 40 as its last argument.
        recorder.pushExternalEncodedData(MediaType.VIDEO, new byte[]{0, 0, 1, 0x65, 9}, 5, 40);
        recorder.stopMuxer();
        recorder.release();
        assertEquals("[0, 1]", codes.toString());
        // The file is read back as a kind byte, then a byte expected to be 1, then the 40 as a
        // long, then the length 5 as an int.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            assertEquals(IngestServer.KIND_VIDEO, in.readByte());
            assertEquals(1, in.readByte());
            assertEquals(40, in.readLong());
            assertEquals(5, in.readInt());
        }
    }
}
