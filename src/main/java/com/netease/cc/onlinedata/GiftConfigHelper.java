/*
 * Keeps an in-memory map of gift models built from a gift-config JSON payload. applyGiftConfig
 * stores a downloaded payload through GiftConfig and, when its version matches, swaps in a freshly
 * parsed map. initGiftConfig fills an empty map on a background scheduler from the stored copy.
 * Lookups read whichever map is current. The map is replaced as a whole rather than edited, so a
 * lookup sees either the old map or the new one.
 */
package com.netease.cc.onlinedata;

import com.netease.cc.common.config.GiftConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.rx2.ResultObserver;
import com.netease.cc.common.rx2.RxScheduler;
import com.netease.cc.gift.model.GiftModel;
import com.netease.cc.utils.text.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物管理类
 */
public final class GiftConfigHelper {

    /**
     * Declared volatile so that a map swapped in on a worker thread is visible to lookups on other
     * threads.
     */
    private static volatile Map<String, GiftModel> giftMap = new HashMap<>();

    /**
     * Saves the raw JSON before the version check, so a payload with another version is still
     * stored while false is returned; one with the asked version replaces the gift map. Returning
     * false stops OnlineDataManager from recording the new version. Any exception also returns false.
     */
    public static boolean applyGiftConfig(JSONObject jsonObject,String nameVersion) {
        try {
            if (StringUtil.isValid(jsonObject.toString())) {
                //把下载到的信息存入本地
                GiftConfig.clearGiftConfig();
                GiftConfig.saveGiftConfig(jsonObject.toString());
            }
            //判断下载到的versionName 是否与请求的一致
            String versionName = jsonObject.optString("version","");
            // A missing "version" compares as the empty string. A matching config takes effect at once.
            if (versionName.equals(nameVersion)) {
                // Parsing runs outside the lock; only the reference swap is guarded, and this
                // pairs with the compare-and-set in initGiftConfig.
                Map<String, GiftModel> parsedMap = parseGiftConfig(jsonObject);
                synchronized (GiftConfigHelper.class) {
                    giftMap = parsedMap;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析礼物配置
     *
     * @return 转换好之后的Map集合
     */
    public static Map<String, GiftModel> parseGiftConfig(JSONObject obj) {
        long startTime = System.currentTimeMillis();
        Map<String, GiftModel> tempMap = new HashMap<String, GiftModel>();
        try {
            //处理默认礼物
            JSONArray giftList = obj.getJSONArray("conf");
            if (giftList != null && giftList.length() > 0) {
                JSONArray propList = obj.optJSONArray("default_moptions");
                GiftModel model;
                for (int i = 0; i < giftList.length(); i++) {
                    JSONObject itemJo = giftList.optJSONObject(i);
                    if (itemJo == null) {
                        continue;
                    }
                    model = new GiftModel();
                    model.saleId = itemJo.optInt("saleid");
                    model.price = itemJo.optInt("price");
                    model.name = itemJo.optString("name");
                    model.picUrl = itemJo.optString("pic");
                    // Keys are decimal sale ids, the form getGiftBySaleId looks up. A later item
                    // with the same saleid overwrites an earlier one, and an item without saleid
                    // is stored under "0".
                    tempMap.put(String.valueOf(model.saleId), model);
                }
            }
            //处理三方合作游戏礼物列表
            JSONObject cooperationGiftJo = obj.optJSONObject("coopgame_gift");
            if (cooperationGiftJo != null) {
                // Each key of "coopgame_gift" maps to an array; values that are not arrays and
                // items that are not objects are skipped.
                Iterator<String> keyIterator = cooperationGiftJo.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    JSONArray cooperationGiftList = cooperationGiftJo.optJSONArray(key);
                    if (cooperationGiftList == null) {
                        continue;
                    }
                    for (int i = 0; i < cooperationGiftList.length(); ++i) {
                        JSONObject itemJo = cooperationGiftList.optJSONObject(i);
                        if (itemJo == null) {
                            continue;
                        }

                        String appId = itemJo.optString("appid");
                        int giftId = itemJo.optInt("gift_id");
                        // Example: appid "g1" with gift_id 7 gives the key "g1_7", which is what
                        // getGiftByKey expects. The underscore means such a key never equals a
                        // numeric sale-id key.
                        String saleId = StringUtil.concat(appId, "_", String.valueOf(giftId));
                        GiftModel model = new GiftModel();

                        model.coopGameId = saleId;
                        model.picUrl = itemJo.optString("icon");
                        model.name = itemJo.optString("name");
                        tempMap.put(model.coopGameId, model);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught, and the partly filled map is discarded.
            return new HashMap<String, GiftModel>();
        }

        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        Log.d("GiftConfigHelper", " parseGiftConfig cost = " + costTime);
        return tempMap;
    }


    public static void initGiftConfig() {
        // Loads only when the map is empty, so after a successful load or apply this does nothing.
        if (giftMap.size() == 0) {
            CLog.d("GiftConfigHelper", "initGiftConfig start ");
            // Takes a snapshot of the reference at the start; onNext installs its result only if
            // giftMap is still this same object.
            final Map<String, GiftModel> startMap = giftMap;
            RxScheduler.fromCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    String giftConfig = GiftConfig.getGiftConfig();
                    if (StringUtil.isValid(giftConfig)) {
                        JSONObject jsonobj = new JSONObject(giftConfig);
                        return parseGiftConfig(jsonobj);
                    } else {
                        return new HashMap<String, GiftModel>();
                    }
                }
            }).subscribe(new ResultObserver<Map<String, GiftModel>>() {

                @Override
                public void onNext(Map<String, GiftModel> giftModelMap) {
                    // An empty result still replaces the map, so the next initGiftConfig loads
                    // again. A map installed while parsing is kept.
                    synchronized (GiftConfigHelper.class) {
                        if (giftMap == startMap) {
                            giftMap = giftModelMap;
                        }
                    }
                    // Reads giftMap again after the lock, so the log reflects the map that is
                    // current, which may be a kept map rather than this result.
                    if (giftMap != null && giftMap.size() > 0) {
                        CLog.d("GiftConfigHelper", "initGiftConfig success ");
                    } else {
                        CLog.w("GiftConfigHelper", "initGiftConfig fail ");
                    }
                }
            });
        }
    }

    public static void clearGiftMap() {
        // Replaces the reference, so a pending initGiftConfig sees that the map has changed and
        // leaves this empty map in place.
        giftMap = new HashMap<>();
    }

    /**
     * Looks up by the decimal string of saleId, matching the keys built from "conf"; returns null
     * when the id is absent.
     */
    public static GiftModel getGiftBySaleId(int saleId) {
        if (giftMap != null) {
            return giftMap.get(String.valueOf(saleId));
        }
        return null;
    }

    public static GiftModel getGiftByKey(String key) {
        if (giftMap != null) {
            return giftMap.get(key);
        }
        return null;
    }
}
