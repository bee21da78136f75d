/*
 * Signs in through LoginContainerActivity's dialog as a user would. A wrong SMS code must be
 * refused with a toast and leave the user signed out. Then the code the platform sent signs in,
 * loads the user and closes the activity.
 */
package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.login.LoginContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LiveSdkEnv {

    /**
     * Returns the dialog of the DialogFragment that the activity adds. The phone field, code
     * field, checkbox and buttons are looked up in it.
     */
    private Dialog dialog(Activity activity) {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getDialog();
    }

    @Test
    public void smsCodeSignsInAndLoadsTheUser() {
        initSdk();
        Activity activity = Robolectric.buildActivity(LoginContainerActivity.class).setup().get();
        idle();
        Dialog dialog = dialog(activity);
        ((EditText) dialog.findViewById(R.id.phone_edit_text)).setText("13800000001");
        dialog.findViewById(R.id.sms_verify_btn).performClick();
        // The platform holds a code only once the request has reached it, so the test waits before
        // reading it.
        await(() -> platform.smsCode("0086", "13800000001") != null);
        ((EditText) dialog.findViewById(R.id.code_edit_text)).setText("000000".equals(platform.smsCode("0086", "13800000001")) ? "000001" : "000000");
        ((CheckBox) dialog.findViewById(R.id.terms_checkbox)).setChecked(true);
        // The code typed above always differs from the one sent: "000001" when the sent code is
        // "000000", otherwise "000000". This first attempt must therefore be refused.
        dialog.findViewById(R.id.login_btn).performClick();
        // The refusal shows up as this toast text, and the user must still be signed out.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfoManager.getInstance().isLogin());

        ((EditText) dialog.findViewById(R.id.code_edit_text)).setText(platform.smsCode("0086", "13800000001"));
        dialog.findViewById(R.id.login_btn).performClick();
        await(() -> UserInfoManager.getInstance().isLogin());
        assertEquals("13800000001", UserInfoManager.getInstance().userBean.userPhone);
        // The cache key starts with the user's uid followed by "_35_".
        assertTrue(UserInfoManager.getInstance().getCacheKey().startsWith(UserInfoManager.getInstance().getUid() + "_35_"));
        // A successful login finishes the container activity.
        await(activity::isFinishing);
    }
}
