/*
 * Public entry point for tracking events. Callers fill small pooled requests and queue them, and a
 * single low-priority DispatchThread takes them one at a time and hands them to DotFlow, so dots
 * are built in the order they were queued. init must run first. It wires the session, blacklist
 * and cache observers into a lifecycle callback registered with ForebackManager, fires their
 * onStart, and creates the DispatchThread, which the lazily built singleton then starts. While
 * collection is disabled, getInstance returns a new NullPointManager instead of the singleton.
 */
package com.evmeto.sdk.dot2;

import android.app.Application;

import androidx.annotation.IntDef;
import androidx.core.util.Pools;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.foreback.ForebackManager;
import com.evmeto.sdk.dot2.net.DotHttpUtils;
import com.orhanobut.logger.MasterLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;

public class DYPointManager {
    public static final String TAG = "dy_dot_new";
    /**
     * Request kinds are matched one by one in the dispatch switch; the power-of-two values are
     * never combined.
     */
    private static final int REQUEST_TRACK = 1;
    private static final int REQUEST_SAVE_CACHE = 2;
    private static final int REQUEST_UPLOAD_CACHE = 4;
    private static final int REQUEST_UPLOAD_NOW = 8;
    private static final int REQUEST_LOAD_CACHE = 16;
    //是否采集
    private static boolean enabled = true;
    private static volatile boolean initialized = false;
    private static volatile DYPointManager instance;
    /**
     * Set only when collection is enabled at construction time; it is null otherwise.
     */
    DispatchThread dispatchThread;
    public OkHttpClient httpClient;
    private static Application application;
    /**
     * Static and shared with NullPointManager, which overwrites it when it is constructed.
     */
    static DotInit dotInit;

    @IntDef({REQUEST_TRACK, REQUEST_SAVE_CACHE, REQUEST_UPLOAD_CACHE,
            REQUEST_UPLOAD_NOW, REQUEST_LOAD_CACHE})
    @Retention(RetentionPolicy.SOURCE)
    @interface DotOperate {
    }

    /**
     * Read by getInstance and by the constructor. Turning it off makes later getInstance calls
     * return a fresh NullPointManager, while code still holding the singleton keeps using it.
     */
    public static void setEnabled(boolean enabled) {
        DYPointManager.enabled = enabled;
    }

