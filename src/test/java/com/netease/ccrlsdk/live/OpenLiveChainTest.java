/*
 * Drives the screen-recording live flow end to end under Robolectric. Each test opens the SDK and
 * logs in through CcSdkRule, starts the chain from LiveSettingActivity, and then creates and binds
 * CCRecordLiveService by hand once the host has bound it. It then answers the effect dialog and
 * the screen-capture prompt. Two shadows replace the platform projection classes, so an accepted
 * prompt yields a projection object whose callback and stop calls do nothing. The tests check the
 * messages sent to the server, the events the SDK reports, the floating toolbar's mic, chat and
 * menu, and the end page, or the failure event when capture is cancelled.
 */
package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CcSdkRule;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindow;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OpenLiveChainTest.ShadowProjectionManager.class, OpenLiveChainTest.ShadowProjection.class})
public class OpenLiveChainTest {

    /** The device's screen-capture grant: an accepted prompt gives a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        /**
         * Returns a new shadow-backed projection only for RESULT_OK; any other result code, such
         * as RESULT_CANCELED, gives null.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    // Empty bodies, so registering, unregistering and stopping on the projection made above do
    // nothing under test.
    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, android.os.Handler handler) {
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
        }

        @Implementation
        protected void stop() {
        }
    }

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    // Set by startChain once the host has bound the service, and stays null in a test that fails
    // before that point, which the After hook checks.
    private ServiceController<CCRecordLiveService> service;

    @After
    public void stopService() {
        if (service != null) {
            // Unbind comes before destroy, the order in which a bound service is torn down.
            service.unbind().destroy();
        }
    }

    // Grants overlay drawing and record-audio, opens and logs in, and waits until the
    // sign-agreement flag allows a live. It clicks start on the setting screen and waits for the
    // host's bind before building the service. Returns the setting activity, which later receives
    // the capture result.
    private LiveSettingActivity startChain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        sdk.openAndLogIn();
        assertTrue(sdk.idleUntil(AppConfig::getCanLiveForSignAgreement));
        LiveSettingActivity setting = sdk.startNext(LiveSettingActivity.class);
        setting.findViewById(R.id.btn_start_live).performClick();
        // the host runs the service the chain binds
        assertTrue(sdk.idleUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty()));
        // created and bound with no other main-thread work between, as a device delivers the two
        service = Robolectric.buildService(CCRecordLiveService.class, new Intent(app, CCRecordLiveService.class)
                .putExtra("live_param", new RecordLiveParam().liveType(1)));
        // onCreate must run before onBind, so the service is set up before the binding is handed
        // out; the intent carries a video live param (liveType 1).
        service.get().onCreate();
        service.get().onBind(service.getIntent());
        return setting;
    }

    /** The screen-capture prompt the chain starts for result (request code 1). */
    private ShadowActivity.IntentForResult captureRequest(Activity setting) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        sdk.idleUntil(() -> {
            // On each idle pass, drains every intent started for result and keeps the last one
            // with request code 1. Passes where none came leave found[0] unchanged, so idleUntil
            // keeps polling until one arrives.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(setting).getNextStartedActivityForResult()) != null; ) {
                found[0] = r.requestCode == 1 ? r : found[0];
            }
            return found[0] != null;
        });
        // May be null if idleUntil gives up, because its result is not asserted here.
        return found[0];
    }

    // After the chain starts, presses the dialog's negative button and accepts capture. It then
    // checks the start message, the open-live event and getLiveInfo, the toolbar's mic and chat,
    // and the end page after the server ends the live.
    @Test
    public void videoChainStartsTheLiveWithItsFloatingToolbar() throws Exception {
        LiveSettingActivity setting = startChain();
        // The data of the 512/1 message must carry rid 300001.
        JSONObject enter = sdk.await(512, 1).data;
        assertEquals(300001, enter.getInt("rid"));
        assertTrue(sdk.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof EffectDialog));
        // The test looks for the capture prompt only after the effect dialog's negative button is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        ShadowActivity.IntentForResult capture = captureRequest(setting);
        // RESULT_OK makes the shadow manager hand back a projection.
        shadowOf((Activity) setting).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        JSONObject start = sdk.await(513, 22).data;
        assertEquals("rtmp://127.0.0.1/live/2100001", start.getString("videoaddress"));
        assertEquals(400001, start.getInt("cid"));
        assertTrue(sdk.idleUntil(() -> sdk.events.toString().contains("\"func\":\"openLiveEvent\",\"liveType\":\"1\",\"state\":\"1\"")));
        assertEquals("1", new JSONObject(sdk.command(new JSONObject().put("func", "getLiveInfo"))).getString("isLiving"));

        WindowManager windowManager = (WindowManager) setting.getSystemService(Context.WINDOW_SERVICE);
        View toolbar = null;
        // Keeps the last LivingFloatWindow among the views added through the window manager; if
        // there is none, toolbar stays null and the click below throws.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            toolbar = window instanceof LivingFloatWindow ? window : toolbar;
        }
        // One click on the mic button must report mic state 0.
        toolbar.findViewById(R.id.btn_toolbar_mic).performClick();
        assertTrue(sdk.idleUntil(() -> sdk.events.toString().contains("\"func\":\"micStateChangeEvent\",\"state\":\"0\"")));

        // Pushes a 515/-32751 message with one chat entry; the test expects its "Fan" field as the
        // row text and "hello" in the row's spanned text.
        sdk.server.push(515, -32751, new JSONObject("{\"result\":0,\"msg\":[{\"129\":\"Fan\",\"197\":\"5\",\"4\":\"hello\"}]}"));
        ListView chat = toolbar.findViewById(R.id.listview_toolbar_chat);
        // Waits for more than one row, so the pushed entry is not the only row, and then takes the
        // last row as the pushed one.
        assertTrue(sdk.idleUntil(() -> chat.getAdapter() != null && chat.getAdapter().getCount() > 1));
        ChatMessage row = (ChatMessage) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
        assertEquals("Fan", row.text);
        assertTrue(row.getSpanned().toString().contains("hello"));

        // ended by the server after a second, the end page shows the live's length and the tickets it earned
        Thread.sleep(1100);
        // The sleep above lets at least one real second pass, so the total-seconds check below can
        // require a value of 1 or more.
        sdk.server.push(6144, 30, new JSONObject().put("type", 1));
        LiveEndActivity[] end = new LiveEndActivity[1];
        // end[0] is filled on the first pass where startNext finds the end activity; later passes
        // stop at the non-null check, so startNext is not called again.
        assertTrue(sdk.idleUntil(() -> end[0] != null || (end[0] = sdk.startNext(LiveEndActivity.class)) != null));
        // the engine's report of the live's length may reach the end page after it opens
        long[] seconds = new long[1];
        // Each pass re-reads the total seconds into seconds[0] and compares its formatted value
        // with the duration text, so the tickets check below uses the value the page agreed with.
        assertTrue(sdk.idleUntil(() -> (seconds[0] = LiveInfoManager.getInstance().getTotalSeconds()) >= 1
                && LiveInfoManager.formatDuration(seconds[0]).equals(((TextView) end[0].findViewById(R.id.tv_live_duration)).getText().toString())));
        // the stand-in's rate is 10 tickets a second
        assertTrue(sdk.idleUntil(() -> String.valueOf(seconds[0] * 10).equals(((TextView) end[0].findViewById(R.id.tv_receive_cticket)).getText().toString())));
    }

    // Folds the chat, then taps the toolbar's anchor twice with raw touch events and checks that
    // the menu shows and then hides.
    @Test
    public void anchorClosesTheMenuItOpenedOverTheChatList() throws Exception {
        LiveSettingActivity setting = startChain();
        assertTrue(sdk.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof EffectDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        shadowOf((Activity) setting).receiveResult(captureRequest(setting).intent, Activity.RESULT_OK, new Intent());
        assertTrue(sdk.idleUntil(() -> sdk.events.toString().contains("\"func\":\"openLiveEvent\",\"liveType\":\"1\",\"state\":\"1\"")));
        View toolbar = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(setting.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            toolbar = window instanceof LivingFloatWindow ? window : toolbar;
        }
        toolbar.findViewById(R.id.btn_toolbar_chat_fold).performClick();
        View anchor = toolbar.findViewById(R.id.img_toolbar_anchor);
        int[] at = new int[2];
        // The touch point is one pixel inside the anchor's top-left corner, in window coordinates,
        // and it is dispatched through the toolbar itself.
        anchor.getLocationInWindow(at);
        for (int tap = 0; tap < 2; tap++) {
            // a finger down and up on the anchor: the first tap opens the menu, the second closes it
            toolbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
            // The up event comes 50 ms after the down at the same point, so the pair is a short
            // tap with no movement.
            toolbar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
            assertEquals(tap == 0 ? View.VISIBLE : View.GONE, toolbar.findViewById(R.id.layout_toolbar_menu).getVisibility());
        }
    }

    // A cancelled capture must end in an open-live event with state 0 instead of 1.
    @Test
    public void cancelledCaptureFailsTheChain() throws Exception {
        LiveSettingActivity setting = startChain();
        assertTrue(sdk.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof EffectDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        ShadowActivity.IntentForResult capture = captureRequest(setting);
        // RESULT_CANCELED with null data makes the shadow manager return null instead of a
        // projection.
        shadowOf((Activity) setting).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sdk.idleUntil(() -> sdk.events.toString().contains("\"func\":\"openLiveEvent\",\"liveType\":\"1\",\"state\":\"0\"")));
    }
}
