/*
 * Bridges the YSDK library to the SdkBase channel interface. init registers one YSDKCallback as
 * the user, crash, anti-addiction and register-window listener, and login starts a platform login.
 * The callback then stores session fields and props and reports loginDone. checkOrder keeps the
 * order in a field and starts a recharge or goods purchase, and OnPayNotify later sets that same
 * order's status and calls checkOrderDone, so each payment callback refers to the order of the
 * latest checkOrder. Anti-addiction notices go through executeInstruction, whose static flag keeps
 * at most one notice on screen. Activity lifecycle calls and intents are forwarded to YSDK.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.tencent.ysdk.api.YSDKApi;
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
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited myCtx is cast to Activity in the lifecycle hooks, in checkOrder and in the
 * anti-addiction handlers, so this class must be constructed with an Activity context or those
 * calls throw ClassCastException.
 */
public class SdkMyApp extends SdkBase {
    private SdkBase base;
    public static final String TAG = "SdkMyApp";
    /**
     * checkOrder does not read this constant; it declares a local of the same name, read from the
     * MIDAS_APPKEY prop, which shadows it.
     */
    public static final String MIDAS_APPKEY = "YOUR_MIDAS_APPKEY";
    /**
     * Returned by both getSDKVersion and getUniSDKVersion, so the two always report the same
     * string.
     */
    private final static String SDK_VERSION = "1.8.14";
    /**
     * The session fields below stay empty until a login succeeds, when OnLoginNotify fills them;
     * getJfQueryOrderlMap and the login extra data read them back.
     */
    public String session_id = "";
    public String session_type = "";
    public String uid = "";
    public String token = "";
    public String openkey = "";
    public String pf = "";
    public String pf_key = "";
    /**
     * Copied from the LOGIN_TYPE prop only on a successful login, defaulting to 2 when the prop is
     * absent, and sent as login_type in the order map.
     */
    public int loginType ;
    private boolean isDebugMode;
    private OnFinishInitListener initListner;
    /**
     * Holds the order from the most recent checkOrder; OnPayNotify updates this object, so a
     * second checkOrder before the first payment callback replaces the order that callback will
     * report.
     */
    private OrderInfo order;
    /**
     * Set by login() and never cleared in this class; until it is true, OnLoginNotify drops YSDK
     * login callbacks, such as an automatic login at startup.
     */
    private boolean didLogin = false;
    /**
     * A single instance serves every YSDK listener registered in init and is also passed as the
     * pay listener in checkOrder.
     */
    public YSDKCallback ySDKCallback = new YSDKCallback();
    /**
     * Static, so it is shared by every instance; it is true while an anti-addiction dialog or
     * popup is showing, and only that notice's button clears it.
     */
    public static boolean mAntiAddictExecuteState;

    /**
     * Called from the dialog and popup click listeners to clear the flag once the user has
     * acknowledged the notice.
     */
    private static void changeExecuteState(boolean b) {
        mAntiAddictExecuteState = b;
    }

    @Override
    public void setDebugMode(boolean debug) {
        isDebugMode = debug;
    }

