/*
 * Keeps the current user's identity and profile in a singleton created on first use, sends TCP
 * requests for the follower count and the profile, and handles replies in one shared response
 * handler. Replies are routed by service id and command id. Follower-count and profile replies are
 * applied only when their uid matches the stored uid, so initUser has to set uid before they
 * arrive. Other replies mark the session as loaded, store a token or start a log upload. Each
 * applied result is announced by posting an event on the default EventBus.
 */
package com.netease.cc.controller.uinfo;

import android.text.TextUtils;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.config.logupload.LogUploadManager;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.uinfo.event.UserDetailEvent;
import com.netease.cc.controller.uinfo.event.UserFansEvent;
import com.netease.cc.controller.uinfo.event.UserSessionEvent;
import com.netease.cc.controller.uinfo.model.UserDetailInfo;
import com.netease.cc.utils.text.StringUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
处理用户信息更新
 */
public final class UserInfoController {

    /**
     * Tags that label requests and log lines; the two broadcast tags are used here only by
     * cancelRequests.
     */
    private static final String TAG_USER_INFO = "TAG_USER_INFO";
    private static final String TAG_USER_INFO_BC = "TAG_USER_INFO_BC";
    private static final String TAG_CC_TOKEN_BC = "TAG_CC_TOKEN_BC";

    /**
     * Compared with the uid in fan-count and profile replies; it starts as the empty string, and
     * reset sets it back to that.
     */
    public String uid = "";
    public String eid;
    public String ccid;
    public String account;
    public JSONObject userJson;
    public UserDetailInfo userDetail;
    /**
     * Written only by the fan-count reply, just before UserFansEvent is posted, so subscribers
     * read it from here.
     */
    public int followerNum;//粉丝数
    /**
     * Set to true by a successful sid 19 / cid 18 reply; initUser clears it, but reset does not.
     */
    public boolean userInfoLoaded = false;
    private static UserInfoController instance;
    private UserInfoController() {}
    /**
     * The first call creates the instance and later calls return the same object.
     */
    public static UserInfoController getInstance() {
        if (instance == null) {
            instance = new UserInfoController();
        }
        return instance;
    }

    /**
     * 请求用户粉丝信息
     *
     * @param uid 用户id
     */
    public void fetchUserFans(int uid) {
        JsonData jsonData = JsonData.obtain();

        try {
            // The uid is sent as a JSON integer; if the put throws, nothing is sent.
            jsonData.mJsonData.put("uid", uid);
        } catch (JSONException e) {
            CLog.e("fetchUserFans", e);
            return;
        }

        // The reply arrives with this same sid/cid pair and is handled by responseHandler under
        // case -24574 / 3.
        TcpHelper.getInstance().send("fetchUserFans", (short) -24574, (short) 0x3, jsonData, true, true, responseHandler);
    }

    /**
     * 获取用户个人信息
     * @param uid 用户id
     */
    public static void fetchUserInfo(String uid) {
        // A null uid is logged and no request is sent.
        if (uid == null) {
            Log.e(TAG_USER_INFO, "fetchUserInfo > uid is null", true);
            return;
        }

        JsonData jsonData = JsonData.obtain();
        try {
            // The string uid is converted with StringUtil.parseIntOrZero before it goes into the
            // request body.
            jsonData.mJsonData.put("uid", StringUtil.parseIntOrZero(uid));
        } catch (JSONException e) {
            Log.e(TAG_USER_INFO, "fetchUserInfo >", true);
            Log.e(TAG_USER_INFO, e, true);
            return;
        }
        // Sent without a handler of its own, unlike fetchUserFans.
        TcpHelper.getInstance().send(TAG_USER_INFO, (short) 6144, (short) 13, jsonData, true, true, null);
    }

