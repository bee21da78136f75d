/*
 * Callbacks for a certification flow: loading and step display, starting certification with name
 * and ID number, success or cancel, dialog dismissal, and disposable tracking.
 */
package com.netease.ccrlsdk.auth.zhimaauth;

import io.reactivex.disposables.Disposable;

public interface AuthCallback {

    void showLoading();

    void startCertify(String realName, String idNumber);

    void onSuccess();

    void onCancel();

    void hideLoading();

    void addDisposable(Disposable disposable);

    void removeDisposable(Disposable disposable);

    void showStep(int step, int max);

    void dismissDialog();
}
