/*
 * Keeps a clock anchored to the server. syncServerTime fetches a timestamp in seconds and stores
 * it together with the device's elapsed-since-boot reading. The getters then add the time elapsed
 * since that anchor. Because elapsedRealtime does not follow changes to the device wall clock,
 * readings stay tied to the server once a sync has succeeded. Until a sync has stored both static
 * values, each getter falls back to the device wall clock.
 */
package com.evmeto.sdk.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.utils.LogFormatUtils;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DYNetTime {

    //没有初始化过
    public static final long UNSET_TIME = -999;

    /**
     * Value of SystemClock.elapsedRealtime() in milliseconds at the moment serverTime was stored;
     * zero means no successful sync yet.
     */
    private static long initElapsedTime;
    private static int pendingCount;
    /**
     * Server timestamp in whole seconds from the last successful sync, rounded up by
     * parseServerTime; zero means no successful sync yet.
     */
    private static long serverTime;
    //服务器时间 - 本机时间 (s为单位)
    private static long timeOffset = UNSET_TIME;

    public interface OnCheckComplteListener {
        public void onCheckComplete();
    }

    /**
     * 同步时钟
     */
    public static void syncServerTime(final OnCheckComplteListener callback) {
        // The service is built with null schedulers, and the request asks for three retries
        // against videoServiceHost.
        ServiceGenerator.createServiceWithSchedulers(TimeApi.class, null, null)
                .getTimestamp(DYHostAPI.videoServiceHost, 3)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The caller is notified on failure too, so it can carry on without a
                        // synced clock.
                        if (null != callback) {
                            callback.onCheckComplete();
                        }
                    }

                    @Override
                    public void onNext(String timestampStr) {
                        handleTimestamp(timestampStr);
                    }

                    public void handleTimestamp(String timestampStr) {
                        long parsedTime = parseServerTime(timestampStr);
                        // parseServerTime returns 0 for empty or unparseable text, so a zero
                        // result leaves any earlier anchor untouched.
                        if (parsedTime != 0) {
                            // Server minus device seconds, e.g. server 1000 and device 990 give
                            // 10.
                            timeOffset = parsedTime - (System.currentTimeMillis() / 1000);
                            serverTime = parsedTime;
                            // The anchor is taken right after the value arrives, and later elapsed
                            // time is measured from this reading.
                            initElapsedTime = SystemClock.elapsedRealtime();
                            DyNetworkBusinessManager.notifyLogMessage(LogFormatUtils.create("initServerTime", serverTime + "").add("initDeviceRunningTime", initElapsedTime).build());
                        }
                        if (callback != null) {
                            callback.onCheckComplete();
                        }
                    }
                });
    }


    private static long parseServerTime(String timestampStr) {
        long t = 0;
        if (!TextUtils.isEmpty(timestampStr)) {
            try {
                // Rounds fractional seconds up, e.g. "12.3" gives 13; any parse failure falls
                // through to return 0.
                Double value = Math.ceil(Double.valueOf(timestampStr));
                return value.longValue();
            } catch (Exception e) {
            }
        }
        return t;
    }


    /**
     * 获取以服务端时间为基准的当前时间戳(s)
     */
    public static long getServerTime() {
        // Both anchor values must be set; otherwise the device clock in seconds is returned after
        // logging.
        if (serverTime == 0 || initElapsedTime == 0) {
            DyNetworkBusinessManager.notifyLogMessage("initServerTime or initDeviceRunningTime is 0");
            return System.currentTimeMillis() / 1000;
        }
        // Integer division drops partial seconds, e.g. serverTime 100 with 2500 ms elapsed gives
        // 100 + 2 = 102.
        long offsetSeconds = (SystemClock.elapsedRealtime() - initElapsedTime) / 1000;
        return serverTime + offsetSeconds;
    }

    /**
     * 获取经过取整的服务端时间为基准的当前时间戳(ms)，本地手机时间被修改后，取到的值依旧准确
     *
     * @return 同步后的当前时间戳(ms)
     */
    public static long getServerTimeMillis() {
        if (serverTime == 0 || initElapsedTime == 0) {
            DyNetworkBusinessManager.notifyLogMessage("initServerTime or initDeviceRunningTime is 0");
            return System.currentTimeMillis();
        }
        long offset = SystemClock.elapsedRealtime() - initElapsedTime;
        // Uses the same anchor as getServerTime but keeps milliseconds, e.g. 100 * 1000 + 2500 =
        // 102500.
        return serverTime * 1000 + offset;
    }


    /**
     * 获得服务器时间和本机时间的时间差
     */
    public static long getTimeDifference() {
        // Before a sync both terms read the device clock, so the result is about zero.
        return DYNetTime.getServerTime() - System.currentTimeMillis() / 1000;
    }

    /**
     * 设置服务器时间和本机时间的差值(s)
     */
    public static void setTimeOffset(long value) {
        timeOffset = value;
    }


    /**
     * Retrofit interface whose absolute path is resolved against the host of the base URL given by
     * ServiceGenerator.
     */
    interface TimeApi {
        @GET("/lapi/authority/timestamp")
        Observable<String> getTimestamp(@Query("host") String host,
                                        @Query("retryTimes") int retryTimes);
    }//end TImeAPi


}
