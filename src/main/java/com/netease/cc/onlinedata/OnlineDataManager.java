/*
 * Fetches a list of online configuration versions. For each config name that has a registered
 * handler, it downloads the payload when the server version is greater than the locally stored one
 * and passes that payload to the handler. The constructor registers four handlers and marks each
 * one not updated. A failed direct request, whether for the version list or a payload, is repeated
 * once through a proxy URL. A new version is recorded only when its handler returns true, and an
 * OnlineDataEvent is posted when a config is already current or has just been applied.
 */
package com.netease.cc.onlinedata;

import android.app.Application;
import android.content.Context;

import com.netease.cc.common.config.OnlineDataConfig;
import com.netease.cc.common.config.StringTableConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.network.NetWorkUtil;
import com.netease.cc.utils.text.StringUtil;
import com.netease.cc.utils.thread.NamedThreadFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 在线配置管理器
 *
 */
public class OnlineDataManager {
    /**
     * Handler keys must match the "name" field of entries in the version list; an entry with no
     * handler is ignored.
     */
    private OnlineDataManager() {
        /** 注册业务网需要更新的配置 */
        // 字段表
        registerHandler("stringtable",
                new OnlineDataHandler() {
                    @Override
                    public boolean handleData(Context context, JSONObject json, String version) {
                        return StringTableConfig.getInstance().updateStringTable(context, json);
                    }
                });
        // 通用配置
        registerHandler("app_config",
                new OnlineDataHandler() {
                    @Override
                    public boolean handleData(Context context, JSONObject json, String version) {
                        // A false result leaves the stored version unchanged, so the same version
                        // is downloaded again on the next check.
                        return AppConfigLoader.getInstance().applyAppConfig(json);
                    }
                });
        //json字段表
        registerHandler("jsontable",
                new OnlineDataHandler() {
                   @Override
                    public boolean handleData(Context context, JSONObject json, String version) {
                       return JsonTableConfig2.getInstance().updateJsonTableConfig(json);
                   }
                });

        // 礼物配置
        registerHandler("game_gift_config",
                new OnlineDataHandler() {
                    @Override
                    public boolean handleData(Context context, JSONObject json, String version) {

                        // A null payload is rejected before logging, so toString is never called
                        // on it.
                        if (json == null) return false;
                        Log.d("game_gift_config", json.toString(), false);
                        // version is the server's version for this entry, and the payload's own
                        // "version" field must equal it for the gift map to change.
                        boolean gift = GiftConfigHelper.applyGiftConfig(json,version);

                        Log.d("game_gift_config", "parseGameGiftConfig: " + gift, false);

                        return gift;
                    }
                });

    }

    private static OnlineDataManager instance = null;

    /**
     * Created lazily on the first call without a lock; that first call also runs the constructor's
     * handler registration.
     */
    public static OnlineDataManager getInstance() {
        if (instance == null) {
            instance = new OnlineDataManager();
        }
        return instance;
    }

    /**
     * 为用户已注册接收的配置
     */
    private final HashMap<String, OnlineDataHandler> handlers = new HashMap<>();
    /**
     * 配置更新情况
     */
    private final HashMap<String, Boolean> updatedFlags = new HashMap<>();

    /**
     * Created or recreated in requestOnlineData when it is null or shut down. Because it has a
     * single thread, version requests are started one at a time.
     */
    private ExecutorService executor = null;
    private Boolean updating = false;

    /**
     * 当前网络状态正常时，更新用户注册接收的配置
     */
    public final void updateIfNetworkAvailable() {
        Application app = AppContextHolder.getApplication();
        // With no network this returns without doing anything, and no retry is scheduled.
        if (!NetWorkUtil.isNetworkAvailable(app))
            return;

        requestOnlineData();
    }

