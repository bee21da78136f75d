/*
 * Phone-number-and-SMS-code login screen. initViews wires each control. The area label opens a
 * country chooser that rewrites countryCode. The send button requests a code. The login button
 * checks the phone, the code and the terms checkbox before logging in. An image button hands off
 * to main-app authorization instead. Both the code request and the login run through one
 * DouyuLoginProcessor, created lazily by ensureLoginProcessor. Its progress callbacks drive the
 * loading overlay, the send-button countdown, focus on the code field and closing the screen on
 * success. The terms line is a spannable string with three tappable spans that open policy pages.
 */
package com.evmeto.livesdk.login;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.login.bean.RegTranBean;
import com.evmeto.livesdk.utils.ActivityUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.moduleauthlogin.agent.DYAuthAgent;
import com.evmeto.moduleauthlogin.auth.DYAuthAPI;
import com.evmeto.sdk.net.DYHostAPI;

import java.io.Serializable;

public class LoginFragment extends LoginBaseFragment {

    private View rootView;
    private Context context;

    private TextView areaText;
    private EditText phoneEditText;
    private TextView smsVerifyButton;
    private EditText codeEditText;
    private Button loginButton;
    private TextView termsText;
    private CheckBox termsCheckBox;
    private ImageView appLoginButton;

    /**
     * Dial code without the "00" prefix or a plus sign. It starts as "86" and is replaced by the
     * country chooser callback. Both sendSmsCode and login send it as "00" followed by this value.
     */
    private String countryCode = "86";

