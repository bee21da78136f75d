/*
 * Creates and controls a surface-input video encoder. getMediaCodec may force Baseline AVC when
 * the device model matches a white-list entry, then passes that flag to MediaCodecHelper.
 * syncFrame asks the running codec for an immediate key frame. restartEncoder stores a new
 * configuration and runs the inherited stop, prepare and start steps in that order.
 */
package live.common.encoder.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import live.BaselineWhiteList;
import live.DYLog;
import live.common.configuration.VideoConfiguration;
import live.common.encoder.AbstractSurfaceEncoder;
import live.common.media.MediaCodecHelper;
import live.common.media.MediaType;

/**
 * Video surface encoder.
 *
 */
public class VideoSurfaceEncoder extends AbstractSurfaceEncoder {
    private static final String TAG = "VideoSurfaceEncoder";
    public VideoConfiguration mConfiguration;
    /**
     * Set by the constructor and switched to true by getMediaCodec on a white-list match; nothing
     * resets it, so it stays true for later codecs and restarts.
     */
    protected boolean mIsBaseline = false;

    private long mTimeStamp = 0;

    public VideoSurfaceEncoder(VideoConfiguration configuration) {
        this.mConfiguration = configuration;
        mIsBaseline = false;
    }

    public VideoSurfaceEncoder(VideoConfiguration configuration, boolean isBaseline) {
        this.mConfiguration = configuration;
        mIsBaseline = isBaseline;
    }

    public MediaType getMediaType() {
        return MediaType.VIDEO;
    }

    public MediaCodec getMediaCodec() {
        // Devices on the baseline white list are forced to the baseline profile
        ArrayList<String> baselineMachineList = BaselineWhiteList.INSTANCE().getList();
        if (baselineMachineList != null && 0 < baselineMachineList.size()) {
            for (String item : baselineMachineList) {
                // Substring match: an entry matches any model name that contains it. Empty entries
                // are skipped so they cannot match every model.
                if (!TextUtils.isEmpty(item) && Build.MODEL.contains(item)) {
                    mIsBaseline = true;
                    break;
                }
            }
        }
        return MediaCodecHelper.getVideoMediaCodec(mConfiguration, mIsBaseline);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void syncFrame() {
        // No-op when no codec exists yet.
        if (mMediaCodec == null) {
            return;
        }

        try {
            // PARAMETER_KEY_REQUEST_SYNC_FRAME and setParameters need API 19, so older versions
            // request nothing. Any exception from the codec is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Bundle param = new Bundle();
                param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                mMediaCodec.setParameters(param);
            }
        } catch (Exception e) {
        }
    }

    public void restartEncoder(VideoConfiguration configuration) {
        // The configuration is stored before the restart so the codec built during prepareEncoder
        // uses it. A failure in any step is logged, and the remaining steps are skipped.
        mConfiguration = configuration;
        try {
            stopEncoder();
            prepareEncoder();
            startEncoder();
        } catch (Exception e) {
            DYLog.e(TAG, e);
        }
    }


}
