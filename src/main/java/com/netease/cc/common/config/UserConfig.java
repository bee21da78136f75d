/*
 * Persists the signed-in user's identity, login details, balances and verification data in the
 * single key-value store named by ID, using the static setters, getters and remove from
 * KVBaseConfig. Most values have four methods sharing one key string: a setter, a getter with a
 * fixed default, a getter taking the caller's default, and a remover. saveUserAccount and
 * saveLoginInfo write groups of these keys in one call. clear wipes the whole store, so every
 * later read falls back to its default.
 */
package com.netease.cc.common.config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;
import com.netease.cc.utils.text.StringUtil;

/**
 * Suppresses the lint check about commit() on SharedPreferences. The one direct editor use below,
 * in saveUserAccount, calls apply().
 */
@SuppressLint("ApplySharedPref")
public class UserConfig extends KVBaseConfig {
    /**
     * Every key below lives under this store name, so changing it leaves all previously saved user
     * values unreachable.
     */
    public static final String ID = "com.netease.cc.mobile.configuration";

    /**
     * Sums the free and paid balances, each read with default 0. With free 30 and paid 20 it
     * returns 50, and with nothing stored it returns 0. The value under lUserCTicketIOSPaidNum is
     * not included, and the sum is logged on every call.
     */
    public static long getUserCTicket() {
        long cTicket = getUserCTicketFree() + getUserCTicketPaid();

        Log.i("TAG_DEBUG_C_MONEY", "getUserCTicket = " + cTicket);

        return cTicket;
    }

    public static void setUserCTicketFree(long lnum) {
        setLong(ID, "lUserCTicketFreeNum", lnum);
    }

    public static long getUserCTicketFree() {
        return getLong(ID, "lUserCTicketFreeNum", 0);
    }

    /**
     * Passes the caller's default to getLong instead of the fixed 0 used by the no-argument form;
     * every getter pair below follows this pattern.
     */
    public static long getUserCTicketFree(long defaultValue) {
        return getLong(ID, "lUserCTicketFreeNum", defaultValue);
    }

    public static void removeUserCTicketFree() {
        remove(ID, "lUserCTicketFreeNum");
    }

    public static void setUserCTicketPaid(long lnum) {
        setLong(ID, "lUserCTicketPaidNum", lnum);
    }

    public static long getUserCTicketPaid() {
        return getLong(ID, "lUserCTicketPaidNum", 0);
    }

    public static long getUserCTicketPaid(long defaultValue) {
        return getLong(ID, "lUserCTicketPaidNum", defaultValue);
    }

    public static void removeUserCTicketPaid() {
        remove(ID, "lUserCTicketPaidNum");
    }

    /**
     * Kept apart from the free and paid counts and never added into getUserCTicket.
     */
    public static void setUserCTicketIOSPaid(long lnum) {
        setLong(ID, "lUserCTicketIOSPaidNum", lnum);
    }

    public static long getUserCTicketIOSPaid() {
        return getLong(ID, "lUserCTicketIOSPaidNum", 0);
    }

    public static long getUserCTicketIOSPaid(long defaultValue) {
        return getLong(ID, "lUserCTicketIOSPaidNum", defaultValue);
    }

    public static void removeUserCTicketIOSPaid() {
        remove(ID, "lUserCTicketIOSPaidNum");
    }

    /**
     * Balance values are stored with setLong, and their no-argument getters default to 0.
     */
    public static void setUserDiamondNum(long lnum) {
        setLong(ID, "lUserDiamondNum", lnum);
    }

    public static long getUserDiamondNum() {
        return getLong(ID, "lUserDiamondNum", 0);
    }

    public static long getUserDiamondNum(long defaultValue) {
        return getLong(ID, "lUserDiamondNum", defaultValue);
    }

    public static void removeUserDiamondNum() {
        remove(ID, "lUserDiamondNum");
    }

    public static void setUserDiamondCoin(long lnum) {
        setLong(ID, "lUserDiamondCoinNum", lnum);
    }

    public static long getUserDiamondCoin() {
        return getLong(ID, "lUserDiamondCoinNum", 0);
    }

    public static long getUserDiamondCoin(long defaultValue) {
        return getLong(ID, "lUserDiamondCoinNum", defaultValue);
    }

    public static void removeUserDiamondCoin() {
        remove(ID, "lUserDiamondCoinNum");
    }

