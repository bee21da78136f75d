/*
 * Exercises SdkMyApp against a local anti-addiction page server. setUp points YSDKApi at a fresh
 * AntiAddictServer, logs out, clears the static anti-addiction flag, and builds an activity. It
 * then registers the SDK with SdkMgr, checks that init reports 0, and drops queued messages, so
 * each test starts signed out with no callbacks pending. The tests cover login types, the guest
 * chooser and its web popup, order checks with pay answers, and a modal time-limit prompt, reading
 * callbacks through callbacks(); tearDown stops the page server.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.tencent.ysdk.api.AntiAddictServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMyAppTest {
    private SdkMyApp sdk;
    /**
     * Serves the anti-addiction page whose URL the popup must load.
     */
    private AntiAddictServer pages;

    @Before
    public void setUp() throws Exception {
        pages = new AntiAddictServer();
        YSDKApi.setAntiAddictPageUrl(pages.getUrl());
        YSDKApi.logout();
        // The flag is static, so it is reset before every test.
        SdkMyApp.mAntiAddictExecuteState = false;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        sdk = new SdkMyApp(activity);
        SdkMgr.getInst().register(sdk);
        int[] init = {-1};
        // The lambda has already run by the time init returns, so init[0] can be checked at once.
        sdk.init(code -> init[0] = code);
        assertEquals(0, init[0]);
        UnityPlayer.takeMessages();
    }

    @After
    public void tearDown() {
        pages.stop();
    }

    /** The callbacks the game got, as "callbackType code". */
    private static List<String> callbacks() throws Exception {
        List<String> out = new ArrayList<>();
        for (String message : UnityPlayer.takeMessages()) {
            // Parses everything after the first space as JSON. For example, a message whose JSON
            // part has callbackType OnLoginDone and code 0 becomes "OnLoginDone 0". takeMessages
            // empties the queue, so each call sees only callbacks sent since the last one.
            JSONObject json = new JSONObject(message.substring(message.indexOf(' ') + 1));
            out.add(json.getString("callbackType") + " " + json.getInt("code"));
        }
        return out;
    }

    /**
     * Searches every window root WindowManagerGlobal knows for the one holding the popup web view;
     * returns null when no such popup is showing.
     */
    private static View popupRoot() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(com.netease.sdk.demo.R.id.pop_window_webview) != null) {
                return root;
            }
        }
        return null;
    }

    /**
     * Enables guests, starts login, expects a three-item chooser, and picks the third item (index
     * 2).
     */
    private void signInAsGuestThroughChooser() {
        sdk.setPropInt("ENABLE_GUEST", 1);
        sdk.login();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(2);
    }

    @Test
    public void loginByEachTypeShowsTheGuestsWebPromptAndLogsOut() throws Exception {
        // Types 7 and 8 each end in OnLoginDone 10 and leave no account set.
        sdk.setPropInt("LOGIN_TYPE", 7);
        sdk.login();
        sdk.setPropInt("LOGIN_TYPE", 8);
        sdk.login();
        assertEquals(List.of("OnLoginDone 10", "OnLoginDone 10"), callbacks());
        assertEquals("", sdk.getLoginUid());
        assertEquals("not_login", sdk.getLoginSession());

        // LOGIN_TYPE 0 brings up the chooser, where the guest item signs in.
        sdk.setPropInt("LOGIN_TYPE", 0);
        signInAsGuestThroughChooser();
        assertEquals(List.of("OnLoginDone 0"), callbacks());
        assertEquals("G_7F3A1C20B95E", sdk.getLoginUid());
        assertEquals("g-access-5d2e81c4", sdk.getLoginSession());
        // extra_data in SAUTH_JSON is itself a JSON string, so it is parsed a second time.
        JSONObject extra = new JSONObject(new JSONObject(sdk.getPropStr("SAUTH_JSON")).getString("extra_data"));
        assertEquals(2, extra.getInt("login_type"));
        assertEquals("hy_gameid", extra.getString("session_id"));
        assertEquals("st_dummy", extra.getString("session_type"));
        assertEquals("desktop_m_guest-2001-android-2001", extra.getString("pf"));

        View popup = popupRoot();
        assertNotNull(popup);
        WebView page = popup.findViewById(com.netease.sdk.demo.R.id.pop_window_webview);
        // The popup loads the page server's /antiaddict path with the guest's uid as openid.
        assertEquals(pages.getUrl() + "/antiaddict?openid=G_7F3A1C20B95E", shadowOf(page).getLastLoadedUrl());
        popup.findViewById(com.netease.sdk.demo.R.id.pop_window_close).performClick();
        // Closing the popup leaves the anti-addiction flag off and the user still signed in.
        assertFalse(SdkMyApp.mAntiAddictExecuteState);
        assertTrue(sdk.hasLogin());

        sdk.logout();
        assertEquals(List.of("OnLogoutDone 0"), callbacks());
        assertEquals("", sdk.getLoginUid());
        // After logout LOGIN_TYPE reads 0, not the default -1.
        assertEquals(0, sdk.getPropInt("LOGIN_TYPE", -1));
    }

    @Test
    public void checkOrderMapsEachPayAnswerToAnOrderStatus() throws Exception {
        sdk.setPropStr("ZONE_ID", "1");
        OrderInfo order = new OrderInfo("yuanbao60", "60 yuanbao", 0.99f, 3);
        sdk.checkOrder(order);
        // not signed in: failed
        assertEquals(List.of("OnOrderCheckDone 3"), callbacks());
        sdk.setPropInt("LOGIN_TYPE", 2);
        sdk.login();
        // Login type 2 opens the popup; it is closed and its callbacks drained before any order is
        // checked.
        popupRoot().findViewById(com.netease.sdk.demo.R.id.pop_window_close).performClick();
        callbacks();
        sdk.checkOrder(order);
        sdk.setPropInt("buyGoods", 1);
        sdk.checkOrder(order);
        PayRet paid = new PayRet();
        // nextPayResult is a private static field, set by reflection so that the next checkOrder
        // gets this default PayRet, which must map to status 2.
        java.lang.reflect.Field next = YSDKApi.class.getDeclaredField("nextPayResult");
        next.setAccessible(true);
        next.set(null, paid);
        sdk.checkOrder(order);
        // signed in: cancelled in both modes; the test's own answer: paid
        assertEquals(List.of("OnOrderCheckDone 11", "OnOrderCheckDone 11",
                "OnOrderCheckDone 2"), callbacks());

        // Each row is ret, payState and the expected status. For example, {0, 1, 11} means ret 0
        // with payState 1 gives status 11; payState 2, payState -1 and ret 1 each give 3.
        int[][] answers = {{0, 0, 2}, {0, 1, 11}, {0, 2, 3}, {0, -1, 3}, {1, 0, 3}};
        for (int[] answer : answers) {
            PayRet ret = new PayRet();
            ret.ret = answer[0];
            ret.payState = answer[1];
            // Each notify must change the status of the order last passed to checkOrder.
            sdk.ySDKCallback.OnPayNotify(ret);
            assertEquals(answer[2], order.getOrderStatus());
        }
    }

    @Test
    public void modalTextPromptLogsOutWhenAcknowledged() throws Exception {
        sdk.setPropInt("LOGIN_TYPE", 2);
        sdk.login();
        popupRoot().findViewById(com.netease.sdk.demo.R.id.pop_window_close).performClick();
        callbacks();

        // A type 1, modal 1 time-limit notice must show an alert with this title; pressing its
        // positive button must log out.
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = 1;
        ret.modal = 1;
        ret.title = "time is up";
        ret.ruleFamily = "xg_work_noplay";
        sdk.ySDKCallback.onTimeLimitNotify(ret);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("time is up", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work queued by the click run before the callbacks are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("OnLogoutDone 0"), callbacks());
        assertFalse(sdk.hasLogin());
    }
}
