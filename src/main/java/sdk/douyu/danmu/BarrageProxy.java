/*
 * Keeps one process-wide registry that pairs each registered object with a receiver class found by
 * reflection from that object's class name. Incoming barrage maps are fanned out to the receivers
 * whose type list contains the map's "type" entry. Registering, unregistering and dispatch all
 * hold the lock on mCacheMap. A shared enableDispatch flag gates dispatch, and login-response
 * messages switch it on. postMain and postThread run work on the main looper or on one background
 * HandlerThread started when the singleton is built.
 */
package sdk.douyu.danmu;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evmeto.livesdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import sdk.douyu.annotation.danmu.IBarrageReceiver;

/**
 *
 * 弹幕接收器代理
 * 负责生成/保存/释放 弹幕接收器
 */
public class BarrageProxy {
    private final static String TAG ="BarrageProxy";
    /**
     * Format pattern for the generated receiver class: %s takes the canonical class name, so a
     * registered sdk.demo.Room looks up sdk.demo.Room$$DYBarrageReceiver.
     */
    private final static String SUFFIX = "%s$$DYBarrageReceiver";

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * object.
     */
    private static volatile BarrageProxy instance = null;
    /**
     * Keyed by the registered object itself, so lookup and removal use that object's equals and
     * hashCode, with one receiver per key.
     */
    private final HashMap<Object, IBarrageReceiver> mCacheMap = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mThreadHandler = null;
    private HandlerThread handlerThread = null;
    private boolean enableDispatch = true;

    private BarrageProxy() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("Handler Thread");
            handlerThread.start();
            if (handlerThread.getLooper()!=null) {
                // getLooper waits until the new thread has prepared its looper and yields null if
                // the thread is not alive. In that case mThreadHandler stays null and postThread
                // falls back to running work inline.
                mThreadHandler = new Handler(handlerThread.getLooper());
            }
        }
    }

    public static BarrageProxy getInstance() {
        if (instance == null) {
            synchronized (BarrageProxy.class) {
                if (instance == null) {
                    instance = new BarrageProxy();
                }
            }
        }
        return instance;
    }

    //--------------------------------------------------------------------------------------------------------
    //  Util
    //--------------------------------------------------------------------------------------------------------

    public final void postMain(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // When the caller is already on the main thread, the runnable runs at once instead of
        // being queued, so it finishes before postMain returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public final void postThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Only calls made from the main thread are moved off it. A call from any other thread runs
        // inline on that thread, which need not be the background HandlerThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mThreadHandler !=null){
                mThreadHandler.post(runnable);
            }else{
                Log.e(TAG,"============== mThreadHandler is null !!!!!!!!");
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    //  BarrageRegister
    //--------------------------------------------------------------------------------------------------------

    public final void registerBarrage(Object obj) {
        if (obj == null) {
            return;
        }
        synchronized (mCacheMap) {
            IBarrageReceiver mBarrageReceiver = mCacheMap.get(obj);
            if (mBarrageReceiver == null) {
                try {
                    String className = String.format(Locale.getDefault(), SUFFIX, obj.getClass().getCanonicalName());
                    LogUtil.error("弹幕注册 Barrage -> className=" + className);
                    // If the generated class is missing or can't be instantiated, the exception is
                    // caught and nothing is cached. That object then receives no barrages, and a
                    // later call tries again.
                    Class<?> aClass = Class.forName(className);
                    Object newInstance = aClass.newInstance();
                    mBarrageReceiver = (IBarrageReceiver) newInstance;
                    mCacheMap.put(obj, mBarrageReceiver);
                } catch (ClassNotFoundException |
                         IllegalAccessException |
                         InstantiationException e) {
                }
            }
        }
    }

    public final void unRegisterBarrage(Object obj) {
        synchronized (mCacheMap) {
            mCacheMap.remove(obj);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    //  BarrageDispatcher
    //--------------------------------------------------------------------------------------------------------

    public void dispatchListener(Integer barrageType, HashMap<String, String> barrage) {
        if (barrage == null) {
            return;
        }
        String responseType = barrage.get("type");
        // A loginres or vloginres message, compared case-insensitively, turns dispatch on before
        // the empty-map and flag checks, so the login response itself can be delivered.
        if (responseType!=null && TextUtils.equals(responseType.toLowerCase(),"loginres".toLowerCase())){
            setEnableDispatch(true);
        }
        if (responseType!=null && TextUtils.equals(responseType.toLowerCase(),"vloginres".toLowerCase())){
            setEnableDispatch(true);
        }
        if (barrage.size() == 0) {
            return;
        }
        if (!isEnableDispatch()){
            return;
        }
        // Receivers run synchronously on the caller's thread while the map lock is held. A
        // register or unregister from another thread waits until every matching receiver has
        // returned.
        synchronized (mCacheMap) {
            for (Map.Entry<Object, IBarrageReceiver> e : mCacheMap.entrySet()) {
                Object obj = e.getKey();
                IBarrageReceiver mBarrageReceiver = e.getValue();
                // A map without a "type" entry passes null to contains, so it reaches a receiver
                // only if that receiver's list accepts null.
                if (mBarrageReceiver.getBarrageTypeList().contains(responseType)
                        && obj != null && isEnableDispatch()) {
                    mBarrageReceiver.onReceiveBarrage(barrageType, obj, barrage);
                }
            }
        }
    }

    public boolean isEnableDispatch() {
        return enableDispatch;
    }

    public void setEnableDispatch(boolean enableDispatch) {
        this.enableDispatch = enableDispatch;
    }
}
