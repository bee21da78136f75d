/*
 * Drives the identity verification screen end to end for a signed-in user: it opens
 * VerifyContainerActivity, fills and submits the dialog the activity shows, and checks the latest
 * toast and the ident_status that StartLivingHelper.getUserInfo reports under the current cache
 * key. A face check that fails must leave the status at "0", and a later one that succeeds must
 * move it to "2".
 */
package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.verify.VerifyContainerActivity;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest extends LiveSdkEnv {

    /**
     * Fills the name and ID number fields, ticks the terms box and clicks verify; the test calls
     * it twice on the same dialog, and each call overwrites the earlier entries.
     */
    private void submit(Dialog dialog, String name, String identNo) {
        ((EditText) dialog.findViewById(R.id.name_edit_text)).setText(name);
        ((EditText) dialog.findViewById(R.id.ident_no_edit_text)).setText(identNo);
        ((CheckBox) dialog.findViewById(R.id.terms_checkbox)).setChecked(true);
        dialog.findViewById(R.id.verify_btn).performClick();
    }

    private String identStatus() {
        // Reads the status from the first user-info entry stored under the current user's cache
        // key, so it reflects whatever the last verification saved.
        return first(StartLivingHelper.getUserInfo(UserInfoManager.getInstance().getCacheKey())).ident_status;
    }

    @Test
    public void faceCheckVerifiesTheAccount() throws Exception {
        initSdk();
        signIn("13800000002");
        Activity activity = Robolectric.buildActivity(VerifyContainerActivity.class).setup().get();
        idle();
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getDialog();

        // The first submission is expected to fail with this error and keep the status at "0"; the
        // second submission sets no error and is expected to succeed.
        WbCloudFaceVerifySdk.nextError = new WbFaceError("66660004", "face does not match");
        submit(dialog, "张三", "11010519491231002X");
        // Waits only until the in-progress toast has been replaced, not for a fixed text, so the
        // assertion below sees whichever result toast came first.
        await(() -> !"认证中...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        assertEquals("0", identStatus());

        submit(dialog, "张三", "11010519491231002X");
        await(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", identStatus());
    }
}