    /**
     * 获取所有的在线配置信息版本及下载信息
     */
    private void requestOnlineData() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(
                    OnlineDataManager.class.getSimpleName()));
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String url = UrlUtils.toMshareHttpsUrl(UrlConstants.allVersionPath);
                HttpClient.request(url, new BaseHttpCallback() {
                    @Override
                    public void onResponse(Object response, int statusCode) {
                        // The cast expects the callback to deliver a JSONObject. Any other shape,
                        // or a missing "data" array, throws; the catch below logs it and skips the
                        // rest of the list.
                        JSONObject jsonObject = (JSONObject) response;

                        Application app = AppContextHolder.getApplication();
                        try {
                            JSONArray configList = jsonObject.getJSONArray("data");
                            if (configList != null) {
                                for (int i1 = 0; i1 < configList.length(); i1++) {
                                    JSONObject dataJo = configList.getJSONObject(i1);
                                    String configName = dataJo.optString("name");
                                    OnlineDataHandler handler = handlers.get(configName);
                                    if (handler == null) {
                                        // 未注册需更新的本地没有handler处理
                                        continue;
                                    }

                                    String itemVersion = dataJo.optString("version");
                                    String localVersion = OnlineDataConfig.getOnlineDataVersion(app, configName);

                                    Log.d("OnlineDataManager",
                                            configName + "onLines localVersion:" + localVersion
                                                    + " itemVersion:" + itemVersion, true);

                                    // Compares the values returned by StringUtil.toBigDecimal, not
                                    // the raw strings. Only a strictly greater server version
                                    // starts a download; an equal or lower one counts as current.
                                    // As numbers, "10" is greater than "9", although it sorts
                                    // first as text.
                                    boolean needUpdate = StringUtil.toBigDecimal(itemVersion).compareTo(StringUtil.toBigDecimal(localVersion)) > 0;

                                    // 需要更新的配置项
                                    if (needUpdate) {
                                        // shouldRetry set to true allows one proxy retry if this
                                        // download fails.
                                        downloadData(app, configName, itemVersion, dataJo.optString("url"), handler, true);
                                    } else {
                                        // 本地版本已是最新版本，无需下载更新
                                        updatedFlags.put(configName, true);

                                        //配置无更新但是接口已请求,也需要通知页面刷新UI
                                        EventBus.getDefault().post(new OnlineDataEvent(configName));
                                        // The flag was just set, so this logs true.
                                        logUpdateStatus(configName);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("OnlineDataManager", "parseOnlineDataConfig error", ex, true);
                        }

                    }

                    @Override
                    public void onError(Exception e, int statusCode) {
                        // 直接请求失败时通过代理获取配置信息
                        try {
                            // The direct version-list URL is URL-encoded and passed as the proxy's
                            // "url" parameter. The response branch below processes the list the
                            // same way as the direct path.
                            String proxyUrl = UrlUtils.toMshareUrl(UrlConstants.proxyToUrlPath) + "?url=" + URLEncoder.encode(UrlUtils.toMshareHttpsUrl(UrlConstants.allVersionPath), "UTF-8");

                            HttpClient.request(proxyUrl, new BaseHttpCallback() {
                                @Override
                                public void onResponse(Object response, int statusCode) {
                                    JSONObject jsonObject = (JSONObject) response;
                                    Application app = AppContextHolder.getApplication();
                                    try {
                                        JSONArray configList = jsonObject.getJSONArray("data");
                                        if (configList != null) {
                                            for (int i1 = 0; i1 < configList.length(); i1++) {
                                                JSONObject dataJo = configList.getJSONObject(i1);
                                                String configName = dataJo.optString("name");
                                                OnlineDataHandler handler = handlers.get(configName);
                                                if (handler == null) {
                                                    // 未注册需更新的本地没有handler处理
                                                    continue;
                                                }

                                                String itemVersion = dataJo.optString("version");
                                                String localVersion = OnlineDataConfig.getOnlineDataVersion(app, configName);

                                                Log.d("OnlineDataManager",
                                                        configName + "onLines localVersion:" + localVersion
                                                                + " itemVersion:" + itemVersion, true);

                                                boolean needUpdate = StringUtil.toBigDecimal(itemVersion).compareTo(StringUtil.toBigDecimal(localVersion)) > 0;

                                                // 需要更新的配置项
                                                if (needUpdate) {
                                                    downloadData(app, configName, itemVersion, dataJo.optString("url"), handler, true);
                                                } else {
                                                    // 本地版本已是最新版本，无需下载更新
                                                    updatedFlags.put(configName, true);

                                                    //配置无更新但是接口已请求,也需要通知页面刷新UI
                                                    EventBus.getDefault().post(new OnlineDataEvent(configName));
                                                    logUpdateStatus(configName);
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.e("OnlineDataManager", "parseOnlineDataConfig error", ex, true);
                                    }
                                }

                                @Override
                                public void onError(Exception e, int statusCode) {
                                    // A proxy failure is only logged; nothing retries until
                                    // updateIfNetworkAvailable is called again.
                                    Log.e("OnlineDataManager_updateDirectly", Thread.currentThread().getName() + " updateDirectly Proxy error proxyUrl = " + proxyUrl, e, true);
                                }
                            });
                        } catch (Exception ex) {
                            Log.e("OnlineDataManager_updateDirectly", "请求在线数据代理 error", ex, true);
                        }
                    }
                });
            }
        };
        executor.execute(r);
    }

    /**
     * 增加对需要更新的配置项的业务处理
     *
     * @param key     配置项名称
     * @param handler 配置项业务处理器
     */
    private void registerHandler(String key, OnlineDataHandler handler) {
        // Also seeds updatedFlags with false, so logUpdateStatus reports false until the config is
        // confirmed current.
        this.handlers.put(key, handler);
        updatedFlags.put(key, false);
    }

    /**
     * 下载更新数据
     *
     * @param context 上下文
     * @param name    业务处理的对应配置项的别名
     * @param version 更新的新版本号
     * @param url     更新内容列表项地址
     * @param handler 接受配置并处理的具体业务实现
     */
    private void downloadData(final Context context, final String name, final String version,
                              String url, final OnlineDataHandler handler, final boolean shouldRetry) {
        // A missing handler or URL ends the call silently, with no event and no log.
        if (handler == null || StringUtil.isNullOrEmpty(url)) return;
        if (StringUtil.isNullOrEmpty(url)) return;

        final String urlForRetry = url;
        // Uses 60-second connect, write and read timeouts and adds os_type=android as a parameter.
        HttpClient.getBuilder().url(url).addParam("os_type", "android").build().connTimeOut(60*1000L).writeTimeOut(60*1000L).readTimeOut(60*1000L).execute(new BaseHttpCallback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Throwable {
                // Delegates to parseResponseJson, so the parsed result is a JSONObject or null.
                return parseResponseJson(response);
            }

            @Override
            public JSONObject parseResponseJson(Response response) throws Exception {
                //解析json 下载流,并且返回json对象
                JSONObject responseBack = null;
                Object parseNetworkResponse = null;
                try {
                    // The body is read fully into memory, decoded as UTF-8 with any BOM removed,
                    // then trimmed. Only text starting with { or [ goes to JSONTokener, so a
                    // top-level array or plain text ends up as null here.
                    byte[] bytes = response.body().bytes();
                    if (bytes != null) {
                        String res = decodeText(bytes, "UTF-8");
                        res = res == null ? res : res.trim();
                        Object resp = null;
                        if (res != null && (res.startsWith("{") || res.startsWith("["))) {
                            resp = new JSONTokener(res).nextValue();
                        }
                        parseNetworkResponse = resp != null ? resp : res;
                    }

                    if (parseNetworkResponse instanceof JSONObject) {
                        responseBack = (JSONObject) parseNetworkResponse;
                    }

                } catch (Exception e) {
                    Log.e("downloadData parseNetworkResponse ", e, false);
                    // Rethrown after logging instead of being turned into a null result.
                    throw e;
                } finally {
                    // 不管怎么样,必须保证关闭response
                    try {
                        // Runs on both the success and the failure path; errors from close are
                        // ignored so they cannot replace the result or the original exception.
                        response.body().close();
                    }catch (Exception ignored){
                    }
                }
                return responseBack;
            }

            @Override
            public void onError(Exception e, int statusCode) {
                // The retry goes through the proxy once. The recursive call passes shouldRetry as
                // false, so a proxy failure does not retry again. os_type is appended by hand to
                // the wrapped URL.
                if (shouldRetry) {
                    try {

                        // 通过代理重新下载配置
                        String proxyUrl = UrlUtils.toMshareUrl(UrlConstants.proxyToUrlPath) + "?url=" + URLEncoder.encode(urlForRetry + "?os_type=android", "UTF-8");
                        downloadData(context, name, version, proxyUrl, handler, false);
                    } catch (Exception ex) {
                        Log.e("OnlineDataManager", "downloadData onerror url = " + urlForRetry, ex, true);
                    }
                }
                // The error is logged in every case, including after the proxy retry has been
                // started.
                Log.e("OnlineDataManager", "downloadData onerror url = " + urlForRetry, e, true);
            }

            @Override
            public void onResponse(Object response, int statusCode) {
                JSONObject jsonObject = (JSONObject) response;
                // Only a true result records the version, sets the flag and posts the event. A
                // false result keeps the old local version, so the next check downloads this
                // version again.
                if (handler.handleData(context, jsonObject, version)) {
                    Log.d("OnlineDataManager", "Parse " + name + " success", true);
                    // 解析成功，标记已更新到新版本
                    OnlineDataConfig.setOnlineDataVersion(context, name, version);
                    updatedFlags.put(name, true);
                    logUpdateStatus(name);

                    //配置更新成功以后,通知页面刷新UI
                    EventBus.getDefault().post(new OnlineDataEvent(name));
                }
            }
        });
    }

    private static String decodeText(byte[] content, String charset) {
        try {
            String decoded = (content == null) ? null : new String(content,
                    charset);
            // 去掉 BOM 前缀
            if (decoded != null && decoded.startsWith("\uFEFF")) {
                decoded = decoded.substring(1);
            }
            return decoded;
        } catch (UnsupportedEncodingException e) {
            Log.e("TextHttpRH", "Encoding response into string failed" + e.toString(), false);
            // The null returned here leaves parseResponseJson with nothing to parse, so it returns
            // null.
            return null;
        }
    }

    /**
     * 输出配置项更新的结果到日志
     * @param configKey   更新的配置项别名
     */
    public final void logUpdateStatus(String configKey)  {
        if (updatedFlags != null) {
            // A name that was never registered logs null rather than false.
            Log.i("onlineDataUpdateLog", configKey + " = " + updatedFlags.get(configKey), true);
        }
    }
}