    /**
     * The stored key is "lUserGlodCoinNum", not the method's spelling. Values already saved are
     * found only under that exact string, so the key must stay as is.
     */
    public static void setUserGoldCoin(long lnum) {
        setLong(ID, "lUserGlodCoinNum", lnum);
    }

    public static long getUserGoldCoin() {
        return getLong(ID, "lUserGlodCoinNum", 0);
    }

    public static long getUserGoldCoin(long defaultValue) {
        return getLong(ID, "lUserGlodCoinNum", defaultValue);
    }

    public static void removeUserGoldCoin() {
        remove(ID, "lUserGlodCoinNum");
    }

    public static void setUserSilverCoin(long lnum) {
        setLong(ID, "lUserSilverCoinNum", lnum);
    }

    public static long getUserSilverCoin() {
        return getLong(ID, "lUserSilverCoinNum", 0);
    }

    public static long getUserSilverCoin(long defaultValue) {
        return getLong(ID, "lUserSilverCoinNum", defaultValue);
    }

    public static void removeUserSilverCoin() {
        remove(ID, "lUserSilverCoinNum");
    }

    /**
     * The uid is stored as text. getUserUID defaults to an empty string, while cid and eid below
     * default to "0".
     */
    public static void setUserUID(String uid) {
        setString(ID, "uid", uid);
    }

    public static String getUserUID() {
        return getString(ID, "uid", "");
    }

    /**
     * Parses the stored uid with StringUtil.parseIntOrZero. When no uid is saved, the input is
     * getUserUID's empty default.
     */
    public static int getUserIntUID() {
        return StringUtil.parseIntOrZero(getUserUID());
    }

    public static String getUserUID(String defaultValue) {
        return getString(ID, "uid", defaultValue);
    }

    public static void removeUserUID() {
        remove(ID, "uid");
    }

    public static void setUserCCID(String cid) {
        setString(ID, "cid", cid);
    }

    /**
     * Defaults to "0" rather than empty, so a caller checking for a missing cid must compare
     * against "0"; getUserEID below does the same.
     */
    public static String getUserCCID() {
        return getString(ID, "cid", "0");
    }

    public static String getUserCCID(String defaultValue) {
        return getString(ID, "cid", defaultValue);
    }

    public static void removeUserCCID() {
        remove(ID, "cid");
    }

    public static void setUserEID(String eid) {
        setString(ID, "eid", eid);
    }

    public static String getUserEID() {
        return getString(ID, "eid", "0");
    }

    public static String getUserEID(String defaultValue) {
        return getString(ID, "eid", defaultValue);
    }

    public static void removeUserEID() {
        remove(ID, "eid");
    }

    /**
     * isLogin reads only this flag, which defaults to false. Neither saveLoginInfo nor
     * saveUserAccount sets it, so it must be written separately.
     */
    public static void setLoginState(boolean state) {
        setBoolean(ID, "loginstate", state);
    }

    public static boolean getLoginState() {
        return getBoolean(ID, "loginstate", false);
    }

    public static boolean getLoginState(boolean defaultValue) {
        return getBoolean(ID, "loginstate", defaultValue);
    }

    public static void removeLoginState() {
        remove(ID, "loginstate");
    }

    public static void setUserAccount(String account) {
        setString(ID, "account", account);
    }

    public static String getUserAccount() {
        return getString(ID, "account", "");
    }

    public static String getUserAccount(String defaultValue) {
        return getString(ID, "account", defaultValue);
    }

    public static void removeUserAccount() {
        remove(ID, "account");
    }

    /**
     * Also written by saveLoginInfo, together with the user name, login type and phone number.
     */
    public static void setUrsToken(String ursToken) {
        setString(ID, "ursToken", ursToken);
    }

    public static String getUrsToken() {
        return getString(ID, "ursToken", "");
    }

    public static String getUrsToken(String defaultValue) {
        return getString(ID, "ursToken", defaultValue);
    }

    public static void removeUrsToken() {
        remove(ID, "ursToken");
    }

    /**
     * Stored as an int with default 0 and also written by saveLoginInfo.
     */
    public static void setLoginType(int type) {
        setInt(ID, "login_type", type);
    }

    public static int getLoginType() {
        return getInt(ID, "login_type", 0);
    }

    public static int getLoginType(int defaultValue) {
        return getInt(ID, "login_type", defaultValue);
    }

    public static void removeLoginType() {
        remove(ID, "login_type");
    }

    public static void setUserName(String userName) {
        setString(ID, "username", userName);
    }

