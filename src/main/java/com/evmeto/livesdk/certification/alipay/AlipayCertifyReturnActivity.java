/*
 * Opens Alipay's real-name certification page through a deep link and reports the outcome as an
 * RxJava Observable once the app is reopened through its return URI. startAlipayCertify stores the
 * subscriber in the static pendingSubscriber before sending the intent. This activity then
 * receives the return intent in onCreate or onNewIntent, and handleIntent checks the URI prefix
 * and the scenes and bizLabel query values. notifySuccess and notifyError answer the stored
 * subscriber and clear it, so each stored subscriber is answered at most once.
 */
package com.evmeto.livesdk.certification.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmeto.livesdk.certification.DYCertifyContext;
import com.evmeto.livesdk.utils.ActivityUtil;

import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;

/**
 * @Description: 从支付宝返回SDK时，根据拿到的Uri内容判断是否为正确的返回内容
 */
public class AlipayCertifyReturnActivity extends Activity {

    public static final String ANDROID_SOURCE_NAME = "androidDyLiveSDK";
    /**
     * A returned URI must start with this prefix to count as a valid return.
     */
    public static final String RETURN_URL_PREFIX = "dy_live_sdk://com.evmeto.livesdk";
    public static final String SCENES_IDENT = "ident";
    public static final String BIZ_LABEL_DYLIVESDK = "DYLiveSDK";

    /**
     * Shared between the static launcher and the activity instance that later receives the return
     * URI. Only one pending certification is tracked, so a second subscription replaces the first.
     */
    private static Subscriber<? super Boolean> pendingSubscriber;

    /**
     * 调起支付宝
     */
    public static Observable<Boolean> startAlipayCertify(final Context context, final String certifyUrl) {
        // A null context emits false and completes without launching anything, which is a
        // different signal from the error path.
        if (context == null) {
            return Observable.just(false);
        }

        // Nothing is launched until something subscribes, because create runs call only on
        // subscription.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                try {
                    // Stored before the launch so that both the later return intent and the catch
                    // block below can reach this subscriber.
                    pendingSubscriber = subscriber;
                    // The certify URL is percent-encoded so that its own query string stays inside
                    // the single url parameter. Any exception here, including one from encoding or
                    // starting the activity, is reported through notifyError.
                    String alipayUrl = "alipays://platformapi/startapp?appId=20000067&url="
                            + URLEncoder.encode(certifyUrl, "utf-8");
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(alipayUrl));
                    ActivityUtil.startActivity(context, intent);
                    log("[AlipayCertifyReturnActivity]尝试唤起支付宝");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("唤起支付宝失败");
                }
            }
        });
    }

    private static void log(String msg) {
        DYCertifyContext.INSTANCE.getCtx().log(msg);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("[AlipayCertifyReturnActivity] onCreate");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log("[AlipayCertifyReturnActivity] onNewIntent");
        handleIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // A subscriber that has not been answered yet is dropped once the activity closes.
        // handleIntent always answers it before calling finish.
        pendingSubscriber = null;
        overridePendingTransition(0, 0); // 禁用退出动画
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("[AlipayCertifyReturnActivity] onDestroy");
    }

    private void handleIntent(Intent intent) {
        // A null intent cannot be checked, so it counts as a failed return.
        if (intent == null) {
            notifyError("实名认证校验信息有误");
            finish();
            return;
        }

        String uriString = intent.getDataString();
        // getQueryParam returns an empty string rather than null, so a missing parameter simply
        // fails the equals checks below.
        String scenes = getQueryParam(uriString, "scenes");
        String bizLabel = getQueryParam(uriString, "bizLabel");

        log("[AlipayCertifyReturnActivity] checkIsAlipayReturnPage, result = " + uriString);

        if (!TextUtils.isEmpty(uriString) && uriString.startsWith(RETURN_URL_PREFIX) && SCENES_IDENT.equals(scenes)
                && BIZ_LABEL_DYLIVESDK.equals(bizLabel)) {
            notifySuccess();
        } else {
            notifyError("实名认证校验信息有误");
        }

        // The activity closes after every intent, on both the success and the error path.
        finish();
    }

    private static void notifySuccess() {
        // The call is ignored when nothing is pending, for example when the activity opens without
        // a prior launch or after the subscriber was already answered.
        if (pendingSubscriber == null) {
            return;
        }
        pendingSubscriber.onNext(true);
        pendingSubscriber.onCompleted();
        pendingSubscriber = null;
    }

    private static void notifyError(String msg) {
        if (pendingSubscriber == null) {
            return;
        }
        pendingSubscriber.onError(new Throwable(msg));
        pendingSubscriber.onCompleted();
        pendingSubscriber = null;
    }

    /**
     * 解析URI，获取参数
     */
    public static String getQueryParam(String uri, String param) {
        // A null or empty URI, a parse failure and an absent parameter all give an empty string.
        if (!TextUtils.isEmpty(uri)) {
            try {
                String param_ = Uri.parse(uri).getQueryParameter(param);
                return param_ != null ? param_ : "";
            } catch (Exception e) {
                log("[AlipayCertifyReturnActivity] Uri解析内容解析失败");
            }
        }

        return "";
    }
}
