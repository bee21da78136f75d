package live.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import live.common.configuration.AudioConfiguration;

/** AudioRecord creation and buffer sizes for an audio configuration. */
public class AudioUtils {

    /** One AAC frame of 1024 samples in PCM16 bytes. */
    public static int getDefaultBufferSize(AudioConfiguration configuration) {
        return 1024 * 2 * configuration.getChannelCount();
    }

    /** 10 ms of PCM16 bytes, the block size of the noise suppressor. */
    public static int getBufferSizeOf10MS(AudioConfiguration configuration) {
        return configuration.getFrequency() / 100 * configuration.getChannelCount() * 2;
    }

    public static AudioRecord getAudioRecord(AudioConfiguration configuration) {
        int channel = configuration.getChannelCount() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(configuration.getFrequency(), channel, configuration.getEncoding());
        int size = Math.max(minSize, getDefaultBufferSize(configuration) * 2);
        return new AudioRecord(MediaRecorder.AudioSource.MIC, configuration.getFrequency(), channel,
                configuration.getEncoding(), size);
    }
}
