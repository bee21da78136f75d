/*
 * Receives built dots, filters them through the blacklist and DotInterceptor, links page and click
 * events to the previous one, and holds them in pendingDots until ten are ready for one batched
 * form POST. Only one batch is in flight at a time: the uploading flag blocks new batches until
 * the HTTP callback clears it, and a success immediately tries the next batch. Pending dots are
 * written to and read back from a SharedPreferences entry as JSON, on background, on foreground
 * and in the periodic merge.
 */
package com.evmeto.sdk.dot2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.utils.DYListUtils;
import com.evmeto.sdk.dot2.filter.DotInterceptor;
import com.evmeto.sdk.dot2.net.DotHttpUtils;
import com.evmeto.sdk.dot2.net.HttpCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.douyu.misc.helper.SpHelper;

//数据流管理类
public class DotFlow implements Dot.EventId, Dot.Type {
    /**
     * Upper bound for saveToCache and for sending after a merge; above it, neither step writes or
     * sends anything.
     */
    private static final int MAX_CACHE_SIZE = 100;
    private static final int batchSize = 10; // 每批次的最大数量
    private final Object lock = new Object(); // 用于同步的锁
    private boolean uploading = false; // 是否正在上传
    /**
     * A synchronized list, but compound steps such as check-then-slice or insert-at-front still
     * take lock.
     */
    private List<Dot> pendingDots;

    private DotInit dotInit;
    private BlackListObserver blackListObserver;
    private DotInterceptor interceptor;
    /**
     * The previous dot in the pac chain, used to fill the next chained dot's pac.
     */
    private Dot lastDot;
    private static final String CACHE_KEY = "new_dot_cache";

    DotFlow(DotInit dotInit, BlackListObserver blackListObserver) {
        this.dotInit = dotInit;
        this.blackListObserver = blackListObserver;
        pendingDots = Collections.synchronizedList(new ArrayList<>());
        interceptor = new DotInterceptor(dotInit);
    }

    public void handleDot(Dot dot) {
        if (!blackListObserver.isAllowed(dot)) {
            dotInit.log(DYPointManager.TAG, "missed hit, dot " + dot.getKey());
            return;
        }
        // Event ids 1, 2, 4, 5, 6 and 7 form the chain. Scroll (3), input (8) and custom (9)
        // neither get a pac nor become lastDot. For chained dots this overwrites any pac copied
        // from DotExt.
        if (dot.e == EVENT_PAGE_ENTER || dot.e == EVENT_PAGE_EXIT
                || dot.e == EVENT_PAGE_STAY
                || dot.e == EVENT_CLICK || dot.e == EVENT_EXPOSE
                || dot.e == EVENT_SWITCH) {
            dot.pac = lastDot != null ? lastDot.getKey() : null;
            lastDot = dot;
        }
        // The interceptor gets this flow and the dot before the dot is queued.
        interceptor.intercept(this, dot);
        synchronized (lock) {
            pendingDots.add(dot);
        }
        tryUploadBatch();
    }

