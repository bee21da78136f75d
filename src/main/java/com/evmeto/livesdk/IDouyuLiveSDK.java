package com.evmeto.livesdk;

import android.app.Application;
import android.os.Bundle;

/**
 * In DouyuLiveSDK the Bundle also accepts certify_type (int) and host (default "release").
 * Manifest meta-data takes precedence over third_id and sdk_key.
 */
public interface IDouyuLiveSDK {

    /**
     * SDK 初始化
     *
     * @param application        Application
     * @param initialParamBundle 初始化参数的Bundle，里面包含：
     *                           third_id        第三方AppId
     *                           sdk_key         SDK发放的凭证key
     * @param callback           初始化是否成功的回调
     */
    void init(Application application, Bundle initialParamBundle, Callback callback);

    /**
     * 展示SDK的主悬浮界面
     */
    void showFloatMainView();

    /**
     * 释放SDK占用的资源
     */
    void release();

    /**
     * 通知额外数据变化
     */
    void notifyExtraDataChanged(int key, int index, String value);

    void hideCurrFloating();

    void showCurrFloating();

    void pauseLive();

    boolean isPause();

    /**
     * Returns the same singleton as DouyuLiveSDK.getInstance(), so hosts can depend on the
     * interface alone.
     */
    final class SDKAccessor {

        public static IDouyuLiveSDK getInstance() {
            return DouyuLiveSDK.getInstance();
        }
    }
}
