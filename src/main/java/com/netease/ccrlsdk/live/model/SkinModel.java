/*
 * Holds the skin settings for one game type. The constructor loads the cached JSON from AppConfig,
 * reads its version and parses its "main" object into liveSettingSkinModel. parseResponse takes a
 * server reply and acts only when its data version is greater than the current one; then it
 * overwrites the cache, the version and the model. The version field therefore gates every update.
 */
package com.netease.ccrlsdk.live.model;

import android.support.annotation.Nullable;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinModel {
    private static final String TAG = "SkinModel";

    //主播开始直播界面
    @Nullable
    public LiveSettingSkinModel liveSettingSkinModel;

    /**
     * Stays -1 until a cache or a response sets it, so a first response with version 0 still
     * counts as newer.
     */
    private int version = -1;
    private int gameType;

    public SkinModel(int gameType) {
        try {
            this.gameType = gameType;
            String cacheJson = AppConfig.getSkinInfo(gameType);
            CLog.i("SkinManager", "获取皮肤配置缓存 cacheJson:" + cacheJson);
            if (StringUtil.isValid(cacheJson)) {
                JSONObject jsonObject = new JSONObject(cacheJson);
                version = StringUtil.parseIntOrZero(jsonObject.optString("version"));
                JSONObject mainObj = jsonObject.optJSONObject("main");
                if (mainObj != null) {
                    liveSettingSkinModel = JsonModel.parseObject(mainObj, LiveSettingSkinModel.class);
                }
            }
        } catch (JSONException e) {
            // A cache that fails to parse as JSON is only logged, and version then stays -1.
            CLog.w(TAG, "SkinModel(int gameType) error ", e, new Object[0]);
        }
    }

    /**
     * 解析获取获取返回的皮肤数据
     */
    public boolean parseResponse(JSONObject response) {

        JSONObject mainObj;
        JSONObject dataObject = response.optJSONObject("data");
        if (dataObject != null) {
            String versionStr = dataObject.optString("version");
            // An empty version is rejected before any comparison, so such a reply never touches
            // the cache.
            if (StringUtil.isEmpty(versionStr)) {
                return false;
            }
            // With version 3 loaded, a reply of "3" or "2" returns false and changes nothing,
            // while "4" replaces the cache, the version and the model.
            if (version < StringUtil.parseIntOrZero(versionStr)) {
                CLog.i("SkinManager", "获取皮肤配置,当前版本小于最新版本，则更新数据");
                //版本发生变更时，才去更新缓存
                saveSkinInfoCache(dataObject.toString());
                version = StringUtil.parseIntOrZero(versionStr);
                mainObj = dataObject.optJSONObject("main");
                if (mainObj != null) {
                    liveSettingSkinModel = JsonModel.parseObject(mainObj, LiveSettingSkinModel.class);
                }
                // Returns true even when main is absent, and liveSettingSkinModel then keeps its
                // previous value.
                return true;
            }
        }
        return false;
    }

    private void saveSkinInfoCache(String skin) {
        AppConfig.setSkinInfo(gameType, skin);
    }
}
