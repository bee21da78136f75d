/*
 * Runs a camera live push in which the test calls the renderer's surface and draw callbacks
 * itself. It feeds preview frames through the camera's preview callback. It then checks that the
 * recorder starts and that the filter and beauty settings reached the view and the beauty SDK.
 * Setup registers copying encoders for video and audio, a microphone source that writes nothing,
 * and one front camera. The ingest server lives for one test.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dy.beautysdk.DYBeautyUnity;
import com.dy.beautysdk.model.ParamBundle;

import java.util.Map;

import live.common.camera.CameraProxy;
import live.common.camera.CameraState;
import live.common.configuration.AudioConfiguration;
import live.common.configuration.VideoConfiguration;
import live.gles.DYGLRenderer;
import live.stub.IngestServer;
import live.stub.ShadowRecordEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRecordEngine.class, ShadowGLES10Device.class}, instrumentedPackages = "live")
public class CameraPushTest {
    private IngestServer server;

    @Before
    public void setUp() throws Exception {
        DYLivecore.INSTANCE().init(RuntimeEnvironment.getApplication());
        server = new IngestServer().start();
        // Both encoders copy input to output, so pushed packets carry exactly what the recorder
        // fed in.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(AudioConfiguration.DEFAULT_MIME,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Returns the requested size without writing, so the microphone source adds no
                // samples of its own.
                return size;
            }
        });
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is the only camera registered: front-facing, with orientation 270.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cameraFramesRunThroughTheRendererIntoThePush() throws Exception {
        DYGLCameraView view = new DYGLCameraView(RuntimeEnvironment.getApplication());
        VideoConfiguration video = new VideoConfiguration.Builder().setSize(368, 640).build();
        view.setCameraParam(video, true);
        EventLog events = new EventLog();
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.LIVE);
        recorder.setGLSurfaceView(view);
        recorder.setOnInfoListener(events);
        recorder.setParameters(server.url("cam"), "", 0, video, new AudioConfiguration.Builder().build());
        assertEquals(0, recorder.prepare());
        recorder.start();

        // What the GL thread does once the view has a surface.
        DYGLRenderer renderer = view.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        // Idling the main looper on both sides of a short sleep runs work that the surface
        // callbacks posted, giving the camera time to reach PREVIEW before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraState.PREVIEW, CameraProxy.getInstance().getCameraState());
        view.setFilter(5);
        view.enableFilter(6);
        renderer.setParams(6, new int[]{105, 40});
        // The Android camera is reached by reflection, through the proxy's mCamera and then its
        // mCameraDevice field, so that the shadow can fire preview callbacks on it.
        Object androidCamera = ReflectionHelpers.getField(CameraProxy.getInstance(), "mCamera");
        Camera camera = ReflectionHelpers.getField(androidCamera, "mCameraDevice");
        for (int i = 0; i < 10; i++) {
            // Each frame is 640 × 480 × 3 / 2 = 460800 bytes, the size of a 4:2:0 frame at 12 bits
            // per pixel.
            shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
            // Each preview frame is followed by one draw and a 100 ms pause, ten times in all.
            renderer.onDrawFrame(null);
            Thread.sleep(100);
        }
        // Start is checked only after the ten frames, within EventLog's 20 s limit.
        events.await("start");
        // The function dot must still be 5 from setFilter, even after enableFilter(6) and
        // setParams.
        assertEquals(5, view.getFunctionDot());

        // The beauty SDK got the face-shape item with the level, and the whitening tables from assets.
        Object database = ReflectionHelpers.getStaticField(DYBeautyUnity.class, "beautyDatabase");
        // Item 4 in the beauty database must hold xiaolian_level 40, the second value passed to
        // setParams above.
        ParamBundle meixing = ReflectionHelpers.callInstanceMethod(database, "getItem",
                ClassParameter.from(int.class, 4));
        assertEquals(40, meixing.bundle.getInt("xiaolian_level"));
        Object logic = ReflectionHelpers.getStaticField(DYBeautyUnity.class, "beautyLogic");
        Map<Integer, Object> processors = ReflectionHelpers.getField(ReflectionHelpers.getField(logic, "itemRenderer"),
                "processors");
        // The whitening filter belongs to the processor under key 1; its first texture id must be
        // positive, which shows a GL texture was created for it.
        Object whitening = ReflectionHelpers.getField(ReflectionHelpers.getField(processors.get(1), "filter"),
                "whiteningFilter");
        assertTrue(((int[]) ReflectionHelpers.getField(whitening, "meibaiTexture"))[0] > 0);
        recorder.release();
    }
}
