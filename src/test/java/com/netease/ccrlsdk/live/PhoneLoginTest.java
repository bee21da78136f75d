/*
 * Checks the phone-number login path. It opens the SDK with urs "phone", fills the login screen
 * with a number and the SMS code URSdk last issued, ticks the agreement and logs in. It then
 * expects a 2/1 message carrying that number and the configured token, the login manager logged
 * in, the login screen finishing, and the setting screen started.
 */
package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.widget.CustomLoginInputView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CcSdkRule;
import com.netease.ccrlsdk.live.activity.LivePhoneLoginActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.loginapi.URSdk;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    @Test
    public void smsLoginSignsInOverTcpAndOpensTheSettingScreen() throws Exception {
        sdk.command(new JSONObject().put("func", "openSDK").put("gameType", "1001").put("gameName", "LH3")
                .put("urlScheme", "lh3ccrl").put("urs", "phone"));
        LivePhoneLoginActivity login = sdk.startNext(LivePhoneLoginActivity.class);
        ((CustomLoginInputView) login.findViewById(R.id.input_phone_num)).setText("13800000000");
        login.findViewById(R.id.txt_get_validate_code).performClick();
        // Waits for the code URSdk records after the get-code click; the outcome of this wait is
        // not asserted.
        sdk.idleUntil(() -> URSdk.lastSmsCode != null);
        ((CustomLoginInputView) login.findViewById(R.id.input_validate_code)).setText(URSdk.lastSmsCode);
        ((CheckBox) login.findViewById(R.id.cb_cc_agreement)).setChecked(true);
        login.findViewById(R.id.txt_login).performClick();

        JSONObject tcpLogin = sdk.await(2, 1).data;
        // mob_id is the typed phone number with the prefix "mob_".
        assertEquals("mob_13800000000", tcpLogin.getString("mob_id"));
        assertEquals(URSdk.getConfig("yijiankaibo").getToken(), tcpLogin.getString("mob_token"));
        // Both the logged-in flag and the login screen finishing must hold before the setting
        // screen is looked for.
        assertTrue(sdk.idleUntil(() -> LoginManager.getInstance().loggedIn && login.isFinishing()));
        assertTrue(sdk.startNext(LiveSettingActivity.class) != null);
    }
}
