/*
 * Declares the Retrofit endpoints for the anchor side: session tokens, logout, profile and room
 * data, categories, gifts, room creation and edits, and feedback. Each method returns an RxJava
 * Observable, and no request is sent until that Observable is subscribed. Every method passes the
 * target host as the host query parameter. The form-encoded methods are all POST and send their
 * arguments as URL-encoded body fields, though some place token in the query instead.
 */
package com.evmeto.livesdk.base.api;

import com.evmeto.livesdk.base.api.bean.FixedCateBean;
import com.evmeto.livesdk.base.api.bean.GiftBean;
import com.evmeto.livesdk.base.api.bean.LiveFeedbackBean;
import com.evmeto.livesdk.base.api.bean.ModifyCateCmtBean;
import com.evmeto.livesdk.base.api.bean.NewSsoTokenBean;
import com.evmeto.livesdk.base.api.bean.RoomBean;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.base.api.bean.SsoTokenBean;
import com.evmeto.livesdk.base.api.bean.UserBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getShortToken, logout and getMyInfo take a User-Device header value; TokenManager supplies it
 * from DYEncryptionUtil when calling getShortToken. getShortToken's parameter named clientType is
 * sent as the biz_type field, and TokenManager passes SDKHostAPI.CLIENT_TYPE there. Every path
 * except liveFeedback appends auth_position=auth_position_url to its query string.
 */
public interface AnchorApi {

    /**
     * 获取短token
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/getShortToken?auth_position=auth_position_url")
    Observable<SsoTokenBean> getShortToken(@Query("host") String host,
                                           @Header("User-Device") String signature,
                                           @Field("long_token") String longToken,
                                           @Field("biz_type") String clientType);

    /**
     * 登出
     * @param signature 鉴权header
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/logout?auth_position=auth_position_url")
    Observable<String> logout(@Header("User-Device") String signature,
                             @Query("host") String host,
                             @FieldMap Map<String, String> params);

    /**
     * my info
     */
    @FormUrlEncoded
    @POST("api/sdk/userLive/myInfo?auth_position=auth_position_url")
    Observable<UserBean> getMyInfo(@Query("host") String host,
                                   @Header("User-Device") String signature,
                                   @Field("token") String token);

    /**
     * my room info
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/myRoomInfo?auth_position=auth_position_url")
    Observable<RoomBean> getMyRoomInfo(@Query("host") String host,
                                       @Field("token") String token,
                                       @Query("ne") String ne);

    /**
     * cate list
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/cateList?auth_position=auth_position_url")
    Observable<RoomItemInfoBean> getCateList(@Query("host") String host,
                                 @Field("biz_type") String bizType,
                                 @Field("offset") int offset,
                                 @Field("limit") int limit);

    /**
     * 获取礼物列表
     */
    @GET("/api/sdk/userLive/giftList?auth_position=auth_position_url")
    Observable<List<GiftBean>> getGiftList(@Query("host") String host, @Query("rid") String rid);

    /**
     * getAppMGameLiveCateV1
     */
    @GET("/api/sdk/userLive/getAppMGameLiveCateV1?auth_position=auth_position_url")
    Observable<FixedCateBean> getFixedCateList(@Query("host") String host);

    /**
     * created room
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/createLiveRoom?auth_position=auth_position_url")
    Observable<String> createRoom(@Query("host") String host,
                                  @Query("token") String token,
                                  @Field("tag_id") String tagId,
                                  @Field("id") String id,
                                  @Field("qq") String qq,
                                  @Field("app_id") String appId);

    /**
     * Changes the room's mobile-game category. The token goes in the query and the category ids
     * and app id go in the body. The reply is parsed as ModifyCateCmtBean, unlike the String
     * replies of the other room edits.
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/updateMobileGameLiveCate?auth_position=auth_position_url")
    Observable<ModifyCateCmtBean> updateGameCate(@Query("host") String host,
                                          @Query("token") String token,
                                          @Field("tag_id") String tagId,
                                          @Field("id") String id,
                                          @Field("app_id") String appId);

    /**
     * set room name
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/setNewRoomName?auth_position=auth_position_url")
    Observable<String> setRoomName(@Query("host") String host,
                                   @Query("token") String token,
                                   @Field("roomname") String roomName);

    /**
     * edit anno
     */
    @FormUrlEncoded
    @POST("/api/sdk/userLive/editRoomAnnouncement?auth_position=auth_position_url")
    Observable<String> editAnnouncement(@Query("host") String host,
                                 @Field("token") String token,
                                 @Field("new_announce") String anno);

    /**
     * 在线反馈
     *
     * @param auth       鉴权串
     * @param third_id   第三方厂商的id
     */
    @GET("/api/sdk/userLive/liveFeedback?")
    Observable<LiveFeedbackBean> getLiveFeedback(@Query("host") String host,
                                                 @Query("aid") String aid,
                                                 @Query("auth") String auth,
                                                 @Query("time") String time,
                                                 @Query("token") String token,
                                                 @Query("third_id") String third_id
    );

    /**
     * Exchanges an authorization code for tokens and parses the reply as NewSsoTokenBean rather
     * than SsoTokenBean. The path has no leading slash, so Retrofit resolves it against the base
     * URL's path instead of the host root. getMyInfo is declared the same way.
     */
    @FormUrlEncoded
    @POST("api/sdk/userLive/oauthToken?auth_position=auth_position_url")
    Observable<NewSsoTokenBean> getOauthToken(@Query("host") String host,
                                              @Field("code") String code,
                                              @Field("biz_type") String bizType);
}
