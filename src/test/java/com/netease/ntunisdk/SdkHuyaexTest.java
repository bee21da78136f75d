/*
 * Checks two paths of SdkHuyaex on a Robolectric activity. First, init reports code 0 with no
 * account, and login then fills the uid and session and sends an OnLoginDone message with code 0.
 * Second, activity results are passed on only while the HYLiveSDK flag is set, observed through
 * the log tag HuyaBerry.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallevex.hylivesdk.HYLiveSDK;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkHuyaexTest {

    @Test
    public void loginSetsTheChannelAccount() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Drops any messages queued during activity setup, so get(0) after login is the login
        // callback.
        UnityPlayer.takeMessages();
        SdkHuyaex sdk = new SdkHuyaex(activity);
        int[] initCode = {-1};
        sdk.init(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                initCode[0] = code;
            }
        });
        // The listener has already run by the time init returns.
        assertEquals(0, initCode[0]);
        assertEquals("", sdk.getLoginUid());
        assertEquals("not_login", sdk.getLoginSession());

        sdk.login();
        assertEquals("huyaex_liveUid", sdk.getLoginUid());
        assertEquals("huyaex_liveSession", sdk.getLoginSession());
        String message = UnityPlayer.takeMessages().get(0);
        assertTrue(message, message.contains("\"callbackType\":\"OnLoginDone\"") && message.contains("\"code\":0"));
    }

    @Test
    public void activityResultsReachTheLiveSdkOnlyWhileTheFlagIsSet() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        SdkHuyaex sdk = new SdkHuyaex(activity);
        // The flag is static, so it is set explicitly here and turned off again at the end.
        HYLiveSDK.SetHYFlag(false);
        sdk.sdkOnActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("HuyaBerry").isEmpty());
        HYLiveSDK.SetHYFlag(true);
        sdk.sdkOnActivityResult(7, Activity.RESULT_OK, null);
        // -1 is the value of RESULT_OK, logged as a number.
        assertEquals("onActivityResult 7 -1", ShadowLog.getLogsForTag("HuyaBerry").get(0).msg);
        HYLiveSDK.SetHYFlag(false);
    }
}
