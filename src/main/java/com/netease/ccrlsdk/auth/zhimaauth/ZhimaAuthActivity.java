/*
 * Hosts the real-name steps as fragments swapped into one container, and follows the face
 * verification through EventBus results delivered on the main thread. startCertify flags
 * certifying and sends the request; the certify-success answer opens the returned url, and the
 * final result either marks the user verified or shows the failed page. The certifying and
 * verified flags shared by these methods decide whether dismissDialog may close the screen and
 * which of ZhimaAuthTaskHolder's tasks runs, and end and onDestroy together report at most once.
 */
package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.cc.auth.AuthTcpRequests;
import com.netease.cc.auth.config.AuthResult;
import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.LoadingDialog;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultVerifyingFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Real-name screen: bind a phone (step 0), sign the agreement (1), fill in the identity (2), then hand the
 * identity to the face verification (41220/2214), open its page and show "verifying". The page returns
 * through the host's zhimaauth link, whose result (41220/2215) shows the success or failed page. Leaving
 * the screen runs the caller's success task once verified, else its failure task.
 */
public class ZhimaAuthActivity extends Activity implements AuthCallback {

    /**
     * Request subscriptions handed in by the fragments; all are disposed in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LoadingDialog loadingDialog;
    /**
     * Set by end so that onDestroy does not run a holder task a second time.
     */
    private boolean finished;
    /**
     * Id generated at runtime for the container, since the container is built in code.
     */
    private int containerId;
    /**
     * True from startCertify until refuse; while true, dismissDialog leaves the screen open for
     * the pending result.
     */
    private boolean certifying;
    /**
     * Set only by a final result with status 2, and chooses the success task when the screen is
     * left.
     */
    private boolean verified;

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, ZhimaAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        containerId = View.generateViewId();
        content.setId(containerId);
        setContentView(content);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // A user whose phone is already bound goes straight to the agreement step.
        showStep(UserConfig.getRealBindPhone() ? 1 : 0, -1);
    }

    private void show(Fragment fragment) {
        // commitAllowingStateLoss lets EventBus results swap fragments even after the activity has
        // saved its state, at the cost of that swap not being restored.
        getFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    @Override
    public void showLoading() {
        // The loading dialog is made on first use and then reused.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /** Hands the identity to the face verification, which answers later; meanwhile the user sees "verifying". */
    @Override
    public void startCertify(String realName, String idNumber) {
        CLog.i("ZhimaAuthActivity", "identity handed to face verification: %s", realName);
        // Set before the request is sent, so a dismissDialog during the wait does not close the
        // screen.
        certifying = true;
        show(new AuthResultVerifyingFragment());
        AuthTcpRequests.zhimaCertify(realName, idNumber);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthResult result) {
        if (result.code == AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_SUCCESS && result.data instanceof ZhimaVerifyInfo) {
            // The certify-success answer carries the verification page url, which is opened with a
            // view intent outside this screen; the outcome comes back later as a separate result
            // event.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((ZhimaVerifyInfo) result.data).url)));
        } else if (result.code == AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_FAIL) {
            // The certify-fail answer's data is taken as the reason text.
            refuse((String) result.data);
        } else if (result.code == AuthResult.AUTH_ACTION_ZHIMA_CERTIFY_RESULT) {
            ZhimaAuthResult outcome = (ZhimaAuthResult) result.data;
            // Status 2 is success, and status 1 matches neither branch, so the verifying page
            // stays up and the screen waits; null or any other status, for example 0 or 3, shows
            // the failed page with the outcome's reason.
            if (outcome != null && outcome.status == 2) {
                // Set before any exit, so leaving from now on runs the success task.
                verified = true;
                AuthTcpRequests.checkRealNameInfo();
                show(new AuthResultSuccessfulFragment());
            } else if (outcome == null || outcome.status != 1) {
                refuse(outcome == null ? null : outcome.reason);
            }
        }
    }

    private void refuse(String reason) {
        certifying = false;
        // A null or empty reason shows no toast, only the failed page.
        if (reason != null && !reason.isEmpty()) {
            ToastUtil.showToast(this, reason, Toast.LENGTH_LONG);
        }
        show(new AuthResultFailedFragment());
    }

    @Override
    public void onSuccess() {
        end();
    }

    @Override
    public void onCancel() {
        end();
    }

    private void end() {
        // finished is set before finish() so that the later onDestroy skips its own report; the
        // holder forgets both tasks before running one, so only one of them runs.
        finished = true;
        finish();
        if (verified) {
            ZhimaAuthTaskHolder.succeed();
        } else {
            ZhimaAuthTaskHolder.fail();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        disposables.remove(disposable);
    }

    @Override
    public void showStep(int step, int max) {
        // Any step other than 0 and 1 shows the identity form, 2 included; max is not read.
        if (step == 0) {
            show(new AuthBindPhoneFragment());
        } else if (step == 1) {
            show(new AuthSignAgreementFragment());
        } else {
            show(new AuthFillInfoFragment());
        }
    }

    @Override
    public void dismissDialog() {
        hideLoading();
        // While a verification is pending the screen stays open, so its result can still arrive.
        if (!certifying) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops results from reaching a screen that is being destroyed.
        EventBus.getDefault().unregister(this);
        disposables.dispose();
        hideLoading();
        // Covers leaving without onSuccess or onCancel, for example when the back key or the
        // system finishes the screen; the task run still follows verified.
        if (!finished) {
            if (verified) {
                ZhimaAuthTaskHolder.succeed();
            } else {
                ZhimaAuthTaskHolder.fail();
            }
        }
        super.onDestroy();
    }
}
