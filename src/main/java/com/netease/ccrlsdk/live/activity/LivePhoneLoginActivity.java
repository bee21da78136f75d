/*
 * Runs a phone-number SMS login screen: the user types a number, asks the login SDK for a code,
 * then submits the code for verification. SDK results return through onSuccess and onError,
 * switched on which API call finished. A verified code saves the id and token and starts a
 * LoginTask, whose outcome arrives later as a LoginInfoEvent (screen finishes) or a LoginEvent
 * (error toast). A Handler runs a resend countdown from resendDeadline, which the code-request
 * success path sets and onError cancels. Most error codes funnel into handleLoginError, which
 * picks the toast to show.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.ServerCodeMessages;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.DialogClickListener;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.login.LoginTask;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginInfoEvent;
import com.netease.cc.controller.login.errorcode.ResultCodeMessages;
import com.netease.cc.utils.CryptoUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.KeyboardListener;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.widget.CustomLoginInputView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.AgreementLinks;
import com.netease.ccrlsdk.utils.SdkLogoutUtils;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.WebTicket;

import java.net.URLEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener, input-change listener and SDK callback and progress sink, so
 * each SDK request passes this both as callback and as progress object.
 */
public class LivePhoneLoginActivity extends BaseActivity implements View.OnClickListener, CustomLoginInputView.OnContentChangeListener, Progress, URSAPICallback {
    private CustomLoginInputView phoneInput;
    private CustomLoginInputView codeInput;
    private TextView getCodeButton;
    private CheckBox agreementCheckBox;
    private TextView loginButton;
    private TextView agreementText;
    /**
     * Holds the number with spaces removed; it is refreshed from the input by updatePhoneNumber
     * before each request, and it is also what login reports and saved login info use.
     */
    private String phoneNumber;
    /**
     * Set after a web ticket URL is opened, so the next onResume finishes the login once the user
     * returns to this screen.
     */
    private boolean ticketPending;
    /**
     * Set when a verification response text contains the pass-false flag, and cleared on each
     * verification success.
     */
    private boolean captchaRequired;
    /**
     * Epoch time in whole seconds when resending becomes allowed, set to now plus 60 after a code
     * is sent.
     */
    private int resendDeadline;
    /**
     * Only the value 86 makes isValidPhoneNumber demand exactly 11 characters; any other code
     * accepts any non-empty number.
     */
    protected String countryCode = "86";

    // Updates the resend countdown on the get-code button until the deadline passes.
    public Handler countdownHandler = new Handler(new Handler.Callback() {
        // Each message with what 1 recomputes the seconds left and re-posts itself every 500 ms
        // until the deadline passes; for example, 42 s after sending, remaining is 18, so the
        // button stays disabled showing 18. At 0 or below it is re-enabled with the resend text
        // and no further message is posted, ending the loop.
        @Override public final boolean handleMessage(Message message) {
            if (message.what == 1) {
                int remaining = LivePhoneLoginActivity.this.resendDeadline - (int) (System.currentTimeMillis() / 1000);
                if(LivePhoneLoginActivity.this.getCodeButton != null) {
                    if(remaining > 0) {
                        LivePhoneLoginActivity.this.getCodeButton.setEnabled(false);
                        LivePhoneLoginActivity.this.getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_sms_login_deadline, remaining));
                    }
                    else {
                        LivePhoneLoginActivity.this.getCodeButton.setEnabled(true);
                        LivePhoneLoginActivity.this.getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_sms_login_resend));
                    }
                }

