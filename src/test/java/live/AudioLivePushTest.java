/*
 * Pushes audio-only live streams to a local ingest server and inspects what the server received.
 * The encoder copies PCM through, and the microphone source writes one constant sample. Each test
 * starts the recorder through startVoiceLive, which waits for the start event. It then stops the
 * recorder and waits for the stop event before reading the stream's audio packets. Setup registers
 * the encoder and the source before any recorder is built, and tearDown stops the server after
 * every test.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import live.common.configuration.AudioConfiguration;
import live.stub.IngestServer;
import live.stub.ShadowRecordEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordEngine.class, instrumentedPackages = "live")
public class AudioLivePushTest {
    private IngestServer server;

    @Before
    public void setUp() throws Exception {
        // The engine is initialized with the application before any recorder is created.
        DYLivecore.INSTANCE().init(RuntimeEnvironment.getApplication());
        server = new IngestServer().start();
        // The codec copies PCM through; the mic gives a constant amplitude of 3276.
        ShadowMediaCodec.addEncoder(AudioConfiguration.DEFAULT_MIME,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each 16-bit sample is written little-endian: 3276 is 0x0CCC, so the low byte
                // 0xCC comes first and then 0x0C. An odd trailing byte is left untouched.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) (3276 & 0xff);
                    data[i + 1] = (byte) (3276 >> 8);
                }
                // Returning the full size reports the whole request as filled.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DYMediaRecorder startVoiceLive(EventLog events) throws Exception {
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.AUDIO_LIVE);
        recorder.setOnInfoListener(events);
        recorder.setParameters(server.url("voice"), "", 0, null, new AudioConfiguration.Builder().build());
        assertEquals(0, recorder.prepare());
        recorder.start();
        events.await("start");
        return recorder;
    }

    @Test
    public void micAudioIsEncodedAndPushedWithRisingTimestamps() throws Exception {
        EventLog events = new EventLog();
        DYMediaRecorder recorder = startVoiceLive(events);
        IngestServer.Stream stream = server.stream("voice");
        // Polls for at most 100 × 50 ms = 5 s, ending early once five audio packets have arrived.
        for (int i = 0; i < 100 && stream.packets(IngestServer.KIND_AUDIO).size() < 5; i++) {
            Thread.sleep(50);
        }
        // The level is read while the constant input is still flowing, before stop.
        assertEquals(49, recorder.getAudioCurDBValue());
        recorder.stop(false);
        events.await("stop");

        List<IngestServer.Packet> audio = stream.packets(IngestServer.KIND_AUDIO);
        assertTrue(audio.size() >= 5);
        for (int i = 1; i < audio.size(); i++) {
            assertTrue(audio.get(i).pts >= audio.get(i - 1).pts);
        }
        // Because the encoder copies its input, the second packet's payload begins with a raw
        // sample, which reads back as 3276.
        assertEquals(3276, ByteBuffer.wrap(audio.get(1).data).order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort());
        recorder.release();
    }

    @Test
    public void externalAudioIsEncodedUpToItsLengthFromALargerBuffer() throws Exception {
        EventLog events = new EventLog();
        DYMediaRecorder recorder = startVoiceLive(events);
        // A reused 8192-byte buffer, larger than the codec's 4096-byte input, holds 2048 bytes.
        byte[] pcm = new byte[8192];
        Arrays.fill(pcm, (byte) 0x11);
        // Only the first 2048 bytes of the buffer are given as data.
        recorder.fillExternalAudioData(pcm, 2048);
        recorder.stop(false);
        events.await("stop");

        boolean found = false;
        for (IngestServer.Packet packet : server.stream("voice").packets(IngestServer.KIND_AUDIO)) {
            // Some packet must be exactly 2048 bytes long, which shows that the rest of the
            // 8192-byte buffer was not encoded.
            found |= packet.data.length == 2048 && packet.data[0] == 0x11;
        }
        assertTrue(found);
        recorder.release();
    }
}
