/*
 * Retrofit interface for the certification endpoints, with each call form-encoded and returned as
 * an Rx Observable. The actual host is passed as the "host" query parameter, and the session token
 * goes in the "token" form field. FaceCertifyBean is the fastjson-mapped answer to the
 * provider-type query.
 */
package com.evmeto.livesdk.certification;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.livesdk.certification.alipay.AlipayCertifyInfo;
import com.evmeto.livesdk.certification.tencent.TXCertifyInfo;

import java.io.Serializable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface DYCertificationApi {

    /**
     * version is passed as a query parameter, not a form field; the helper sends 3.
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/getCertifyType?auth_position=auth_position_url")
    Observable<FaceCertifyBean> getCertifyType(@Query("host") String api, @Field("token") String token,
                                               @Query("version") int version);

    /**
     * nameEncrypt and identEncrypt must already be encrypted; the helper passes null for identImg.
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/alipayFace?auth_position=auth_position_url")
    Observable<AlipayCertifyInfo> getAlipayCertifyInfo(@Query("host") String secondApi, @Field("platform") String platform, @Field("token") String token,
                                                       @Field("nameEncrypt") String nameEncrypt, @Field("identEncrypt") String identEncrypt, @Field("identImg") String identImg,
                                                       @Field("scenes") String scenes,@Field("bizLabel") String bizLabel);

    /**
     * The body string is not read by the helper; any successful response counts as a passed
     * certification.
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/alipayIdentResult?auth_position=auth_position_url")
    Observable<String> queryAlipayResult(@Query("host") String host, @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/sdk/userLive/tencentEasyFace?auth_position=auth_position_url")
    Observable<TXCertifyInfo> getTencentCertifyInfo(@Query("host") String secondApi, @Field("token") String token,
                                                    @Field("nameEncrypt") String nameEncrypt, @Field("identEncrypt") String identEncrypt,
                                                    @Field("appIdentify") String appIdentify);

    /**
     * certifyError carries the result code that the provider SDK returned to the app.
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/tencentIdentResult?auth_position=auth_position_url")
    Observable<String> queryTencentResult(@Query("host") String host, @Field("token") String token,
                                          @Query("certifyError") String certifyError);

    /**
     * certifyType is a server code that DYCertifyProviderType.matchServerType maps to a provider;
     * it stays null when the helper builds a bean on the error path.
     */
    class FaceCertifyBean implements Serializable {

        @JSONField(name = "certifyType")
        public String certifyType;

        @Override
        public String toString() {
            return "FaceCertifyBean{" +
                    "certifyType='" + certifyType + '\'' +
                    '}';
        }
    }
}