    /**
     * Outer switch on service id, inner switch on command id; any pair that is not listed is
     * ignored without logging.
     */
    public TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public final void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            switch (sid) {
                case -24574:
                    switch (cid) {
                        case 3:
                            if (jsonData == null || jsonData.mJsonData == null) {
                                return;
                            }
                            // uid和缓存的不一致，直接跳过
                            if (!TextUtils.equals(jsonData.mJsonData.optString("uid"), uid)) {
                                return;
                            }
                            // optInt yields 0 when follower_num is missing.
                            followerNum = jsonData.mJsonData.optInt("follower_num");
                            EventBus.getDefault().post(new UserFansEvent());
                            break;
                    }
                    break;
                case 19:
                    switch (cid) {
                        case 18:
                            // result defaults to -1, so a reply with no result field counts as a
                            // failure and posts nothing.
                            if (jsonData != null && jsonData.mJsonData != null &&
                                    jsonData.mJsonData.optInt("result", -1) == 0) {
                                userInfoLoaded = true;
                                EventBus.getDefault().post(new UserSessionEvent());
                            }
                            break;
                    }
                    break;
                case 6144:
                    switch (cid) {
                        case 13:
                            if (jsonData != null) {
                                // Any nonzero result, including a missing field (-1), is logged,
                                // and the reply is discarded.
                                int result = jsonData.mJsonData.optInt("result", -1);
                                if (result != 0) {
                                    Log.e(TAG_USER_INFO, String.format(Locale.getDefault(), "receiveUserInfo > result: %d", result), true);
                                    return;
                                }

                                // The whole reply body is parsed again into UserDetailInfo; a null
                                // result means parsing failed.
                                UserDetailInfo userDetailInfo = UserDetailInfo.fromJson(jsonData.mJsonData.toString());
                                if (userDetailInfo == null) {
                                    Log.e(TAG_USER_INFO, "receiveUserInfo > failed to parse UserDetailInfo", true);
                                    return;
                                }
                                // Only the stored user's profile is cached and persisted; a
                                // profile for another uid is ignored, and no event is posted.
                                if (userDetailInfo.uid != null && userDetailInfo.uid.equals(uid)) {
                                    userDetail = userDetailInfo;
                                    if (userDetailInfo != null) {
                                        // Profile fields are copied into UserConfig; cuteId is
                                        // stored as its decimal string form for the CCID.
                                        UserConfig.setUserPUrl(userDetailInfo.pUrl);
                                        UserConfig.setUserNickName(userDetailInfo.nickname);
                                        UserConfig.setUserPUrl(userDetailInfo.pUrl);
                                        UserConfig.setUserPType(userDetailInfo.pType);
                                        UserConfig.setUserCCID(String.valueOf(userDetailInfo.cuteId));
                                        UserConfig.setUserUID(userDetailInfo.uid);
                                        UserConfig.setUserLabel(userDetailInfo.label);
                                        UserConfig.setUserGender(userDetailInfo.gender);
                                    }
                                    // Posted after UserConfig is updated, so subscribers can read
                                    // either the event or the config.
                                    EventBus.getDefault().post(new UserDetailEvent(userDetailInfo));
                                }
                            } else {
                                Log.e(TAG_USER_INFO, "receiveUserInfo > jsonData is null", true);
                            }
                            break;
                        case 80:
                            if (jsonData != null) {
                                int result = jsonData.mJsonData.optInt("result", -1);
                                if (result == 0) {
                                    // The token is stored only when result is 0 and a data object
                                    // is present; a missing cc_token stores "".
                                    JSONObject dataIn = jsonData.mJsonData.optJSONObject("data");
                                    if (dataIn != null) {
                                        String ccToken = dataIn.optString("cc_token", "");
                                        AppConfig.setCcToken(ccToken);
                                        Log.d(TAG_USER_INFO, "setCcToken", false);
                                    }
                                } else {
                                    Log.e(TAG_USER_INFO, String.format(Locale.getDefault(), "receiverCcToken > result: %d", result), true);
                                }
                            } else {
                                Log.e(TAG_USER_INFO, "receiverCcToken > jsonData is null", true);
                            }
                            break;
                        case 112://上传日志
                            // Starts a log upload whatever the payload, even when jsonData is
                            // null.
                            LogUploadManager.upload();
                            break;
                    }
                    break;
            }
        }

        @Override
        public final void onTimeout(String tag, short sid, short cid) {
            // Timeouts are only logged; nothing is retried here.
            CLog.w("UInfoController", " onTimeout");
        }
    };

    /** Starts a new user session: the uid is kept and the detail is loaded again. */
    public static void initUser(String uid) {
        // Only uid and the loaded flag change; the cached profile, follower count and other fields
        // keep their values.
        UserInfoController controller = getInstance();
        controller.uid = uid;
        controller.userInfoLoaded = false;
    }

    /**
     * Clears identity and profile fields; followerNum and userInfoLoaded keep their values.
     */
    public void reset() {
        uid = "";
        eid = "";
        ccid = "";
        account = "";
        userJson = null;
        userDetail = null;
    }

    /**
     * Cancels pending requests sent under the two broadcast tags.
     */
    public static void cancelRequests() {
        TcpHelper.getInstance().cancel(TAG_USER_INFO_BC);
        TcpHelper.getInstance().cancel(TAG_CC_TOKEN_BC);
    }
}
