/*
 * Runs screen pushes end to end against the IngestServer stub with pass-through encoders, so
 * packets reaching the stub still hold the raw input bytes. The tests tell the sound source apart
 * by the first sample of the latest audio packet: 0x0707 from the shadow microphone, 0x0400 from
 * the voice socket, and 0 when privacy or mute silences audio. Each test starts a push, feeds
 * screen frames until the start event, then checks what reached the stub. The checks cover voice
 * broadcasts, metadata, QoS fields, the privacy cover, mute across pause and resume, and dot
 * reports.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import live.common.configuration.AudioConfiguration;
import live.common.configuration.VideoConfiguration;
import live.stub.DotCollector;
import live.stub.IngestServer;
import live.stub.ShadowDotHeart;
import live.stub.ShadowRecordEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRecordEngine.class, ShadowDotHeart.class}, instrumentedPackages = "live")
public class ScreenPushTest {
    private IngestServer server;

    @Before
    public void setUp() throws Exception {
        DYLivecore.INSTANCE().init(RuntimeEnvironment.getApplication());
        server = new IngestServer().start();
        // Both encoders copy input to output unchanged, so the stub receives exactly what was fed
        // in.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(AudioConfiguration.DEFAULT_MIME,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // Every microphone read is filled with byte 7, so each 16-bit little-endian sample reads
        // 0x0707.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts a screen push and lets the virtual display post one frame. */
    private DYMediaRecorder startScreenPush(EventLog events, String key) {
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.SCREEN);
        recorder.setOnInfoListener(events);
        VideoConfiguration video = new VideoConfiguration.Builder().setSize(1280, 720).build();
        recorder.setParameters(server.url(key), "", 0, video, new AudioConfiguration.Builder().build());
        assertEquals(0, recorder.prepare());
        // For the screen type an input surface is expected once prepare has returned 0.
        Surface surface = recorder.getInputSurface();
        assertNotNull(surface);
        recorder.start();
        return recorder;
    }

    /** The virtual display posts frames into the recorder's surface until the engine has started. */
    private static void framesUntilStart(DYMediaRecorder recorder, EventLog events) throws InterruptedException {
        // Frames are simulated by calling the texture's frame-available entry point by reflection,
        // with a weak reference to the texture as its argument.
        SurfaceTexture texture = shadowOf(recorder.getInputSurface()).getSurfaceTexture();
        for (int i = 0; i < 200; i++) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
            // Polls the listener's queue for up to 100 ms per frame, at most 200 frames. The first
            // event must be start, and since poll removes it, later awaits won't see it.
            String event = events.events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null) {
                assertEquals("start", event);
                return;
            }
        }
        throw new AssertionError("no start");
    }

    // Callers wait for audio first: with no audio packets, get(-1) throws.
    private static IngestServer.Packet last(IngestServer.Stream stream) {
        List<IngestServer.Packet> audio = stream.packets(IngestServer.KIND_AUDIO);
        return audio.get(audio.size() - 1);
    }

    /** The game voice engine's side: it serves 16-bit samples of 0x400 to the first client. */
    private static Thread startVoiceWriter(ServerSocket voice) {
        // Accepts one client, since the backlog is 1. Any failure, including the socket being
        // closed while accept waits, just ends the thread.
        Thread writer = new Thread(() -> {
            try (Socket socket = voice.accept(); OutputStream out = socket.getOutputStream()) {
                byte[] pcm = new byte[4096];
                for (int i = 0; i < pcm.length; i += 2) {
                    // Even bytes stay 0 and odd bytes are 4, so each little-endian sample reads
                    // 0x0400.
                    pcm[i + 1] = 4;
                }
                // Writes 100 buffers of 4096 bytes, 20 ms apart, about 2 s of data.
                for (int i = 0; i < 100; i++) {
                    out.write(pcm);
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // nobody connected, or the recorder hung up
            }
        });
        writer.start();
        return writer;
    }

    /** The voice engine's announcement that its socket is ready. */
    private static Intent voiceReady(int port) {
        // The extras give the port to connect to and the stream's format: 44100 Hz, one channel,
        // 16 bits.
        Intent ready = new Intent("MyBroadcast");
        ready.putExtra("gme_recording", true);
        ready.putExtra("gme_server_socket_ready", true);
        ready.putExtra("gme_server_port", port);
        ready.putExtra("gme_audio_sample_rate", 44100);
        ready.putExtra("gme_audio_channel", 1);
        ready.putExtra("gme_audio_bit", 16);
        return ready;
    }

    private static short firstSample(IngestServer.Packet packet) {
        // Reads the first two bytes as a little-endian signed short.
        return ByteBuffer.wrap(packet.data).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    @Test
    public void gameVoiceEngineTakesOverTheMicOverItsSocket() throws Exception {
        EventLog events = new EventLog();
        DYMediaRecorder recorder = startScreenPush(events, "gme");
        framesUntilStart(recorder, events);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-thread work queued so far, before the broadcast is sent.
        main.idle();
        try (ServerSocket voice = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread writer = startVoiceWriter(voice);
            Intent ready = voiceReady(voice.getLocalPort());
            RuntimeEnvironment.getApplication().sendBroadcast(ready);
            // Delivers the broadcast queued on the main looper.
            main.idle();

            IngestServer.Stream stream = server.stream("gme");
            boolean fromVoice = false;
            // Polls up to 100 times, 50 ms apart, until the latest audio packet carries the voice
            // socket's 0x0400 samples.
            for (int i = 0; i < 100 && !fromVoice; i++) {
                Thread.sleep(50);
                List<IngestServer.Packet> audio = stream.packets(IngestServer.KIND_AUDIO);
                fromVoice = !audio.isEmpty() && firstSample(audio.get(audio.size() - 1)) == 0x400;
            }
            assertTrue(fromVoice);
            recorder.release();
            // The writer ends once its 100 buffers are written or the connection fails after
            // release; the join waits at most 5 s.
            writer.join(5000);
        }
    }

    @Test
    public void anotherAppsVoiceAnnouncementLeavesThePhoneMic() throws Exception {
        EventLog events = new EventLog();
        DYMediaRecorder recorder = startScreenPush(events, "other");
        framesUntilStart(recorder, events);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        // Installs a second package so that a context for it can send the same announcement from
        // outside this app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        try (ServerSocket voice = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread writer = startVoiceWriter(voice);
            Intent ready = voiceReady(voice.getLocalPort());
            RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0).sendBroadcast(ready);
            main.idle();

            IngestServer.Stream stream = server.stream("other");
            int sent = stream.packets(IngestServer.KIND_AUDIO).size();
            // Waits for 20 more audio packets, so the check looks at audio sent after the
            // broadcast.
            for (int i = 0; i < 100 && stream.packets(IngestServer.KIND_AUDIO).size() < sent + 20; i++) {
                Thread.sleep(50);
            }
            // The latest sample is still the microphone's 0x0707.
            assertEquals(0x0707, firstSample(last(stream)));
            recorder.release();
            // Closing the server socket makes a writer still blocked in accept throw and end, so
            // the join below returns.
            voice.close();
            writer.join(5000);
        }
    }

    @Test
    public void screenFramesStartThePushAndReachTheIngest() throws Exception {
        EventLog events = new EventLog();
        Bundle qos = new Bundle();
        // The listener's extras carry a QoS bundle that turns QoS on with an interval of 60000.
        qos.putBoolean("qosEnable", true);
        qos.putLong("qosInter", 60000);
        events.extras.putBundle("qosBundle", qos);
        LinkedBlockingQueue<Map<String, String>> qosMaps = new LinkedBlockingQueue<>();
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.SCREEN);
        recorder.setOnInfoListener(events);
        // Copies each map as it arrives.
        recorder.setQosCallback(map -> qosMaps.add(new HashMap<>(map)));
        HashMap<String, String> meta = new HashMap<>();
        meta.put("d_cate", "1");
        recorder.setMetadata(meta);
        VideoConfiguration video = new VideoConfiguration.Builder().setSize(1280, 720).build();
        recorder.setParameters(server.url("screen"), "", 0, video, new AudioConfiguration.Builder().build());
        assertEquals(0, recorder.prepare());
        Surface surface = recorder.getInputSurface();
        assertNotNull(surface);
        recorder.start();
        // The first QoS map is expected within 5 s of start; sip is the stub's loopback address.
        Map<String, String> startQos = qosMaps.poll(5, TimeUnit.SECONDS);
        assertEquals("10000", startQos.get("csc"));
        assertEquals("127.0.0.1", startQos.get("sip"));
        assertEquals("3", startQos.get("livetype"));

        framesUntilStart(recorder, events);
        assertTrue(recorder.isRecording());
        IngestServer.Stream stream = server.stream("screen");
        // Waits up to about 5 s for the first audio packet.
        for (int i = 0; i < 100 && stream.packets(IngestServer.KIND_AUDIO).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The metadata set before prepare is expected to reach the stub with the stream.
        assertEquals("1", stream.metadata.get("d_cate"));
        assertTrue(stream.packets(IngestServer.KIND_AUDIO).size() > 0);
        assertEquals(0x0707, firstSample(last(stream)));

        // The privacy cover replaces the picture and silences the mic.
        recorder.setPrivacyBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // The cover bitmap is set before the mode is switched on.
        recorder.setPrivacyMode(true);
        int sent = stream.packets(IngestServer.KIND_AUDIO).size();
        // The encoder thread takes the mode from its queue.
        for (int i = 0; i < 100 && (stream.packets(IngestServer.KIND_AUDIO).size() < sent + 5 || !recorder.isPrivacyMode()); i++) {
            Thread.sleep(50);
        }
        assertTrue(recorder.isPrivacyMode());
        // With privacy on, the latest audio is silence.
        assertEquals(0, firstSample(last(stream)));

        // The side data checked below is these two bytes, then the length 2 as a four-byte
        // big-endian int, then 97 and 98, the ASCII codes of "ab".
        recorder.uploadPrivacyAudioData((byte) 24, (byte) 0, "ab");
        recorder.stop(false);
        // The stop is awaited through the listener before isRecording is checked.
        events.await("stop");
        assertTrue(!recorder.isRecording());
        // Polls up to about 5 s for the side-data packet.
        for (int i = 0; i < 100 && stream.packets(IngestServer.KIND_DATA).isEmpty(); i++) {
            Thread.sleep(50);
        }
        byte[] side = stream.packets(IngestServer.KIND_DATA).get(0).data;
        assertEquals("[24, 0, 0, 0, 0, 2, 97, 98]", java.util.Arrays.toString(side));
        recorder.release();
    }

    @Test
    public void aMutedPushStaysMutedAfterPauseAndResume() throws Exception {
        EventLog events = new EventLog();
        DYMediaRecorder recorder = startScreenPush(events, "mute");
        framesUntilStart(recorder, events);
        // Mute is set before pause and resume. The audio sent after resume must still be silence,
        // not the microphone's 0x0707.
        recorder.setMuteValue(true);
        recorder.onPause();
        recorder.onResume();
        IngestServer.Stream stream = server.stream("mute");
        int sent = stream.packets(IngestServer.KIND_AUDIO).size();
        for (int i = 0; i < 100 && stream.packets(IngestServer.KIND_AUDIO).size() < sent + 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, firstSample(last(stream)));
        recorder.release();
    }

    @Test
    public void dotReportsOfAPushReachTheDotServer() throws Exception {
        // The collector is started before the push so it can catch the report sent when the push
        // starts.
        DotCollector dots = new DotCollector().start();
        EventLog events = new EventLog();
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.SCREEN);
        HashMap<String, String> dotInfo = new HashMap<>();
        // key_rid is expected to come back as each report's room id, 10002.
        dotInfo.put("key_rid", "10002");
        recorder.setDotInfo(dotInfo);
        recorder.setOnInfoListener(events);
        VideoConfiguration video = new VideoConfiguration.Builder().setSize(1280, 720).build();
        recorder.setParameters(server.url("dots"), "", 0, video, new AudioConfiguration.Builder().build());
        assertEquals(0, recorder.prepare());
        recorder.start();
        framesUntilStart(recorder, events);
        // Waits for the first report before stopping, so the second one comes from the stop.
        for (int i = 0; i < 100 && dots.reports().isEmpty(); i++) {
            Thread.sleep(50);
        }
        recorder.stop(false);
        events.await("stop");
        recorder.release();
        // The collector is stopped before its reports are read.
        dots.stop();

        List<DotCollector.Report> reports = dots.reports();
        // Exactly two reports are expected. The first, 300, comes after start with is_err 0 and
        // the stub's address as sip. The second, 302, comes after stop and shares the first's pid.
        assertEquals(2, reports.size());
        assertEquals(300, reports.get(0).id);
        assertEquals(10002, reports.get(0).roomId);
        JSONObject started = new JSONObject(reports.get(0).json);
        assertEquals(0, started.getInt("is_err"));
        assertEquals("127.0.0.1", started.getString("sip"));
        assertEquals(302, reports.get(1).id);
        assertEquals(started.getString("pid"), new JSONObject(reports.get(1).json).getString("pid"));
    }
}
