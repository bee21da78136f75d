// Stand-in for the sign-in/billing SDK (an outside sign-in, billing and anti-addiction service).
// Its state is in ysdk.json beside it: which platform apps are installed, the accounts it can sign
// in (only a guest) and the anti-addiction instruction for an account. A platform whose app is not
// installed answers its not-installed flag; billing never takes money: it answers cancelled, or a
// failure for a bad request or when nobody is signed in. Only a test, setting nextPayResult itself,
// changes the next answer. Callbacks come at once, on the caller's thread.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class YSDKApi {
    private static final String TAG = "YSDK";
    private static JSONObject data;
    private static UserListener userListener;
    private static AntiAddictListener antiAddictListener;
    private static JSONObject account;
    private static String antiAddictPageUrl = "";
    // the answer to the next payment that passes the checks: set by tests only, through reflection
    private static PayRet nextPayResult;

    static synchronized JSONObject data() {
        if (data == null) {
            try (InputStream is = YSDKApi.class.getResourceAsStream("ysdk.json")) {
                data = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("ysdk.json cannot be read", e);
            }
        }
        return data;
    }

    public static void init() {
        data();
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /**
     * The listener is dropped, so its crash-report hooks are never called here, whereas the SDK
     * calls them to add extra text and data to a crash report.
     */
    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
    }

    /** Where the anti-addiction pages are served (AntiAddictServer). */
    public static void setAntiAddictPageUrl(String url) {
        antiAddictPageUrl = url;
    }

    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        boolean installed = platform == ePlatform.Guest || installed(platform.name());
        JSONObject found = data().optJSONObject("accounts").optJSONObject(platform.name());
        if (!installed) {
            ret.flag = platform == ePlatform.QQ ? 1004 : 2000;
        } else if (found == null) {
            ret.flag = platform == ePlatform.QQ ? 1002 : platform == ePlatform.WX ? 2004 : 3100;
        } else {
            account = found;
            ret.flag = 0;
            ret.open_id = found.optString("open_id");
            ret.nick_name = found.optString("nick_name");
            ret.accessToken = found.optString("access_token");
            ret.payToken = found.optString("pay_token");
            ret.pf = found.optString("pf");
            ret.pf_key = found.optString("pf_key");
        }
        Log.i(TAG, "login " + platform + " -> flag " + ret.flag);
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    private static boolean installed(String app) {
        JSONArray apps = data().optJSONArray("installedApps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            if (app.equals(apps.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public static void logout() {
        account = null;
    }

    public static String getPf() {
        return account == null ? "" : account.optString("pf");
    }

    public static String getPfKey() {
        return account == null ? "" : account.optString("pf_key");
    }

    static JSONObject instructionFor(String openId) {
        return data().optJSONObject("antiAddiction").optJSONObject(openId);
    }

    /** The signed-in account's anti-addiction instruction, if it has one, is sent now. */
    public static void setAntiAddictGameStart() {
        JSONObject instruction = account == null ? null : instructionFor(account.optString("open_id"));
        if (instruction == null || antiAddictListener == null) {
            return;
        }
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = instruction.optInt("type");
        ret.modal = instruction.optInt("modal");
        ret.title = instruction.optString("title");
        ret.content = instruction.optString("content");
        ret.ruleFamily = instruction.optString("ruleFamily");
        ret.url = antiAddictPageUrl + "/antiaddict?openid=" + account.optString("open_id");
        if ("time".equals(instruction.optString("notify"))) {
            antiAddictListener.onTimeLimitNotify(ret);
        } else {
            antiAddictListener.onLoginLimitNotify(ret);
        }
    }

    public static void setAntiAddictGameEnd() {
    }

    public static void setAntiAddictLogEnable(boolean enable) {
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.i(TAG, "anti-addiction instruction shown at " + time + ": " + ret);
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleLevel, long createTime, long updateTime, String ext) {
        Log.i(TAG, "role " + roleId + "@" + zoneId);
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        boolean valid;
        try {
            valid = Integer.parseInt(saveValue) > 0;
        } catch (NumberFormatException e) {
            valid = false;
        }
        pay(zoneId, valid && appResData != null, listener);
    }

    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String midasAppKey,
                                byte[] appResData, String midasExt, String ysdkExt, PayListener listener) {
        pay(zoneId, item != null && item.id != null && item.price > 0 && item.num > 0 && appResData != null, listener);
    }

    private static void pay(String zoneId, boolean validRequest, PayListener listener) {
        PayRet ret = new PayRet();
        if (account == null) {
            ret.ret = 1;
            ret.flag = 3100;
        } else if (!validRequest || zoneId == null || zoneId.isEmpty()) {
            ret.ret = 1;
            ret.flag = 4002;
        } else if (nextPayResult != null) {
            ret = nextPayResult;
            nextPayResult = null;
        } else {
            ret.ret = 0;
            ret.payState = 1;
        }
        Log.i(TAG, "pay -> " + ret);
        listener.OnPayNotify(ret);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Does nothing, so OnWakeupNotify is never sent, whereas the SDK reads a launch by the
     * platform app from this intent and reports it through that callback.
     */
    public static void handleIntent(Intent intent) {
    }
}
