/*
 * Builds HTTP requests through HttpClient and dispatches them at once, handing results to the
 * caller's BaseHttpCallback and returning the Call2 so the caller can keep hold of the request.
 * The three query methods each send one GET to a configured API path with their arguments as
 * parameters. searchWord sends a POST and picks between enqueue and execute depending on the
 * calling thread. appendCommonParams is separate: it adds client-identifying query parameters to
 * any http or https URL.
 */
package com.netease.cc.common.api;

import android.os.Looper;

import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.builder.OkHttpRequest;
import com.netease.cc.common.okhttp.call.Call2;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

public final class ApiRequests {
    public static String appendCommonParams(String url) {
        if (url != null && url.startsWith("http")) {
            // The uid falls back to "0" when nobody is logged in or the stored uid is null, so the
            // parameter is always present.
            String uid = (!LoginManager.getInstance().loggedIn || UserInfoController.getInstance().uid == null) ? "0" : UserInfoController.getInstance().uid;
            AppContextHolder.getApplication();
            String substring = String.format("m_from=android&m_uid=%s&m_ver=%s", uid, DeviceInfo.getVersionCode());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url);
            // A URL that already has a query string gets "&" instead of a second "?".
            stringBuilder.append(url.contains("?") ? "&" : "?");
            stringBuilder.append(substring);
            url = stringBuilder.toString();
        }
        return url;
    }

    /**
     * The call is enqueued before it is returned, so the callback may already be running by the
     * time the caller stores the Call2.
     */
    public static Call2 queryByUidAndCid(int uid, int cid, final BaseHttpCallback callback) {
        Call2 call = HttpClient.get().url(UrlUtils.toApiUrl(UrlConstants.startLivePath)).addParam("uid", Integer.valueOf(uid)).addParam("cid", Integer.valueOf(cid)).build();
        call.enqueue(callback);
        return call;
    }

    public static Call2 queryByUidAndLiveTime(int uid, int liveTime, final BaseHttpCallback callback) {
        Call2 call = HttpClient.get().url(UrlUtils.toApiUrl(UrlConstants.endLivePath)).addParam("uid", Integer.valueOf(uid)).addParam("live_time", Integer.valueOf(liveTime)).build();
        call.enqueue(callback);
        return call;
    }

    public static Call2 queryByGameId(String gameId, final BaseHttpCallback callback) {
        Call2 call = HttpClient.get().url(UrlUtils.toApiUrl(UrlConstants.gameRecommendBannersPath)).addParam("gameid", gameId).build();
        call.enqueue(callback);
        return call;
    }

    public static Call2 searchWord(String word, final BaseHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("word", word);
        if (StringUtil.isValid(null)) {
            params.put("pos", null);
        }

        // A relative filter path gets a host prefix chosen by UrlConstants.isDebug. An absolute
        // one is used as it is.
        OkHttpRequest request = HttpClient
                .post()
                .url(UrlUtils.isRelativePath(UrlConstants.wordFilterPath) ? (UrlConstants.isDebug ? "http://api-dev.example" : "http://api.example") + UrlConstants.wordFilterPath : UrlConstants.wordFilterPath);
        // This assigns the whole map, replacing any parameters held by the builder, and it must
        // happen before build() so the word goes into the request.
        request.params = params;

        Call2 call = request.build();
        // On the main thread the call is queued with enqueue. On any other thread it goes through
        // execute with the same callback instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.enqueue(callback);
        } else {
            call.execute(callback);
        }
        return call;
    }
}
