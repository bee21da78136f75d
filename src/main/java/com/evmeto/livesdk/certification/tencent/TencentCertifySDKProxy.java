/*
 * Runs face liveness verification as a two-stage RxJava chain. startFaceCertify turns a
 * TXCertifyInfo into the SDK input bundle, and initFaceSdk logs in to the SDK with that bundle.
 * Only a successful login leads to startFaceVerify, which emits the SDK result's error code as a
 * string. A login failure reaches subscribers as onError, while a null context or null info emits
 * "false" at once. Both stages are deferred through Observable.create and start only when the
 * returned Observable is subscribed.
 */
package com.evmeto.livesdk.certification.tencent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmeto.livesdk.certification.DYCertifyContext;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * @Description: 腾讯实名认证SDK代理
 */
public class TencentCertifySDKProxy {
    /**
     * 开始进行人脸认证
     */
    public static Observable<String> startFaceCertify(final Context context, final TXCertifyInfo txCertifyInfo) {
        // Emits the string "false" rather than an error code or an error, so callers must tell
        // this value apart from real result codes.
        if (context == null || txCertifyInfo == null) {
            return Observable.just("false");
        }

        // 活体采集方式
        FaceVerifyStatus.Mode verifyMode = FaceVerifyStatus.Mode.REFLECTION; // 默认反光
        // TextUtils.equals accepts null, so a missing liveCheckWay falls through to the reflection
        // default.
        if (TextUtils.equals(txCertifyInfo.liveCheckWay, "0")) { // 动作活体
            verifyMode = FaceVerifyStatus.Mode.ACT;
        } else if (TextUtils.equals(txCertifyInfo.liveCheckWay, "1")) { // 数字活体
            verifyMode = FaceVerifyStatus.Mode.NUM;
        }

        // 构建人脸认证SDK的入参
        Bundle InitBundle = new Bundle();
        // The fields are passed by position, so their order must follow the constructor's
        // parameter order.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                txCertifyInfo.faceId,
                txCertifyInfo.orderNo,
                "ip",
                "gps",
                txCertifyInfo.appid,
                txCertifyInfo.apiVersion,
                txCertifyInfo.nonce,
                txCertifyInfo.userid,
                txCertifyInfo.sign,
                verifyMode,
                txCertifyInfo.license
        );
        // Stored under the key inputData in the bundle handed to initSdk.
        InitBundle.putSerializable("inputData", inputData);

        // Verification starts only after the init stage emits true. A false value would complete
        // the chain without emitting anything.
        return initFaceSdk(context, InitBundle)
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean aBoolean) {
                        return continueIfSuccess(aBoolean);
                    }

                    public Observable<String> continueIfSuccess(Boolean isSdkInitSuccess) {
                        if (isSdkInitSuccess) {
                            return startFaceVerify(context);
                        }
                        return Observable.empty();
                    }
                });
    }

    /**
     * 初始化腾讯人脸认证SDK
     */
    private static Observable<Boolean> initFaceSdk(final Context context, final Bundle InitBundle) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                DYCertifyContext.INSTANCE.getCtx().log("初始化腾讯认证");
                // The subscriber is answered from the SDK's login callbacks, so this Observable
                // emits only once login finishes.
                WbCloudFaceVerifySdk.getInstance().initSdk(context, InitBundle, new WbCloudFaceVeirfyLoginListner() {
                    @Override
                    public void onLoginSuccess() {
                        DYCertifyContext.INSTANCE.getCtx().log("腾讯认证初始化 - 成功");
                        // 成功,开始进行人脸识别
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onLoginFailed(WbFaceError wbFaceError) {
                        // Logs the SDK's code and description, which the Throwable below does not
                        // carry.
                        DYCertifyContext.INSTANCE.getCtx().log("腾讯认证初始化 - 失败" + wbFaceError.getCode() + "," + wbFaceError.getDesc());
                        // 失败
                        subscriber.onError(new Throwable("腾讯认证SDK初始化失败"));
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * 开始进行人脸识别
     */
    private static Observable<String> startFaceVerify(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                DYCertifyContext.INSTANCE.getCtx().log("开始进行腾讯认证");
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(context, new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                        // 活体检测完成后的回调
                        DYCertifyContext.INSTANCE.getCtx().log("腾讯认证完成，结果为 " + wbFaceVerifyResult.getError() + "," + wbFaceVerifyResult.isSuccess());

                        // Defaults to an empty string. If the result has no error object, the
                        // NullPointerException is caught and "" is emitted.
                        String errorCode = "";
                        try {
                            errorCode = wbFaceVerifyResult.getError().getCode();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // The code is emitted whether or not isSuccess is true, so callers must
                        // interpret the code themselves.
                        subscriber.onNext(errorCode);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }
}
