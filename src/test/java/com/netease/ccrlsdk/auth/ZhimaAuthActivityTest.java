/*
 * Walks the real-name flow of ZhimaAuthActivity: an unverified account starts a live, binds a
 * phone with a code from the test server, signs the agreement, has a wrong ID refused and a right
 * one accepted, passes the face page through an intentWithOpenUrl command, and then starts the
 * live. Two shorter tests build the activity directly. One posts a passed face result and checks
 * which holder task runs on leaving; the other checks that an identity can be typed in place of
 * the wallet's.
 */
package com.netease.ccrlsdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CcSdkRule;
import com.netease.ccrlsdk.auth.zhimaauth.RealNameAuthHelper;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthTaskHolder;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZhimaAuthActivityTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    @Test
    public void unverifiedAccountIsVerifiedThroughTheRealNameScreensAndStartsTheLive() throws Exception {
        // Overlay drawing and the microphone are allowed before the flow starts, so those checks
        // pass wherever the flow makes them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The ticket names the account state the test server answers with; this one is unverified.
        sdk.openAndLogIn("T-unverified");
        // Waits until auth status -1 and no bound phone have been loaded after login.
        assertTrue(sdk.idleUntil(() -> RealNameConfig.getAuthStatus() == -1 && !UserConfig.getRealBindPhone()));
        Intent settingStart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Kept as a controller so it can be paused and resumed at the end.
        ActivityController<LiveSettingActivity> setting = Robolectric.buildActivity(LiveSettingActivity.class, settingStart).setup();
        setting.get().findViewById(R.id.btn_start_live).performClick();
        ZhimaAuthActivity[] started = new ZhimaAuthActivity[1];
        // startNext takes started intents off the queue, so the first activity found is kept in
        // the array and not looked up again.
        assertTrue(sdk.idleUntil(() -> started[0] != null || (started[0] = sdk.startNext(ZhimaAuthActivity.class)) != null));
        ZhimaAuthActivity auth = started[0];

        // bind a phone with the code the server sent
        assertTrue(sdk.idleUntil(() -> auth.findViewById(R.id.et_phone_number) != null));
        ((EditText) auth.findViewById(R.id.et_phone_number)).setText("13900000000");
        auth.findViewById(R.id.tv_get_validate_code).performClick();
        // Waits for the 3/26 message, so the server holds a code for this number before the code
        // is read.
        sdk.await(3, 26);
        ((EditText) auth.findViewById(R.id.et_verify_code)).setText(sdk.server.verifyCodeOf("13900000000"));
        // Next step is enabled once both the phone and the code are filled.
        assertTrue(auth.findViewById(R.id.tv_auth_next_step).isEnabled());
        auth.findViewById(R.id.tv_auth_next_step).performClick();
        // sign the anchor agreement once its text has loaded
        assertTrue(sdk.idleUntil(() -> auth.findViewById(R.id.img_zhima_sign_agreement_check) != null
                && Boolean.TRUE.equals(auth.findViewById(R.id.tv_auth_next_step).getTag())));
        // Binding has stored the phone number.
        assertEquals("13900000000", UserConfig.getBindPhone());
        auth.findViewById(R.id.img_zhima_sign_agreement_check).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen takes no taps 600 ms apart
        auth.findViewById(R.id.tv_auth_next_step).performClick();

        // a wrong ID number is refused with the server's reason
        assertTrue(sdk.idleUntil(() -> auth.findViewById(R.id.et_real_name) != null));
        ((EditText) auth.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_identity_info)).setText("110105194912310021");
        auth.findViewById(R.id.tv_auth_next_step).performClick();
        // The refill button appears after the server refuses the ID.
        assertTrue(sdk.idleUntil(() -> auth.findViewById(R.id.tv_refill_in) != null));
        // The toast shows the reason text the server gave.
        assertEquals("身份证号码有误，请核对后重新填写", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.tv_refill_in).performClick();
        assertTrue(sdk.idleUntil(() -> auth.findViewById(R.id.et_real_name) != null));
        ((EditText) auth.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_identity_info)).setText("11010519491231002X");
        // This ID differs from the refused one only in its last character.
        auth.findViewById(R.id.tv_auth_next_step).performClick();

        // the face page opens; passing it returns through the host's zhimaauth link
        Intent[] page = new Intent[1];
        // The intent is captured once, in the same way as the activity above.
        assertTrue(sdk.idleUntil(() -> page[0] != null || (page[0] = shadowOf(auth).getNextStartedActivity()) != null));
        // The face page opens as an ACTION_VIEW intent; the server turns its URL into the link
        // back.
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        String back = sdk.server.faceCheck(page[0].getDataString());
        // The link back is fed to the SDK as the host would feed it.
        sdk.command(new JSONObject().put("func", "intentWithOpenUrl").put("url", back));
        assertTrue(sdk.idleUntil(() -> auth.findViewById(R.id.tv_start_open_live) != null));
        // Status 2 is stored for the verified account.
        assertTrue(sdk.idleUntil(() -> RealNameConfig.getAuthStatus() == 2));
        auth.findViewById(R.id.tv_start_open_live).performClick();
        assertTrue(auth.isFinishing());
        setting.pause().resume(); // back in front, the setting screen starts the live it was asked for
        // The live start reaches the server as a 513/20 message.
        assertNotNull(sdk.await(513, 20));
    }

    @Test
    public void leavingAfterThePassedFaceCheckRunsTheSuccessTask() throws Exception {
        sdk.openAndLogIn();
        boolean[] ran = new boolean[2];
        // Two flags record which task ran.
        ZhimaAuthTaskHolder.setSuccessTask(() -> ran[0] = true);
        ZhimaAuthTaskHolder.setFailureTask(new RealNameAuthHelper.AuthFailureTask() {
            @Override
            public void run() {
                ran[1] = true;
            }
        });
        ActivityController<ZhimaAuthActivity> auth = Robolectric.buildActivity(ZhimaAuthActivity.class).setup();
        ZhimaAuthResult passed = new ZhimaAuthResult();
        passed.status = 2;
        // Status 2 is posted as the passed face-check result.
        EventBus.getDefault().post(new AuthResult(AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_RESULT, passed));
        // The holder's task runs when the activity is left by back and destroyed.
        auth.get().onBackPressed();
        auth.pause().stop().destroy();
        // Only the success task ran.
        assertTrue(ran[0]);
        assertFalse(ran[1]);
    }

    @Test
    public void identityCanBeTypedInsteadOfTheWalletOne() throws Exception {
        sdk.openAndLogIn();
        // Usable wallet data gives the screen a name and ID to offer.
        RealNameConfig.setAuthWalletData(new JSONObject().put("real_name", "李四").put("sfzid", "110105194912310021").put("usable", 1).toString());
        ZhimaAuthActivity auth = Robolectric.buildActivity(ZhimaAuthActivity.class).setup().get();
        // Shows step 2 directly; idling lets its views be set up.
        auth.showStep(2, -1);
        shadowOf(Looper.getMainLooper()).idle();
        // Declines the wallet identity so that another one can be typed.
        auth.findViewById(R.id.tv_not_use_wallet_info).performClick();
        ((EditText) auth.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_identity_info)).setText("11010519491231002X");
        // Next is enabled with the typed name and ID.
        assertTrue(auth.findViewById(R.id.tv_auth_next_step).isEnabled());
    }
}
