package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.LoadingDialog;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultVerifyingFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Real-name screen: bind a phone (step 0), sign the agreement (1), fill in the identity (2), then hand the
 * identity to the face verification and show "verifying". Success or cancel runs the caller's task.
 */
public class ZhimaAuthActivity extends Activity implements AuthCallback {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private LoadingDialog loadingDialog;
    private boolean finished;
    private int containerId;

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
        onProgress(UserConfig.getRealBindPhone() ? 1 : 0, -1);
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /** Hands the identity to the face verification, which answers later; meanwhile the user sees "verifying". */
    @Override
    public void showMessage(String realName, String idNumber) {
        CLog.i("ZhimaAuthActivity", "identity handed to face verification: %s", realName);
        show(new AuthResultVerifyingFragment());
    }

    @Override
    public void onSuccess() {
        finished = true;
        finish();
        ZhimaAuthTaskHolder.succeed();
    }

    @Override
    public void onCancel() {
        finished = true;
        finish();
        ZhimaAuthTaskHolder.fail();
    }

    @Override
    public void onRetry() {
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
    public void onProgress(int progress, int max) {
        if (progress == 0) {
            show(new AuthBindPhoneFragment());
        } else if (progress == 1) {
            show(new AuthSignAgreementFragment());
        } else {
            show(new AuthFillInfoFragment());
        }
    }

    @Override
    public void dismissDialog() {
        onRetry();
        finish();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        onRetry();
        if (!finished) {
            ZhimaAuthTaskHolder.fail();
        }
        super.onDestroy();
    }
}
