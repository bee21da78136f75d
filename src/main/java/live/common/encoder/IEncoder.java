package live.common.encoder;

import android.media.MediaCodec;

import live.common.media.MediaType;

/** An encoder with its media type and codec. */
public interface IEncoder {
    MediaType getMediaType();

    MediaCodec getMediaCodec();
}
