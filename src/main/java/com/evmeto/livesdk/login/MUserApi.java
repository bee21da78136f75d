/*
 * Retrofit interface for the SDK user endpoints. The three POST methods share one path under
 * api/sdk/userLive whose last segment is the funcUrl argument. Each passes the target host as the
 * "host" query parameter and sends paramMap as form fields. They differ in return type and in
 * whether they carry the Code("no_code") annotation. fetchAuth is a GET that sends the host and a
 * token as query parameters and returns an unexecuted Call.
 */
package com.evmeto.livesdk.login;

import com.evmeto.livesdk.login.bean.LoginCaptchaBean;
import com.evmeto.sdk.net.annotations.Code;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MUserApi {

    @Code("no_code")
    @FormUrlEncoded
    @POST("api/sdk/userLive/{funcUrl}?auth_position=auth_position_url")
    Observable<String> postLogin(@Path("funcUrl") String funcUrl,
                      @Query("host")String host,
                      @FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("api/sdk/userLive/{funcUrl}?auth_position=auth_position_url")
    Observable<LoginCaptchaBean> requestCaptcha(@Path("funcUrl") String funcUrl,
                                                @Query("host")String host,
                                                @FieldMap Map<String, String> paramMap);

    @Code("no_code")
    @FormUrlEncoded
    @POST("api/sdk/userLive/{funcUrl}?auth_position=auth_position_url")
    Observable<String> loginCaptchaRaw(@Path("funcUrl") String funcUrl,
                                       @Query("host")String host,
                                       @FieldMap Map<String, String> paramMap);

    @GET("api/jiu?auth_position=auth_position_url")
    Call<ResponseBody> fetchAuth(@Query("host")String host, @Query("token")String token);

}
