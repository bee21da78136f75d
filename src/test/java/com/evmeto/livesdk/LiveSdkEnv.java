/*
 * Shared base for the Robolectric tests. Before each test it builds the game activity and the
 * SdkDouyuLive channel, starts the local API, danmu and ingest servers, and points every SDK host
 * field at them. After each test it signs out, releases the SDK and stops the servers. Helpers let
 * a test send channel calls and sign a phone in without the UI. Others run the main looper while
 * collecting the replies sent to the game, and wait on a condition. Replies land in messages,
 * which lastMessage searches newest first.
 */
package com.evmeto.livesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.NewSsoTokenBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.standin.DanmuServer;
import com.evmeto.standin.LiveApiServer;
import com.evmeto.standin.LiveSdkApi;
import com.netease.ntunisdk.SdkDouyuLive;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import rx.Observable;
import java.util.List;
import java.util.function.BooleanSupplier;

import live.stub.IngestServer;

/** The game's activity with the douyu_live channel, the stand-in servers, the SDK's hosts on them. */
public abstract class LiveSdkEnv {
    protected Activity game;
    protected SdkDouyuLive channel;
    protected LiveApiServer api;
    protected LiveSdkApi platform;
    protected DanmuServer danmu;
    protected IngestServer ingest;
    /**
     * Replies collected by idle, oldest first. For a reply with a callbackType only its data
     * string is kept.
     */
    protected final List<String> messages = new ArrayList<>();

    @Before
    public void startEnv() throws Exception {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        channel = new SdkDouyuLive(game);
        DYEnvConfig.application = RuntimeEnvironment.getApplication();
        danmu = new DanmuServer();
        api = new LiveApiServer();
        ingest = new IngestServer().start();
        // One trailing slash is cut from the ingest URL, so a URL ending in "/" reaches LiveSdkApi
        // without it.
        platform = new LiveSdkApi(api, ingest.url("").replaceAll("/$", ""), danmu.getHost(), danmu.getPort());
        DYHostAPI.videoServiceHost = DYHostAPI.mobileHost = DYHostAPI.ssoHost = api.getUrl();
        DYHostAPI.dotServerUrl = DYHostAPI.dotTestHost = api.getUrl() + "/fish3/app";
        DYHostAPI.pointBlackListUrl = api.getUrl() + "/black/list";
        // Lets the SDK's overlay-permission checks pass, so its floating windows can be shown.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Discards messages still queued in UnityPlayer, so none of them can show up in this
        // test's messages.
        UnityPlayer.takeMessages();
    }

    @After
    public void stopEnv() {
        // Clears a login left by the test, so the next test starts signed out.
        if (UserInfoManager.getInstance().isLogin()) {
            UserInfoManager.getInstance().clearUser();
        }
        // Releases the SDK singleton, which outlives each test.
        DouyuLiveSDK.getInstance().release();
        api.close();
        danmu.close();
        ingest.stop();
    }

    /** initDYLiveSDK through the channel, the API host then pointed at the stand-in. */
    protected void initSdk() {
        channel.extendFunc("{\"channel\":\"douyu_live\",\"methodId\":\"initDYLiveSDK\",\"appId\":\"game1\",\"appKey\":\"key1\",\"certifyType\":0}");
        // Assigned after the init call, so this value is the one in place for every later request.
        SDKHostAPI.apiHost = api.getUrl();
        // Runs the looper so the init reply is in messages before the test checks it.
        idle();
    }

    /** Signs the phone in on the platform (SMS code, then sign-in) and keeps the user as the SDK's login does. */
    protected UserBean signIn(String phone) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String base = api.getUrl() + "/api/sdk/userLive/";
        // Asks for an SMS code first, so that the platform holds a code for the phone. The login
        // request then reads it back with smsCode.
        http.newCall(new Request.Builder().url(base + "loginCaptcha2").post(new FormBody.Builder()
                .add("areaCodeEncrypt", "0086").add("phoneNumEncrypt", phone).build()).build()).execute().close();
        String body = http.newCall(new Request.Builder().url(base + "login").post(new FormBody.Builder()
                .add("areaCodeEncrypt", "0086").add("phoneNumEncrypt", phone)
                .add("phoneCaptcha", platform.smsCode("0086", phone)).build()).build()).execute().body().string();
        // The login reply's data object carries the android and androidTool tokens, which are
        // saved as the SDK's short and tool tokens.
        NewSsoTokenBean tokens = com.alibaba.fastjson.JSON.parseObject(body).getObject("data", NewSsoTokenBean.class);
        UserInfoManager.getInstance().saveShortToken(tokens.android);
        UserInfoManager.getInstance().saveToolToken(tokens.androidTool);
        // Loads the user with the cache key and blocks, through first, until the response arrives.
        UserBean user = first(StartLivingHelper.getUserInfo(UserInfoManager.getInstance().getCacheKey()));
        UserInfoManager.getInstance().setUser(user);
        return user;
    }

    /** The first value of a request that answers on the main thread. */
    protected <T> T first(Observable<T> request) {
        // Values collect into this list. An error is rethrown as an AssertionError from the error
        // callback. await runs the main looper until a value arrives, so a request that never
        // emits fails on timeout.
        List<T> values = new ArrayList<>();
        request.subscribe(values::add, e -> {
            throw new AssertionError(e);
        });
        await(() -> !values.isEmpty());
        return values.get(0);
    }

    protected void call(String json) {
        // Drops the caller's opening brace and puts the channel field in its place. For example
        // {"methodId":"x"} becomes {"channel":"douyu_live","methodId":"x"}, so the argument must
        // start with "{".
        channel.extendFunc("{\"channel\":\"douyu_live\"," + json.substring(1));
    }

    protected void idle() {
        // Runs all due main-looper work first, so replies posted there reach UnityPlayer before it
        // is drained.
        shadowOf(Looper.getMainLooper()).idle();
        for (String m : UnityPlayer.takeMessages()) {
            try {
                // Text before the first "{" is skipped. A reply with a callbackType is reduced to
                // its data field, and text that does not parse as JSON is kept whole.
                JSONObject message = new JSONObject(m.substring(m.indexOf('{')));
                messages.add(message.has("callbackType") ? message.optString("data") : m);
            } catch (JSONException e) {
                messages.add(m);
            }
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected void await(BooleanSupplier condition) {
        // The deadline is 20,000 ms of wall-clock time from now.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // A real sleep lets server and network threads make progress between passes of the
            // looper.
            SystemClock.sleep(10);
        }
        // One last idle and check, so a condition met right at the deadline still passes. A
        // failure message lists every reply collected.
        idle();
        assertTrue("timed out; messages " + messages, condition.getAsBoolean());
    }

    /** The last reply to the game for the method, as JSON (null if none). */
    protected JSONObject lastMessage(String methodId) {
        // Scans newest first, so the latest reply for the method wins. The match is on the exact
        // text "methodId":"<id>" with no spaces.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).contains("\"methodId\":\"" + methodId + "\"")) {
                try {
                    return new JSONObject(messages.get(i));
                } catch (JSONException e) {
                    throw new AssertionError(messages.get(i), e);
                }
            }
        }
        return null;
    }
}