    public static String getUserName() {
        return getString(ID, "username", "");
    }

    public static String getUserName(String defaultValue) {
        return getString(ID, "username", defaultValue);
    }

    public static void removeUserName() {
        remove(ID, "username");
    }
    public static void setBindPhone(String userName) {
        setString(ID, "user_bind_phone", userName);
    }

    public static String getBindPhone() {
        return getString(ID, "user_bind_phone", "");
    }

    public static String getBindPhone(String defaultValue) {
        return getString(ID, "user_bind_phone", defaultValue);
    }

    public static void removeBindPhone() {
        remove(ID, "user_bind_phone");
    }
    public static void setRealBindPhone(boolean userName) {
        setBoolean(ID, "user_real_bind_phone", userName);
    }

    /**
     * Defaults to true, unlike the other boolean getters here, which default to false.
     */
    public static boolean getRealBindPhone() {
        return getBoolean(ID, "user_real_bind_phone", true);
    }

    public static boolean getRealBindPhone(boolean value) {
        return getBoolean(ID, "user_real_bind_phone", value);
    }

    public static void removeRealBindPhone() {
        remove(ID, "user_real_bind_phone");
    }


    public static void setUserNickName(String nickName) {
        setString(ID, "userNickName", nickName);
    }

    public static String getUserNickName() {
        return getString(ID, "userNickName", "");
    }

    public static String getUserNickName(String defaultValue) {
        return getString(ID, "userNickName", defaultValue);
    }

    public static void removeUserNickName() {
        remove(ID, "userNickName");
    }

    public static void setUserGender(int uGender) {
        setInt(ID, "userGender", uGender);
    }

    /**
     * Defaults to 2 when no gender was saved, whereas the other int getters here default to 0.
     */
    public static int getUserGender() {
        return getInt(ID, "userGender", 2);
    }

    public static int getUserGender(int defaultValue) {
        return getInt(ID, "userGender", defaultValue);
    }

    public static void removeUserGender() {
        remove(ID, "userGender");
    }

    public static void setUserPType(int pType) {
        setInt(ID, "userPType", pType);
    }

    public static int getUserPType() {
        return getInt(ID, "userPType", 0);
    }

    public static int getUserPType(int defaultValue) {
        return getInt(ID, "userPType", defaultValue);
    }

    public static void removeUserPType() {
        remove(ID, "userPType");
    }

    public static void setUserPUrl(String pUrl) {
        setString(ID, "userPUrl", pUrl);
    }

    public static String getUserPUrl() {
        return getString(ID, "userPUrl", "");
    }

    public static String getUserPUrl(String defaultValue) {
        return getString(ID, "userPUrl", defaultValue);
    }

    public static void removeUserPUrl() {
        remove(ID, "userPUrl");
    }

    public static void setUserLabel(String userLabel) {
        setString(ID, "label", userLabel);
    }

    public static String getUserLabel() {
        return getString(ID, "label", "");
    }

    public static String getUserLabel(String defaultValue) {
        return getString(ID, "label", defaultValue);
    }

    public static void removeUserLabel() {
        remove(ID, "label");
    }

    public static void setUserAlipayNickName(String nickName) {
        setString(ID, "user_alipay_name", nickName);
    }

    public static String getUserAlipayNickName() {
        return getString(ID, "user_alipay_name", "");
    }

    public static String getUserAlipayNickName(String defaultValue) {
        return getString(ID, "user_alipay_name", defaultValue);
    }

    public static void removeUserAlipayNickName() {
        remove(ID, "user_alipay_name");
    }

    public static void setUserAlipayNickAvatar(String nickName) {
        setString(ID, "user_alipay_avatar", nickName);
    }

    public static String getUserAlipayNickAvatar() {
        return getString(ID, "user_alipay_avatar", "");
    }

    public static String getUserAlipayNickAvatar(String defaultValue) {
        return getString(ID, "user_alipay_avatar", defaultValue);
    }

    public static void removeUserAlipayNickAvatar() {
        remove(ID, "user_alipay_avatar");
    }


    public static void setUserAlipayBindStatus(boolean alreadyBind) {
        setBoolean(ID, "user_alipay_bind_status", alreadyBind);
    }

    public static boolean getUserAlipayBindStatus() {
        return getBoolean(ID, "user_alipay_bind_status", false);
    }

    public static boolean getUserAlipayBindStatus(boolean defaultValue) {
        return getBoolean(ID, "user_alipay_bind_status", defaultValue);
    }

