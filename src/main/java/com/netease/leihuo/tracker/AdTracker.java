/*
 * Static entry point for ad event reporting, ad display and upload settings. init builds an
 * InitializerImpl and starts it. Every other method asks DynamicLoaderFactory for the current
 * loader and returns early, or with a fixed fallback value, when there is none. Otherwise it
 * forwards to one of three APIs the loader creates on each call: event, ad or setting. destroy
 * tears down the loader if one is present and then resets the factory.
 */
package com.netease.leihuo.tracker;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.netease.leihuo.tracker.constants.CurrencyUnit;
import com.netease.leihuo.tracker.constants.PayType;
import com.netease.leihuo.tracker.internal.InitializerImpl;
import com.netease.leihuo.tracker.internal.dynamicloading.DynamicLoader;
import com.netease.leihuo.tracker.internal.dynamicloading.DynamicLoaderFactory;

/**
 * AD 统计和控制的入口类
 */
@Keep
public class AdTracker {

    /** 版本号 */
    public static final String VERSION = "1.1.6";

    /** 初始化工具 */
    public interface Initializer {
        
        /**
         * Setters return the initializer so calls can be chained, with start called last, as init
         * does.
         */
        Initializer setAppKey(String appKey);

        Initializer setListener(InitializeListener listener);

        Initializer setDebug(boolean enable);
        
        void start();
    }

    /**
     * Shorthand with no listener and isRestartOnCrash set to true.
     */
    public static void init(Context context, String appId, String appKey) {
        init(context, appId, appKey, null);
    }

    public static void init(Context context, String appId, String appKey, InitializeListener listener) {
        init(context, appId, appKey, true, listener);
    }

    /**
     * appId goes straight to the field, since Initializer declares no setter for it;
     * isRestartOnCrash is handed to setDebug.
     */
    public static void init(Context context, String appId, String appKey, boolean isRestartOnCrash, InitializeListener listener) {
        InitializerImpl initializer = new InitializerImpl(context);
        initializer.appId = appId;
        initializer.setAppKey(appKey)
                .setListener(listener)
                .setDebug(isRestartOnCrash)
                .start();
    }

    /**
     * Like every forwarding method here, it does nothing when no loader is available, so calls
     * made before a loader exists are dropped, not queued.
     */
    public static void register(String role, String serverId, String roleName){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }

        loader.createNativeAdEventApi().register(role, serverId, roleName);
    }

    public static void login(String role, String serverId, String roleName){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdEventApi().login(role, serverId, roleName);
    }

    /**
     * Reports a payment with a server id and level; the overload below takes a currency unit and
     * pay type instead.
     */
    public static void pay(String order, String currencyName, String currencyType, String product, double amount, String serverId, int level){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdEventApi().pay(order, currencyName, currencyType, product, amount, serverId, level);
    }

    public static void pay(String order, String currencyName, String currencyType, String product, double amount, CurrencyUnit unit, PayType type) {
        // Checked before the loader lookup, so null arguments throw even when no loader is
        // available.
        if (unit == null || type == null) {
            throw new IllegalArgumentException("pay type or currency unit can not be null");
        }
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        // Forwards unit.name() and type.getType() as the last two arguments.
        loader.createNativeAdEventApi().pay(order, currencyName, currencyType, product, amount, unit.name(), type.getType());
    }

    public static void createRole(String role, String serverId, String roleName, String userId){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdEventApi().createRole(role, serverId, roleName, userId);
    }

    public static void logout(String role, String serverId, String preConfig, int loginTimes) {
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdEventApi().logout(role, serverId, preConfig, loginTimes);
    }

    public static void update(){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdEventApi().update();
    }

    /**
     * 显示广告
     * @param activity 需要显示广告页的 activity
     * @param placementId 广告的id
     * @param callback 广告的监听，显示广告运行中的监听
     */
    public static void showFullAdView(Activity activity, String placementId, TrackerCallback callback){
        // Defaults autoReload to true.
        showFullAdView(activity, placementId, true, callback);
    }

    /**
     * 显示广告
     * @param activity 需要显示广告页的 activity
     * @param placementId 广告的id
     * @param callback 广告的监听，显示广告运行中的监听
     */
    public static void showFullAdView(Activity activity, String placementId, boolean autoReload, TrackerCallback callback){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdApi().showFullAdView(activity, placementId, autoReload, callback);
    }

    /**
     * 预加载广告
     * @param placementId 广告的id
     * @param callback 广告的监听，预加载时的监听
     */
    public static void preload(Context context, String placementId, boolean autoLoadNext, PreloadCallback callback){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        // autoLoadNext and the callback are passed through unchanged to the ad API.
        loader.createNativeAdApi().preload(context, placementId, autoLoadNext, callback);
    }

    /**
     * 判断是否加载了广告
     * @param placementId 广告的id
     */
    public static boolean isLoaded(String placementId){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            // Without a loader, no placement counts as loaded.
            return false;
        }
        return loader.createNativeAdApi().isLoaded(placementId);
    }

    /**
     * 删除广告的缓存数据
     * @param placementId 广告的id
     **/
    public static void deleteCache(String placementId){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        // Clears cached data for one placement only; the overload without arguments clears all of
        // them.
        loader.createNativeAdApi().deleteCache(placementId);
    }

    /**
     * 删除全部广告的缓存数据
     */
    public static void deleteCache(){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdApi().deleteCache();
    }

    /**手动上传
     */
    public static void upload(){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        // Uses the setting API, as do the interval, adult and GDPR methods below.
        loader.createNativeAdSettingApi().upload();
    }

    /**获取上传的间隔时间
     */
    public static int getLastInterval(){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            // Falls back to 0 when there is no loader.
            return 0;
        }
        return loader.createNativeAdSettingApi().getLastInterval();
    }

    /**设置上传的间隔时间
     */
    public static void setUploadInterval(int second){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdSettingApi().setUploadInterval(second);
    }

    /**设置被标记为成人
     */
    public static void setAdult(boolean adult){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdSettingApi().setAdult(adult);
    }

    /**获取成人的标记
     */
    public static boolean isAdult(){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            // Without a loader, reports not adult.
            return false;
        }
        return loader.createNativeAdSettingApi().isAdult();
    }

    /**获取是否为欧洲地区
     * 未加载时默认为欧洲地区
     */
    public static boolean isGDPR(){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return true;
        }
        return loader.createNativeAdSettingApi().isGDPR();
    }

    /**设置是否为欧洲地区
     */
    public static void setGDPR(boolean gdpr){
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader == null) {
            return;
        }
        loader.createNativeAdSettingApi().setGDPR(gdpr);
    }

    /**
     * The loader is destroyed before the factory is reset, and the factory is reset even when no
     * loader existed.
     */
    public static void destroy() {
        DynamicLoader loader = DynamicLoaderFactory.getLoader();
        if (loader != null) {
            loader.destroy();
        }
        DynamicLoaderFactory.destroy();
    }
}
