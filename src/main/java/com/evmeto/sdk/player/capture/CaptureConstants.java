package com.evmeto.sdk.player.capture;

import java.io.File;

public interface CaptureConstants {
    String TAG = "GifCapture";
    int FRAME_INTERVAL_MS = 150; // 帧截取间隔；150ms截一帧画面
    /**
     * Counts consecutive null bitmaps only; a non-null frame resets the count, so two nulls in a
     * row cancel the recording.
     */
    int MAX_LOST_FRAMES = 2;     // 抛弃的帧数
    int JPEG_QUALITY = 80;       // 保存 JPEG 的质量 [0-100]；0 时文件最小，100 时最大且清晰度最好。

    int GIF_FRAME_RATE = 60;
    int CAPTURE_WIDTH = 616; // 截图宽度
    int CAPTURE_HEIGHT = 346; // 截图高度
    float DEFAULT_SCALE = 1.0f;// 默认截图时缩放比例
    long MAX_CAPTURE_DURATION_MS = 20 * 1000L; // 最大截取时长；20s
    /**
     * These paths are relative and are resolved under DYFileUtils.getRootDir(); the cache and file
     * directories both sit under GIF_DIR.
     */
    String GIF_DIR = "capture" + File.separator + "gif";          // GIF根目录
    String CACHE_DIR = GIF_DIR + File.separator + "cache";        // 原始单张图片保存路径
    String FILE_DIR = GIF_DIR + File.separator + "file";          // GIF文件保存路径
}