    public static void removeUserAlipayBindStatus() {
        remove(ID, "user_alipay_bind_status");
    }

    public static void setUserZhimaBindStatus(boolean alreadyBind) {
        setBoolean(ID, "user_zhima_bind_status", alreadyBind);
    }

    public static boolean getUserZhimaBindStatus() {
        return getBoolean(ID, "user_zhima_bind_status", false);
    }

    public static boolean getUserZhimaBindStatus(boolean defaultValue) {
        return getBoolean(ID, "user_zhima_bind_status", defaultValue);
    }

    public static void removeUserZhimaBindStatus() {
        remove(ID, "user_zhima_bind_status");
    }

    public static void setVideoAuthUri(String videoAuthUri) {
        setString(ID, "video_auth_uri", videoAuthUri);
    }

    public static String getVideoAuthUri() {
        return getString(ID, "video_auth_uri", "");
    }

    public static String getVideoAuthUri(String defaultValue) {
        return getString(ID, "video_auth_uri", defaultValue);
    }


    public static void removeVideoAuthUri() {
        remove(ID, "video_auth_uri");
    }



    public static void setVideoAuthUploadUrl(String videoAuthUploadUrl) {
        setString(ID, "video_auth_upload_url", videoAuthUploadUrl);
    }

    public static String getVideoAuthUploadUrl() {
        return getString(ID, "video_auth_upload_url", "");
    }

    public static String getVideoAuthUploadUrl(String defaultValue) {
        return getString(ID, "video_auth_upload_url", defaultValue);
    }


    public static void removeVideoAuthUploadUrl() {
        remove(ID, "video_auth_upload_url");
    }

    public static void setZhiMaAuthBizNo(String bizNo) {
        setString(ID, "biz_no", bizNo);
    }

    public static String getZhiMaAuthBizNo() {
        return getString(ID, "biz_no", "");
    }

    public static String getZhiMaAuthBizNo(String defaultValue) {
        return getString(ID, "biz_no", defaultValue);
    }


    public static void removeZhiMaAuthBizNo() {
        remove(ID, "biz_no");
    }

    /**
     * Removes every key under ID, including login state, uid, tokens and balances. Each getter
     * then returns its default, for example getUserCCID returns "0" and getUserGender returns 2.
     */
    public static void clear() {
        clear(ID);
    }

    /**
     * Returns the store's SharedPreferences, which saveUserAccount checks for null before editing.
     */
    public static SharedPreferences getSharedPref() {
        return getSharedPref(ID);
    }

    /**
     * Writes uid first through setUserUID, then puts uid, eid, cid and account into one editor and
     * applies them together. apply updates memory at once and writes to disk in the background. If
     * getSharedPref returns null, only the uid from the first call is saved.
     */
    public static void saveUserAccount(String uid, String eid, String cid, String account) {
        setUserUID(uid);
        SharedPreferences sp = getSharedPref();
        if (sp != null) {
            sp.edit().putString("uid", uid).putString("eid", eid).putString("cid", cid).putString("account", account).apply();
        }
    }

    /**
     * Stores four values through separate setters rather than one batch, then logs the login type
     * and user name; the token and phone number are not logged.
     */
    public static void saveLoginInfo(String userName, String ursToken, int type, String phoneNumber) {
        setUserName(userName);
        setUrsToken(ursToken);
        setLoginType(type);
        setLoginPhoneNumber(phoneNumber);
        Log.i("LoginInfo_SAVE", "UserConfig saveLoginInfo loginType: " + type + " userName: " + userName, false);
    }

    /**
     * Returns the flag set by setLoginState, or false when it was never set.
     */
    public static boolean isLogin() {
        return getLoginState();
    }


    /**
     * Keeps a live title in this user store, so clear removes it too. Only a getter taking a
     * default exists for it.
     */
    public static void setLiveTitle(String ursToken) {
        setString(ID, "live_title", ursToken);
    }

    public static String getLiveTitle(String defaultValue) {
        return getString(ID, "live_title", defaultValue);
    }

    /**
     * Written by saveLoginInfo. getLoginPhoneNumber defaults to an empty string.
     */
    public static void setLoginPhoneNumber(String loginPhoneNumber) {
        setString(ID, "login_phone_number", loginPhoneNumber);
    }

    public static String getLoginPhoneNumber() {
        return getString(ID, "login_phone_number", "");
    }

}
