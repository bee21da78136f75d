/*
 * A singleton keeps the skin for one game: setGameId parses the id and creates a fresh SkinModel,
 * and requestSkin fetches that game's recommended style from the API and lets the model parse the
 * reply. setGameId must run before requestSkin, since the reply is parsed into the skin field. The
 * listener hears onSkinLoaded when parsing succeeds and onSkinFailed on a null reply or an HTTP
 * error.
 */
package com.netease.ccrlsdk.live;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.live.model.SkinModel;

import org.json.JSONObject;

/**
 * 直播皮肤
 */
public class SkinManager {

    private static SkinManager instance;

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    private int gameId;
    public SkinModel skin;

    public final void setGameId(String id) {
        // A missing or non-numeric id becomes 0; each call replaces skin, dropping any data
        // already parsed.
        gameId = StringUtil.parseIntOrZero(id);
        this.skin = new SkinModel(gameId);
    }

    public final void requestSkin(final SkinListener listener) {
        CLog.i("SkinManager", "requestSkinInfo:" + gameId);
        // The id is copied when the request is built, while the reply is parsed into whatever skin
        // the field holds when it arrives.
        int id = gameId;
        BaseHttpCallback callback = new BaseHttpCallback() {
            @Override
            public void onResponse(Object result, int requestId) {
                JSONObject response = (JSONObject) result;
                CLog.i("SkinManager", "requestSkinInfo onResponse:" + response);
                if (response == null) {
                    listener.onSkinFailed();
                    return;
                }
                // When parseResponse returns false, neither listener method is called.
                if (skin.parseResponse(response)) {
                    listener.onSkinLoaded();
                }
            }

            @Override
            public void onError(Exception error, int requestId) {
                CLog.i("SkinManager", "requestSkinInfo onError:" + error.toString());
                listener.onSkinFailed();
            }
        };
        HttpClient.newRequest()
                .url(UrlUtils.toApiUrl(UrlConstants.gameRecommendStylePath))
                .addParam("gameid", id)
                .addParam("from", "android")
                .build().execute(callback);
    }

    public interface SkinListener {
        void onSkinLoaded();

        void onSkinFailed();
    }
}
