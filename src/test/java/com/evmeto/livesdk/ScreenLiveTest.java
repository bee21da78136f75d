/*
 * Runs a full screen-broadcast session against the local API, danmu and ingest servers, plus unit
 * checks of parts it uses. The end-to-end test fakes the media encoders, signs in, passes the
 * identity check, starts the live service and grants screen capture through the consent activity.
 * It then checks the ingest stream, the game-data packets, mute, pause, and the summary shown
 * after closing. The other tests cover the notification channel's importance and BoxAnimator
 * collapsing. They also cover watermark sizing for a 960 by 540 video and
 * NetEaseMarvelBiz.adaptCardsInfo's card mapping.
 */
package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.animator.BoxAnimator;
import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.custombiz.NetEaseMarvelBiz;
import com.evmeto.livesdk.floatUI.planB.FloatCloseConfirm;
import com.evmeto.livesdk.floatUI.planB.FloatEndView;
import com.evmeto.livesdk.floatUI.planB.FloatLivingView;
import com.evmeto.livesdk.provider.UserProvider;
import com.evmeto.livesdk.streamer.StreamWaterLogo;
import com.evmeto.livesdk.utils.DYNotificationUtil;
import com.evmeto.standin.DanmuFrames;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import live.DYMediaRecorder;
import live.bean.WatermarkBean;
import live.stub.IngestServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ScreenLiveTest extends LiveSdkEnv {

    /** The face check of the signed-in user, as the verification screen runs it. */
    private void verifyIdentity(String token) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String base = api.getUrl() + "/api/sdk/userLive/";
        http.newCall(new Request.Builder().url(base + "tencentEasyFace").post(new FormBody.Builder().add("token", token)
                .add("nameEncrypt", "李四").add("identEncrypt", "110105194912310037").build()).build()).execute().close();
        http.newCall(new Request.Builder().url(base + "tencentIdentResult").post(new FormBody.Builder().add("token", token)
                .build()).build()).execute().close();
    }

    @Test
    public void oneTapLivePushesTheScreenToTheIngestAndOpensTheRoom() throws Exception {
        for (String mime : new String[]{"video/avc", "audio/mp4a-latm"}) {
            // Both encoders copy each input buffer straight to the output, with 1 << 16 = 65536
            // byte buffers, so the recorder runs without real codecs.
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ApplyBasicPermissionActivity.PERMISSIONS);
        initSdk();
        signIn("13800000003");
        // The cache key is passed as the token. The second signIn reloads and stores the user
        // record after the check.
        verifyIdentity(com.evmeto.livesdk.base.UserInfoManager.getInstance().getCacheKey());
        signIn("13800000003");

        // Starting the broadcast only queues a service start. Robolectric does not run it by
        // itself, so the service is built from that intent and given start id 1.
        UserProvider.startBroadCast();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        ServiceController<DouyuLiveService> service = Robolectric.buildService(DouyuLiveService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity consent = Robolectric.buildActivity(ApplyProjectionPermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The consent activity asks for a result. Answering RESULT_OK with an empty intent is the
        // grant.
        ShadowActivity.IntentForResult asked = shadowOf(consent).getNextStartedActivityForResult();
        shadowOf(consent).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        // The grant queues a second service start, delivered here with start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        await(() -> DouyuLiveSDK.getInstance().isLiving);
        // While live, the last initDYLiveSDK reply carries i = 2001. After the session ends it
        // carries 2002.
        assertEquals(2001, lastMessage("initDYLiveSDK").getJSONObject("result").getInt("i"));
        // The ingest stream key is "room" plus the room id. substring(4) strips that prefix again
        // wherever the bare id is needed.
        String room = "room" + com.evmeto.livesdk.base.RoomInfoManager.getInstance().getRoomId();
        await(() -> ingest.stream(room) != null && ingest.stream(room).isLive());
        // the metadata packet may still be on its way when the stream is live
        await(() -> "1".equals(ingest.stream(room).metadata.get("d_cate")));
        await(() -> danmu.clientsInRoom(room.substring(4)) == 1);
        FloatLivingView living = FloatEntranceTest.window(FloatLivingView.class);
        assertNotNull(living);

        // game data for the stream: only type 18, each text once, card rects as fractions of the video
        String cards = "{\\\"gameWindow\\\":{\\\"x\\\":0,\\\"y\\\":0,\\\"w\\\":1920,\\\"h\\\":1080},"
                + "\\\"cards\\\":[{\\\"id\\\":1,\\\"rect\\\":{\\\"x\\\":960,\\\"y\\\":540,\\\"w\\\":100,\\\"h\\\":50}}]}";
        // The cards text is escaped twice so it stays a string inside the call's jsonString field.
        // Type 18 is sent twice and 17 once. A single packet is expected below, so neither the
        // repeat nor type 17 may reach the stream.
        for (int type : new int[]{18, 18, 17}) {
            call("{\"methodId\":\"notifyExtraDataChanged\",\"bizType\":" + type + ",\"subType\":0,\"jsonString\":\"" + cards + "\"}");
        }
        await(() -> !gameData(room).isEmpty());
        // Gives any extra packets time to arrive before they are counted.
        Thread.sleep(300);
        assertEquals(1, gameData(room).size());
        JSONObject sent = new JSONObject(gameData(room).get(0));
        // 1920 is the game window's width, so any other value shows the window was mapped to the
        // video.
        assertTrue(sent.getJSONObject("gameWindow").getInt("w") != 1920);
        assertTrue(sent.getJSONArray("cards").getJSONObject(0).getJSONObject("rect").getDouble("y") < 1);

        living.findViewById(R.id.setVoice).performClick();
        // The mute flag changes as soon as the click returns, with no looper run.
        assertTrue(FloatUIManager.getInstance().isMuted());
        living.findViewById(R.id.paseLive).performClick();
        await(() -> DouyuLiveSDK.getInstance().isPause());
        // a viewer's chat in the room (back once relayed), two follows and three gifts during the live
        try (Socket viewer = new Socket(danmu.getHost(), danmu.getPort())) {
            // loginreq joins the room by its bare id.
            DanmuFrames.write(viewer.getOutputStream(), "type@=loginreq/roomid@=" + room.substring(4) + "/", DanmuFrames.CLIENT_TO_SERVER);
            DanmuFrames.write(viewer.getOutputStream(), "type@=chatmessage/content@=hi/", DanmuFrames.CLIENT_TO_SERVER);
            // Reads and discards frames until one starts with type@=chatmsg, so the chat has been
            // relayed before the socket closes.
            while (!DanmuFrames.read(viewer.getInputStream()).startsWith("type@=chatmsg")) {
            }
        }
        // Two follows and three gifts, which the end view must report as "2" and "3".
        platform.follow(Integer.parseInt(room.substring(4)), 2);
        platform.gift(Integer.parseInt(room.substring(4)), 3);
        living.findViewById(R.id.closeLive).performClick();
        idle();
        // Closing asks for confirmation first, and the yes button ends the live.
        FloatEntranceTest.window(FloatCloseConfirm.class).findViewById(R.id.yes).performClick();
        await(() -> FloatEntranceTest.window(FloatEndView.class) != null);
        FloatEndView end = FloatEntranceTest.window(FloatEndView.class);
        // Each check also advances looper time 100 ms, so delayed main-looper posts can run while
        // waiting for a hot degree of "1".
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "1".equals(((TextView) end.findViewById(R.id.liveMostHotDegree)).getText().toString());
        });
        // The duration is shown as two digits each for hours, minutes and seconds.
        assertTrue(((TextView) end.findViewById(R.id.liveTimeContent)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("2", ((TextView) end.findViewById(R.id.newFollowNumber)).getText().toString());
        assertEquals("3", ((TextView) end.findViewById(R.id.newPresentNumber)).getText().toString());
        // Once ended, the ingest stream must stop being live.
        await(() -> !ingest.stream(room).isLive());
        assertEquals(2002, lastMessage("initDYLiveSDK").getJSONObject("result").getInt("i"));
    }

    /** The game data packets the stream carried (type 24, sub type 0), as text. */
    private List<String> gameData(String room) {
        List<String> texts = new ArrayList<>();
        for (IngestServer.Packet p : ingest.stream(room).packets(IngestServer.KIND_DATA)) {
            if (p.data.length > 6 && p.data[0] == 24 && p.data[1] == 0) {
                texts.add(new String(p.data, 6, ByteBuffer.wrap(p.data, 2, 4).getInt(), StandardCharsets.UTF_8));
            }
        }
        return texts;
    }

    @Test
    public void theLiveNotificationHasTheDefaultImportance() {
        // Only creating the service registers the default notification channel checked below.
        Robolectric.buildService(DouyuLiveService.class).create();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                manager.getNotificationChannel(DYNotificationUtil.DEFAULT_CHANNEL_ID).getImportance());
    }

    @Test
    public void collapsedBoxesGoBackToTheirOrigin() {
        com.evmeto.lib.base.DYEnvConfig.appContext = RuntimeEnvironment.getApplication();
        View[] boxes = new View[4];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = new ImageView(game);
        }
        BoxAnimator animator = new BoxAnimator(boxes[0], boxes[1], boxes[2], boxes[3], new BoxAnimator.Callback() {
            @Override
            public void onExpandChanged(boolean isExpanded) {
            }

            @Override
            public void onToggleStarted(boolean expanding) {
            }
        });
        // A 300 ms expand. One second of looper time lets it finish before the last box's offset
        // is read.
        animator.expand(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(boxes[3].getTranslationX() > 0);
        animator.collapse(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (View box : boxes) {
            // After collapsing, every box is back at exactly zero offset on both axes.
            assertEquals(0, box.getTranslationX(), 0);
            assertEquals(0, box.getTranslationY(), 0);
        }
    }

    @Test
    public void theWatermarkOfA960PixelVideoIsScaledFrom720() {
        List<WatermarkBean> marks = new ArrayList<>();
        // Reports a 960 by 540 video and captures the watermark instead of applying it.
        DYMediaRecorder recorder = new DYMediaRecorder(DYMediaRecorder.Type.SCREEN) {
            @Override
            public int getVideoWidth() {
                return 960;
            }

            @Override
            public int getVideoHeight() {
                return 540;
            }

            @Override
            public void setWaterMark(WatermarkBean bean) {
                marks.add(bean);
            }
        };
        new StreamWaterLogo(recorder).applyWatermark();
        // For this video the mark is 74 by 46.
        assertEquals(74, marks.get(0).width);
        assertEquals(46, marks.get(0).height);
        // The mark sits 26 pixels from either the left or the right edge, and 960 - 74 - 26 gives
        // 860.
        assertTrue(marks.get(0).originX == 26 || marks.get(0).originX == 960 - 74 - 26);
    }

    @Test
    public void gameCardsAreMappedOntoTheCroppedVideo() throws Exception {
        // A 1920 by 1080 game window with one 100 by 50 card at (0, 60).
        String cards = "{\"gameWindow\":{\"x\":0,\"y\":0,\"w\":1920,\"h\":1080},\"cards\":[{\"id\":1,\"rect\":{\"x\":0,\"y\":60,\"w\":100,\"h\":50}}]}";
        // The numbers fit scaling by 1000/1920 with an even vertical crop. The card's y of 60
        // becomes 31.25, and (1080 × 1000 / 1920 - 500) / 2 is also 31.25, so the expected y is 0.
        JSONObject wide = new JSONObject(NetEaseMarvelBiz.adaptCardsInfo(new Size(1000, 500), cards));
        assertEquals(1000, wide.getJSONObject("gameWindow").getInt("w"));
        assertEquals(0.0, wide.getJSONArray("cards").getJSONObject(0).getJSONObject("rect").getDouble("y"), 1e-6);
        JSONObject tall = new JSONObject(NetEaseMarvelBiz.adaptCardsInfo(new Size(540, 1080), cards));
        JSONObject rect = tall.getJSONArray("cards").getJSONObject(0).getJSONObject("rect");
        // The expected x is the card's left edge 0, shifted by 690 and divided by the width 540.
        // 690 equals (1920 - 540) / 2.
        assertEquals((0 * 1 - 690) / 540.0, rect.getDouble("x"), 1e-4);
        assertEquals(60 / 1080.0, rect.getDouble("y"), 1e-6);
        // Text that is not JSON comes back unchanged.
        assertEquals("not json", NetEaseMarvelBiz.adaptCardsInfo(new Size(1, 1), "not json"));
    }
}
