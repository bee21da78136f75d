/*
 * Wraps the anchor and player HTTP endpoints used by a live-streaming start page as RxJava 1
 * observables or as calls that feed a caller's APISubscriber. Seven static methods build a lazy
 * Observable with Observable.create. On each subscription, its OnSubscribe builds a service with
 * ServiceGenerator against SDKHostAPI.apiHost and sends the request, usually with the cached key
 * from UserInfoManager. The result is relayed downstream as a single onNext plus onCompleted, or
 * as an error carrying only the server message. Some successes also write shared state:
 * UserInfoManager for the room flag and the user, and RoomInfoManager's roomBean for room data and
 * category ids.
 */
package com.evmeto.livesdk.base.api;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.RoomInfoManager;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.bean.DanmuServerInfo;
import com.evmeto.livesdk.base.api.bean.FixedCateBean;
import com.evmeto.livesdk.base.api.bean.GetVideoSrcBean;
import com.evmeto.livesdk.base.api.bean.GiftBean;
import com.evmeto.livesdk.base.api.bean.LiveFeedbackBean;
import com.evmeto.livesdk.base.api.bean.ModifyCateCmtBean;
import com.evmeto.livesdk.base.api.bean.NewSsoTokenBean;
import com.evmeto.livesdk.base.api.bean.RoomBean;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.net.utils.DYEncryptionUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 开播页面工具类 & 部分网络api
 */
public class StartLivingHelper {

    /**
     * Lazily created shared instance, needed only for the three non-static methods getNewSsoToken,
     * getDanmuServers and getLiveFeedback.
     */
    private static StartLivingHelper instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static StartLivingHelper getInstance(){
        if (instance == null){
            instance = new StartLivingHelper();
        }
        return instance;
    }

    /**
     * 申请直播间
     *
     * @param cateId  一级分类id
     * @param childId 二级分类id
     */
    public static Observable<Boolean> applyForRoom(final String cateId, final String childId) {

        // Observable.create defers all work, so nothing is sent until someone subscribes, and
        // every subscription sends its own createRoom request.
        return Observable.create(new Observable.OnSubscribe<Boolean>(){

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                doSubscribe(subscriber);
            }

            protected void doSubscribe(final Subscriber<? super Boolean> subscriber){
                // The key is read when the request is made, not when applyForRoom is called, so a
                // login that happens in between is still picked up.
                String key = UserInfoManager.getInstance().getCacheKey();
                ServiceGenerator.createService(AnchorApi.class)
                        .createRoom(SDKHostAPI.apiHost, key, cateId, childId, "0", "")
                        .subscribe(new APISubscriber<String>() {
                            @Override
                            public void onNext(String s) {
                                LogUtil.debug("申请直播间成功 => " + s);
                                ToastUtils.showToast("申请直播间成功");

                                // The has-room flag is set before true is emitted, so code
                                // reacting to onNext already sees the updated user state.
                                UserInfoManager.getInstance().markHasRoom();
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                             @Override
                            protected void onError(int code, String msg, Throwable throwable) {
                                LogUtil.debug("申请直播间失败 => " + code + "," + msg);
                                ToastUtils.showToast("申请直播间失败");
                                // Only the server message is kept; the numeric code and the
                                // original throwable are dropped, so subscribers cannot tell
                                // failure kinds apart.
                                subscriber.onError(new Throwable(msg));
                                subscriber.onCompleted();
                            }
  });
            }
        });


    }