    /**
     * Shows an anti-addiction notice from ret: types 1 and 2 get an alert with ret.title and
     * ret.content, type 3 gets a web popup loading ret.url, and other types do nothing. For
     * example, type 3 with modal 1 shows the page; pressing close calls ntLogout, dismisses the
     * popup and clears the flag. With modal 0 the same press only dismisses.
     */
    public static void executeInstruction(AntiAddictRet ret, final Activity activity) {
        int modal = ret.modal;
        int type = ret.type;
        switch (type) {
            case 1:
            case 2:
                // A notice that arrives while another is showing is dropped, not queued, and is
                // not reported to YSDK.
                if(!mAntiAddictExecuteState){
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(modal == 1) {
                                SdkMgr.getInst().ntLogout();
                            }
                            changeExecuteState(false);
                        }
                    });
                    // Without this the back key could dismiss the dialog without running the click
                    // listener, leaving the flag true and blocking every later notice.
                    builder.setCancelable(false);
                    builder.show();
                    // The report is sent only after a notice is actually shown, stamped with the
                    // current wall-clock time in milliseconds.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            case 3:
                if(!mAntiAddictExecuteState){
                    mAntiAddictExecuteState = true;
                    View popupView = View.inflate(activity, com.netease.sdk.demo.R.layout.pop_window_web_layout, null);
                    WebView webView = (WebView) popupView.findViewById(com.netease.sdk.demo.R.id.pop_window_webview);
                    Button close = (Button) popupView.findViewById(com.netease.sdk.demo.R.id.pop_window_close);
                    // Setting a WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);
                    // The popup size is fixed at 1000 by 1000 pixels whatever the screen size.
                    final PopupWindow popupWindow = new PopupWindow(popupView,1000,1000);
                    popupWindow.setTouchable(true);
                    // Outside touches do not dismiss the popup, so the close button is the path
                    // that runs the logout check and clears the flag.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(modal == 1) {
                                SdkMgr.getInst().ntLogout();
                            }

                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });
                    // The popup is anchored to its own content view and centered with no offset.
                    popupWindow.showAtLocation(popupView, Gravity.CENTER,0,0);
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            default:
                break;
        }
    }
    public SdkMyApp(Context ctx) {
        super(ctx);
    }

    @Override
    public void init(OnFinishInitListener ofiListener) {
        initListner = ofiListener;
        setPropInt("FEATURE_HAS_LOGOUT", 1);

        UniSdkUtils.d(TAG, "zoneid:" + getPropStr("ZONE_ID"));
        //初始化sdk
        YSDKApi.init();
        //向ysdk设置回调对象
        YSDKApi.setUserListener(ySDKCallback);
        // The same callback object implements every listener interface, so all YSDK notifications
        // land in YSDKCallback and share the outer instance's state.
        YSDKApi.setBuglyListener(ySDKCallback);
        YSDKApi.setAntiAddictListener(ySDKCallback);
        YSDKApi.setAntiRegisterWindowCloseListener(ySDKCallback);
        UniSdkUtils.d(TAG, "init finish");
        // finishInit(0) runs synchronously right after registration; nothing waits for YSDK to
        // confirm initialization.
        ofiListener.finishInit(0);
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login begin");
        // Set before YSDKApi.login, so the resulting OnLoginNotify is not discarded by its
        // didLogin guard.
        didLogin = true;
        int loginTyep = getPropInt("LOGIN_TYPE", 0);
        if (7 == loginTyep) {
            UniSdkUtils.d(TAG, "login type:qq");
            YSDKApi.login(ePlatform.QQ);
        }else if (8 == loginTyep) {
            UniSdkUtils.d(TAG, "login type:weixin");
            YSDKApi.login(ePlatform.WX);
        } else if (2 == loginTyep) {
            UniSdkUtils.d(TAG, "login type:guest");
            YSDKApi.login(ePlatform.Guest);
        } else {
            // 未指定登录方式时弹出选择框，选择后重新登录
            int enable_Guest = getPropInt("ENABLE_GUEST", 0);
            String[] items = new String[0];
            if (enable_Guest == 1) {
                items = new String[3];
                items[0] = "QQ登录";
                items[1] = "微信登录";
                items[2] = "游客登录";
            } else if (enable_Guest == 0) {
                items = new String[2];
                items[0] = "QQ登录";
                items[1] = "微信登录";
            }

            // The item index maps to a LOGIN_TYPE: 0 to 7, 1 to 8 and 2 to 2. For example, tapping
            // the second item stores 8, and the recursive login() then takes the ePlatform.WX
            // branch instead of showing the chooser again.
            new AlertDialog.Builder(myCtx)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    setPropInt("LOGIN_TYPE", 7);
                                    break;
                                case 1:
                                    setPropInt("LOGIN_TYPE", 8);
                                    break;
                                case 2:
                                    setPropInt("LOGIN_TYPE", 2);
                                    break;
                            }
                            login();
                        }
                    }).create().show();
        }
    }

    @Override
    public void switchAccount() {
        UniSdkUtils.i(TAG, "switchAccount");
    }



    /**
     * Copies MERCHANT_ID, ACCESS_ID and ZONE_ID from the config JSON into props; ZONE_ID is later
     * read by init's log, the order map, the login extra data and both payment calls.
     */
    protected void doSepcialConfigVal(JSONObject jProp) {
        doConfigVal(jProp, "MERCHANT_ID");
        doConfigVal(jProp, "ACCESS_ID");
        doConfigVal(jProp, "ZONE_ID");
    }

    /**
     * Ends the anti-addiction session started on login, logs out of YSDK, resets the common props,
     * then reports logoutDone(0).
     */
    public void logout() {
        UniSdkUtils.d(TAG, "调用登出接口");
        // 结束防沉迷登录状态
        YSDKApi.setAntiAddictGameEnd();
        YSDKApi.logout();
        resetCommonProp();
        // Resetting LOGIN_TYPE to 0 makes the next login() show the platform chooser again.
        setPropInt("LOGIN_TYPE", 0);
        logoutDone(0);
    }

    /**
     * Built from the session fields set at login, while pf and pfkey are fetched from YSDKApi at
     * call time rather than from the stored pf and pf_key fields; goodsurl falls back to
     * "demo.png".
     */
    public Map<String, String> getJfQueryOrderlMap(OrderInfo oi) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("login_type", String.valueOf(loginType));
        maps.put("session_id", this.session_id);
        maps.put("session_type", this.session_type);
        maps.put("openid", this.uid);
        maps.put("openkey", this.openkey);
        maps.put("pf", YSDKApi.getPf());
        maps.put("pfkey", YSDKApi.getPfKey());
        maps.put("zoneid", getPropStr("ZONE_ID"));
        maps.put("goodsurl", getPropStr("goodsurl", "demo.png"));
        UniSdkUtils.d(TAG, "maps:" + maps.toString());
        return maps;
    }

    /**
     * Computes the total as unit price times count, rounded. For example, price 6.0 and count 3
     * give 18.0, so realprice is 18; with the default myapp_rate of 10, saveValue is "180".
     * buyGoods 0 calls recharge with saveValue and 1 calls buyGoods with a PayItem. Any other
     * value starts no payment, so no OnPayNotify follows.
     */
    public void checkOrder(OrderInfo order) {
        this.order = order;
        UniSdkUtils.d(TAG, "order:" + order.toString());
        Map<String, String> pids = order.getSdkPids();
        UniSdkUtils.d(TAG, "计费商品id列表:" + pids.toString());
        UniSdkUtils.d(TAG, "商品id:" + pids.get(getChannel()));
        UniSdkUtils.d(TAG, "orderEtc:" + order.getOrderEtc());
        UniSdkUtils.d(TAG, "sign:" + order.getSignature());
        int buynum = order.getCount();
        float buynum_f = order.getProductCurrentPrice();
        float realprice_f = buynum_f * buynum;
        String uid = this.getLoginUid();
        int realprice = Math.round(realprice_f);
        String productname = order.getProductName();
        UniSdkUtils.d(TAG, "uid:" + uid);
        UniSdkUtils.d(TAG, "game_money:" + realprice);

        // The bundled image is encoded as PNG bytes and passed to either payment call as its icon
        // buffer.
        Bitmap bmp = BitmapFactory.decodeResource(((Activity) myCtx).getResources(),
                com.netease.sdk.demo.R.drawable.sample_yuanbao);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] buffer = baos.toByteArray();
        String zoneId = getPropStr("ZONE_ID");

        int myapp_rate = getPropInt("myapp_rate", 10);
        // The rate prop scales the rounded total into the amount string that recharge uses;
        // buyGoods does not use it.
        String saveValue = String.valueOf(realprice * myapp_rate);
        UniSdkUtils.d(TAG, "zoneId:" + zoneId);
        UniSdkUtils.d(TAG, "myapp_rate:" + myapp_rate);
        UniSdkUtils.d(TAG, "saveValue:" + saveValue);
        PayItem payItem = new PayItem();
        payItem.id = order.getProductId();
        payItem.name = productname;
        payItem.desc = order.getOrderDesc();
        // price carries the rounded unit price, while num carries the
        // count.
        payItem.price = Math.round(buynum_f);
        payItem.num = buynum;
        // The currency string comes from the order unchanged.
        payItem.unit = order.getOrderCurrency();
        // Falls back to a built-in default when the prop is missing; the log line that follows
        // prints only whether the key is empty.
        String MIDAS_APPKEY = getPropStr("MIDAS_APPKEY", "sdsfdsfdf");
        UniSdkUtils.d(TAG, "iscanchange:" + false);
        UniSdkUtils.d(TAG, "item.id:" + payItem.id);
        UniSdkUtils.d(TAG, "item.name:" + payItem.name);
        UniSdkUtils.d(TAG, "item.desc:" + payItem.desc);
        UniSdkUtils.d(TAG, "item.price:" + payItem.price);
        UniSdkUtils.d(TAG, "item.num:" + payItem.num);
        UniSdkUtils.d(TAG, "item.unit:" + payItem.unit);
        UniSdkUtils.d(TAG, "MIDAS_APPKEY:" + (TextUtils.isEmpty(MIDAS_APPKEY) ? "" : "***"));
        UniSdkUtils.d(TAG, "item.num:" + payItem.num);
        UniSdkUtils.d(TAG, "item.unit:" + payItem.unit);
        int buyGoods = getPropInt("buyGoods", 0);
        // The result of either call arrives later in ySDKCallback.OnPayNotify, which updates the
        // order stored above.
        if (buyGoods == 0) {
            //充值（用户购买应用币）
            UniSdkUtils.d(TAG, "YSDKApi.recharge");
            YSDKApi.recharge(zoneId, saveValue, false, buffer, "ysdkExt", ySDKCallback);

        } else if (buyGoods == 1) {
            //购买物品
            UniSdkUtils.d(TAG, "YSDKApi.buyGoods");
            YSDKApi.buyGoods(false, zoneId, payItem, MIDAS_APPKEY, buffer, "midasExt", "ysdkExt", ySDKCallback);

        }
    }

	@Override
	public void extendFunc(String json_params) {
		try {
            JSONObject json = new JSONObject(json_params);
            String extendFunc = json.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + extendFunc);
            if ("showRealnameDialog".equalsIgnoreCase(extendFunc)) {
                showRealnameDialog(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void showRealnameDialog(JSONObject json){

    }

    /**
     * Joins the ids with commas and strips the trailing comma: ["a","b"] becomes "a,b", and an
     * empty list stays "".
     */
    public void querySkuDetails(String type, List<String> skuIds) {
        Map<String, String> params = new HashMap<String, String>();
        String productIdString = "";
        for (String id:skuIds) {
            productIdString += id + ",";
        }
        if(productIdString.length() >0){
            productIdString = productIdString.substring(0, productIdString.length() - 1);
        }
        UniSdkUtils.d(TAG, "productIdString:" + productIdString);
        params.put("productIds",productIdString);
    }

    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener, int queryId) {
        super.setQuerySkuDetailsListener(listener, queryId);
    }

    @Override
    public void share(ShareInfo shareInfo) {
        UniSdkUtils.d(TAG, "share...");
    }

    @Override
	public boolean openExitView() {
		return true;
	}

	@Override
	public void openManager() {
	}

    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void sdkOnStart() {
    }

    @Override
    public void sdkOnResume() {
        // The resume, pause, stop and restart hooks forward to YSDK with myCtx cast to Activity.
        YSDKApi.onResume((Activity) myCtx);
    }

    @Override
    public void sdkOnPause() {
        YSDKApi.onPause((Activity) myCtx);
    }

    @Override
    public void sdkOnStop() {

        YSDKApi.onStop((Activity) myCtx);
    }

    @Override
    public void sdkOnRestart() {
        YSDKApi.onRestart((Activity) myCtx);
    }

    @Override
    public void sdkOnRequestPermissionsResult(int reqCode, String[] permissions,
            int[] grantResults) {
    }

    @Override
    public void sdkOnSaveInstanceState(Bundle outState) {
    }

    @Override
    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to YSDK unfiltered.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        // Hands each new intent to YSDK; wakeup results come back through OnWakeupNotify.
        YSDKApi.handleIntent(intent);
    }

    /**
     * Also used in checkOrder as the key into the order's per-channel product id map.
     */
    public String getChannel() {
        return "myapp";
    }

    public String getSDKVersion() {
        return SDK_VERSION;  }

    public void upLoadUserInfo(){
    }

    /**
     * SESSION holds the access token stored by OnLoginNotify; before login this returns the
     * literal "not_login".
     */
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    protected String getUniSDKVersion() { return SDK_VERSION; }

    /**
     * Returns the open id stored under UIN at login, or "" when hasLogin() is false.
     */
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        }
        return "";
    }

    public void exit() {
        UniSdkUtils.d(TAG, "调用退出接口");
    }

    // 以键值对形式组装日志内容
    private void saveClientLog(OrderInfo order, String... args) {
        JSONObject extraJson = new JSONObject();
        try {
            // Arguments are read as key-value pairs: ("func","X","step") gives {"func":"X"}
            // because the unpaired last key is dropped, and fewer than two arguments give "{}".
            if (null != args && 1 < args.length) {
                for (int i = 0; i < args.length - 1; i += 2) {
                    extraJson.putOpt(args[i], args[i + 1]);
                }
            }
            super.saveClientLog(order, extraJson.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }

    /**
     * A non-static inner class, so its handlers read and write the outer adapter's fields, props
     * and stored order directly.
     */
    public class YSDKCallback implements UserListener, BuglyListener, PayListener,
            AntiAddictListener, AntiRegisterWindowCloseListener {

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
        }

        // ysdk后台返回了关系链
        @Override
        public void OnRelationNotify(UserRelationRet ret) {
        }

        @Override
        public String OnCrashExtMessageNotify(){
            return null;
        }

        @Override
        public byte[] OnCrashExtDataNotify() {
            return new byte[0];
        }

        // 登录回调
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // Login callbacks that arrive before the first login() are discarded with a warning,
            // not reported.
            if (!didLogin) {
                UniSdkUtils.w(TAG, "login not invoked, this auto login will not callback");
                return;
            }

            // Flag 0 is success; every other flag reports loginDone(10) with the raw flag and
            // error code in the client log, and flags 3101 and 3105 also call ntLogout first.
            switch (ret.flag) {
                case 0:
                    //登陆成功时记录数据
                    uid = ret.open_id;
                    token = ret.getAccessToken();
                    openkey = ret.getPayToken();
                    String username = ret.nick_name;
                    UniSdkUtils.d(TAG, "called");
                    UniSdkUtils.d(TAG, "uid=" + uid);
                    UniSdkUtils.d(TAG, "token=" + (TextUtils.isEmpty(token) ? "" : "***"));
                    UniSdkUtils.d(TAG, "username=" + username);
                    UniSdkUtils.d(TAG, "ret.flag" + ret.flag);
                    UniSdkUtils.d(TAG, ret.toString());
                    // These props are written before the login-type check, so they are set even
                    // when getLoginType() is 1 or 2. Those two branches only log, and setLoginStat
                    // and loginDone run only in the else branch.
                    setPropStr("UIN", uid);
                    setPropStr("SESSION", token);
                    setPropStr("USR_NAME", username);
                    setPropStr("CHANNEL_UID", uid);

                    if (ret.getLoginType() == 2) {
                        UniSdkUtils.d(TAG, "userLoginRet loginType:" + ret.getLoginType());
                    } else if (ret.getLoginType() == 1) {
                        UniSdkUtils.d(TAG, "userLoginRet loginType:" + ret.getLoginType());
                    } else {
                        //已经拿到了openKey和openID，做登录后续处理
                        if(TextUtils.isEmpty(token))
                            token = "0";
                        // An empty token has been replaced by "0" just above, so from here on it
                        // is never empty.
                        UniSdkUtils.d(TAG, "token=" + (TextUtils.isEmpty(token) ? "" : "***"));

                        //这里只是传个参数
                        YSDKApi.reportGameRoleInfo("zoneId", "zoneName", "roleId", "roleName", 9L,
                                9L, 9L, null);

                        // loginType is taken from the prop that login() or the chooser set,
                        // defaulting to 2 if it is absent.
                        loginType = getPropInt("LOGIN_TYPE", 2);

                        //设置防沉迷的游戏开始
                        YSDKApi.setAntiAddictGameStart();
                        // The anti-addiction session started here is ended by setAntiAddictGameEnd
                        // in logout.
                        YSDKApi.setAntiAddictLogEnable(true);
                        // The login state is set before the extra data and loginDone, so it is
                        // already in place when loginDone runs.
                        setLoginStat(1);

                        if (1 == ret.platform) {
                            UniSdkUtils.d(TAG, "login type:qq");
                        } else if (2 == ret.platform) {
                            UniSdkUtils.d(TAG, "login type:weixin");
                        } else {
                            UniSdkUtils.d(TAG, "login type:guest");
                        }

                        session_id = "";
                        // Platform 1 gives session_id "openid", and any other platform gives
                        // "hy_gameid"; for example, platform 2 yields "hy_gameid" with
                        // session_type "wc_actoken".
                        if (1 == ret.platform) {
                            session_id = "openid";
                        } else if (2 == ret.platform) {
                            session_id = "hy_gameid";
                        } else {
                            session_id = "hy_gameid";
                        }

                        /**
                         * Description: session_type
                         * <br/>
                         * 如果是手q, 传 "kp_actoken"
                         * 如果是微信, 传 "wc_actoken"
                         * 如果是游客, 传 "st_dummy"
                         */
                        session_type = "";
                        if (1 == ret.platform) {
                            session_type = "kp_actoken";
                        } else if (2 == ret.platform) {
                            session_type = "wc_actoken";
                        } else {
                            session_type = "st_dummy";
                        }

                        pf = ret.pf;
                        pf_key = ret.pf_key;

                        // Carries the same keys as getJfQueryOrderlMap, but pf and pfkey come from
                        // this login result; if a put throws, the keys already added are kept.
                        JSONObject extraJson = new JSONObject();
                        try {
                            extraJson.put("login_type", loginType);
                            extraJson.put("session_id", session_id);
                            extraJson.put("session_type", session_type);
                            extraJson.put("openid", uid);
                            extraJson.put("openkey", openkey);
                            extraJson.put("pf", pf);
                            extraJson.put("pfkey", pf_key);
                            extraJson.put("zoneid", getPropStr("ZONE_ID"));
                        } catch (JSONException e) {
                            //do nothing
                        }
                        UniSdkUtils.d(TAG, "setJFSauth=" + extraJson.toString());
                        // The extra data is stored before loginDone, so it is in place when
                        // loginDone runs.
                        setJFSauth("extra_data", extraJson.toString(), false);
                        loginDone(0);
                        saveClientLog(null, "func", "OnLoginNotify", "step",
                                "loginDone", "unisdk_code", "0", "raw_code", "0");
                    }
                    break;
                case 2000:
                    //手机未安装微信
                    UniSdkUtils.d(TAG, "手机未安装微信，请安装后重试");
                    // Each failure flag maps to unisdk_code 10; only the logged text and the
                    // raw_code value differ between branches.
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 2002:
                    //用户取消授权
                    UniSdkUtils.d(TAG, "用户取消授权，请重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 2003:
                    //用户拒绝授权
                    UniSdkUtils.d(TAG, "用户拒绝了授权，请重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 2004:
                    //微信登录失败
                    UniSdkUtils.d(TAG, "微信登录失败，请重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 2001:
                    //微信版本太低
                    UniSdkUtils.d(TAG, "手机微信版本太低，请升级后重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 1001:
                    //用户取消授权
                    UniSdkUtils.d(TAG, "用户取消授权，请重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 1002:
                    //手Q登录失败
                    UniSdkUtils.d(TAG, "QQ登录失败，请重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 1003:
                    //手Q登录异常
                    UniSdkUtils.d(TAG, "QQ登录异常，请重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 1004:
                    //手机未安装手Q
                    UniSdkUtils.d(TAG, "手机未安装手Q，请安装后重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 1005:
                    //手Q版本太低
                    UniSdkUtils.d(TAG, "手机手Q版本太低，请升级后重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;

                // Unlike most failure flags, 3101 also logs the session out before reporting the
                // failure.
                case 3101:
                    UniSdkUtils.d(TAG, "您的账号没有进行实名认证，请实名认证后重试");
                    SdkMgr.getInst().ntLogout();
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 3103:
                    UniSdkUtils.d(TAG, "您的账号没有进行实名认证，请完成实名认证后重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 3100:
                    //您尚未登录或者之前的登录已过期，请重试
                    UniSdkUtils.d(TAG, "您尚未登录或者之前的登录已过期，请重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
                case 3104:
                    //免登录校验失败，请重启重试
                    UniSdkUtils.d(TAG, "免登录校验失败，请重启重试");
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;

                case 3105:
                    UniSdkUtils.d(TAG, "您已退出登录，请重新登录");
                    // Flag 3105 also logs out through SdkMgr before reporting failure.
                    SdkMgr.getInst().ntLogout();
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);

                    break;
                default:
                    // Unrecognised flags are treated as failures with code 10 and logged with the
                    // raw flag.
                    loginDone(10);
                    saveClientLog(null, "func", "OnLoginNotify", "step",
                            "loginDone", "unisdk_code", "10", "raw_code", ""
                            + ret.flag, "raw_msg", "" + ret.errorCode);
                    break;
            }
        }

        @Override
        public void OnPayNotify(PayRet ret) {
            // 支付回调
            UniSdkUtils.d(TAG, "支付回调");
            UniSdkUtils.d(TAG, ret.toString());
            if (ret.ret == 0) {
                // 支付状态
                switch (ret.payState) {
                    case 0:
                        // 支付成功
                        UniSdkUtils.d(TAG, "用户支付成功，支付金额" + ret.realSaveNum
                                + ";使用渠道：" + ret.payChannel + ";发货状态："
                                + ret.provideState + ";业务类型：" + ret.extendInfo
                                + ";建议查询余额：" + ret.toString());
                        // order is the object stored by the latest checkOrder, and this handler
                        // reads it without a null check.
                        order.setOrderStatus(2);
                        JSONObject extraJson = new JSONObject();
                        try {
                            extraJson.putOpt("func", "YSDKCallback.OnPayNotify");
                            extraJson.putOpt("step", "checkOrderDone");
                            extraJson.putOpt("unisdk_code", "" + order.getOrderStatus());
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }

                        // The JSON is passed as a single argument, so the pair-reading
                        // saveClientLog above treats it as an unpaired entry.
                        saveClientLog(null, extraJson.toString());
                        checkOrderDone(order);// 检验订单状态
                        break;
                    case 2:
                        // 支付异常
                        UniSdkUtils.d(TAG, "支付异常" + ret.toString());
                        order.setOrderStatus(3);
                        extraJson = new JSONObject();
                        try {
                            extraJson.putOpt("func", "YSDKCallback.OnPayNotify");
                            extraJson.putOpt("step", "checkOrderDone");
                            extraJson.putOpt("unisdk_code", "" + order.getOrderStatus());
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }

                        saveClientLog(null, extraJson.toString());
                        checkOrderDone(order);// 检验订单状态
                        break;
                    case 1:
                        // 用户取消
                        UniSdkUtils.d(TAG, "用户取消支付：" + ret.toString());
                        order.setOrderStatus(11);
                        extraJson = new JSONObject();
                        try {
                            extraJson.putOpt("func", "YSDKCallback.OnPayNotify");
                            extraJson.putOpt("step", "checkOrderDone");
                            extraJson.putOpt("unisdk_code", "" + order.getOrderStatus());
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }

                        saveClientLog(null, extraJson.toString());
                        checkOrderDone(order);// 检验订单状态
                        break;
                    case -1:
                        // 支付结果未知
                        UniSdkUtils.d(TAG, "用户支付结果未知，建议查询余额：" + ret.toString());
                        order.setOrderStatus(3);
                        extraJson = new JSONObject();
                        try {
                            extraJson.putOpt("func", "YSDKCallback.OnPayNotify");
                            extraJson.putOpt("step", "checkOrderDone");
                            extraJson.putOpt("unisdk_code", "" + order.getOrderStatus());
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }

                        saveClientLog(null, extraJson.toString());
                        checkOrderDone(order);// 检验订单状态
                        break;
                }
            } else {
                // 支付失败
                order.setOrderStatus(3);
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "YSDKCallback.OnPayNotify");
                    extraJson.putOpt("step", "checkOrderDone");
                    extraJson.putOpt("unisdk_code", "" + order.getOrderStatus());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }

                saveClientLog(null, extraJson.toString());
                checkOrderDone(order);// 检验订单状态
                // ret.flag only selects a log message here; the status and checkOrderDone above
                // are the same for every failure flag.
                switch (ret.flag) {
                    case 3100:
                        // 登录态无效
                        UniSdkUtils.d(TAG, "登录态过期，请重新登录：" + ret.toString());
                        break;
                    case 4001:
                        // 用户取消
                        UniSdkUtils.d(TAG, "用户取消支付：" + ret.toString());
                        break;
                    case 4002:
                        // 参数错误
                        UniSdkUtils.d(TAG, "支付失败，参数错误" + ret.toString());
                        break;
                    default:
                        UniSdkUtils.d(TAG, "支付异常" + ret.toString());
                        break;
                }
            }
        }

        @Override
        public void onTimeLimitNotify(AntiAddictRet ret) {
            UniSdkUtils.d(TAG,"防沉迷时间限制提示");
            Log.d(TAG, "防沉迷时间限制提示:" + ret.toString());
            Log.d(TAG, "type:"+ret.type);
            // Every listed ruleFamily and the default reach the same break, so each notice goes on
            // to executeInstruction regardless of family; a null ruleFamily would throw in the
            // string switch.
            switch (ret.ruleFamily) {
                case "xg_guset":
                case "xg_alltime_noplaytime":
                case "xg_work_noplay":
                case "xg_holiday_noplay":
                case "xg_work_tip":
                case "xg_holiday_tip":
                    break;
                default:
                    break;
            }
            //防沉溺实际处理
            executeInstruction(ret,(Activity) myCtx);
        }

        @Override
        public void onLoginLimitNotify(AntiAddictRet ret) {
            UniSdkUtils.d(TAG,"登录时间限制提示");
            Log.d(TAG, "登录时间限制提示:" + ret.toString());
            Log.d(TAG, "type:"+ret.type);
            switch (ret.ruleFamily) {
                case "xg_guset":
                case "xg_alltime_noplaytime":
                case "xg_work_noplay":
                case "xg_holiday_noplay":
                case "xg_work_tip":
                case "xg_holiday_tip":
                    break;
                default:
                    break;
            }
            //防沉溺实际处理
            executeInstruction(ret,(Activity) myCtx);
        }

        @Override
        public void onWindowClose() {
            // When the register window closes, this only logs; no logout or login is triggered.
            UniSdkUtils.d(TAG,"请重新登录游戏");
        }
    }
}
