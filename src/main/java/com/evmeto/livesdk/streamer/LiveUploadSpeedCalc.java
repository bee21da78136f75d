/*
 * Samples the recorder's total sent-byte count every five seconds and turns the change into a
 * per-second upload speed. The speed is sent to a callback as formatted text and kept in whole
 * kilobytes for getSpeedKb. scheduleUpdates starts a chain of one-shot timers, and stopTimer ends
 * it. release also ends it and drops the recorder and callback, so any sample still running does
 * nothing. Timer state is guarded by the object's monitor, while the sampling itself runs outside
 * it.
 */
package com.evmeto.livesdk.streamer;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Timer;
import java.util.TimerTask;

import live.DYMediaRecorder;

/**
 * 上传速度的计算逻辑
 */
public class LiveUploadSpeedCalc {

    // 判断速度是否显著时使用的KB阈值
    private long lowSpeedThreshold = 100L;
    private Context context;
    private Timer timer;
    private DYMediaRecorder recorder;
    private IKernelApi.onSpeedCallback speedCallback;

    private long lastTotalBytes = 0L;
    private static final long UPDATE_INTERVAL_MS = 5 * 1000L;

    public LiveUploadSpeedCalc(Context context, DYMediaRecorder recorder, final IKernelApi.onSpeedCallback speedCallback) {
        this.context = context;
        this.recorder = recorder;
        this.speedCallback = speedCallback;
    }

    /**
     * Each tick uses a new Timer. The task samples and then reschedules only if its timer is still
     * the current one, so a stop, a release or a newer schedule in between ends the old chain;
     * calling this again restarts the five-second wait.
     */
    public synchronized void scheduleUpdates() {
        Timer oldTimer = timer;
        if (oldTimer != null) {
            oldTimer.cancel();
            timer = null;
        }
        final Timer newTimer = new Timer();
        timer = newTimer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateSpeed();
                synchronized (LiveUploadSpeedCalc.this) {
                    if (timer == newTimer) {
                        scheduleUpdates();
                    }
                }
            }
        }, UPDATE_INTERVAL_MS);
    }

    public synchronized void stopTimer() {
        Timer oldTimer = timer;
        if (oldTimer != null) {
            oldTimer.cancel();
            timer = null;
        }
    }

    public synchronized void release() {
        recorder = null;
        speedCallback = null;
        Timer oldTimer = timer;
        if (oldTimer != null) {
            oldTimer.cancel();
            timer = null;
        }
    }

    public void updateSpeed() {
        DYMediaRecorder currentRecorder = recorder;
        if (currentRecorder == null) {
            return;
        }
        long[] statics = new long[4];
        int result = currentRecorder.getStatisticsInfos(statics);
        // A negative return keeps the last total. A falling total gives a zero difference rather
        // than a negative speed.
        long currTotal = result >= 0 ? statics[0] : lastTotalBytes;
        currTotal = Math.max(currTotal, 0L);
        long diff = currTotal - lastTotalBytes;
        diff = diff >= 0 ? diff : 0;

        isSpeedSignificant(diff);

        // The baseline moves before the rate is derived, so the next tick measures only bytes sent
        // after this sample.
        lastTotalBytes = currTotal;
        // 换算为每秒字节数
        diff = diff / (UPDATE_INTERVAL_MS / 1000);
        // Example: totals of 1,000,000 then 3,560,000 bytes give a diff of 2,560,000, which
        // becomes 512,000 bytes per second after dividing by 5, and 500 for speedKb.
        final long kb = diff / 1024;
        String speedText = Formatter.formatFileSize(context, diff) + "/s";
        speedKb = kb;
        IKernelApi.onSpeedCallback callback = speedCallback;
        if (callback != null) {
            callback.onSpeedChanged(speedText);
        }
    }

    // 1M以上的速度 or 1M以下时，需要大于阈值才返回true
    private boolean isSpeedSignificant(long diff) {
        // Example: a diff of 150 KB passes the 100 KB threshold; a diff of 1 KB or less never
        // counts.
        return diff > 1024 && (diff >= 1024 * 1024 || diff / 1024 > lowSpeedThreshold);
    }

    private long speedKb;

    public long getSpeedKb() {
        return speedKb;
    }
}