    /**
     * Cast to RegTranBean when login builds its bundle; a null value passes the cast and goes on
     * as null.
     */
    private Serializable regTran;
    /**
     * Null until the first code request or login. ensureLoginProcessor then creates it once, and
     * both flows reuse the same instance, so its countdown and loading callbacks act on this
     * screen's views.
     */
    private DouyuLoginProcessor loginProcessor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.douyu_layout_login_fragment, container, false);
        // Must be assigned before initViews runs, because buildTermsText reads the terms string
        // resource through this context.
        context = rootView.getContext();

        initViews();
        return rootView;
    }

    private void initViews() {

        termsText = rootView.findViewById(R.id.terms_text);
        termsCheckBox = rootView.findViewById(R.id.terms_checkbox);
        loginButton = rootView.findViewById(R.id.login_btn);
        // Selection only mirrors the terms checkbox visually and never blocks clicks, which is why
        // login rechecks the checkbox itself.
        loginButton.setSelected(false);
        phoneEditText = rootView.findViewById(R.id.phone_edit_text);
        codeEditText = rootView.findViewById(R.id.code_edit_text);
        smsVerifyButton = rootView.findViewById(R.id.sms_verify_btn);

        areaText = rootView.findViewById(R.id.area_text);
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryChooser();
            }
        });

        smsVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
                // The event is reported after sendSmsCode even when that call returned early
                // because the phone field was empty.
                OneKeyDotUtils.reportEvent("150J00301.1.1");
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
                OneKeyDotUtils.reportEvent("150J00302.1.1");
            }
        });

        // A ClickableSpan only receives taps when its TextView has a LinkMovementMethod; without
        // it the policy spans from buildTermsText would not respond.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(buildTermsText());
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the login button's look in step with the checkbox, so unchecking deselects
                // it again.
                loginButton.setSelected(isChecked);
            }
        });

        appLoginButton = rootView.findViewById(R.id.login_with_douyu_app_btn);
        appLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByMainApp();
                OneKeyDotUtils.reportEvent("150J00303.1.1");
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("手机快捷登录");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void loginByMainApp() {
        // Closes this screen first, then starts authorization through the main-client agent of
        // DYAuthAPI.
        closeSelf();
        DYAuthAPI.getInstance().startAuth(DYAuthAgent.DY_MAIN_CLIENT);
    }

    private void showCountryChooser() {
        CountryChooseFragment fragment = new CountryChooseFragment();
        fragment.setChooseCountryCallback(new CountryChooseFragment.ChooseCountryCallback() {
            @Override
            public void onCountryChosen(String des, String countryCode) {
                // The chosen code goes into the outer field and is shown with a plus sign, so
                // choosing "86" displays "+86".
                LoginFragment.this.countryCode = countryCode;
                areaText.setText("+" + countryCode);
            }
        });
        // The chooser is added over fragment_container rather than replacing anything, and no
        // back-stack entry is recorded.
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
    }

    private void sendSmsCode() {
        String phoneNum = phoneEditText.getText().toString();
        // An empty phone field shows a toast and stops before any processor is created.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        ensureLoginProcessor();
        // The dial code gets a "00" prefix, so the default "86" goes out as "0086", while the
        // phone number is sent exactly as typed.
        loginProcessor.startCaptcha("00" + countryCode, phoneNum);
    }

    private void login() {
        String phoneNum = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();

        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }

        // Needed because the login button is only deselected, not disabled, when the terms are
        // unchecked. The three checks run in order, so only the first failing one shows a toast.
        if (!termsCheckBox.isChecked()) {
            ToastUtils.showToast("协议需勾选");
            return;
        }
        DouyuLoginProcessor.DouyuLoginBundle bundle = DouyuLoginProcessor.DouyuLoginBundle.create(
                "00" + countryCode, phoneNum, code
        );
        bundle.regTran = (RegTranBean) regTran;
        loginWithBundle(bundle);
    }

    private void loginWithBundle(DouyuLoginProcessor.DouyuLoginBundle bundle) {
        ensureLoginProcessor();
        loginProcessor.login(bundle);
    }

    private void ensureLoginProcessor() {
        if (loginProcessor == null) {
            Bundle extras = new Bundle();
            // The processor is given an empty source-activity name and login type 0.
            extras.putString(LoginProcessor.KEY_FROM_ACTIVITY_NAME, "");
            extras.putInt(LoginProcessor.KEY_LOGIN_TYPE, 0);
            // getActivity() is read at the first request, so the processor keeps the activity the
            // fragment was attached to at that moment.
            loginProcessor = new DouyuLoginProcessor(getActivity(), extras,
                    new DouyuLoginProcessor.DouyuLoginProgress() {
                        @Override
                        public void onShowLoading() {

                        }

                        @Override
                        public void onReset() {
                            hideLoading();
                        }

                        @Override
                        public void onPrepare() {
                            showLoading("加载中，请稍后...");
                        }

                        @Override
                        public void onLoginStart() {
                            showLoading("登录中");
                        }

                        @Override
                        public void onCountdownTick(long millisUntilFinished) {
                            // Integer division drops the fraction, so 59500 ms remaining shows as
                            // 59.
                            smsVerifyButton.setText("发送中...(" + millisUntilFinished / 1000 + ")");
                        }

                        @Override
                        public void onCountdownFinished() {
                            smsVerifyButton.setText("重新发送");
                            // Re-enables the send button that onShowCaptchaPanel disabled, so a
                            // new code can only be requested after the countdown ends.
                            smsVerifyButton.setEnabled(true);
                        }

                        @Override
                        public void onCodeRequired(String msgCode, String msg) {
                            hideLoading();
                            ToastUtils.showToast(msg);
                        }

                        @Override
                        public boolean handleLoginError(int code, String msg) {
                            boolean handled = false;
                            hideLoading();
                            // Code 31 gets its own fixed toast and reports the error as handled by
                            // returning true. Any other code shows the server message and returns
                            // false.
                            if (code == 31) {
                                handled = true;
                                ToastUtils.showToast("账号被封禁");
                            } else {
                                ToastUtils.showToast(msg);
                            }
                            return handled;
                        }

                        @Override
                        public void onCancelled(boolean sso) {
                            hideLoading();
                        }

                        @Override
                        public void onCaptchaTip(String msg) {

                        }

                        @Override
                        public void onLoginSuccess(UserBean userBean) {
                            OneKeyDotUtils.reportEvent("150J00105.2.1");
                            hideLoading();
                            // Reports the success event, hides the overlay and closes the screen.
                            closeSelf();
                        }

                        @Override
                        public void onUserInfoError(int code, String msg) {
                            hideLoading();
                            ToastUtils.showToast("获取用户信息失败，code：" + code);
                        }

                        @Override
                        public void onLoginFinish() {

                        }

                        @Override
                        public void onCaptchaSent() {

                        }

                        @Override
                        public void onShowCaptchaPanel() {
                            hideLoading();
                            // The send button stays disabled until onCountdownFinished. The code
                            // field is cleared, made focusable and focused, and the soft keyboard
                            // is asked to open on it.
                            smsVerifyButton.setEnabled(false);
                            codeEditText.setFocusable(true);
                            codeEditText.setFocusableInTouchMode(true);
                            codeEditText.setText("");
                            codeEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) codeEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(codeEditText, 0);
                        }

                        @Override
                        public void onGeeTestFailed(boolean userRequest) {
                            hideLoading();
                        }

                        @Override
                        public void onGeeTestSuccess(boolean smsCode) {
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * Clickable span for one policy link in the terms text. type selects which page opens, and
     * updateDrawState gives every such span the same look.
     */
    private static class H5TypeClickableSpan extends ClickableSpan {

        private Context context;
        private int type;
        private String title;

        private H5TypeClickableSpan(Context context, String title, int type) {
            this.context = context;
            this.type = type;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            final Uri uri;
            // Types 1 and 2 build their address from DYHostAPI.capiHost plus a path, type 3 uses a
            // fixed address, and any other type leaves uri null.
            if (type == 1) {
                uri = Uri.parse(DYHostAPI.capiHost + "/protocal/privacy");
            } else if (type == 2) {
                uri = Uri.parse(DYHostAPI.capiHost + "/protocal/client");
            } else if (type == 3) {
                uri = Uri.parse("https://www.live.example/protocal/sunny?av=v6.3.0&client_sys=android&stn=62821594206295&ic=0");
            } else {
                uri = null;
            }
            // The view intent is launched through ActivityUtil rather than through this span's
            // stored context.
            ActivityUtil.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drops the default link underline and paints the span text in a fixed orange.
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#ff5d23"));
        }
    }

    private SpannableStringBuilder buildTermsText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(context.getResources().getString(R.string.douyu_sdk_register_rules_and_privacy));
        // The offsets are character positions in the terms string resource: 7 to 14, 14 to 22 and
        // 23 to 31, which leaves position 22 unstyled. They must match where each title sits in
        // that text, and setSpan throws IndexOutOfBoundsException if an end passes the text
        // length.
        builder.setSpan(new H5TypeClickableSpan(context, "隐私权政策", 1), 7, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new H5TypeClickableSpan(context, "用户注册协议", 2), 14, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new H5TypeClickableSpan(context, "用户阳光行为", 3), 23, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void showLoading(String s) {
        // getView() is null before onCreateView returns and after the view is destroyed, so
        // processor callbacks arriving then do nothing instead of crashing.
        if (getView() != null) {
            getView().findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
            // An empty message leaves whatever text tv_msg already shows.
            if (!TextUtils.isEmpty(s)) {
                TextView msgText = getView().findViewById(R.id.tv_msg);
                msgText.setText(s);
            }
        }
    }

    private void hideLoading() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_view).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }
}
