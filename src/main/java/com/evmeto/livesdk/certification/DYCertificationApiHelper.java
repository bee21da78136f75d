/*
 * Wraps each certification endpoint in an Rx Observable that sends the request only when it is
 * subscribed. The token, Context and logger are read from DYCertifyContext at that moment. Each
 * wrapper logs its start and outcome, forwards a success to the outer subscriber, and turns an API
 * failure into a Throwable with a fixed message. The exception is fetchFaceCertifyType, which
 * emits an empty bean instead. Name and ID number are encrypted with MUserAPIHelper before they
 * are sent.
 */
package com.evmeto.livesdk.certification;

import android.content.Context;

import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.evmeto.livesdk.certification.alipay.AlipayCertifyInfo;
import com.evmeto.livesdk.certification.tencent.TXCertifyInfo;
import com.evmeto.livesdk.login.MUserAPIHelper;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.Arrays;

import rx.Observable;
import rx.Subscriber;

final class DYCertificationApiHelper {

    /**
     * Each accessor goes through getCtx, so any of them throws if DYCertifyContext is not
     * initialised or has been released.
     */
    private static Context getContext() {
        return DYCertifyContext.INSTANCE.getCtx().getContext();
    }


    private static String getToken() {
        return DYCertifyContext.INSTANCE.getCtx().getToken();
    }


    private static void log(String msg) {
        DYCertifyContext.INSTANCE.getCtx().log(msg);
    }

    /**
     * 获取当前平台优先使用的人脸识别方式
     */
    static Observable<DYCertificationApi.FaceCertifyBean> fetchFaceCertifyType() {
        // With Observable.create, each subscription sends its own request, and the token is read
        // at subscribe time, not when the Observable is built.
        return Observable.create(new Observable.OnSubscribe<DYCertificationApi.FaceCertifyBean>() {
            @Override
            public void call(final Subscriber<? super DYCertificationApi.FaceCertifyBean> subscriber) {
                log("[sdkCertify] getCertifyType --> start, params = 3");
                // The literal 3 is sent as the version query parameter.
                ServiceGenerator.createService(DYCertificationApi.class).getCertifyType(SDKHostAPI.apiHost, getToken(), 3)
                        .subscribe(new APISubscriber<DYCertificationApi.FaceCertifyBean>() {

                            @Override
                            public void onNext(DYCertificationApi.FaceCertifyBean certifyBean) {
                                log("[sdkCertify] getCertifyType --> success, result = " + certifyBean);
                                subscriber.onNext(certifyBean);
                                subscriber.onCompleted();
                            }

                            @Override
                            protected void onError(int errCode, String errMsg, Throwable throwable) {
                                log("[sdkCertify] getCertifyType --> fail, result = " +
                                        Arrays.asList(errCode, errMsg, throwable.getMessage()));
                                // A failure is turned into an empty bean with a null certifyType,
                                // so callers see a normal value and not an error.
                                DYCertificationApi.FaceCertifyBean certifyBean = new DYCertificationApi.FaceCertifyBean();
                                subscriber.onNext(certifyBean);
                                subscriber.onCompleted();
                            }
                        });
            }
        });
    }

    /**
     * 获取支付宝认证所需要的参数
     */
    static Observable<AlipayCertifyInfo> fetchAlipayCertifyInfo(final String name,final String identNumber) {
        // Encryption runs inside the subscribe callback, so it happens on whatever thread
        // subscribes.
        return Observable.create(new Observable.OnSubscribe<AlipayCertifyInfo>() {
                @Override
                public void call(final Subscriber<? super AlipayCertifyInfo> subscriber) {
                    String nameEncrypt;
                    String identNumberEncrypt;
                    // Both values are encrypted with the same Context-based helper; the log line
                    // below prints only the encrypted forms.
                    nameEncrypt = MUserAPIHelper.encrypt(getContext(), name);
                    identNumberEncrypt = MUserAPIHelper.encrypt(getContext(), identNumber);
                    log("[sdkCertify] queryAlipayCertifyUrl --> start, params = " +
                            Arrays.asList("androidDyLiveSDK", nameEncrypt, identNumberEncrypt,
                                    "ident", "DYLiveSDK"));
                    // The platform, scenes and bizLabel values are fixed literals, and identImg is
                    // sent as null.
                    ServiceGenerator.createService(DYCertificationApi.class)
                            .getAlipayCertifyInfo(SDKHostAPI.apiHost, "androidDyLiveSDK", getToken(),
                                    nameEncrypt, identNumberEncrypt, null,
                                    "ident", "DYLiveSDK")
                            .subscribe(new APISubscriber<AlipayCertifyInfo>() {

                                @Override
                                public void onNext(AlipayCertifyInfo result) {
                                    log("[sdkCertify] queryAlipayCertifyUrl --> success, result = " + result);
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                }

                                @Override
                                protected void onError(int errCode, String errMsg, Throwable throwable) {
                                    log("[sdkCertify] queryAlipayCertifyUrl --> fail, result = " + Arrays.asList(errCode, errMsg, throwable.getMessage()));
                                    subscriber.onError(new Throwable("获取支付宝认证信息失败"));
                                    subscriber.onCompleted();
                                }
                            });
                }
            });
    }

