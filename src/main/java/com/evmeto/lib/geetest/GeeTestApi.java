package com.evmeto.lib.geetest;

import com.evmeto.lib.geetest.bean.GeeTest3ValidateBean;
import com.evmeto.lib.geetest.bean.GeeTestInfoBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface GeeTestApi {
    /**
     * Host and token go in the query string and the other values are form fields. Retrofit omits a
     * null field or query value rather than sending it.
     */
    @FormUrlEncoded
    @POST("livenc/member/getGeeTestValidate?")
    Observable<GeeTest3ValidateBean> requestGeeTest3Validate(@Query("host") String host,
                                                             @Query("token") String token,
                                                             @Field("device_id") String deviceId,
                                                             @Field("op_type") String op_type,
                                                             @Field("ct_version") String ct_version);


    /**
     * The method is form-encoded, so it needs at least one field; token and op_type are sent in
     * the body.
     */
    @FormUrlEncoded
    @POST("livenc/Captcha/getGeeTest")
    Observable<GeeTestInfoBean> getGeeTest(@Query("host") String host,
                                           @Field("token") String token,
                                           @Field("op_type") String op_type);
}
