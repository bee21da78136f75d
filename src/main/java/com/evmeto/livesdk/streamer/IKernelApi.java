/*
 * Retrofit declaration of three form-encoded POST calls that fetch push addresses, open a live
 * room and close it, each returning an RxJava Observable. The host goes in as a query parameter,
 * next to the fixed auth_position query already in each path. The token and app id go in as form
 * fields. The two nested callback types carry results back from the recorder: one carries a code
 * and a message, the other a formatted upload speed.
 */
package com.evmeto.livesdk.streamer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 获取关键数据的网络接口
 */
public interface IKernelApi {

    /**
     * Result of a recorder step; RecorderUtil passes 0 with the category id on success, and a
     * negative or 2000-range code with a message on failure.
     */
    interface SimpleResult {
        void onResult(int errCode, String errMsg);
    }

    /*定义上报码率的回调接口*/
    interface onSpeedCallback {

        /**
         * 定时回调当前上传速度
         *
         * @param speed 格式化后的每秒上传速度
         */
        void onSpeedChanged(String speed);

    }

    @FormUrlEncoded
    @POST("/api/sdk/userLive/getRtMpList?auth_position=auth_position_url")
    Observable<RtmpList> getRtmpList(@Query("host") String host,
                                     @Field("token") String token,
                                     @Field("app_id") String appId
    );

    @FormUrlEncoded
    @POST("/api/sdk/userLive/startLive?auth_position=auth_position_url")
    Observable<String> startLive(@Query("host") String host,
                                 @Field("token") String token,
                                 @Field("fms_val") String fmsVal,
                                 @Field("rtmp_id") String rtmpId,
                                 @Field("live_client_type") int liveClientType,
                                 @Field("is_vertical") int vertical,
                                 @Field("is_audio") int is_audio,
                                 @Field("app_id") String appId, //应用ID
                                 @Field("qr_show_mark") String quality_mark,
                                 @Field("cate_id") String cateId,
                                 @Field("room_live_type") int roomLiveType
    );


    @FormUrlEncoded
    @POST("/api/sdk/userLive/closeLive?auth_position=auth_position_url")
    Observable<String> closeLive(@Query("host") String host,
                                 @Field("token") String token,
                                 @Field("code") int code
    );

}