    /**
     * Sends one dot on its own, without touching uploading or pendingDots; a failure is only
     * logged, so the dot is not kept anywhere.
     */
    public void upload(final Dot dot, String url) {
        final Map<String, String> map = new HashMap<>();
        //上传
        final String json = JSON.toJSONString(dot);
        map.put("m", json);
        map.put("v", "1.5");
        final Map<String, String> headers = new HashMap<>();
        DotHttpUtils.postForm(url, map, headers, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                dotInit.log(DYPointManager.TAG, "upload success: " + json+",url:"+url);
            }

            @Override
            public void onError(int errCode, String msg) {
                dotInit.log(DYPointManager.TAG, "upload onFailure: " + errCode + ", msg:" + msg);
            }
        });
        dotInit.log(DYPointManager.TAG, "start upload: " + json);
    }

    public void uploadNow(final Dot dot) {
        String url = dotInit.getUploadUrl();
        upload(dot, url);
    }

    private void tryUploadBatch() {
        synchronized (lock) {
            if (uploading) {
                return;
            }
            if (pendingDots.isEmpty()) {
                return;
            }
            // Nothing goes out until at least ten dots wait. With 23 pending, this sends dots 0 to
            // 9 and leaves 13; the success callback then sends the next ten and leaves 3.
            if (pendingDots.size() >= batchSize) {
                int size = Math.min(pendingDots.size(), batchSize);
                // 提取批次数据
                List<Dot> batch = new ArrayList<>(pendingDots.subList(0, size)); // 从开始位置到 batchSize 的子列表
                // removeAll matches with Dot.equals, so a later pending dot whose fields all equal
                // one in the batch is removed as well.
                pendingDots.removeAll(batch); // 从原列表中移除这些数据

                uploadBatch(batch);
            }
        }
    }

    /**
     * Sets uploading before posting. A caller other than tryUploadBatch must hold lock and check
     * uploading first, as mergeCacheAndUpload does.
     */
    void uploadBatch(List<Dot> batch) {
        uploading = true;
        final Map<String, String> map = new HashMap<>();
        final String json = JSON.toJSONString(batch);
        map.put("m", json);
        map.put("v", "1.5");
        final Map<String, String> headers = new HashMap<>();
        HttpCallback httpCallback= new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                dotInit.log(DYPointManager.TAG, "upload success: " + result);
                uploading = false; // 上传完成，重置标志
                tryUploadBatch(); // 上传成功后尝试继续上传下一个批次
            }

            @Override
            public void onError(int errCode, String msg) {
                dotInit.log(DYPointManager.TAG, "upload onFailure: " + errCode + ", msg:" + msg);
                // A batch that did not reach the server (-1) goes back to the front of the pending
                // dots, to be sent again or cached.
                if (errCode == -1) {
                    synchronized (lock) {
                        pendingDots.addAll(0, batch);
                    }
                }
                // No retry is scheduled here; a reinserted batch waits for the next handleDot,
                // restoreCache or periodic merge.
                uploading = false; // 上传失败，重置标志
            }
        };
        DotHttpUtils.postForm(dotInit.getUploadUrl(), map, headers, httpCallback);
        dotInit.log(DYPointManager.TAG, "start upload: " + json);
    }

    // 保存数据到缓存
    public void saveToCache() {
            // Saves only when 1 to 100 dots are pending; with 101 or more, nothing is saved and
            // the dots stay in memory. The write replaces any earlier cache instead of adding to
            // it.
            if (pendingDots != null && !pendingDots.isEmpty()
                    && pendingDots.size() <= MAX_CACHE_SIZE) {
                try {
                    // 将对象转换为 JSON 字符串
                    String json = JSON.toJSONString(pendingDots);
                    new SpHelper().putString(CACHE_KEY, json);
                    pendingDots.clear();
                } catch (Throwable e) {

                }
            }
    }

    // 从缓存读取并上传未发送的事件
    public void restoreCache() {
        // Moves the cached dots to the pending ones; an upload happens only if that fills a
        // batch.
        List<Dot> cacheList = readCache();
        if (DYListUtils.isNotEmpty(cacheList) && pendingDots != null) {
            synchronized (lock) {
                pendingDots.addAll(cacheList);
                // The cache is cleared inside the lock, right after the move, so a dot is not left
                // both pending and cached.
                clearCache();
            }
            tryUploadBatch();
        }
    }

    // 从 SharedPreferences 中读取缓存
    private List<Dot> readCache() {
        SpHelper spHelper = new SpHelper();
        String json = spHelper.getString(CACHE_KEY);

        // Null means there is no cache, and it is also returned for JSON that does not parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // 解析 JSON 字符串为 List<Dot> 对象
            return JSON.parseArray(json, Dot.class);
        } catch (Exception e) {
            return null;
        }
    }

    // 清空缓存
    private void clearCache() {
        SpHelper spHelper = new SpHelper();
        spHelper.putString(CACHE_KEY, "");
    }

    void mergeCacheAndUpload() {
        List<Dot> cacheList = readCache();
        synchronized (lock) {
            // Skips entirely while a batch is in flight, so the work waits for the next periodic
            // run. mergeDots drops pending dots equal to cached ones and then appends the cached
            // list to pendingDots.
            if (!uploading && (cacheList != null || !pendingDots.isEmpty())) {
                //合并
                if (cacheList != null)
                    DotUtils.mergeDots(cacheList, pendingDots);
                // With more than 100 after merging, nothing is sent. The cached dots are now
                // pending, but the cache entry stays, so the next merge finds them as duplicates
                // and keeps a single copy.
                if (pendingDots.size() > MAX_CACHE_SIZE) {
                    return;
                }
                //批量上传
                uploadBatch(new ArrayList<>(pendingDots));
                pendingDots.clear();
                clearCache();
                return;
            }
        }
    }
}
