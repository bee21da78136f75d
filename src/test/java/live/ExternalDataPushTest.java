/*
 * Pushes pre-encoded video and audio packets and a volume map through an external-data recorder to
 * a local ingest server. It then checks the flags, stamps and bytes the server stored, and the
 * recorder's packet counters. The start event must be seen before pushing. Stop's event is awaited
 * before reading the stream, so that the pushed packets have arrived.
 */
package live;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import live.common.configuration.AudioConfiguration;
import live.common.configuration.VideoConfiguration;
import live.common.media.MediaType;
import live.stub.IngestServer;
import live.stub.ShadowRecordEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordEngine.class, instrumentedPackages = "live")
public class ExternalDataPushTest {
    private IngestServer server;

    @Before
    public void setUp() throws Exception {
        DYLivecore.INSTANCE().init(RuntimeEnvironment.getApplication());
        server = new IngestServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void encodedPacketsAndVolumesReachTheIngestWithNalFlags() throws Exception {
        EventLog events = new EventLog();
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.EXTERNALDATA_LIVE);
        recorder.setOnInfoListener(events);
        recorder.setParameters(server.url("ext"), "", 0, new VideoConfiguration.Builder().build(),
                new AudioConfiguration.Builder().build());
        assertEquals(0, recorder.prepare());
        recorder.start();
        events.await("start");

        // Each call passes the buffer, its length and a stamp; the first packet uses a four-byte
        // start code and the next two use three-byte codes.
        recorder.pushExternalEncodedData(MediaType.VIDEO, new byte[]{0, 0, 0, 1, 0x67, 1}, 6, 0);
        recorder.pushExternalEncodedData(MediaType.VIDEO, new byte[]{0, 0, 1, 0x65, 2}, 5, 33);
        recorder.pushExternalEncodedData(MediaType.VIDEO, new byte[]{0, 0, 1, 0x41, 3}, 5, 66);
        recorder.pushExternalEncodedData(MediaType.AUDIO, new byte[]{0x12, 0x10}, 2, 0);
        recorder.pushExternalEncodedData(MediaType.AUDIO, new byte[]{1, 2, 3}, 3, 23);
        HashMap<Integer, Integer> volumes = new HashMap<>();
        volumes.put(12345, 80);
        recorder.pushVolume(volumes);
        recorder.stop(false);
        events.await("stop");

        IngestServer.Stream stream = server.stream("ext");
        List<IngestServer.Packet> video = stream.packets(IngestServer.KIND_VIDEO);
        assertEquals(3, video.size());
        // The low five bits of the header byte after each start code give the H.264 NAL types 7, 5
        // and 1, which are expected as flags 2, 1 and 0.
        assertEquals(2, video.get(0).flags);
        assertEquals(1, video.get(1).flags);
        assertEquals(0, video.get(2).flags);
        // The stamp passed with the second video packet, 33, must reach the ingest side unchanged.
        assertEquals(33, video.get(1).pts);
        List<IngestServer.Packet> audio = stream.packets(IngestServer.KIND_AUDIO);
        assertEquals(2, audio.get(0).flags);
        assertEquals(0, audio.get(1).flags);
        // The single volume entry must arrive as the first data packet, with exactly these bytes.
        assertEquals("[16, 1, 0, 5, 49, 50, 51, 52, 53, 80]",
                Arrays.toString(stream.packets(IngestServer.KIND_DATA).get(0).data));
        long[] stats = new long[4];
        recorder.getStatisticsInfos(stats);
        // Indexes 1 and 2 of the statistics must equal the three video and two audio packets
        // pushed.
        assertEquals(3, stats[1]);
        assertEquals(2, stats[2]);
        recorder.release();
    }
}
