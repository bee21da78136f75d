/*
 * Declares the video path's life cycle, with the same prepare, start, pause, resume, stop and
 * release steps as the audio path. It adds bit rate, a watermark and text marks, and a privacy
 * mode with its own bitmap. It also exposes an input Surface.
 */
package live.common.controller.video;

import android.graphics.Bitmap;
import android.view.Surface;

import java.util.List;

import live.bean.WatermarkBean;
import live.common.encoder.IEncoderListener;

/** A video capture-and-encode path of the recorder. */
public interface IVideoController {
    void setEncodeListener(IEncoderListener listener);

    void setWaterMark(WatermarkBean watermark);

    void setTextMark(List<WatermarkBean> marks);

    int prepare();

    int start();

    void stop();

    void pause();

    void resume();

    void release();

    boolean isRunning();

    void setBitRate(int bps);

    void setPrivacyMode(boolean privacy);

    boolean isPrivacyMode();

    void setPrivacyBitmap(Bitmap bitmap);

    Surface getInputSurface();

    int getColorType();
}
