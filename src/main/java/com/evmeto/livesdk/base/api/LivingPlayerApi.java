/*
 * Declares the Retrofit endpoints the player side uses: proxy server lists as DanmuServerInfo, the
 * video source for a room, and a page of categories. Each is a form-encoded POST that passes the
 * host as a query parameter.
 */
package com.evmeto.livesdk.base.api;

import com.evmeto.livesdk.base.api.bean.DanmuServerInfo;
import com.evmeto.livesdk.base.api.bean.GetVideoSrcBean;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.sdk.net.annotations.Code;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface LivingPlayerApi {

    /**
     * getProxyServers
     */
    @FormUrlEncoded
    @Code(value = "code")
    @POST("/api/sdk/userLive/getProxyServer?auth_position=auth_position_url")
    Observable<List<DanmuServerInfo>> getProxyServers(@Field("empty") String str,
                                                      @Query("host") String host);

    /**
     * 获取播放地址
     */
    @FormUrlEncoded
    @Code(value = "code")
    @POST("/api/sdk/userLive/getSdkPlay?auth_position=auth_position_url")
    Observable<GetVideoSrcBean> getVideoSrc(@Query("host") String host,
                                         @Field("biz_type") String bizType,
                                         @Field("rid") int roomId);

    /**
     * cate list
     */
    @FormUrlEncoded
    @Code(value = "code")
    @POST("/api/sdk/userLive/cateList?auth_position=auth_position_url")
    Observable<List<RoomItemInfoBean>> getPlayCateList(@Query("host") String host,
                                                       @Field("biz_type") String bizType,
                                                       @Field("offset") int offset,
                                                       @Field("limit") int limit);
}
