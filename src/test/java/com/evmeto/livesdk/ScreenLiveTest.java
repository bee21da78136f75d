package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;

import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.planB.FloatLivingView;
import com.evmeto.livesdk.provider.UserProvider;
import com.evmeto.livesdk.streamer.RecorderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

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
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ApplyBasicPermissionActivity.PERMISSIONS);
        initSdk();
        signIn("13800000003");
        verifyIdentity(com.evmeto.livesdk.base.UserInfoManager.getInstance().getCacheKey());
        signIn("13800000003");

        UserProvider.startBroadCast();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        ServiceController<DouyuLiveService> service = Robolectric.buildService(DouyuLiveService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity consent = Robolectric.buildActivity(ApplyProjectionPermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(consent).getNextStartedActivityForResult();
        shadowOf(consent).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        await(() -> DouyuLiveSDK.getInstance().isLiving);
        assertEquals(2001, lastMessage("initDYLiveSDK").getJSONObject("result").getInt("i"));
        String room = "room" + com.evmeto.livesdk.base.RoomInfoManager.getInstance().getRoomId();
        await(() -> ingest.stream(room) != null && ingest.stream(room).isLive());
        assertEquals("1", ingest.stream(room).metadata.get("d_cate"));
        assertNotNull(FloatEntranceTest.window(FloatLivingView.class));

        FloatUIManager.getInstance().reset();
        await(() -> !ingest.stream(room).isLive());
        assertEquals(2002, lastMessage("initDYLiveSDK").getJSONObject("result").getInt("i"));
    }
}
