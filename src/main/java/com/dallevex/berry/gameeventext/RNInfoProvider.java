/*
 * Builds the user identity attached to outgoing requests from the logged-in uid, device GUID, user
 * agent and the default login token. When no token is available it still returns an identity,
 * using an empty token and token type 0, and logs an error.
 */
package com.dallevex.berry.gameeventext;

import com.duowan.MidExtComm.UserId;
import com.duowan.auk.util.L;
import com.duowan.networkmars.wup.WupHelper;
import com.dallevex.component.login.LoginProperties;
import com.dallevex.component.login.api.LoginApi;
import com.dallevex.component.login.api.TokenInfo;
import com.dallevex.component.user.api.UserApi;

public class RNInfoProvider {

    private static final String TAG = "RNInfoProvider";

    public static UserId getMidExtCommUserId() {
        UserId userId = new UserId();
        userId.lUid = LoginProperties.uid.get();
        userId.sGuid = UserApi.getGUID();
        userId.sHuYaUA = WupHelper.getSHuYaUA();
        TokenInfo tokenInfo = LoginApi.getDefaultToken();
        if (null == tokenInfo) {
            L.error(TAG, "getUserId ResGetTicket == null...");
            userId.sToken = "";
            userId.iTokenType = 0;
        } else {
            userId.sToken = tokenInfo.getToken();
            userId.iTokenType = tokenInfo.getTokenType();
        }

        return userId;
    }
}
