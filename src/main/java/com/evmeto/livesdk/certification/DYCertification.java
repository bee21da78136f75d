/*
 * Entry point for identity certification by face recognition through one of two providers, ALIPAY
 * or TENCENT. The caller sets the name and ID number and then calls certify, which returns a lazy
 * Rx chain. Each chain fetches provider parameters from the server, runs the provider's face flow,
 * and then queries the server for the result. With DEFAULT, the server is first asked which
 * provider to prefer. Every network step reads the context, token and logger from
 * DYCertifyContext, so that context must be initialised before the chain is subscribed.
 */
package com.evmeto.livesdk.certification;

import com.evmeto.livesdk.certification.alipay.AlipayCertifyInfo;
import com.evmeto.livesdk.certification.alipay.AlipayCertifyReturnActivity;
import com.evmeto.livesdk.certification.alipay.AlipayUtil;
import com.evmeto.livesdk.certification.tencent.TXCertifyInfo;
import com.evmeto.livesdk.certification.tencent.TencentCertifySDKProxy;

import rx.Observable;
import rx.functions.Func1;

/**
 * Top level interface of DYCertification
 */
public final class DYCertification {


    /**
     * Plain credentials; they are encrypted only in DYCertificationApiHelper just before they are
     * sent.
     */
    private String name;

    private String identNumber;

    private DYCertification() {
    }

    /**
     * Each call makes a new, independent instance with no credentials set.
     */
    public static DYCertification create() {
        return new DYCertification();
    }

    /**
     * 设置要认证的用户信息
     *
     * @param name        姓名
     * @param identNumber 身份证号
     */
    public DYCertification setCredentials(String name, String identNumber) {
        this.name = name;
        this.identNumber = identNumber;
        return this;
    }

    /**
     * 发起指定认证方式的人脸识别流程
     *
     * @param type 认证方式
     */
    public Observable<Boolean> certify(DYCertifyProviderType type) {
        // ALIPAY and TENCENT skip the server lookup; ALIPAY still fails when its app is not
        // installed, with no fallback.
        switch (type) {
            case ALIPAY:
                return certifyAlipay();
            case TENCENT:
                return certifyTencent();
            case DEFAULT:
            default:
                // A null certifyType in the returned bean makes the string switch in
                // matchServerType throw, and onErrorReturn below then turns that into ALIPAY.
                return DYCertificationApiHelper.fetchFaceCertifyType()
                        .map(new Func1<DYCertificationApi.FaceCertifyBean, DYCertifyProviderType>() {
                            @Override
                            public DYCertifyProviderType call(DYCertificationApi.FaceCertifyBean certify) {
                                return DYCertifyProviderType.matchServerType(certify.certifyType);
                            }
                        })
                        .onErrorReturn(new Func1<Throwable, DYCertifyProviderType>() {
                            @Override
                            public DYCertifyProviderType call(Throwable throwable) {
                                // Errors from the type request or from the mapping both resolve to
                                // ALIPAY, so the DEFAULT chain does not fail at this stage.
                                return DYCertifyProviderType.ALIPAY;
                            }
                        })
                        .flatMap(new Func1<DYCertifyProviderType, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(DYCertifyProviderType certifyType) {
                                // Anything other than TENCENT goes to ALIPAY only when its app is
                                // installed; otherwise TENCENT is used, so a missing app falls
                                // back there.
                                return certifyType != DYCertifyProviderType.TENCENT && AlipayUtil.isAlipayInstalled() ?
                                        certifyAlipay() : certifyTencent();
                            }
                        });
        }
    }


    private Observable<Boolean> certifyAlipay() {
        // Checked when the chain is built, so a missing app gives an error Observable without any
        // network request.
        if (!AlipayUtil.isAlipayInstalled()) {
            return Observable.error(new Throwable("手机上未安装支付宝"));
        }
        return DYCertificationApiHelper.fetchAlipayCertifyInfo(name,identNumber)
                .flatMap(new Func1<AlipayCertifyInfo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(AlipayCertifyInfo certifyInfo) {

                        // Opens the provider's certify URL in its app and emits whether the flow
                        // came back as done.
                        return AlipayCertifyReturnActivity.startAlipayCertify(DYCertifyContext.INSTANCE.getCtx().getContext(), certifyInfo.certifyUrl);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean done) {
                        // A flow that did not finish completes the chain without emitting
                        // anything, so subscribers get onCompleted without any value.
                        return done ? DYCertificationApiHelper.queryAlipayCertifyResult() : Observable.empty();
                    }
                });
    }

    private Observable<Boolean> certifyTencent() {
        return DYCertificationApiHelper.fetchTencentCertifyInfo(name,identNumber)
                .flatMap(new Func1<TXCertifyInfo, Observable<String>>() {
                    @Override
                    public Observable<String> call(TXCertifyInfo certifyInfo) {
                        // The provider SDK emits a result code string, which is passed to the
                        // server result query as certifyError.
                        return TencentCertifySDKProxy.startFaceCertify(DYCertifyContext.INSTANCE.getCtx().getContext(), certifyInfo);
                    }
                })
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String resultCode) {
                        return DYCertificationApiHelper.queryTencentVerifyResult(resultCode);
                    }
                });
    }

}
