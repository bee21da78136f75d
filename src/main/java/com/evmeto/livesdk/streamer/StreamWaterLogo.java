/*
 * Places a bundled logo bitmap on the recorder's video as a watermark in a randomly picked corner,
 * scaled to the video width, and can move it to a new random corner every 60 seconds. The
 * constructor loads the bitmap through DYEnvConfig.application, which DependencyKit.init sets.
 * applyWatermark reads the recorder's current video size on each call. scheduleRefresh chains
 * one-shot Timer tasks that each reapply the watermark and schedule the next, until cancelRefresh
 * stops the chain.
 */
package com.evmeto.livesdk.streamer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import live.DYMediaRecorder;
import live.bean.WatermarkBean;

public class StreamWaterLogo {
    /**
     * Corner codes produced by the random pick in applyWatermark, numbered row by row.
     */
    interface Position {
        /*
         * 随即水印位置，水印随机出现在4个角
         *   1 2
         *   3 4
         * */
        final int POSITION_TOP_LEFT = 1;
        final int POSITION_TOP_RIGHT = 2;
        final int POSITION_BOTTOM_LEFT = 3;
        final int POSITION_BOTTOM_RIGHT = 4;
    }

    interface Time {
        final long REFRESH_INTERVAL_MS = 60 * 1000;   // 每60秒重刷一次水印
    }
    private ArrayList<Position> positions;
    private DYMediaRecorder recorder;
    private Bitmap logoBitmap;
    private Timer refreshTimer;

    // 偏移量，logo图片为720 default margin : 20px
    private static int logoWidth = 56;
    private static int logoHeight = 35;
    private static int logoMargin = 20;
    // 最小尺寸
    private static int minLogoWidth = 48;
    private static int minLogoHeight = 30;

    public StreamWaterLogo(DYMediaRecorder recorder) {
        this.recorder = recorder;
        logoBitmap = BitmapFactory.decodeResource(DYEnvConfig.application.getResources(), R.drawable.ic_watermark_douyutv);
    }

    /**
     * 传入的水印大小会根据绘制的view的尺寸自己适应
     */
    public void applyWatermark() {
        if (recorder != null) {
            // 计算偏移量
            int margin = logoMargin;
            // Sizes are in video pixels and are read on every call, so a changed output size takes
            // effect at the next refresh.
            final int viewWidth = recorder.getVideoWidth();
            final int viewHeight = recorder.getVideoHeight();
            int realLogoWidth = logoWidth;
            int realLogoHeight = logoHeight;
            if (viewWidth != 720) {
                // Compound assignment truncates back to int. Example at width 1280: scale is about
                // 1.778, margin 20 becomes 35, and the logo 56×35 becomes 99×62.
                float scale = viewWidth / 720f;
                margin *= scale;
                realLogoWidth *= scale;
                realLogoHeight *= scale;
            }
            // Example at width 480: scale is about 0.667, giving a 37×23 logo that is raised to
            // 48×30, while the margin stays at 13.
            realLogoWidth = Math.max(realLogoWidth, minLogoWidth);
            realLogoHeight = Math.max(realLogoHeight, minLogoHeight);

            // A fresh Random on each call; values 1 to 4 match the Position codes.
            final int position = new Random().nextInt(4) + 1; // nextInt产生的是0~n-1 的随机数
            int xOffset;
            int yOffset;
            switch (position) {
                case Position.POSITION_TOP_LEFT:
                    xOffset = margin;
                    yOffset = margin;
                    break;
                case Position.POSITION_TOP_RIGHT:
                    // Right and bottom offsets subtract the logo size and margin, so the logo's
                    // far edge sits margin pixels inside the frame.
                    xOffset = viewWidth - realLogoWidth - margin;
                    yOffset = margin;
                    break;
                case Position.POSITION_BOTTOM_LEFT:
                    xOffset = margin;
                    yOffset = viewHeight - realLogoHeight - margin;
                    break;
                case Position.POSITION_BOTTOM_RIGHT:
                default: // 不可能，决保证初始化正确
                    xOffset = viewWidth - realLogoWidth - margin;
                    yOffset = viewHeight - realLogoHeight - margin;
                    break;

            }
            WatermarkBean watermarkBean = new WatermarkBean(xOffset,
                    yOffset, realLogoWidth, realLogoHeight, logoBitmap);
            recorder.setWaterMark(watermarkBean);
        }
    }
    /**
     * 下一次刷新的水印位置
     */
    public void scheduleRefresh() {
        // Cancels any pending timer so only one refresh chain runs.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // The first move happens one interval after this call, not immediately; call
        // applyWatermark separately for an initial placement.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, so the recorder is updated off the caller's thread.
                // Rescheduling from inside the task cancels this task's own Timer, which still
                // lets the running task finish.
                applyWatermark();
                scheduleRefresh();
            }
        }, Time.REFRESH_INTERVAL_MS);

    }
    /**
     * Stops future refreshes; the current watermark stays on the recorder.
     */
    public void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

    }
}
