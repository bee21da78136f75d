/*
 * Describes the signed-in user's session. The constants name one key-value store and the keys that
 * each token field is saved under. The methods save, clear and query the user and the tokens, and
 * getKv exposes the store itself.
 */
package com.evmeto.livesdk.base;

import com.evmeto.lib.utils.DYKV;
import com.evmeto.livesdk.base.api.bean.SsoTokenBean;
import com.evmeto.livesdk.base.api.bean.UserBean;

public interface IUserInfoManager {
    String prefName = "dyLive";
    String shortTokenKey = "key_short_token";
    String longTokenKey = "key_long_token";
    String uidKey = "key_uid";
    String bizTypeKey = "key_biz_type";
    String longTokenIdKey = "key_long_token_id";
    String clientTypeKey = "key_client_type";
    String createTimeKey = "key_create_time";
    String expireInKey = "key_expire_in";

    /**
     * These hold the same fields as the keys above, with a _tool suffix, so a second token set can
     * be stored without overwriting the main session's values.
     */
    String shortTokenToolKey = "key_short_token_tool";
    String longTokenToolKey = "key_long_token_tool";
    String uidToolKey = "key_uid_tool";
    String bizTypeToolKey = "key_biz_type_tool";
    String longTokenIdToolKey = "key_long_token_id_tool";
    String clientTypeToolKey = "key_client_type_tool";
    String createTimeToolKey = "key_create_time_tool";
    String expireInToolKey = "key_expire_in_tool";

    DYKV getKv();

    void saveShortToken(SsoTokenBean ssoTokenBean);

    void setUser(UserBean bean);

    void clearUser();

    void saveToolToken(SsoTokenBean ssoTokenBean);

    boolean isLogin();

    String getUid();

    String getCacheKey();

    boolean hasRoom();

    String getNickname();

    String getAvatar();

    String getSourceName();

    String getRoomId();
}