    /**
     * 查询支付宝认证结果
     */
    static Observable<Boolean> queryAlipayCertifyResult() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

                @Override
                public void call(final Subscriber<? super Boolean> subscriber) {
                    log("[sdkCertify] getAlipayCertifyResult --> start");
                    ServiceGenerator.createService(DYCertificationApi.class).queryAlipayResult(SDKHostAPI.apiHost, getToken())
                            .subscribe(new APISubscriber<String>() {

                                @Override
                                public void onNext(String s) {
                                    log("[sdkCertify] getAlipayCertifyResult --> success, result = " + s);
                                    // The response string is only logged; any successful reply
                                    // emits true.
                                    subscriber.onNext(true);
                                    subscriber.onCompleted();
                                }

                                @Override
                                protected void onError(int errCode, String errMsg, Throwable throwable) {
                                    log("[sdkCertify] getAlipayCertifyResult --> fail, result = " + Arrays.asList(errCode, errMsg, throwable.getMessage()));
                                    subscriber.onError(new Throwable("系统繁忙"));
                                    subscriber.onCompleted();
                                }
                            });
                }
            });
    }


    /**
     * 获取腾讯认证所需要的参数
     */
    static Observable<TXCertifyInfo> fetchTencentCertifyInfo(final String name,final String identNumber) {
        return Observable.create(new Observable.OnSubscribe<TXCertifyInfo>() {
                @Override
                public void call(final Subscriber<? super TXCertifyInfo> subscriber) {
                    String nameEncrypt;
                    String identNumberEncrypt;
                    String packageName;

                    // The host app's package name is sent as the appIdentify field.
                    packageName = getContext().getPackageName();
                    nameEncrypt = MUserAPIHelper.encrypt(getContext(), name);
                    identNumberEncrypt = MUserAPIHelper.encrypt(getContext(), identNumber);
                    log("[sdkCertify] getTencentCertifyInfo --> start, param = " +
                            Arrays.asList(packageName, nameEncrypt, identNumberEncrypt));
                    // The same apiHost is used for every endpoint and is sent as the host query
                    // parameter.
                    ServiceGenerator.createService(DYCertificationApi.class).getTencentCertifyInfo(SDKHostAPI.apiHost, getToken(),
                            nameEncrypt, identNumberEncrypt, packageName)
                            .subscribe(new APISubscriber<TXCertifyInfo>() {

                                @Override
                                public void onNext(TXCertifyInfo result) {
                                    log("[sdkCertify] getTencentCertifyInfo --> success, result = " + result);
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                }

                                @Override
                                protected void onError(int errCode, String errMsg, Throwable throwable) {
                                    log("[sdkCertify] getTencentCertifyInfo --> fail, result = " + Arrays.asList(errCode, errMsg, throwable.getMessage()));
                                    subscriber.onError(new Throwable("获取腾讯认证信息失败"));
                                    subscriber.onCompleted();
                                }
                            });
                }
            });
    }


    /**
     * 查询腾讯认证结果
     */
    static Observable<Boolean> queryTencentVerifyResult(final String certifyError) {
        // The provider's result code is forwarded unchanged to the server as certifyError.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

                @Override
                public void call(final Subscriber<? super Boolean> subscriber) {
                    log("[sdkCertify] getTencentVerifyResult --> start");
                    ServiceGenerator.createService(DYCertificationApi.class).queryTencentResult(SDKHostAPI.apiHost, getToken(),
                            certifyError)
                            .subscribe(new APISubscriber<String>() {

                                @Override
                                public void onNext(String s) {
                                    log("[sdkCertify] getTencentVerifyResult --> success, result = " + s);
                                    // As with the other provider's result query, success means the
                                    // request succeeded, whatever the body says.
                                    subscriber.onNext(true);
                                    subscriber.onCompleted();
                                }

                                @Override
                                protected void onError(int errCode, String errMsg, Throwable throwable) {
                                    log("[sdkCertify] getTencentVerifyResult --> fail, result = " + Arrays.asList(errCode, errMsg, throwable.getMessage()));
                                    subscriber.onError(new Throwable("系统繁忙"));
                                    subscriber.onCompleted();
                                }
                            });
                }
            });
    }
}
