/*
 * Supplies the audio codec for the normal-encoder base class. It reports its media type as audio
 * and builds a MediaCodec from the audio configuration it was given.
 */
package live.common.encoder.audio;

import android.media.MediaCodec;

import live.common.configuration.AudioConfiguration;
import live.common.encoder.AbstractNormalEncoder;
import live.common.media.MediaCodecHelper;
import live.common.media.MediaType;

public class AudioNormalEncoder extends AbstractNormalEncoder {
    private AudioConfiguration mConfiguration;

    public AudioNormalEncoder(AudioConfiguration configuration) {
        this.mConfiguration = configuration;
    }

    public MediaType getMediaType() {
        return MediaType.AUDIO;
    }

    /**
     * A new codec is built on each call; the result is null when the configuration is null or
     * codec creation or configuration fails.
     */
    public MediaCodec getMediaCodec() {
        return MediaCodecHelper.getAudioMediaCodec(mConfiguration);
    }
}
