/*
 * Callbacks through which encoders deliver the output format once, each non-empty encoded buffer
 * with its BufferInfo, and negative error codes per media type.
 */
package live.common.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import live.common.media.MediaType;

public interface IEncoderListener {

    public void onEncodeRelease(MediaType mediaType);

    public void onEncodeOutputFormat(MediaType mediaType, MediaFormat mediaFormat);

    public void onEncodeData(MediaType mediaType, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

    public void onEncodeError(MediaType mediaType, int errorCode, Exception e);
}
