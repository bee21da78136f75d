/*
 * Shows a centred overlay with the current brightness or volume percentage, or a seek-preview
 * time, driven by vertical swipe amounts fed in by a caller. adjustBrightness and adjustVolume add
 * small drag amounts together, apply the change to the window or the music stream once it is large
 * enough, and post a message. onMessage then draws the matching overlay and schedules MSG_HIDE
 * 1500 ms later. Each new show message pushes that hide back. setProgressTimes must run before
 * progress messages, because the seek preview is measured from the stored current and total
 * seconds.
 */
package com.evmeto.sdk.player.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.utils.DYDateUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;

/** * 音量亮度视图控件 * */
public class GestureControlView extends LinearLayout implements DYIMagicHandler, DYMagicHandler.MessageListener {
    /**
     * For MSG_BRIGHTNESS and MSG_VOLUME, arg1 holds the value and arg2 the maximum. For
     * MSG_PROGRESS, arg1 holds the seek delta in seconds.
     */
    public static final int MSG_BRIGHTNESS = 3; //亮度信息
    public static final int MSG_VOLUME = 4; //音量信息
    public static final int MSG_HIDE = 6; //隐藏信息
    private static final int MSG_PROGRESS = 5; //播放进度信息
    /**
     * Both adjust methods divide by height times this factor, so a drag over 0.8 of the view
     * height covers the whole range, from 0 to full brightness or from 0 to the maximum volume.
     */
    private static final float SCALE_FACTOR = 0.8f; //音量亮度缩放系数

    protected LinearLayout brightnessVolumeLayout;
    private RelativeLayout progressLayout;
    private ImageView operationBg;	//窗口内容的显示，音量 亮度 进度
    private ImageView progressType;	//视频进度状态 快进后退
    private TextView currentProgress;	//视频当前进度
    private TextView totalProgress;		//视频总进度

    /**
     * Built from the host Activity. Every overlay change goes through its messages to onMessage,
     * so show and hide run in the order they were posted.
     */
    private DYMagicHandler handler;	//主线程
    private boolean brightnessEnabled = true; //是否可以设置亮度
    private boolean volumeEnabled = true;	//是否可以设置音量

    private float brightness = -1; //当前手机亮度
    private int totalSeconds = 0; //视频总进度
    private int currentSeconds = 0; //视频当前进度
    /**
     * Swipe pixels gathered since the last volume step. It is reset to 0 only when a step is
     * applied.
     */
    float volumeDelta = 0;
    private AudioManager audioManager;
    /**
     * Brightness change, already divided by height and factor, gathered since the last applied
     * step.
     */
    private float brightnessDelta;

