/*
 * Fetches a per-key sampling table from the blacklist URL a few seconds after the app comes to the
 * foreground, and decides whether each dot may pass. The table maps a dot key to a level. It is
 * kept in memory and also stored as the raw JSON response in DYKV, so a cold start can use the
 * last fetched copy. isAllowed loads that stored copy lazily when nothing is in memory yet.
 */
package com.evmeto.sdk.dot2;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.sdk.dot2.net.DotHttpUtils;
import com.evmeto.sdk.dot2.net.HttpCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class BlackListObserver implements AppStatusObserver {
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper; that
     * thread must have one, and the delayed fetch runs there.
     */
    private Handler handler = new Handler();
    /**
     * Always replaced as a whole map and never changed in place; volatile so a reader on another
     * thread sees the newest map.
     */
    private volatile Map<String, Object> blackList;
    private DotInit dotInit;
    private static final int DELAY_MS = 5 * 1000;
    private static final int LONG_DELAY_MS = 10 * 1000;
    private static final String TAG = "DYPointManager";
    private static final String KEY_BLACK_LIST = "black_list";

    public BlackListObserver(DotInit dotInit) {
        this.dotInit = dotInit;
    }

    @Override
    public void onForeground() {
        // Each foreground transition posts exactly one fetch after DELAY_MS (5 seconds); nothing
        // in this class schedules it again.
        scheduleRequest(DELAY_MS);
    }

    private void scheduleRequest(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpCallback httpCallback = new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            dotInit.log(DYPointManager.TAG, "request blacklist onSuccess: " + response);
                            JSONObject listObj = JSON.parseObject(response);
                            // The parsed map is swapped in first; the raw response string is what
                            // gets persisted, and isAllowed re-parses it later.
                            blackList = listObj.getInnerMap();
                            DYKV dyKV = DYKV.with(TAG);
                            dyKV.put(KEY_BLACK_LIST, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        dotInit.log(DYPointManager.TAG, "request blacklist onFailure: " + errCode + ", msg:" + msg);
                    }
                };
                DotHttpUtils.get(dotInit.getBlackListUrl(), httpCallback);
            }
        }, delay);
    }

    /**
     * Returns false when the dot's key maps to level 0, true with probability 1/level for a
     * positive level, and true when the key is absent or anything throws. For example, level 4
     * lets through a dot only when nextInt(4) gives 0, about one dot in four.
     */
    public boolean isAllowed(Dot dot) {
        boolean ifLevel = true;
        try {
            if (blackList == null) {
                DYKV dyKV = DYKV.with(TAG);
                String jsonStr = dyKV.getString(KEY_BLACK_LIST);
                if (TextUtils.isEmpty(jsonStr)) {
                    //黑名单初始化为空
                    blackList = new HashMap<>();
                    // The empty map is kept in memory, so storage is not read again until a
                    // successful fetch replaces it.
                    return true;
                }
                JSONObject listObj = JSON.parseObject(jsonStr);
                blackList = listObj.getInnerMap();
            }
            for (Map.Entry<String, Object> entry : blackList.entrySet()) {
                if (entry.getKey().equals(dot.getKey())) {
                    // The value is parsed through toString, so JSON numbers and numeric strings
                    // both work; a non-numeric value throws, and the catch lets the dot through.
                    int level = Integer.parseInt(entry.getValue().toString());
                    if (level == 0) {
                        return false;
                    }
                    // A negative level makes nextInt throw IllegalArgumentException, which also
                    // ends in the catch and allows the dot.
                    ifLevel = new Random().nextInt(level) == 0;
                    break;
                }
            }
        } catch (Exception ignore) {
        }
        return ifLevel;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onBackground() {

    }
}