    /**
     * 修改房间名称
     *
     * @param title 房间标题
     */
    public static Observable<Boolean> modifyTitle(final String title) {

        return Observable.create(new Observable.OnSubscribe<Boolean>(){

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                doSubscribe(subscriber);
            }

            // Sends the new title with the cached key and emits true once the server accepts it;
            // no local room data is updated.
            protected void doSubscribe(final Subscriber<? super Boolean> subscriber){
                LogUtil.error("修改标题  start");
                String key = UserInfoManager.getInstance().getCacheKey();
                ServiceGenerator.createService(AnchorApi.class)
                        .setRoomName(SDKHostAPI.apiHost, key, title)
                        .subscribe(new APISubscriber<String>() {

                            @Override
                            public void onNext(String s) {
                                LogUtil.error("修改标题成功啦！" + s);
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }

                            @Override
                            protected void onError(int code, String msg, Throwable throwable) {
                                // The same fixed toast is shown for every failure code, while the
                                // code and message go only to the log.
                                ToastUtils.showToast("修改失败！");
                                LogUtil.error("修改标题失败啦！code=" + code + "_message=" + msg);
                                subscriber.onError(new Throwable(msg));
                                subscriber.onCompleted();
                            }
                        });

           }
        });
    }

    /**
     * 修改房间公告
     *
     * @param notice 房间公告
     */
    public static Observable<Boolean> modifyNotice(final String notice) {

        return Observable.create(new Observable.OnSubscribe<Boolean>(){

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                doSubscribe(subscriber);
            }

            // Same flow as modifyTitle, but posts the announcement text and shows its own failure
            // toast.
            protected void doSubscribe(final Subscriber<? super Boolean> subscriber){
                LogUtil.error("修改公告  start");
                String key = UserInfoManager.getInstance().getCacheKey();
                ServiceGenerator.createService(AnchorApi.class)
                        .editAnnouncement(SDKHostAPI.apiHost, key, notice)
                        .subscribe(new APISubscriber<String>() {

                            @Override
                            public void onNext(String s) {
                                LogUtil.error("修改公告成功啦！" + s);
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }

                            @Override
                            protected void onError(int code, String msg, Throwable throwable) {
                                ToastUtils.showToast("房间公告修改失败");
                                LogUtil.error("修改公告失败啦！code=" + code + "_message=" + msg);
                                // As elsewhere, the error handed downstream is a new Throwable
                                // built from the server message alone.
                                subscriber.onError(new Throwable(msg));
                                subscriber.onCompleted();
                            }

                        });
            }
        });
    }

    /*
      * 请求房间信息
      */
    public static Observable<RoomBean> getRoomInfo(final String roomId) {

        return Observable.create(new Observable.OnSubscribe<RoomBean>(){
            @Override
            public void call(Subscriber<? super RoomBean> subscriber) {
                doSubscribe(subscriber);

            }

            // Unlike the other wrappers, this one calls onStart on the downstream subscriber
            // itself before sending the request, and it sends no cached key, only the room id.
            protected void doSubscribe(final Subscriber<? super RoomBean> subscriber){
                LogUtil.debug("获取房间信息开始");
                subscriber.onStart();
                ServiceGenerator.createService(AnchorApi.class)
                        .getMyRoomInfo(SDKHostAPI.apiHost, roomId, "1")
                        .subscribe(new APISubscriber<RoomBean>() {


                            @Override
                            public void onNext(RoomBean roomBean) {
                                // The fetched bean replaces RoomInfoManager's roomBean before it
                                // is emitted. modifyCate later edits this same object, so category
                                // changes only stick locally after this has run.
                                RoomInfoManager.getInstance().roomBean = roomBean;
                                subscriber.onNext(roomBean);
                                subscriber.onCompleted();
                            }

                            @Override
                            protected void onError(int code, String msg, Throwable throwable) {
                                subscriber.onError(new Throwable(msg));
                                subscriber.onCompleted();
                            }
                        });
            }
        });

    }

    /**
     * 获取固定的分类列表
     */
    public static Observable<FixedCateBean> getFixedCate() {

        return Observable.create(new Observable.OnSubscribe<FixedCateBean>(){

            @Override
            public void call(Subscriber<? super FixedCateBean> subscriber) {
                doSubscribe(subscriber);
            }

            // Needs no key or room id; the fixed category list comes straight from the host and is
            // passed on unchanged.
            protected void doSubscribe(final Subscriber<? super FixedCateBean> subscriber){
                LogUtil.debug("获取绑定分区信息开始");
                ServiceGenerator.createService(AnchorApi.class)
                        .getFixedCateList(SDKHostAPI.apiHost)
                        .subscribe(new APISubscriber<FixedCateBean>() {

                            @Override
                            public void onNext(FixedCateBean bean) {
                                LogUtil.debug("获取绑定分区信息成功 => " + bean);
                                subscriber.onNext(bean);
                                subscriber.onCompleted();
                            }  @Override
                            protected void onError(int code, String msg, Throwable throwable) {
                                LogUtil.debug("获取绑定分区信息失败 => " + code + "," + msg);
                                subscriber.onError(new Throwable(msg));
                                subscriber.onCompleted();
                            }
       });
            }
        });

    }

    /**
     * Returns the service observable as is. The request only runs when the caller subscribes, and
     * no local state is changed.
     */
    public Observable<NewSsoTokenBean> getNewSsoToken(String longToken){
        return ServiceGenerator.createService(AnchorApi.class).getOauthToken(SDKHostAPI.apiHost,longToken,"35");
    }


    /**
     * 获取用户信息
     */
    public static Observable<UserBean> getUserInfo(String key) {
        // doOnNext stores the user in UserInfoManager before subscribers get onNext. Errors pass
        // through untouched, leaving any earlier stored user in place.
        return ServiceGenerator.createService(AnchorApi.class)
                .getMyInfo(SDKHostAPI.apiHost, DYEncryptionUtil.getUserDevice(), key)
        .doOnNext(new Action1<UserBean>(){

            @Override
            public void call(UserBean userBean) {
                saveUser(userBean);
            }
            void saveUser(UserBean userBean){
                UserInfoManager.getInstance().setUser(userBean);
            }
        });

    }

    /**
     *
     * @param page 页码
     * @param limit 每页数量
     * @param subscriber 订阅者
     */
    public static void getRoomItemList(final int page, final int limit, APISubscriber<List<RoomItemInfoBean>> subscriber){
        // page and limit are passed to the request without any check. The caller's subscriber
        // receives both the list and any error directly.
        ServiceGenerator.createService(LivingPlayerApi.class)
                .getPlayCateList(SDKHostAPI.apiHost, "35", page, limit)
                .subscribe(subscriber);
    }

    /**
     * 获取房间流地址
     * @param roomId 房间号
     * @param resultListener 回调数据
     */
    public static void getVideoSrc(int roomId , APISubscriber<GetVideoSrcBean> resultListener) {
        // The room id goes through as an int. Success and failure reach the caller's APISubscriber
        // without logging or state changes here.
        ServiceGenerator.createService(LivingPlayerApi.class)
                .getVideoSrc(SDKHostAPI.apiHost, "35", roomId)
                .subscribe(resultListener);

    }

    /**
     *  获取弹幕服务器数据
     * @param resultListener 回调数据
     */
    public void getDanmuServers(final APISubscriber<List<DanmuServerInfo>> resultListener) {
        // 获取弹幕服务器列表
        ServiceGenerator.createService(LivingPlayerApi.class)
                .getProxyServers("", SDKHostAPI.apiHost)
                .subscribe(resultListener);

    }

    /**
     *    修改分区
     * @param cate1Id 分区id
     * @param cate2Id 分区id
     */
    public static Observable<ModifyCateCmtBean> modifyCate(final String cate1Id, final String cate2Id) {
        return Observable.create(new Observable.OnSubscribe<ModifyCateCmtBean>(){
            @Override
            public void call(Subscriber<? super ModifyCateCmtBean> subscriber) {
                doSubscribe(subscriber);
            }

            protected void doSubscribe(final Subscriber<? super ModifyCateCmtBean> subscriber){
                LogUtil.debug("修改分类开始");
                // Uses the same cached key that the other wrappers send; a key read at
                // subscription time reflects the current login.
                String token = UserInfoManager.getInstance().getCacheKey();
                ServiceGenerator.createService(AnchorApi.class)
                        .updateGameCate(SDKHostAPI.apiHost, token, cate1Id, cate2Id, "")
                        .subscribe(new APISubscriber<ModifyCateCmtBean>() {

                            @Override
                            public void onNext(ModifyCateCmtBean modifyCateBeanBaseBean) {
                                LogUtil.debug("修改分类成功 => " + modifyCateBeanBaseBean);
                                // If getRoomInfo has never succeeded, roomBean is null. The
                                // resulting NullPointerException is caught and printed, the local
                                // ids stay unset, and the server-side change is still emitted as
                                // success.
                                try {
                                    RoomInfoManager.getInstance().roomBean.cateID = cate1Id;
                                    RoomInfoManager.getInstance().roomBean.childId = cate2Id;
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                // The emitted bean is the server's reply, not roomBean.
                                // Subscribers that need the new ids should read RoomInfoManager.
                                subscriber.onNext(modifyCateBeanBaseBean);
                                subscriber.onCompleted();
                            }

                            @Override
                            protected void onError(int code, String msg, Throwable throwable) {
                                LogUtil.debug("修改分类失败 => " + code + "," + msg);
                                subscriber.onError(new Throwable(msg));
                                subscriber.onCompleted();
                            }
                        });
    }
});
    }


    // 签名后请求开播反馈
    public Observable<LiveFeedbackBean> getLiveFeedback() {
        // A LinkedHashMap keeps third_id before token when the map is iterated during signing.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("third_id", DouyuLiveSDK.getInitialKeyThirdId());
        params.put("token", UserInfoManager.getInstance().getCacheKey());
        String apiPrefix = "api/sdk/userLive/liveFeedback?";
        // One server-time value feeds both the signature and the request, so the two always carry
        // the same timestamp.
        String time = String.valueOf(DYNetTime.getServerTime());
        // The signature covers the path prefix, the two params and the time. The same third id and
        // key are then sent again as separate request arguments.
        String sign = DYEncryptionUtil.generateSign(DYEnvConfig.context, apiPrefix, params, null, time);
        return ServiceGenerator.createService(AnchorApi.class)
                .getLiveFeedback(SDKHostAPI.apiHost, DYEncryptionUtil.getAuthParam(),sign,time, UserInfoManager.getInstance().getCacheKey(), DouyuLiveSDK.getInitialKeyThirdId());
    }

    //退出登录
    public static void logout() {
        LogUtil.debug("退出登录");
        Map<String, String> params = new HashMap<>();
        // Fire-and-forget: the long token from UserInfoManager is sent and the reply is only
        // logged. No stored user, key or room flag is cleared here.
        params.put("long_token", UserInfoManager.getInstance().getLongToken());
        params.put("biz_type", "35");
        ServiceGenerator.createService(AnchorApi.class)
                .logout(DYEncryptionUtil.getUserDevice(), SDKHostAPI.apiHost, params)
                .subscribe(new APISubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        LogUtil.debug("退出登录成功 => " + s);

                    }

                    @Override
                    protected void onError(int code, String msg, Throwable throwable) {
                        LogUtil.debug("退出登录失败 => " + code + "," + msg);

                    }
                });
    }

    /**
     * 退出登录
     *
     * @param subscriber 回调
     */
    public static void logoutWithCallback(final APISubscriber<String> subscriber) {
        // Same request as logout, but the raw response string and the original throwable are
        // forwarded to the caller instead of being logged.
        LogUtil.debug("退出登录");
        Map<String, String> params = new HashMap<>();
        params.put("long_token", UserInfoManager.getInstance().getLongToken());
        params.put("biz_type", "35");
        ServiceGenerator.createService(AnchorApi.class)
                .logout(DYEncryptionUtil.getUserDevice(), SDKHostAPI.apiHost, params)
                .subscribe(new APISubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        // Only onNext is forwarded on success; the caller's onCompleted is not
                        // called from here.
                        subscriber.onNext(s);

                    }

                    @Override
                    protected void onError(int code, String msg, Throwable throwable) {
                        // Passes on the original throwable, whereas the Observable wrappers create
                        // a new Throwable from the message alone.
                        subscriber.onError(throwable);
                    }
                });
    }


    /**
     * 获取礼物列表
     */
    public static Observable<List<GiftBean>> getGiftList() {
        return Observable.create(new Observable.OnSubscribe<List<GiftBean>>(){

            @Override
            public void call(Subscriber<? super List<GiftBean>> subscriber) {
               doSubscribe(subscriber);
            }

            protected void doSubscribe(final Subscriber<? super List<GiftBean>> subscriber){
                ServiceGenerator.createService(AnchorApi.class)
                        .getGiftList(SDKHostAPI.apiHost, UserInfoManager.getInstance().getRoomId())
                        .subscribe(new APISubscriber<List<GiftBean>>() {

                            @Override
                            public void onNext(List<GiftBean> list) {
                                LogUtil.debug("礼物信息 = " + list);
                                // The list is emitted as received, with no filtering or caching,
                                // and a new request is sent on every subscription.
                                subscriber.onNext(list);
                                subscriber.onCompleted();
                            }

                            @Override
                            protected void onError(int code, String msg, Throwable throwable) {
                                subscriber.onError(new Throwable(msg));
                                subscriber.onCompleted();
                            }
                        });
            }
        });

    }

}
