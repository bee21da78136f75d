/*
 * Implements the user session through a single shared instance. Token fields live in a persistent
 * key-value store that getKv opens on first use, while the profile lives only in memory in
 * userBean. isLogin and most profile getters depend on userBean alone, so stored tokens without a
 * setUser call still report logged out. hasLongToken and getCacheKey read the store instead, and
 * clearUser wipes both.
 */
package com.evmeto.livesdk.base;

import android.text.TextUtils;

import com.evmeto.lib.utils.DYKV;
import com.evmeto.livesdk.base.api.bean.SsoTokenBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.floatUI.FloatUIManager;

public class UserInfoManager implements IUserInfoManager{

    private static UserInfoManager instance;
    private DYKV kv;
    public UserBean userBean;

    public static UserInfoManager getInstance() {
        if (instance == null)
            instance = new UserInfoManager();
        return instance;
    }

    public String getShortToken() {
        return getKv().getOrDefault(shortTokenKey, "");
    }

    public String getLongToken() {
        return getKv().getOrDefault(longTokenKey, "");
    }

    public String getExpireIn() {
        return getKv().getOrDefault(expireInKey, "");
    }

    public String getStringValue(String key) {
        return getKv().get(key);
    }

    @Override
    public DYKV getKv() {
        if (kv == null)
            kv = DYKV.getInstance(prefName, 2);
        return kv;
    }

    @Override
    public void saveShortToken(SsoTokenBean ssoTokenBean) {
        // Nothing is written unless the bean, its shortToken and a non-empty longToken are all
        // present, so a partial server reply leaves the previous session intact.
        if (ssoTokenBean != null && ssoTokenBean.shortToken != null && !TextUtils.isEmpty(ssoTokenBean.longToken)) {
            DYKV kv = getKv();
            kv.put(uidKey, ssoTokenBean.shortToken.uid);
            kv.put(shortTokenKey, ssoTokenBean.shortToken.realShorToken);
            kv.put(bizTypeKey, ssoTokenBean.shortToken.bizType);
            kv.put(longTokenIdKey, ssoTokenBean.shortToken.longTokenId);
            kv.put(clientTypeKey, ssoTokenBean.shortToken.clientType);
            kv.put(createTimeKey, ssoTokenBean.shortToken.createTime);
            kv.put(expireInKey, ssoTokenBean.shortToken.expireIn);

            kv.put(longTokenKey, ssoTokenBean.longToken);
        }
    }

    @Override
    public void saveToolToken(SsoTokenBean ssoTokenBean) {
        // Uses the same guard as saveShortToken but writes to the _tool keys, leaving the main
        // session's entries untouched.
        if (ssoTokenBean != null && ssoTokenBean.shortToken != null && !TextUtils.isEmpty(ssoTokenBean.longToken)) {
            DYKV kv = getKv();
            kv.put(uidToolKey, ssoTokenBean.shortToken.uid);
            kv.put(shortTokenToolKey, ssoTokenBean.shortToken.realShorToken);
            kv.put(bizTypeToolKey, ssoTokenBean.shortToken.bizType);
            kv.put(longTokenIdToolKey, ssoTokenBean.shortToken.longTokenId);
            kv.put(clientTypeToolKey, ssoTokenBean.shortToken.clientType);
            kv.put(createTimeToolKey, ssoTokenBean.shortToken.createTime);
            kv.put(expireInToolKey, ssoTokenBean.shortToken.expireIn);
            kv.put(longTokenToolKey, ssoTokenBean.longToken);
        }
    }

    @Override
    public void setUser(UserBean user) {
        if (user == null) return;
        userBean = user;
        // Floating entrances are rebuilt only after a non-null user has been stored; a null
        // argument changes nothing.
        FloatUIManager.getInstance().resetEntrances();
    }

    @Override
    public void clearUser() {
        // Clears the entire store, including the _tool keys, not only the main session's entries.
        getKv().clear();
        userBean = null;
    }

    @Override
    public boolean isLogin() {
        return userBean != null;
    }

    @Override
    public String getUid() {
        return isLogin() ? userBean.uid : "";
    }

    @Override
    public String getCacheKey() {
        // Joins five stored fields with underscores. For example, uid 7, bizType 2, short token
        // ab, client type 35 and long token id 9 give 7_2_ab_35_9. Returns empty when no uid is
        // stored.
        if (TextUtils.isEmpty(getKv().get(uidKey)))
            return "";
        return getKv().get(uidKey)
                + "_" + getKv().get(bizTypeKey)
                + "_" + getKv().get(shortTokenKey)
                + "_" + getKv().get(clientTypeKey)
                + "_" + getKv().get(longTokenIdKey);
    }

    public boolean hasUserInfo() {
        return userBean != null;
    }

    @Override
    public boolean hasRoom() {
        return isLogin() && userBean.hasRoom();
    }

    @Override
    public String getNickname() {
        // When no user is in memory, a fixed label is returned in place of a nickname.
        return isLogin() ? userBean.nickname : "登录";
    }

    @Override
    public String getAvatar() {
        return isLogin() ? userBean.getAvatar_middle() : "";
    }

    @Override
    public String getRoomId() {
        // Reads the room from the user profile, not from RoomInfoManager.roomBean. Returns empty
        // when either the user or the room is missing, or when the room id is empty.
        return isLogin() && userBean.roomBean != null && !TextUtils.isEmpty(userBean.roomBean.roomId) ? userBean.roomBean.roomId : "";
    }

    public boolean hasLongToken() {
        // Checks the persistent store, so this can be true while isLogin is false.
        return !TextUtils.isEmpty(getLongToken());
    }

    public void markHasRoom() {
        if (userBean != null) {
            userBean.has_room = "1";
        }
    }

    @Override
    public String getSourceName() {
        return "从房间信息取";
    }
}
