/*
 * Supplies the video codec for the normal-encoder base class, reporting the video media type and
 * building the codec from the stored configuration.
 */
package live.common.encoder.video;

import android.media.MediaCodec;

import live.common.configuration.VideoConfiguration;
import live.common.encoder.AbstractNormalEncoder;
import live.common.media.MediaCodecHelper;
import live.common.media.MediaType;

/**
 * Video normal encoder
 *
 */
public class VideoNormalEncoder extends AbstractNormalEncoder {
    protected VideoConfiguration mConfiguration;

    public VideoNormalEncoder(VideoConfiguration configuration) {
        this.mConfiguration = configuration;
    }

    public MediaType getMediaType() {
        return MediaType.VIDEO;
    }

    /**
     * The one-argument helper searches only AVC encoders, whatever the configured MIME, and falls
     * back to creating an encoder by MIME type; null on failure.
     */
    public MediaCodec getMediaCodec() {
        return MediaCodecHelper.getVideoMediaCodec(mConfiguration);
    }

}
