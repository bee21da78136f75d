/*
 * Connects a WebView page to native code. The constructor configures the WebView and builds a
 * WebViewJavascriptBridge, and registerHandle passes this object to the bridge's registerHandler.
 * The @JsMethod methods each take the page's message string and a response callback, and answer
 * either through that callback or by calling the page's onCallBack handler. Socket events reach
 * the page over EventBus: registerService adds sid/cid filters to a shared list, and
 * onEvent(ActEvent) forwards matching events as onRecvServiceData. A global layout listener
 * compares window heights against a saved baseline to report soft keyboard state, and destroy must
 * be called to undo the EventBus registration, the listener and the WebView.
 */
package com.netease.ccrlsdk.web.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.ActEvent;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.ui.EffectDialog;
import com.netease.cc.constants.api.LogConstants;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.utils.KeyboardListener;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.thread.MainThreadHelper;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.web.js.model.JsMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.internal.Version;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebHelper implements Serializable {

    /**
     * Receives onClose from closeWebView and its two aliases; destroy sets it to null, after which
     * close requests get no response.
     */
    protected WebHelperListener mWebHelperListener;
    /**
     * Written as the "code" field by getResult and getErrorResult; the page tells success from
     * failure by these two values.
     */
    protected static final int RESULT_OK = 1;
    protected static final int RESULT_ERROR = 0;
    /**
     * Subscription filters added by registerService and matched by onEvent(ActEvent); duplicates
     * are kept, so registering the same sid and cid twice forwards each matching event twice.
     */
    private final List<ActEvent> webEvent = new ArrayList();
    protected WebViewJavascriptBridge bridge;
    protected WebView webView;
    protected Activity activity;
    private Context context;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * The keyboard state last reported to the page; layoutChangeRunnable compares against it so
     * that a hidden-to-hidden layout pass sends nothing.
     */
    private boolean mIsSoftKeyboardShowing = false;
    // heights used to detect whether the soft keyboard is showing
    private int decorViewInitHeight = 0;
    /**
     * Visible height of the WebView with no keyboard; it is the divisor for the keyboard height
     * percentage sent to the page.
     */
    private int webviewRealHeight = 0;


    /**
     * Runs after every global layout pass and decides whether the keyboard is showing by how far
     * the visible window has shrunk below the baseline.
     */
    private Runnable layoutChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity == null) {
                return;
            }
            Rect decorViewRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorViewRect);
            int decorViewVisibleHeight = decorViewRect.bottom - decorViewRect.top;
            int heightDifference = decorViewInitHeight - decorViewVisibleHeight;
            // The keyboard counts as showing once the shrink exceeds a third of the baseline: with
            // a baseline of 1920 and a visible height of 1100 the difference is 820, which is
            // above 640.
            boolean isKeyboardShowing = (heightDifference > decorViewInitHeight / 3);

            if (!isKeyboardShowing) {
                // With no keyboard, the baseline heights are measured again after 100 ms; a
                // further layout pass within that time cancels this in onGlobalLayout, so only a
                // settled layout is measured.
                MainThreadHelper.postDelayed(heightChangeRunnable, 100);
            }

            //if prev is not showing keyboard, and now is not showing keyboard, won't do anything
            if (mIsSoftKeyboardShowing || (!mIsSoftKeyboardShowing && isKeyboardShowing)) {
                mIsSoftKeyboardShowing = isKeyboardShowing;
                // The height is sent as a fraction of the WebView height: 820 / 1600 gives 0.5125,
                // formatted by %f as 0.512500.
                float percentage = (heightDifference * 1.0f) / webviewRealHeight;
                bridge.callHandler("onCallBack",
                        String.format(Locale.CHINA, "{\"method\":\"updateCshowKeyboardHeight\",\"result\":{\"code\":0,\"kbvisibility\":%d,\"kbheight\":%f}}",
                                mIsSoftKeyboardShowing ? 1 : 0, percentage));
            }
        }
    };

    /**
     * Refreshes the baseline heights used by layoutChangeRunnable; it is posted with a delay from
     * there and cancelled on each new layout pass.
     */
    private Runnable heightChangeRunnable = new Runnable() {
        @Override
        public void run() {
            //webView real height must be set when keyboard is not showing
            if (mIsSoftKeyboardShowing || activity == null || webView == null) {
                return;
            }
            //update current webView initial height
            Rect decorViewRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorViewRect);
            Rect webViewVisibleRect = new Rect();
            webView.getGlobalVisibleRect(webViewVisibleRect);
            //frames of two views
            decorViewInitHeight = decorViewRect.bottom -decorViewRect.top;
            webviewRealHeight = webViewVisibleRect.bottom - webViewVisibleRect.top;
        }
    };

    /**
     * The Activity comes from AppContextHolder rather than from context. It must be non-null,
     * because the bridge and initLayoutChangeListener use it right away.
     */
    public WebHelper(Context context, final WebView web) {
        this.context = context;
        this.webView = web;
        activity = AppContextHolder.getTopActivity();
        bridge = new WebViewJavascriptBridge(activity, web);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        web.getSettings().setDatabaseEnabled(true);
        // The page can read the client marker and the fields from getDefaultUserAgent from the
        // user agent.
        web.getSettings().setUserAgentString(
                web.getSettings().getUserAgentString() + " cc_android_client" + getDefaultUserAgent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content on API 21 and later,
            // where stricter handling is the default.
            web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The registration lasts until destroy, so both onEvent subscribers receive events until
        // then.
        EventBus.getDefault().register(this);

        initLayoutChangeListener();
    }

    private void initLayoutChangeListener() {
        // The first baseline height is taken from the window right away, while the WebView height
        // is only filled in on its first layout, when it is still 0.
        mIsSoftKeyboardShowing = false;
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //should not trigger height handler when current layout is in showing status
                MainThreadHelper.removeCallbacks(heightChangeRunnable);
                MainThreadHelper.post(layoutChangeRunnable);
            }
        };
        Rect decorViewRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorViewRect);
        decorViewInitHeight = decorViewRect.bottom - decorViewRect.top;
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only the first non-zero layout is taken here; later updates come from
                // heightChangeRunnable.
                if (webviewRealHeight == 0) {
                    webviewRealHeight = bottom - top;
                }
            }
        });
        try {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        } catch (Exception e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * Delivered on the main thread, where bridge calls and reads of webEvent happen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActEvent event) {
        for (ActEvent actEvent : webEvent) {
            // A filter with cid 0 matches every cid of its sid: filters (5,0) and (5,3) both match
            // event (5,3), so it is forwarded twice.
            if (actEvent.sid == event.sid && (actEvent.cid == 0 || actEvent.cid == event.cid)) {
                bridge.callHandler("onRecvServiceData", event.toString());
            }
        }
    }

    /**
     * Unregisters from EventBus first so that no event reaches the bridge after it is marked
     * destroyed; nulling activity makes a pending layoutChangeRunnable or heightChangeRunnable
     * return early.
     */
    public void destroy() {
        Log.d(LogConstants.TAG_WEB, "web helper destroy", false);
        EventBus.getDefault().unregister(this);
        bridge.setDestroy(true);
        destroyWebView(webView);
        mWebHelperListener = null;
        try {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
            activity = null;
            context = null;
        } catch (Exception e) {
            Log.e("WebHelper", e, true);
        }
    }

    public void setWebHelperListener(WebHelperListener webHelperListener) {
        this.mWebHelperListener = webHelperListener;
    }

    public void registerHandle() {
        if (bridge != null) {
            bridge.registerHandler(this);
        }
    }

    /**
     * Builds the response JSON, for example getResult(1, "ok", null) gives
     * {"code":1,"message":"ok"}; data is left out when null, and "" is returned if building fails.
     */
    protected String getResult(int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", msg);
            if (data != null) {
                result.put("data", data);
            }
        } catch (JSONException e) {
            Log.e(LogConstants.TAG_WEB, e, true);
            return "";
        }
        return result.toString();
    }

    /**
     * Static so the static helpers can use it as well; it always uses RESULT_ERROR and never has a
     * data field.
     */
    protected static String getErrorResult(String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", RESULT_ERROR);
            result.put("message", msg);
        } catch (JSONException e) {
            Log.e(LogConstants.TAG_WEB, e, true);
        }
        return result.toString();
    }

    @SuppressLint("NewApi")
    public static void fixWebViewLeak(WebView web) {
        // The range is API 11 to 16, whose WebView adds a "searchBoxJavaBridge_" JavaScript
        // interface by itself; it is removed before any page loads.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            web.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * Loads a blank page and clears history and cache before destroy, and detaches the view from
     * its parent first, since WebView.destroy is meant for a view no longer in a layout.
     */
    public static void destroyWebView(WebView web) {
        if (web != null) {
            web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            web.clearHistory();
            web.clearCache(true);
            if (web.getParent() != null) {
                ((ViewGroup)web.getParent()).removeView(web);
            }
            web.destroy();
        }
    }

    /**
     * Does nothing when either argument is null, and logs any exception from loading instead of
     * throwing it.
     */
    public static void webViewLoadUrl(WebView web, String url) {
        if (web != null && url != null) {
            try {
                fixWebViewLeak(web);
                web.loadUrl(url);
            } catch (Exception e) {
                Log.e(LogConstants.TAG_WEB, e, true);
            }
        }
    }

    @JsMethod
    public void registerService(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            try {
                JSONObject params = new JSONObject(msg);
                // optInt yields 0 for a missing key, and the cast to short drops the high bits, so
                // 70000 becomes 4464.
                short sid = (short)params.optInt("sid");
                short cid = (short)params.optInt("cid");
                ActEvent event = new ActEvent(sid, cid, null);
                // No check for an existing equal filter is made, so every call adds one more
                // entry.
                this.webEvent.add(event);
                cb.respond(getResult(RESULT_OK, " ", null));
            } catch (JSONException e) {
                Log.e(LogConstants.TAG_WEB, e, true);
                cb.respond(getErrorResult("JSONException"));
            }
        }
    }

    @JsMethod
    public void unregisterAllService(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            // The content of msg is not read, but msg must still pass StringUtil.isValid or no
            // response is sent.
            webEvent.clear();
            cb.respond(getResult(RESULT_OK, "ok", null));
        }
    }

    @JsMethod
    public void unregisterService(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            try {
                JSONObject params = new JSONObject(msg);
                short sid = (short)params.optInt("sid");
                short cid = (short)params.optInt("cid");
                // Matches are collected first and removed after the loop, because removing inside
                // the for-each would throw ConcurrentModificationException.
                List<ActEvent> remove = new ArrayList<>();
                for (ActEvent actEvent : this.webEvent) {
                    // A cid of 0 here removes every filter for the sid, while a specific cid
                    // removes only filters with that exact cid, leaving any (sid, 0) filter in
                    // place.
                    if (sid == actEvent.sid && (cid == 0 || cid == actEvent.cid)) {
                        remove.add(actEvent);
                    }
                }
                webEvent.removeAll(remove);
                cb.respond(getResult(RESULT_OK, " ", null));
            } catch (JSONException e) {
                Log.e(LogConstants.TAG_WEB, e, true);
                cb.respond(getErrorResult("JSONException"));
            }
        }
    }

    @JsMethod
    public void sendMsg(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            try {
                // Expects {"sid":..,"cid":..,"params":{..}}; without a params object getJSONObject
                // throws and the call ends in the log, and cb is not called on either path.
                JSONObject jsonObject = new JSONObject(msg);
                short sid = (short)jsonObject.optInt("sid");
                short cid = (short)jsonObject.optInt("cid");
                JsonData data = new JsonData();
                JSONObject params = jsonObject.getJSONObject("params");
                Iterator<String> keys = params.keys();
                // Each key of params is copied as-is into the payload's mJsonData before it is
                // handed to TCPClient.send.
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    data.mJsonData.put(key, params.opt(key));
                }

                Log.d(LogConstants.TAG_WEB,
                        String.format("sendMsg call back sid: %s, cid: %s, data: %s", sid, cid, data.toString()),
                        false);
                TCPClient.getInstance(AppContextHolder.getApplication()).send(sid, cid, sid, cid, data, true, true);
            } catch (JSONException e) {
                Log.e(LogConstants.TAG_WEB, e, true);
            }
        }
    }

    @JsMethod
    public void getVideoGameType(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        try {
            JSONObject result = new JSONObject();
            result.put("gametype", obtainGameType());
            cb.respond(getResult(RESULT_OK, "ok",result));
        } catch (JSONException e) {
            Log.e("WebHelper",e,true);
            cb.respond(getErrorResult(""));
        }
    }

    /**
     * Returns -1 when the SDK has not been initialised; otherwise it returns the LiveInfoManager
     * game type passed through StringUtil.parseIntOrZero.
     */
    private int obtainGameType(){
        if (CCRecordLiveSDKMgr.getInstance().hasInitSDK()) {
            return StringUtil.parseIntOrZero(LiveInfoManager.getInstance().gameType);
        }
        return -1;
    }

    @JsMethod
    public void hideCloseButton(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            try {
                JSONObject params = new JSONObject(msg);
                int hide = params.optInt("hide", 0);
                // The reply goes through the page's onCallBack handler rather than cb, with code 1
                // once msg parses and code 0 on a parse error.
                bridge.callHandler("onCallBack","{\"method\":\"hideCloseButton\",\"result\":{\"code\":1}}");
            } catch (JSONException e) {
                Log.e(LogConstants.TAG_WEB, e, true);
                bridge.callHandler("onCallBack","{\"method\":\"hideCloseButton\",\"result\":{\"code\":0}}");
            }
        }
    }

    @JsMethod
    public void setSize(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        try {
            JSONObject root = new JSONObject(msg);
            JSONObject size = root.optJSONObject("size");
            if (size == null) {
                return;
            }
            int width = size.optInt("width");
            int height = size.optInt("height");
        } catch (JSONException e) {
            Log.e(LogConstants.TAG_WEB, "setSize error", e, true);
        }
    }

    @JsMethod
    public void closeWebView(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        // cb is answered only when a listener is set, so after destroy or before
        // setWebHelperListener the page gets no reply.
        if (mWebHelperListener != null) {
            mWebHelperListener.onClose();
            cb.respond(getResult(RESULT_OK, "ok", null));
        }
    }

    /**
     * Kept as an alias so that pages calling the old name still reach closeWebView.
     */
    @Deprecated
    @JsMethod
    public void close(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        closeWebView(msg, cb);
    }

    @Deprecated
    @JsMethod
    public void closeGameView(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        closeWebView(msg, cb);
    }

    @JsMethod
    public void getVersion(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        JSONObject object = new JSONObject();
        try {
            object.put("version", DeviceInfo.getVersionCode());
            cb.respond(getResult(RESULT_OK, "ok", object));
        } catch (JSONException e) {
            Log.e(LogConstants.TAG_WEB, e, true);
        }
    }

    @JsMethod
    public void showKeyboard(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        try {
            JSONObject root = new JSONObject(msg);
            boolean show = root.optBoolean("show");
            int type = root.optInt("type");
            String id = root.optString("id");
            String content = root.optString("content");
            String hint = root.optString("hint");
            int maxLength = root.optInt("style");
            if (type == 0) {
                if (show) {
                    KeyboardListener.showSoftKeyboard(webView);
                } else {
                    KeyboardListener.hideSoftKeyboardForView(webView);
                }
            } else if (type == 1 && webView.getContext() instanceof Activity) {
                JsInputDialogFragment jsInputDialogFragment = new JsInputDialogFragment();
                jsInputDialogFragment.showDialog((((Activity)webView.getContext())).getFragmentManager(), id, content, hint, maxLength);
            }
            cb.respond(getResult(RESULT_OK, "ok", null));
        } catch (JSONException e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * Runs on a background thread; it sends the page a showKeyboard callback carrying handlerName
     * as id and data as content.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(JsMessage event) {
        if (event != null) {
            // Null fields become "" so that the JSON always contains both id and content.
            String handleName = event.handlerName == null ? "" : event.handlerName;
            String data = event.data == null ? "" : event.data;
            if (bridge != null) {
                try {
                    JSONObject result = new JSONObject();
                    // The code sits at the top level here, unlike the other onCallBack messages,
                    // which put it inside result.
                    result.put("code", 0);
                    result.put("method", "showKeyboard");
                    JSONObject object = new JSONObject();
                    object.put("id", handleName);
                    object.put("content", data);
                    result.put("result", object);
                    bridge.callHandler("onCallBack", result.toString());
                } catch (JSONException e) {
                    Log.e("JsInputCallBack error : " + e.getMessage(), false);
                }
            }
        }
    }

    @JsMethod
    public void getDeviceInfo(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        JSONObject object = new JSONObject();
        try {
            object.put("device", DeviceInfo.getManufacturerAndModel());
            object.put("os", ("Android " + DeviceInfo.getOsVersion()));
            cb.respond(getResult(RESULT_OK, "ok", object));
        } catch (JSONException e) {
            Log.e(LogConstants.TAG_WEB, e, true);
        }
    }

    /**
     * When logged in, responds with the user's id, nickname, avatar URL, account name, ticket and
     * coin balances, with ptype always 2; otherwise it returns an error with an empty message, and
     * a JSON failure sends nothing.
     */
    @JsMethod
    public void getUserStatus(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        JSONObject object = new JSONObject();
        try {
            if (LoginManager.getInstance().loggedIn) {
                object.put("uid", UserInfoController.getInstance().uid);
                object.put("nickname", UserConfig.getUserNickName());
                object.put("ptype", 2);
                object.put("purl", UserConfig.getUserPUrl());
                object.put("urs", AppConfig.getUrsUserName());
                object.put("cticket", UserConfig.getUserCTicket());
                object.put("diamondcoin", UserConfig.getUserDiamondCoin());
                object.put("goldcoin", UserConfig.getUserGoldCoin());
                object.put("silvercoin", UserConfig.getUserSilverCoin());
                cb.respond(getResult(RESULT_OK, "ok", object));
            } else {
                cb.respond(getErrorResult(""));
            }
        } catch (JSONException e) {
            Log.e("WebHelper",e,true);
        }
    }

    @JsMethod
    public void getUserInfo(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        if(LoginManager.getInstance().loggedIn){
            // If userJson is null, getResult leaves the data field out and still reports success.
            cb.respond(getResult(RESULT_OK, "ok", UserInfoController.getInstance().userJson));
        }else{
            cb.respond(getErrorResult(""));
        }
    }

    @JsMethod
    public void getGameRoleInfo(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        try {
            if (LoginManager.getInstance().loggedIn) {
                // The SDK's role info string must be valid JSON; if parsing fails, only a log
                // entry is written and cb gets no reply.
                JSONObject object = new JSONObject(CCRecordLiveSDKMgr.getInstance().getGameRoleInfo());
                cb.respond(getResult(RESULT_OK, "ok", object));
            } else {
                cb.respond(getErrorResult(""));
            }
        } catch (JSONException e) {
            Log.e("WebHelper",e,true);
        }
    }

    @JsMethod
    public void alert(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            try {
                JSONObject params = new JSONObject(msg);
                String text = params.optString("text");
                String btn1Text = params.optString("btn1");
                String btn2Text = params.optString("btn2");
                // The dialog is shown on the current top activity; cb is answered ok as soon as it
                // is shown, and the user's choice arrives later through onCallBack.
                final EffectDialog dialog = new EffectDialog(AppContextHolder.getTopActivity());
                dialog.setOutsideCancelable(true)
                        .setBackCancelable(true)
                        .setTitleText(null)
                        .setMessageText(text)
                        .setPositiveText(btn1Text)
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (bridge != null) {
                                    // The positive button reports value 1 and the optional
                                    // negative button reports value 0; closing with back or an
                                    // outside tap sends neither.
                                    bridge.callHandler("onCallBack", "{\"method\":\"alert\",\"result\":{\"value\":1}}");
                                }
                            }
                        });
                // The second button appears only when btn2 passes StringUtil.isValid, so a
                // one-button alert can only report 1.
                if (StringUtil.isValid(btn2Text)) {
                    dialog.setNegativeText(btn2Text)
                            .setNegativeListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (bridge != null) {
                                        bridge.callHandler("onCallBack", "{\"method\":\"alert\",\"result\":{\"value\":0}}");
                                    }
                                }
                            });
                }
                dialog.show();
                cb.respond(getResult(RESULT_OK, "ok", null));
            } catch (JSONException e) {
                Log.e(LogConstants.TAG_WEB, e, true);
            }
        }

    }

    @JsMethod
    private String getDefaultUserAgent() {
        String sn = AppConfig.getDeviceSN();
        String urlBody = " Platform/Android SN/%s APP_VERSION/%s USER_UID/%s app/cc_record OKHTTP/%s";
        return String.format(urlBody, sn,
                DeviceInfo.getVersionString(),
                UserInfoController.getInstance().uid == null ? "0" : UserInfoController.getInstance().uid,
                Version.userAgent());
    }

    @JsMethod
    public void webSizeChanged(String msg, WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            try {
                JSONObject params = new JSONObject(msg);
                boolean isZoomOut = params.optBoolean("isHalfSize");
            } catch (JSONException e) {
                Log.e("WebHelper",e,true);
            }
        }
    }

    @JsMethod
    public void forceOpenApp(String msg, final WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            try {
                if (forceOpenApp(context, msg)) {
                    bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":1}}");
                } else {
                    bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":0}}");
                }
            } catch (JSONException e) {
                Log.e("forceOpenApp", String.format("data from web: %s", msg), e, true);
                bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":0}}");
            }
        }
    }

    @JsMethod
    public void checkAppInstalled(String msg, final WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            try {
                if (checkAppInstalled(context, msg)) {
                    JSONObject object = new JSONObject();
                    object.put("installed_app", 1);
                    cb.respond(getResult(RESULT_OK, "ok", object));
                } else {
                    JSONObject object = new JSONObject();
                    object.put("installed_app", 0);
                    cb.respond(getResult(RESULT_OK, "ok", object));
                }
            } catch (JSONException e) {
                Log.e("checkAppInstalled", String.format("data from web: %s", msg), e, true);
                cb.respond(getErrorResult(""));
            }
        }
    }

    @JsMethod
    public void openSystemBrowser(String msg, final WebViewJavascriptBridge.ResponseCallback cb) {
        if (StringUtil.isValid(msg)) {
            openSystemBrowser(context, msg);
        }
    }

    /**
     * Returns true only when msg parses, appUrl is valid and at least one activity can handle a
     * VIEW intent for it; the query uses the application's PackageManager, not context.
     */
    public static boolean checkAppInstalled(Context context, String msg) {
        if (!StringUtil.isValid(msg)) {
            return false;
        }
        try {
            JSONObject params = new JSONObject(msg);
            String appUrl = params.optString("appUrl");
            if (!StringUtil.isValid(appUrl)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            PackageManager packageManager = AppContextHolder.getApplication().getPackageManager();
            List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, 0);
            if (resInfoList != null && !resInfoList.isEmpty()) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses {"url":..} and starts a VIEW intent for it; a parse error or no matching activity is
     * logged rather than thrown.
     */
    public static void openSystemBrowser(Context context, String msg) {
        try {
            JSONObject params = new JSONObject(msg);
            String url = params.optString("url");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Log.e(LogConstants.TAG_WEB, e, true);
        }
    }

    /**
     * Throws JSONException to the caller on bad msg. The intent is resolved with context's
     * PackageManager but started from the current top activity, so it returns false when nothing
     * resolves or no top activity exists.
     */
    public static boolean forceOpenApp(Context context, String msg) throws JSONException {
        JSONObject params = new JSONObject(msg);
        String appUrl = params.optString("appUrl");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, 0);
        if (resInfoList != null && !resInfoList.isEmpty() && AppContextHolder.getTopActivity() != null) {
            AppContextHolder.getTopActivity().startActivity(intent);
            return true;
        } else {
            return false;
        }
    }
}
