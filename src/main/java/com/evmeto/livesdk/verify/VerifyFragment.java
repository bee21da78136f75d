/*
 * Identity verification form: the user enters a name and an ID number and ticks a terms box, and
 * the verify button calls submitVerify. submitVerify validates the input and sends the credentials
 * through DYCertification with the SDK's provider type. A true result refreshes user info, shows a
 * success toast and pushes VerifyResultFragment; a false result shows a failure toast. Links in
 * the terms text open VerifyTermsFragment or an external page.
 */
package com.evmeto.livesdk.verify;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.certification.DYCertification;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.login.LoginBaseFragment;
import com.evmeto.livesdk.utils.ActivityUtil;
import com.evmeto.livesdk.utils.ToastUtils;

import rx.Subscriber;

public class VerifyFragment extends LoginBaseFragment {

    /**
     * Set just before the certification request and cleared in onCompleted or onError. While it is
     * true, submitVerify returns at once, so repeated taps send only one request.
     */
    private boolean submitting = false;
    private EditText nameEditText;
    private EditText identNoEditText;
    private Button verifyButton;
    private CheckBox termsCheckBox;
    private TextView termsText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.douyu_layout_verify_userinfo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("个人身份信息");

        nameEditText = view.findViewById(R.id.name_edit_text);
        identNoEditText = view.findViewById(R.id.ident_no_edit_text);

        verifyButton = view.findViewById(R.id.verify_btn);
        // The button's selected state only mirrors the terms checkbox for display. The button
        // stays clickable, and submitVerify checks the box itself.
        verifyButton.setSelected(false);
        termsCheckBox = view.findViewById(R.id.terms_checkbox);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                verifyButton.setSelected(isChecked);
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is reported even when submitVerify rejects the input or a
                // request is already running.
                submitVerify();
                OneKeyDotUtils.reportEvent("150J00401.1.1");

            }
        });
        termsText = view.findViewById(R.id.terms_text);
        // LinkMovementMethod is needed for the ClickableSpans below to receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(buildTermsSpannable());
    }

    private SpannableStringBuilder buildTermsSpannable() {
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(getActivity().getResources().getString(R.string.douyu_sdk_verify_terms));
        // Characters 7 to 15 of the terms string open the in-app terms page. The offsets are
        // fixed, so they must follow any change to the string resource, and setSpan throws if the
        // string is shorter than 24 characters.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                addFragment(new VerifyTermsFragment());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#ff5d23"));
            }
        }, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 16 to 24 open the agreement web page outside the app through ActivityUtil.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://www.livesdk.example/protocal/room");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                ActivityUtil.startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#ff5d23"));
            }
        }, 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void submitVerify() {
        if (submitting) {
            return;
        }
        String name = nameEditText.getText().toString();
        String identNo = identNoEditText.getText().toString();
        // Checks run in the order name, ID number, terms box; the first that fails shows its toast
        // and stops. Only emptiness is checked, not the format of the ID number.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("请填写正确的身份信息");
            return;
        }

        if (TextUtils.isEmpty(identNo)) {
            ToastUtils.showToast("请填写正确的身份证号码");
            return;
        }

        if (!termsCheckBox.isChecked()) {
            ToastUtils.showToast("请先勾选协议");
            return;
        }

        submitting = true;
        ToastUtils.showToast("认证中...");
        // The request uses the provider type configured on the SDK singleton, and its result
        // arrives through the Subscriber below.
        DYCertification.create().setCredentials(name, identNo).certify(DouyuLiveSDK.getInstance().getCertifyProviderType()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                submitting = false;
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag lets the user retry; the error's message is shown as it is.
                submitting = false;
                ToastUtils.showToast(e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // The certification result is expected to arrive as a Boolean.
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean success) {
                if (success) {
                    // On success user info is fetched again; its result and any error are
                    // not used here.
                    StartLivingHelper.getUserInfo(UserInfoManager.getInstance().getCacheKey()).subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                        }
                    });
                    // After the success toast, the result page is added on top of this form and a
                    // tracking event is reported.
                    ToastUtils.showToast("认证成功");
                    VerifyResultFragment fragment = new VerifyResultFragment();
                    addFragment(fragment);
                    OneKeyDotUtils.reportEvent("150J00402.3.1");
                } else {
                    // On a false result the form stays in place, so the user can correct the input
                    // and send it again.
                    ToastUtils.showToast("认证失败");
                }
            }
        });
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }


}
