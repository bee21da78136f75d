package com.netease.ccrlsdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.netease.cc.common.config.UserConfig;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CcSdkRule;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZhimaAuthActivityTest {

    @Rule
    public CcSdkRule sdk = new CcSdkRule();

    @Test
    public void boundPhoneLeadsToTheAgreementStep() throws Exception {
        sdk.openAndLogIn();
        assertTrue(sdk.idleUntil(() -> !UserConfig.getRealBindPhone())); // the login's bind-info answer: no phone
        ZhimaAuthActivity auth = Robolectric.buildActivity(ZhimaAuthActivity.class).setup().get();
        assertTrue(sdk.idleUntil(() -> auth.findViewById(R.id.et_phone_number) != null));
        ((EditText) auth.findViewById(R.id.et_phone_number)).setText("13900000000");
        auth.findViewById(R.id.tv_get_validate_code).performClick();
        assertEquals("13900000000", sdk.await(3, 26).data.getString("mobile"));
        ((EditText) auth.findViewById(R.id.et_verify_code)).setText("000000x");
        auth.findViewById(R.id.tv_auth_next_step).performClick();
        sdk.await(3, 27);
        ((EditText) auth.findViewById(R.id.et_verify_code)).setText(sdk.server.verifyCodeOf("13900000000"));
        auth.findViewById(R.id.tv_auth_next_step).performClick();
        sdk.await(3, 27);
        assertTrue(sdk.idleUntil(() -> auth.findViewById(R.id.img_zhima_sign_agreement_check) != null));
        assertEquals("13900000000", UserConfig.getBindPhone());
    }
}
