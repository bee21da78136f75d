/*
 * Wraps a live-streaming SDK in static helpers: it starts the SDK, fetches room lists and stream
 * sources, shows the floating live window, and forwards SDK events to small listener interfaces.
 * All state lives in the SDK's singletons (the SDK instance, its UI config and its event callback
 * manager); this class holds only constants. Every result the SDK gives back, whether a bean or an
 * event, is turned into a JSONObject or an enum value before the caller's listener sees it, and
 * every forwarding path skips quietly when the listener is null. exitDYLiveSDK releases the SDK
 * only if it reports being initialised, and removeAllCallback clears callbacks through the same
 * manager the register methods use.
 */
package com.netease.ntunisdk.douyulivelib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.evmeto.livesdk.Callback;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.api.bean.GetVideoSrcBean;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.config.SdkConfig;
import com.evmeto.livesdk.config.UiConfigBuilder;
import com.evmeto.livesdk.eventcallback.DYEventCallbackManager;
import com.evmeto.livesdk.eventcallback.DyAnchorStateCallback;
import com.evmeto.livesdk.eventcallback.DyDanmuCallback;
import com.evmeto.livesdk.eventcallback.DyPageExposureCallback;
import com.evmeto.livesdk.eventcallback.SdkInitCallback;
import com.evmeto.livesdk.provider.HttpProvider;
import com.evmeto.livesdk.provider.ProviderCallback;
import com.evmeto.livesdk.provider.UserProvider;
import com.evmeto.livesdk.provider.WindowProvider;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveUtils {
    /**
     * Log tag used by every Log.e call in this class.
     */
    private static final String TAG = "Utils";

    /**
     * Optional keys read from the options object in startDYLive; a key that is absent leaves the
     * matching UI option at its default.
     */
    public static final String WINDOW_MODE = "window_mode", NEED_WINDOW = "need_window", IS_OUT_APP_FLOAT = "is_out_app_float";

    /**
     * The int type tells which SDK callback fired: 0 for the init result, 1 for info, 2 for error,
     * matching the "result_type" values "init", "info" and "error".
     */
    public interface DYLiveSDKInitListener {
        void onInitCallback(JSONObject result, int type);
    }

    /**
     * 初始化直播SDK
     * @param thirdId 三方应用id
     * @param sdkKey  三方应用通信key
     * @param certifyType 认证类型
     */
    public static void initDYLiveSDK(Application application, String thirdId, String sdkKey, int certifyType, final DYLiveSDKInitListener listener) {
        // Bundle keys are the names the SDK init call receives; certifyType is passed on unchanged
        // as an int.
        Bundle bundle = new Bundle();
        bundle.putString("third_id", thirdId);
        bundle.putString("sdk_key", sdkKey);
        bundle.putInt("certify_type", certifyType);
        // The anonymous Callback maps each of the SDK's three init callbacks to one listener call
        // with its own type code.
        DouyuLiveSDK.getInstance().init(application, bundle, new Callback() {
            @Override
            public void onInitResult(boolean isSuccess) {
                if (listener != null) {
                    // The object is created before any put, so the listener always gets a non-null
                    // object even if a put throws and leaves it partly filled.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("result_type", "init");
                        // "b" carries the success flag, so a caller checks result_type "init" and
                        // then reads b.
                        jsonObject.put("b", isSuccess);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Type 0 marks the init result.
                    listener.onInitCallback(jsonObject, 0);
                }
            }

            @Override
            public void onSDKInfo(int i, String s) {
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("result_type", "info");
                        jsonObject.put("i", i);
                        jsonObject.put("s", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Type 1 marks an info notice; "i" and "s" hold the SDK's code and message as
                    // given.
                    listener.onInitCallback(jsonObject, 1);
                }
            }

            @Override
            public void onSDKError(int i, String s) {
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("result_type", "error");
                        jsonObject.put("i", i);
                        jsonObject.put("s", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Type 2 marks an error and has the same i/s layout as the info case, so
                    // callers must tell the two apart by type or result_type.
                    listener.onInitCallback(jsonObject, 2);
                }
            }
        });
    }

    /**
     * Callers get a JSON payload with an "isSuccess" flag, or null when building the payload
     * itself threw.
     */
    public interface DYLiveListener {
        void onCallback(JSONObject result);
    }

    /**
     * 获取斗鱼直播列表
     * @param page 页码
     * @param size  页面size
     */
    public static void getDYLiveList(int page, int size, final DYLiveListener listener) {
        // The SDK does the HTTP request; page and size are passed through with no range check
        // here.
        HttpProvider.getRoomList(page, size, new ProviderCallback<List<RoomItemInfoBean>>() {
            @Override
            public void onNext(List<RoomItemInfoBean> result) {
                if (listener != null) {
                    try {
                        JSONObject jsonRoot = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        // Copies each room bean field by field under snake_case keys, except
                        // isVertical; a null result list throws here and ends in the null callback
                        // below.
                        for (RoomItemInfoBean info : result) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("room_src", info.getRoom_src());
                            jsonObject.put("room_name", info.getRoom_name());
                            jsonObject.put("nickname", info.getNickname());
                            jsonObject.put("avatar", info.getAvatar());
                            jsonObject.put("hn", info.getHn());
                            jsonObject.put("rid", info.getRid());
                            jsonObject.put("room_src_max", info.getRoom_src_max());
                            jsonObject.put("cid1", info.getCid1());
                            jsonObject.put("cid2", info.getCid2());
                            jsonObject.put("cid3", info.getCid3());
                            jsonObject.put("cname1", info.getCname1());
                            jsonObject.put("cname2", info.getCname2());
                            jsonObject.put("cname3", info.getCname3());
                            jsonObject.put("show_status", info.getShow_status());
                            jsonObject.put("show_time", info.getShow_time());
                            jsonObject.put("unuid", info.getUnuid());
                            jsonObject.put("isVertical", info.getIsVertical());
                            jsonArray.put(jsonObject);
                        }
                        jsonRoot.put("data", jsonArray);
                        // count is the size of the list received, so a page that returns 3 rooms
                        // gives count 3 and a data array of 3 objects.
                        jsonRoot.put("count", result.size());
                        jsonRoot.put("isSuccess", true);
                        listener.onCallback(jsonRoot);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "getDYLiveList onNext Exception: " + e.getMessage());
                        listener.onCallback(null);
                    }
                }
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Error payloads share the isSuccess flag with success payloads, so
                        // callers can branch on it before reading i, s and throwable.
                        jsonObject.put("isSuccess", false);
                        jsonObject.put("i", code);
                        jsonObject.put("s", msg);
                        // A null throwable makes getMessage throw, and the catch below turns that
                        // into a null callback.
                        jsonObject.put("throwable", e.getMessage());
                        listener.onCallback(jsonObject);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Log.e(TAG, "getDYLiveList onError Exception: " + exception.getMessage());
                        listener.onCallback(null);
                    }
                }
            }
        });
    }

    /**
     * 获取斗鱼直播间信息
     * @param rid 房间id
     */
    public static void getDYLiveInfo(int rid, final DYLiveListener listener) {
        // Asks the SDK for the stream sources of one room id; the shape of this payload differs
        // from the room list payload.
        HttpProvider.getVideoSource(rid, new ProviderCallback<GetVideoSrcBean>() {
            @Override
            public void onNext(GetVideoSrcBean result) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("room_name", result.roomName);
                        jsonObject.put("show_status", result.showStatus);
                        jsonObject.put("live_url", result.liveUrl);
                        jsonObject.put("hls_url", result.hlsUrl);
                        jsonObject.put("mix_url", result.mixUrl);
                        jsonObject.put("rate_switch", result.rateSwitch);
                        // The HLS and FLV variants are nested as objects with keys h, l and m
                        // taken from the bean's hUrl, lUrl and mUrl; a null hlsMulti or flvMulti
                        // throws and yields a null callback.
                        JSONObject jsonObjectHls = new JSONObject();
                        jsonObjectHls.put("h", result.hlsMulti.hUrl);
                        jsonObjectHls.put("l", result.hlsMulti.lUrl);
                        jsonObjectHls.put("m", result.hlsMulti.mUrl);
                        jsonObject.put("hls_mul", jsonObjectHls);
                        JSONObject jsonObjectFlv = new JSONObject();
                        jsonObjectFlv.put("h", result.flvMulti.hUrl);
                        jsonObjectFlv.put("l", result.flvMulti.lUrl);
                        jsonObjectFlv.put("m", result.flvMulti.mUrl);
                        jsonObject.put("flv_mul", jsonObjectFlv);
                        // isSuccess is set last, so it appears only when every field before it was
                        // copied.
                        jsonObject.put("isSuccess", true);
                        listener.onCallback(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "getDYLiveInfo onNext Exception: " + e.getMessage());
                        listener.onCallback(null);
                    }
                }
            }
            @Override
            public void onError(int code, String msg, Throwable e) {
                // Same error payload layout as getDYLiveList, including the null-throwable case.
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("isSuccess", false);
                        jsonObject.put("i", code);
                        jsonObject.put("s", msg);
                        jsonObject.put("throwable", e.getMessage());
                        listener.onCallback(jsonObject);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Log.e(TAG, "getDYLiveInfo onError Exception: " + e1.getMessage());
                        listener.onCallback(null);
                    }
                }
            }
        });
    }

    /**
     * ext data changed
     * @param oldExtra 老的ext
     * @param newExtra 新的ext
     * @param operateType 操作类型
     */
    public static void notifyExtraDataChanged(int oldExtra, int newExtra, String operateType) {
        // Passes the values straight through to the SDK singleton with no checks.
        DouyuLiveSDK.getInstance().notifyExtraDataChanged(oldExtra, newExtra, operateType);
    }

    /**
     * 展示直播浮窗 进入直播
     */
    public static void startDYLive(final Activity activity, JSONObject options) {
        // A fresh options object is built on each call, so fields not set here take the SDK
        // class's own defaults, not values from an earlier call.
        UiConfigBuilder.UiConfigOptions uiConfigOptions = new UiConfigBuilder.UiConfigOptions();
        // Window mode defaults to 1 when options is null or lacks window_mode.
        uiConfigOptions.windowMode = 1;
        if (options != null) {
            // Keys are read in order and a bad value stops the rest: for example window_mode "abc"
            // makes getInt throw, so need_window and is_out_app_float are skipped, yet the window
            // is still shown with mode 1.
            try {
                if (options.has(WINDOW_MODE))
                    uiConfigOptions.windowMode = options.getInt(WINDOW_MODE);
                if (options.has(NEED_WINDOW))
                    uiConfigOptions.needWindow = options.getBoolean(NEED_WINDOW);
                if (options.has(IS_OUT_APP_FLOAT))
                    uiConfigOptions.isOutApplicationFloat = options.getBoolean(IS_OUT_APP_FLOAT);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "startDYLive Exception: " + e.getMessage());
            }
        }
        // The UI options are stored before showing, so the show call below works from this call's
        // settings.
        SdkConfig.getInstance().setUiOption(uiConfigOptions);
        // The show call runs directly on the main thread; from any other thread it is posted to
        // the activity's UI thread, so activity is used only in that case and must then be
        // non-null.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            DouyuLiveSDK.getInstance().showFloatMainView();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DouyuLiveSDK.getInstance().showFloatMainView();
                }
            });
        }
    }

    /**
     * 开始直播
     */
    public static void startLive() {
        // Passes straight to the SDK's user provider; no init check is made here.
        UserProvider.startBroadCast();
    }

    /**
     * 关闭窗口
     */
    public static void dismissAllWindow() {
        // Passes straight to the SDK's window provider.
        WindowProvider.dismissAllWindow();
    }

    /**
     * 退出直播sdk
     */
    public static void exitDYLiveSDK() {
        // Without init there is nothing to release, so the call does nothing; when inited, the
        // floating view is hidden before release.
        if (DouyuLiveSDK.getInstance().isInited()) {
            DouyuLiveSDK.getInstance().hideCurrFloating();
            DouyuLiveSDK.getInstance().release();
        }
    }

    /**
     * Two-state form of the SDK's init success and failure events, handed to
     * OnSdkInitCallbackListener.
     */
    public enum SdkInitState {

        INIT_SUCCESS,//sdk初始化成功
        INIT_FAILED  //sdk初始化失败

    }

    public interface OnSdkInitCallbackListener {
        void onSdkInitCallback(SdkInitState state);
    }

    /**
     * sdk初始化回调
     */
    public static void registerSDKInitCallback(final OnSdkInitCallbackListener listener) {
        // The SDK reports init through this callback as well as through the Callback given to
        // initDYLiveSDK; each maps to a different listener type.
        DYEventCallbackManager.getInstance().registerCallback(new SdkInitCallback() {
            @Override
            public void initSuccess() {
                if (listener != null) {
                    listener.onSdkInitCallback(SdkInitState.INIT_SUCCESS);
                }
            }

            @Override
            public void initFailed() {
                if (listener != null) {
                    listener.onSdkInitCallback(SdkInitState.INIT_FAILED);
                }
            }
        });
    }

    /**
     * Declaration order matches the codes 0 to 5 returned by getAnchorStateCode, but the code
     * comes from the switch, not from ordinal().
     */
    public enum AnchorState {

        START_BROAD,            //开始开播
        START_BROAD_SUCCESS,    //开播成功
        START_BROAD_FAILED,     //开播失败
        PAUSE,                  //暂停直播
        MUTE,                   //静音直播
        END_BROAD,              //结束直播
    }

    public interface OnRegisterAnchorCallbackListener {
        /**
         * code is the value of getAnchorStateCode for the event, so a listener can switch on 0 to
         * 5 without reading the JSON.
         */
        void onAnchorCallback(JSONObject result, int code);
    }

    /**
     * 根据状态获取code 0（开始）-5（结束） -1（非法）
     */
    public static int getAnchorStateCode(AnchorState state) {
        // A null state makes the switch throw NullPointerException; each current constant has a
        // case, so -1 is returned only for a constant that has none.
        switch (state) {
            case START_BROAD: return 0;
            case START_BROAD_SUCCESS: return 1;
            case START_BROAD_FAILED: return 2;
            case PAUSE: return 3;
            case MUTE:return 4;
            case END_BROAD:return 5;
        }
        return -1;
    }

    /**
     * 开始开播 开播成功 开播失败 暂停直播 静音直播 结束直播
     * @param isH5Used 是否使用兼容旧版的结果格式
     */
    public static void registerAnchorCallback(final boolean isH5Used, final OnRegisterAnchorCallbackListener listener) {
        // Each anchor event becomes one listener call; isH5Used picks between two payload formats
        // for the same event.
        DYEventCallbackManager.getInstance().registerCallback(new DyAnchorStateCallback() {
            @Override
            public void onStartBroadClick() {
                // 开始直播
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        // H5 format: methodId names the event, status is 0 for success and 1 for
                        // failure, and result is the matching boolean; the other format only names
                        // the enum constant in ope_type.
                        if (isH5Used) {
                            jsonObject.put("methodId", "startBroadClick");
                            jsonObject.put("status", 0);
                            jsonObject.put("result", true);
                        } else {
                            jsonObject.put("ope_type", AnchorState.START_BROAD.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // START_BROAD maps to code 0.
                    listener.onAnchorCallback(jsonObject, getAnchorStateCode(AnchorState.START_BROAD));
                }
            }

            @Override
            public void onStartBroadCastSuccess() {
                // 开播成功
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        if (isH5Used) {
                            jsonObject.put("methodId", "startBroadSuccess");
                            jsonObject.put("status", 0);
                            jsonObject.put("result", true);
                        } else {
                            jsonObject.put("ope_type", AnchorState.START_BROAD_SUCCESS.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // START_BROAD_SUCCESS maps to code 1.
                    listener.onAnchorCallback(jsonObject, getAnchorStateCode(AnchorState.START_BROAD_SUCCESS));
                }
            }

            @Override
            public void onStartBroadFailed() {
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        if (isH5Used) {
                            jsonObject.put("methodId", "startBroadFailed");
                            // Failure is the one start event whose H5 form has status 1 and result
                            // false.
                            jsonObject.put("status", 1);
                            jsonObject.put("result", false);
                        } else {
                            jsonObject.put("ope_type", AnchorState.START_BROAD_FAILED.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onAnchorCallback(jsonObject, getAnchorStateCode(AnchorState.START_BROAD_FAILED));
                }
            }

            @Override
            public void onAnchorPause(boolean status) {
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        if (isH5Used) {
                            jsonObject.put("methodId", "anchorPause");
                            // The H5 status flips the flag into a code: paused true gives status 0
                            // and result true, false gives status 1 and result false.
                            jsonObject.put("status", status ? 0 : 1);
                            jsonObject.put("result", status);
                        } else {
                            jsonObject.put("ope_type", AnchorState.PAUSE.toString());
                            // In the non-H5 format the raw boolean goes out under status, so the
                            // same key holds an int in one format and a boolean in the other.
                            jsonObject.put("status", status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onAnchorCallback(jsonObject, getAnchorStateCode(AnchorState.PAUSE));
                }
            }

            @Override
            public void onAnchorMute(boolean isMute) {
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        if (isH5Used) {
                            jsonObject.put("methodId", "anchorMute");
                            // Same mapping as pause: isMute true gives status 0, false gives
                            // status 1.
                            jsonObject.put("status", isMute ? 0 : 1);
                            jsonObject.put("result", isMute);
                        } else {
                            jsonObject.put("ope_type", AnchorState.MUTE.toString());
                            jsonObject.put("status", isMute);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onAnchorCallback(jsonObject, getAnchorStateCode(AnchorState.MUTE));
                }
            }

            @Override
            public void onAnchorEndBroadCast() {
                if (listener != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        if (isH5Used) {
                            // The H5 methodId for the end-of-broadcast event is "stopLive", which
                            // does not follow the event name as the other methodIds do.
                            jsonObject.put("methodId", "stopLive");
                            jsonObject.put("status", 0);
                            jsonObject.put("result", true);
                        } else {
                            jsonObject.put("ope_type", AnchorState.END_BROAD.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // END_BROAD maps to code 5, the highest code.
                    listener.onAnchorCallback(jsonObject, getAnchorStateCode(AnchorState.END_BROAD));
                }
            }
        });
    }

    /**
     * The two page visibility events the SDK reports, tagged with the page index it passes.
     */
    public enum PageExposureState {
        ON_RESUME, ON_PAUSE
    }

    public interface OnPageExposureCallbackListener {
        void onCallback(PageExposureState pageExposureState, int index);
    }

    /**
     * 页面曝光情况
     */
    public static void registerPageExposureCallback(final OnPageExposureCallbackListener onPageExposureCallbackListener) {
        // index is passed on as the SDK gives it, with no range check.
        DYEventCallbackManager.getInstance().registerCallback(new DyPageExposureCallback() {
            @Override
            public void onResume(int index) {
                if (onPageExposureCallbackListener != null) {
                    onPageExposureCallbackListener.onCallback(PageExposureState.ON_RESUME, index);
                }
            }

            @Override
            public void onPause(int index) {
                if (onPageExposureCallbackListener != null) {
                    onPageExposureCallbackListener.onCallback(PageExposureState.ON_PAUSE, index);
                }
            }
        });
    }

    /**
     * Mirrors the SDK's danmu callback one method for one, so the raw message map reaches the
     * caller unchanged.
     */
    public interface OnDanmuCallbackListener {
        void onConnectSuccess();
        void onConnectFailed(int i, String s, Throwable throwable);
        void onReceiverMsg(HashMap<String, String> map);
    }

    /**
     * 弹幕状态
     */
    public static void registerDanmuCallback(final OnDanmuCallbackListener listener) {
        // Each method forwards its arguments as received; unlike the other register methods,
        // nothing is converted to JSON.
        DYEventCallbackManager.getInstance().registerCallback(new DyDanmuCallback() {
            @Override
            public void onConnectSuccess() {
                if (listener != null) {
                    listener.onConnectSuccess();
                }
            }

            @Override
            public void onConnectFailed(int i, String s, Throwable throwable) {
                if (listener != null) {
                    listener.onConnectFailed(i, s, throwable);
                }
            }

            @Override
            public void onReceiverMsg(HashMap<String, String> map) {
                if (listener != null) {
                    listener.onReceiverMsg(map);
                }
            }
        });
    }

    /**
     * 解绑所有的回调
     */
    public static void removeAllCallback() {
        // Clears callbacks through the same manager used by every register method above.
        DYEventCallbackManager.getInstance().removeAllCallback();
    }

}