                if(remaining > 0) {
                    LivePhoneLoginActivity.this.countdownHandler.sendEmptyMessageDelayed(1, 500);
                }
            }

            // Returning false lets the Handler's own handleMessage run too, which the anonymous
            // callback does not replace.
            return false;
        }
    });

    /**
     * Prefills the last phone number saved in AppConfig and logs the current session out after
     * asking for the screen to start.
     */
    public static void launch() {
        if(AppContextHolder.getTopActivity() != null) {
            Intent intent = new Intent(AppContextHolder.getTopActivity(), LivePhoneLoginActivity.class);
            intent.putExtra("key_last_input_phone", AppConfig.getUrsLoginPhoneNumber());
            AppContextHolder.getTopActivity().startActivity(intent);
        }
        else {
            // With no top activity the application context is used, and starting an activity from
            // a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(AppContextHolder.getApplication(), LivePhoneLoginActivity.class);
            intent.putExtra("key_last_input_phone", AppConfig.getUrsLoginPhoneNumber());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getApplication().startActivity(intent);
        }

        LoginManager.getInstance().logout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrlsdk_activity_phone_login);
        initTitleBar("一键开播手机账号注册/登录");
        // The title-bar back button is hidden, and back-key presses go through onBackPressed.
        this.topBackButton.setVisibility(View.GONE);
        this.phoneInput = findViewById(R.id.input_phone_num);
        // The extra may be absent, leaving phoneNumber null; the input then gets null text and the
        // cursor step is skipped.
        if(this.getIntent() != null) {
            this.phoneNumber = this.getIntent().getStringExtra("key_last_input_phone");
        }

        this.codeInput = findViewById(R.id.input_validate_code);
        this.getCodeButton = findViewById(R.id.txt_get_validate_code);
        this.agreementCheckBox = findViewById(R.id.cb_cc_agreement);
        this.loginButton = findViewById(R.id.txt_login);
        this.agreementText = findViewById(R.id.tv_agreement_before_login_mobile);
        this.phoneInput.setCustomInputContentChangeListener(this);
        this.getCodeButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        if(this.agreementCheckBox != null) {
            // Restores whether the user agreed earlier, defaulting to unchecked, so login can be
            // blocked until the box is ticked.
            this.agreementCheckBox.setChecked(AppConfig.getIsUserAgreeAgreement(Boolean.FALSE));
        }

        if(this.phoneInput != null) {
            this.phoneInput.setText(this.phoneNumber);
            if(StringUtil.isValid(this.phoneNumber)) {
                // Places the cursor after the prefilled number so the user can keep typing at the
                // end.
                this.phoneInput.setSelection(this.phoneNumber.length());
            }
        }

        // Sets the initial enabled state from the prefilled fields before any change event fires.
        this.updateLoginButton();
        this.phoneInput.setCustomInputContentChangeListener(this);
        this.codeInput.setCustomInputContentChangeListener(this);
        AgreementLinks.bind(this.agreementText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before finishing so a second resume cannot run finishLogin again.
        if(this.ticketPending) {
            this.ticketPending = false;
            this.finishLogin();
        }
    }

    private void updatePhoneNumber() {
        if(this.phoneInput == null) {
            return;
        }

        // Spaces are stripped because the input may format the number with spaces, while the SDK
        // requests use phoneNumber as it is.
        this.phoneNumber = this.phoneInput.getText().replace(" ", "");
    }

    @Override
    public final void onContentChanged() {
        this.updateLoginButton();
    }

    /**
     * The login button is enabled only when both the phone and code inputs exist and their text
     * passes StringUtil.isValid; it runs on every content change of either input.
     */
    private void updateLoginButton() {
        if(this.loginButton != null) {
            if(this.phoneInput == null || !StringUtil.isValid(this.phoneInput.getText())
                    || this.codeInput == null || !StringUtil.isValid(this.codeInput.getText())) {
                this.loginButton.setEnabled(false);
            }
            else {
                this.loginButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object response, Object extra) {
        try {
            switch(ursapi) {
                case AQUIRE_SMS_CODE:
                    // Starts the 60-second resend window and kicks the countdown Handler at once
                    // so the button shows the remaining seconds straight away.
                    this.resendDeadline = (int) (System.currentTimeMillis() / 1000) + 60;
                    this.countdownHandler.obtainMessage(1).sendToTarget();
                    ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_code_send_success, Toast.LENGTH_SHORT);
                    Log.v("ykts", String.format("AQUIRE_SMS_CODE onSuccess thread = %s  ursapi = %s response = %s", new Object[]{Thread.currentThread().getName(), ursapi, response}));
                    break;
                case VERTIFY_SMS_CODE: {
                    Log.v("ykts", String.format("VERTIFY_SMS_CODE onSuccess thread = %s  ursapi = %s response = %s", new Object[]{Thread.currentThread().getName(), ursapi, response}));
                    // The id and token are read from the SDK config rather than from response; if
                    // either is empty no LoginTask starts and the loading state stays until an
                    // error path dismisses it.
                    NEConfig config = URSdk.getConfig("yijiankaibo");
                    String token = config.getToken();
                    String id = config.getId();
                    if(!StringUtil.isNullOrEmpty(token) && !StringUtil.isNullOrEmpty(id)) {
                        LoginManager.getInstance().saveLoginInfo(id, token, this.phoneNumber);
                        // Login type 7 is the same value passed to both login reports, marking
                        // this SMS channel.
                        LoginTask.LoginTaskBuilder dataBuilder = LoginTask.create(7, id, token, this.phoneNumber);
                        dataBuilder.firstLogin = true;
                        dataBuilder.build().execute();
                    }

                    this.captchaRequired = false;
                    if(response != null && response.toString().contains("flag_pass:false")) {
                        this.captchaRequired = true;
                    }

                    break;
                }
                case AQUIRE_WEB_TICKET: {
                    // The ticket and an encrypted token parameter, keyed with the config key, are
                    // put into a URL that is opened for the user to continue in a browser-based
                    // flow; ticketPending then lets onResume close this screen on return.
                    String ticket = ((WebTicket)response).getTicket();
                    NEConfig config = URSdk.getConfig("yijiankaibo");
                    String id = config.getId();
                    String tokenParam = "token=" + config.getToken();
                    SdkLogoutUtils.openUrl("https://sdk.accounts.example/services/ticketlogin?ticket=" + ticket + "&product=cc_client&domains=accounts.example&url=" + URLEncoder.encode("http://security.accounts.example/yd/appin?module=passwordSet&id=" + id + "&product=cc_client&params=" + CryptoUtil.encrypt(tokenParam, config.getKey())) + "&url2=http://security.accounts.example/yd/sorry", null);
                    this.ticketPending = true;
                    break;
                }
                default:
                    break;
            }
        }
        catch(Exception e) {
            Log.e("PhoneSmsLoginFragment", "onSuccess CallBack Error", e, true);
        }
    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, String message, Object errorDescription, Object extra) {
        try {
            // Errors are logged first, then handled per API, and every path that does not throw
            // ends in a failure report.
            Log.v("ykts", String.format("acquireSmsCode onError thread =%s ursapi = %s errorType = %s code =%s errorDescription = %s", new Object[]{Thread.currentThread().getName(), ursapi, Integer.valueOf(errorType), Integer.valueOf(errorCode), errorDescription}));
            switch(ursapi) {
                case AQUIRE_SMS_CODE: {
                    // Stops the countdown so it cannot later overwrite the re-enabled button text.
                    if(this.countdownHandler != null) {
                        this.countdownHandler.removeMessages(1);
                    }

                    if(this.getCodeButton != null) {
                        this.getCodeButton.setEnabled(true);
                        this.getCodeButton.setText(AppResHelper.getString(R.string.ccrlsdk_login_sms_login_resend));
                    }

                    // Focus returns to the phone field since a failed code request most often
                    // stems from the number.
                    this.phoneInput.getEditText().requestFocus();
                    // Only a SmsUnlockCode description is passed through; any other description
                    // type is treated as absent, so handleSmsUnlock falls back to generic
                    // handling.
                    if(errorDescription != null && (errorDescription instanceof SmsUnlockCode)) {
                        this.handleSmsUnlock(errorCode, ((SmsUnlockCode)errorDescription));
                    }
                    else {
                        this.handleSmsUnlock(errorCode, null);
                    }

                    break;
                }
                case VERTIFY_SMS_CODE: {
                    // Verification errors end the loading state shown by the login click; 413
                    // shows the wrong-code toast and 412 the too-many-attempts toast.
                    this.dismissLoading();
                    if(errorCode == 413) {
                        this.showErrorByCode(413);
                    }
                    else if(errorCode == 412) {
                        ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_code_error_sms_error_reach_max_times, Toast.LENGTH_SHORT);
                    }
                    else {
                        this.handleLoginError(errorCode);
                    }

                    break;
                }
                default: {
                    this.dismissLoading();
                    this.handleLoginError(errorCode);
                    break;
                }
            }

            // The description is appended after an underscore to the error type, such as 2_null
            // when no description came back.
            ReportUtil.sendLoginFailedReport(this.phoneNumber, errorCode, errorType + "_" + errorDescription, 7, "urs_sdk");
        }
        catch(Exception e) {
            Log.e("PhoneSmsLoginFragment", "onError CallBack Error", e, true);
        }
    }

    /**
     * Offers to open the SMS app with the unlock text preset, addressed to the number the SDK
     * gave; the dialog message embeds both values through HTML formatting.
     */
    private void showMaxRetryDialog(String smsBody, String phone) {
        EffectDialog dialog = DialogHelper.createConfirmDialog(this, AppResHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_content), new DialogClickListener() {
            @Override
            public final void onButtonClick(boolean isPositiveBtn) {
                if(isPositiveBtn) {
                    try {
                        // Starting the SENDTO intent can fail, for example when no app handles
                        // smsto, and that case shows a toast instead.
                        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + phone));
                        intent.putExtra("sms_body", smsBody);
                        LivePhoneLoginActivity.this.startActivity(intent);
                    }
                    catch(Exception e) {
                        ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_tip_error_jump_to_send, Toast.LENGTH_LONG);
                    }
                }
            }
        }).setPositiveText(AppResHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_positive)).setNegativeText(AppResHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_negative));
        dialog.messageView.setText(Html.fromHtml(AppResHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_content, smsBody, phone)));
        dialog.show();
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onDone(boolean success) {
    }

    /**
     * Maps a small set of codes to toasts; codes not listed here, such as 500, show nothing. Code
     * 1003 means an invalid phone number, which handleLoginError also routes here for code 401.
     */
    private void showErrorByCode(int errorCode) {
        if(errorCode == 413) {
            this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_sms_code_error_sms_not_right));
        }
        else if(errorCode != 1003) {
            if(errorCode == 4131) {
                this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_password_wrong));
            }
            else if(errorCode == 420) {
                this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_user_not_exist));
            }
            else if(errorCode == 609) {
                this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_need_sms_login));
            }
            else if(errorCode == 602) {
                this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_account_freeze));
            }
            else if(errorCode == 422) {
                this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_user_has_lock));
            }
        }
        else {
            this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_sms_error_phone_number_is_invalid));
        }
    }

    /**
     * The order of checks matters: 401 becomes the invalid-number message only when the stripped
     * input fails isValidPhoneNumber, otherwise it falls to the generic lookup. Codes 2002, 2003
     * and 2006 show the network-unavailable text.
     */
    private void handleLoginError(int errorCode) {
        if(errorCode == 401 && this.phoneInput != null && !this.isValidPhoneNumber(this.phoneInput.getText().replace(" ", ""))) {
            this.showErrorByCode(1003);
        }
        else if(errorCode == 1003) {
            this.showErrorByCode(1003);
        }
        else if(errorCode == 422) {
            this.showErrorByCode(422);
        }
        else if(errorCode != 2002 && errorCode != 2003 && errorCode != 2006) {
            if(errorCode == 602) {
                this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_error_code_account_freeze));
                return;
            }
            else {
                // Looks the code up in the client table, with the server message table as
                // fallback; for a code like 777 with neither, the system-error text is shown
                // followed by the code in parentheses.
                String message = ResultCodeMessages.getMessage(errorCode, ServerCodeMessages.getCodeMessage(String.valueOf(errorCode)));
                if(StringUtil.isNullOrEmpty(message)) {
                    message = AppResHelper.getString(R.string.ccrlsdk_login_error_code_system_error) + "  错误码(" + errorCode + ")";
                }

                this.showToast(message);
                return;
            }
        }
        else {
            this.showToast(AppResHelper.getString(R.string.ccrlsdk_login_sms_error_network_unable));
            return;
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click before the button is identified.
        int viewId = view.getId();
        KeyboardListener.hideSoftKeyboard(this);
        if(viewId == R.id.txt_get_validate_code) {
            this.updatePhoneNumber();
            if(StringUtil.isNullOrEmpty(this.phoneNumber)) {
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_input_phone_number, Toast.LENGTH_SHORT);
            }
            else {
                // The button is disabled before the request so repeated taps cannot send several
                // codes; only the countdown ending or onError enables it again.
                this.getCodeButton.setText("获取中");
                this.codeInput.getEditText().requestFocus();
                this.getCodeButton.setEnabled(false);
                URSdk.customize("yijiankaibo", this).setProgress(this).build().aquireSmsCode(this.getFullPhoneNumber());
            }
        }
        else if(viewId == R.id.txt_login) {
            this.updatePhoneNumber();
            if(StringUtil.isNullOrEmpty(this.phoneNumber)) {
                ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_input_phone_number, Toast.LENGTH_SHORT);
            }
            else {
                String smsCode = this.codeInput.getText();
                if(StringUtil.isNullOrEmpty(smsCode)) {
                    ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_login_sms_input_sms_code, Toast.LENGTH_SHORT);
                }
                else if((this.agreementCheckBox == null || !this.agreementCheckBox.isChecked() ? 0 : 1) == 0) {
                    ToastUtil.showToast(this, AppResHelper.getString(R.string.ccrlsdk_txt_agreement_before_login_mail_or_mobile_dialog), Toast.LENGTH_SHORT);
                }
                else {
                    KeyboardListener.hideSoftKeyboard(this);
                    // The loading state started here is dismissed by onError or by a LoginEvent.
                    this.showLoading("登录中");
                    ReportUtil.sendLoginBeginReport(true, 7);
                    // The third argument to vertifySmsCode is passed as null.
                    URSdk.customize("yijiankaibo", this).setProgress(this).build().vertifySmsCode(this.getFullPhoneNumber(), smsCode, null);
                }
            }
        }
    }

    /**
     * Returns the stripped number unchanged; countryCode is not prepended despite what the log
     * text suggests.
     */
    private String getFullPhoneNumber() {
        String number = this.phoneNumber;
        Log.d("BasePhoneLoginFragment", "getPhoneNumWithCTCode num = " + number);
        return number;
    }

    private boolean isValidPhoneNumber(String phone) {
        if(!StringUtil.isNullOrEmpty(phone)) {
            // Outside code 86 any non-empty number counts as valid, so only the default 86
            // enforces the 11-character length.
            boolean special = !TextUtils.equals(this.countryCode, "86") && phone.length() > 0;
            return phone.length() == 11 || special ? true : false;
        }

        return false;
    }

    private void showToast(String message) {
        // Toasts are skipped when isActive reports false, so late callbacks do not show messages
        // for a screen that is no longer active.
        if(this.isActive()) {
            ToastUtil.showToast(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Notifies the SDK controller before closing so the host learns that login completed.
     */
    private void finishLogin() {
        CCRecordLiveSDKMgr.getInstance().getCcSDKController().onLoginFinished();
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending countdown messages, since the loop re-posts itself and would otherwise
        // keep touching this screen's button after destruction.
        this.countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(LoginInfoEvent event) {
        // Marks the agreement as accepted, since the login click requires the box to be checked,
        // so later visits start with it ticked.
        AppConfig.setIsUserAgreeAgreement(Boolean.TRUE);
        this.finishLogin();
        AppConfig.setThirdLoginInfo(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().urs);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(LoginEvent event) {
        // An unusable access token is reported as -1, which has no special case and reaches the
        // generic message lookup.
        Log.i("TAG_LOGIN", "logfail...event.result =" + event.getInt("loginCode"), true);
        this.dismissLoading();
        if(event.getBoolean("isAccessTokenUnable")) {
            this.handleLoginError(-1);
        }
        else {
            this.handleLoginError(event.getInt("loginCode"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.closeActivity();
    }

    /**
     * Only code 411 with unlock details shows the send-SMS dialog; any other code, or 411 without
     * details, goes through handleLoginError.
     */
    private void handleSmsUnlock(int code, SmsUnlockCode smsUnlockCode) {
        if(code == 411 && smsUnlockCode != null) {
            KeyboardListener.hideSoftKeyboard(this);
            ToastUtil.showToastRes(AppContextHolder.getApplication(), R.string.ccrlsdk_get_verify_code_error_7, Toast.LENGTH_SHORT);
            this.showMaxRetryDialog(smsUnlockCode.getUnlockCode(), smsUnlockCode.getNumber());
        }
        else {
            this.handleLoginError(code);
        }
    }

}