    public static void init(Application app, DotInit initConfig) {
        if (initConfig == null || app == null) {
            throw new NullPointerException("args must not be null");
        }
        // A second init only logs a warning and rebuilds everything anyway, including another
        // lifecycle callback and a new DispatchThread. If the singleton already exists, it keeps
        // the thread it started, so the new thread is never started.
        if (initialized) {
            MasterLog.w(TAG, "DYPointManager has already been initialized!");
        } else {
            initialized = true;
        }
        application = app;
        dotInit = initConfig;
        DotLifecycleCallback foreback = new DotLifecycleCallback("DotLifecycleCallback");
        SessionObserver sessionObserver = new SessionObserver();
        foreback.addObserver(sessionObserver);
        BlackListObserver blackListObserver = new BlackListObserver(dotInit);
        foreback.addObserver(blackListObserver);
        foreback.addObserver(new DotCacheObserver());
        // Observers receive onStart synchronously here, before the callback is registered for
        // foreground and background events; DotCacheObserver uses it to schedule the periodic
        // cache load.
        foreback.notifyStart();
        ForebackManager.getInstance().addForeback(foreback);
        // The thread is created but not started here; the singleton's constructor starts it on the
        // first getInstance call.
        DYPointManager.DispatchThread.init(dotInit, sessionObserver, blackListObserver);

    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Throws until init has set dotInit. Otherwise it builds the singleton once, using
     * double-checked locking on the volatile field.
     */
    public static DYPointManager getInstance() {
        if (!enabled) {
            return new NullPointManager();
        }
        if (dotInit == null) {
            throw new RuntimeException("sDotInterface has not been initialized!");
        }
        if (instance == null) {
            synchronized (DYPointManager.class) {
                if (instance == null) {
                    instance = new DYPointManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early when disabled, leaving httpClient and dispatchThread null. Otherwise it builds
     * a default client, or derives one from the configured client through
     * DotHttpUtils.cloneWithoutInterceptors, and starts the thread that init created.
     */
    protected DYPointManager() {
        if (!enabled) {
            return;
        }
        if (dotInit.getOkHttpClient() == null) {
            httpClient = new OkHttpClient.Builder().build();
        } else {
            httpClient = DotHttpUtils.cloneWithoutInterceptors(dotInit.getOkHttpClient());
        }
        dispatchThread = DispatchThread.getInstance();
        dispatchThread.start();
    }

    public void trackEvent(String key) {
        trackEvent(key, null);
    }

    /**
     * Only fills in a request and queues it; key parsing, blacklist checks and batching happen
     * later on the DispatchThread. When the key parses, the ext is cleared and returned to its
     * pool there, so the caller must not reuse it after this call.
     */
    public void trackEvent(String key, DotExt ext) {
        DotRequest request = this.dispatchThread.obtainRequest();
        request.key = key;
        request.ext = ext;
        request.type = REQUEST_TRACK;
        this.dispatchThread.enqueue(request);
    }

    //立即上传埋点，不进入批量队列
    public void trackEventNow(String key, DotExt ext) {
        DotRequest request = this.dispatchThread.obtainRequest();
        request.key = key;
        request.ext = ext;
        request.type = REQUEST_UPLOAD_NOW;
        this.dispatchThread.enqueue(request);
    }

    /**
     * These package-private triggers are called by DotCacheObserver and carry only a type; key and
     * ext stay null.
     */
    void requestSaveCache() {
        DotRequest request = this.dispatchThread.obtainRequest();
        request.type = REQUEST_SAVE_CACHE;
        this.dispatchThread.enqueue(request);
    }

    void requestUploadCache() {
        DotRequest request = this.dispatchThread.obtainRequest();
        request.type = REQUEST_UPLOAD_CACHE;
        this.dispatchThread.enqueue(request);
    }

    void requestLoadCache() {
        DotRequest request = this.dispatchThread.obtainRequest();
        request.type = REQUEST_LOAD_CACHE;
        this.dispatchThread.enqueue(request);
    }

    /**
     * A mutable, pooled message. recycleRequest clears key and ext before release, so a reused
     * request carries no earlier event.
     */
    private static class DotRequest {
        String key;
        DotExt ext;
        @DotOperate
        int type;
    }

    protected static class DispatchThread extends Thread { //处理出列打点任务的Thread

        /**
         * Replaced on every init; getInstance throws until the first init has run.
         */
        private static DispatchThread instance;

        public static void init(DotInit dotInit, SessionObserver sessionObserver, BlackListObserver blackListObserver) {
            instance = new DispatchThread(dotInit, sessionObserver, blackListObserver);
            instance.setPriority(MIN_PRIORITY);
        }

        public static DispatchThread getInstance() {
            if (instance == null) {
                throw new RuntimeException("you should init DispatchThread.init() fisrt");
            }
            return instance;
        }

        private LinkedBlockingQueue<DotRequest> queue = new LinkedBlockingQueue<>();

        /**
         * Holds up to 10 spare requests. When the pool is empty, obtainRequest allocates a new
         * one, and a release into a full pool drops the object.
         */
        private Pools.SynchronizedPool<DotRequest> requestPool = new Pools.SynchronizedPool<>(10);

        private DotInit dotInit;
        private SessionObserver sessionObserver;
        private DotFlow dotFlow;

        public DispatchThread(DotInit dotInit, SessionObserver sessionObserver, BlackListObserver blackListObserver) {
            this.dotInit = dotInit;
            this.sessionObserver = sessionObserver;
            this.dotFlow = new DotFlow(dotInit, blackListObserver);
        }

        private DotRequest obtainRequest() {
            DotRequest request = requestPool.acquire();
            return request == null ? new DotRequest() : request;
        }

        private void enqueue(DotRequest request) {
            // The queue is unbounded, so offer never blocks or refuses a request.
            queue.offer(request);
        }

        private void recycleRequest(DotRequest request) {
            request.ext = null;
            request.key = null;
            request.type = REQUEST_TRACK;
            requestPool.release(request);
        }

        /**
         * Loops forever. take blocks until a request arrives, an interrupt is ignored and the wait
         * resumes, and each handled request is recycled after its case runs.
         */
        public void run() {
            super.run();
            // Also lowers the OS-level thread priority to background, on top of the MIN_PRIORITY
            // set in init.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                DotRequest dotRequest = null;
                try {
                    dotRequest = queue.take();
                } catch (InterruptedException e) {
                    continue;
                }
                switch (dotRequest.type) {
                    case REQUEST_TRACK:
                        if (DYEnvConfig.DEBUG) {
                            dotInit.log(TAG, "Track Event: Key(" + (dotRequest.key == null ? "null" : dotRequest.key) + ")  " + " Ext:(" + (dotRequest.ext == null ? "null" : dotRequest.ext.toString()) + ")");
                        }
                        // getDot returns null for a key that is not three dot-separated parts with
                        // short-sized numbers in the last two; such events are dropped without a
                        // log.
                        Dot dot = Dot.getDot(sessionObserver, dotRequest.key, dotRequest.ext,
                                dotInit.getDeviceId(), dotInit.getInstallId(), dotInit.getVersion(), dotInit.getOccurTime());
                        if (dot != null)
                            dotFlow.handleDot(dot);
                        break;
                    case REQUEST_SAVE_CACHE:
                        dotFlow.saveToCache();
                        break;
                    case REQUEST_UPLOAD_CACHE:
                        dotFlow.restoreCache();
                        break;
                    // The dot is built the same way as a tracked one, but uploadNow skips the
                    // blacklist, the interceptor, the pac chain and batching, and posts the dot
                    // alone.
                    case REQUEST_UPLOAD_NOW:
                        if (DYEnvConfig.DEBUG) {
                            dotInit.log(TAG, "Track Event: Key(" + (dotRequest.key == null ? "null" : dotRequest.key) + ")  " + " Ext:(" + (dotRequest.ext == null ? "null" : dotRequest.ext.toString()) + ")");
                        }
                        Dot normalDot = Dot.getDot(sessionObserver, dotRequest.key, dotRequest.ext,
                                dotInit.getDeviceId(), dotInit.getInstallId(), dotInit.getVersion(), dotInit.getOccurTime());
                        if (normalDot != null)
                            dotFlow.uploadNow(normalDot);
                        break;
                    case REQUEST_LOAD_CACHE:
                        // There is no break here, but it falls into default, which only breaks, so
                        // the effect is the same.
                        dotFlow.mergeCacheAndUpload();
                    default:
                        break;
                }
                recycleRequest(dotRequest);
            }
        }
    }
}