    public GestureControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The AudioManager and handler are set up before inflating, so they exist by the time any
        // adjust call arrives. The Activity cast in initHandler means this view must be created
        // with an Activity context.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        initHandler();
        inflate(context, R.layout.dy_player_volume_brightness_view, this);
        initViews();
    }

    private void initViews() {
        brightnessVolumeLayout = findViewById(R.id.dy_brightness_volume_layout); //音量 亮度布局
        progressLayout = findViewById(R.id.dy_video_progress_layout); //视频进度布局

        operationBg = findViewById(R.id.videoview_operation_bg);
        progressType = findViewById(R.id.iv_progress_type);
        currentProgress = findViewById(R.id.tv_current_progress);
        totalProgress = findViewById(R.id.tv_total_progress);

        brightnessVolumeLayout.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
    }

    private void initHandler() {
        handler = DYMagicHandlerFactory.getActivityHandler((Activity) getContext(), this);
        handler.setListener(this);
    }

    public void setGestureEnabled(boolean enabled) {
        this.volumeEnabled = enabled;
        this.brightnessEnabled = enabled;
    }

    /**
     * 隐藏亮度音量布局，视频进度布局
     */
    public void hideOverlay() {
        brightnessVolumeLayout.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
    }

    /**
     * 显示视频亮度
     *
     * @param cur 当前亮度
     * @param max 最大亮度
     */
    public void showBrightnessOverlay(int cur, int max) {
        progressLayout.setVisibility(GONE);
        brightnessVolumeLayout.setVisibility(VISIBLE);

        ImageView maxView = brightnessVolumeLayout.findViewById(R.id.videoview_operation_bg); //亮度图标ImageView
        // The tag holds the drawable id last set on this ImageView, so setImageResource is skipped
        // when the brightness icon is already showing.
        Integer lastResId = (Integer) maxView.getTag(R.id.videoview_operation_bg);

        //设置亮度图标
        if (lastResId == null || lastResId != R.drawable.douyulivesdk_player_brightness) {
            maxView.setImageResource(R.drawable.douyulivesdk_player_brightness);
            maxView.setTag(R.id.videoview_operation_bg, R.drawable.douyulivesdk_player_brightness);
        }

        TextView textView = findViewById(R.id.videoview_info); //亮度数值TextView
        // Integer division truncates. For example, cur 55 and max 100 gives 55%.
        int p = cur * 100 / max;
        textView.setText(p + "%");
    }

    /**
     * 显示音量
     *
     * @param cur 当前音量
     * @param max 最大音量
     */
    private void showVolumeOverlay(int cur, int max) {
        progressLayout.setVisibility(GONE);
        brightnessVolumeLayout.setVisibility(VISIBLE);

        ImageView maxView = brightnessVolumeLayout.findViewById(R.id.videoview_operation_bg); //音量图标ImageView
        Integer lastResId = (Integer) maxView.getTag(R.id.videoview_operation_bg);

        //设置音量图标
        if (cur == 0) {
            if (lastResId == null || lastResId != R.drawable.douyulivesdk_player_mute) {
                maxView.setImageResource(R.drawable.douyulivesdk_player_mute);
                maxView.setTag(R.id.videoview_operation_bg, R.drawable.douyulivesdk_player_mute);
            }
        } else {
            if (lastResId == null || lastResId != R.drawable.douyulivesdk_player_vol) {
                maxView.setImageResource(R.drawable.douyulivesdk_player_vol);
                maxView.setTag(R.id.videoview_operation_bg, R.drawable.douyulivesdk_player_vol);
            }
        }

        //设置音量数值
        TextView textView = findViewById(R.id.videoview_info);
        int p = cur * 100 / max;
        textView.setText(p + "%");
    }

    /**
     * 显示视频进度信息
     *
     * @param delta 改变的进度
     */
    private void showProgressOverlay(int delta) {
        brightnessVolumeLayout.setVisibility(GONE);
        progressLayout.setVisibility(VISIBLE);
        // The tag is written together with the image so the icon cache in the brightness and
        // volume methods stays in step with what operationBg really shows.
        operationBg.setImageResource(R.drawable.douyulivesdk_player_brightness);
        operationBg.setTag(R.id.videoview_operation_bg, R.drawable.douyulivesdk_player_brightness);
        if (delta >= 0) {
            progressType.setImageResource(R.drawable.douyulivesdk_player_icon_progress_advance); //快进图标
        } else {
            progressType.setImageResource(R.drawable.douyulivesdk_player_icon_progress_back); //快退图标
        }

        // The delta is applied to currentSeconds, which is not updated here. Each preview is
        // therefore relative to the last setProgressTimes call. Example: current 100, total 120,
        // delta 30 gives 130, clamped to 120. Delta -150 gives 0.
        int pos = delta + currentSeconds;
        if (pos > totalSeconds) {
            pos = totalSeconds;
        }
        if (pos < 0) {
            pos = 0;
        }

        currentProgress.setText(DYDateUtils.formatDuration(String.valueOf(pos)));
    }

    /**
     * 设置视频播放时间信息
     *
     * @param total_time 视频总时间
     * @param cur_time   视频当前时间
     */
    public void setProgressTimes(long total_time, long cur_time) {
        // The cast applies to the millisecond value before the division, so the long is narrowed
        // to int first. Example: 125000 ms becomes 125 seconds.
        totalSeconds = (int) total_time / 1000;
        currentSeconds = (int) cur_time / 1000;
        totalProgress.setText(DYDateUtils.formatDuration(String.valueOf(totalSeconds)));
    }

    public void postProgressMessage(int delta) {
        //取消待执行的隐藏消息，并发送进度消息
        handler.removeMessages(MSG_HIDE);
        handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, delta, 0));
    }

    @Override
    public void onMessage(Message msg) {
        // Every show message cancels any pending hide and schedules a new one. The overlay
        // therefore stays up while messages keep coming and disappears 1500 ms after the last one.
        switch (msg.what) {
            case MSG_BRIGHTNESS:
            case MSG_VOLUME:
            case MSG_PROGRESS:
                handler.removeMessages(MSG_HIDE);
                handler.sendEmptyMessageDelayed(MSG_HIDE, 1500);
                break;
        }

        switch (msg.what) {
            case MSG_VOLUME:
                showVolumeOverlay(msg.arg1, msg.arg2);
                break;
            case MSG_BRIGHTNESS:
                showBrightnessOverlay(msg.arg1, msg.arg2);
                break;
            case MSG_PROGRESS:
                showProgressOverlay(msg.arg1);
                break;
            case MSG_HIDE:
                hideOverlay();
                break;
        }
    }

    /**
     * 调节亮度
     *
     * @param delta 亮度调节参数
     */
    public void adjustBrightness(float delta) {
        if (!brightnessEnabled) {
            return;
        }
        // Converts swipe pixels into a fraction of full brightness. Example: height 1000 and delta
        // 40 gives 40 / 1000 / 0.8 = 0.05.
        delta = delta / getHeight() / SCALE_FACTOR;
        brightnessDelta = brightnessDelta + delta;
        // Changes smaller than one percent keep adding up, so tiny moves do not each write the
        // window brightness.
        if (Math.abs(brightnessDelta) >= 0.01) {
            // The brightness is read back from the window each time, so a change made elsewhere is
            // used as the new base. The result is clamped to 0..1. Example: 0.5 + 0.05 gives 55
            // percent.
            brightness = DYDeviceUtils.getWindowBrightness((Activity) getContext());
            brightness = clamp(brightness + brightnessDelta, 0f, 1f);
            int percent = Math.round(brightness * 100f);
            // When the percent is 0, the window brightness is left unchanged, but the message is
            // still sent, so the overlay shows 0%.
            if (percent > 0) {
                DYDeviceUtils.setWindowBrightness((Activity) getContext(), percent / 100.0f);
            }
            handler.sendMessage(handler.obtainMessage(MSG_BRIGHTNESS, percent, 100));
            brightnessDelta = 0;
        }
    }

    /**
     * 调节音量
     *
     * @param delta 音量调节参数
     */
    public void adjustVolume(float delta) {
        if (!volumeEnabled) {
            return;
        }
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The music-stream volume is read fresh on each call, and only the drag amount is kept
        // between calls.
        volumeDelta = volumeDelta + delta;
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // One volume step needs height × 0.8 / max pixels of accumulated drag. Example: height
        // 1000 and max 15 gives about 53.3 pixels.
        if (Math.abs(volumeDelta) > getHeight() * SCALE_FACTOR / maxVolume) {
            // Example: cur 7, gathered delta 60, max 15, height 1000 gives 7 + 60 × 15 / 1000 /
            // 0.8 = 8.125, which rounds to 8. A negative delta lowers the volume.
            int volumeToSet = Math.round(clamp(curVolume + volumeDelta * maxVolume / getHeight() / SCALE_FACTOR, 0f, maxVolume));
            int rn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (volumeToSet > rn) {
                volumeToSet = rn;
            }else if(volumeToSet < 0) {
                volumeToSet = 0;
            }
            // Flags 0 means no system volume UI is shown, so this overlay is the only feedback.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToSet, 0);
            volumeDelta = 0;
            handler.sendMessage(handler.obtainMessage(MSG_VOLUME, volumeToSet, maxVolume));
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Clearing every pending message stops a delayed hide or show from touching the views
            // after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns x limited to the range min..max, with both ends included.
     */
    private float clamp(float x, float min, float max) {
        if (x > max) {
            return max;
        }else if(x < min) {
            return min;
        }
        return x;
    }
}
