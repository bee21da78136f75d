/*
 * Describes the audio capture and encoding settings as an immutable object built through its
 * Builder. Each Builder field starts at the matching DEFAULT_ constant, so only the setters that
 * are called override anything. createDefault is the same as building with no setters.
 * NoiseSuppressionLevel pairs each level with an int code through getValue.
 */
package live.common.configuration;

import android.media.AudioFormat;
import android.media.MediaFormat;

/**
 * <p class="note">
 * 音频的配置参数
 * 音频默认参数
 * 比特率：96kbps,98304
 * 采样率：44100
 * 声道：单声道
 * 位深：16bit
 * 编码格式：AAC LC
 * </p>
 */


public class AudioConfiguration {

	// 采样率：44100
	public static final int DEFAULT_FREQUENCY = 44100;
	// 位深：PCM编码 16bit
	public static final int DEFAULT_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	// 声道：单声道
	public static final int DEFAULT_CHANNEL_COUNT = 1;
	// ADTS
	public static final int DEFAULT_ADTS = 0;
	// 比特率 96kbps
	public static final int DEFAULT_BPS = 96 * 1024;
	// 编码格式
	public static final String DEFAULT_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
	// AAC LC
	public static final int DEFAULT_AAC_PROFILE = 2;
	// 关闭降噪
	public static final NoiseSuppressionLevel DEFAULT_NOISE_LEVEL = NoiseSuppressionLevel.kNone;

	/**
	 * All fields are final and set once from the Builder, so an instance never changes after
	 * build().
	 */
	private final int bps;
	private final int frequency;
	private final int encoding;
	private final int channelCount;
	private final int adts;
	private final String mime;
	private final int aacProfile;
	private final NoiseSuppressionLevel noiseSuppressionLevel;

	/**
	 * Copies the builder's values at this moment; changing the builder later does not affect an
	 * instance already built.
	 */
	private AudioConfiguration(Builder builder) {
		this.bps = builder.bps;
		this.frequency = builder.frequency;
		this.encoding = builder.encoding;
		this.channelCount = builder.channelCount;
		this.adts = builder.adts;
		this.mime = builder.mime;
		this.aacProfile = builder.aacProfile;
		this.noiseSuppressionLevel = builder.noiseSuppressionLevel;
	}

	/**
	 * Gives 98304 bps, 44100 Hz, 16-bit PCM, one channel, adts 0, AAC with profile 2 and no noise
	 * suppression.
	 */
	public static AudioConfiguration createDefault() {
		return new Builder().build();
	}

	public int getBps() {
		return bps;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getEncoding() {
		return encoding;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public int getAdts() {
		return adts;
	}

	public int getAacProfile() {
		return aacProfile;
	}

	public String getMime() {
		return mime;
	}

	public NoiseSuppressionLevel getNoiseSuppressionLevel() {
		return noiseSuppressionLevel;
	}

	@Override
	public String toString() {
		return "AudioConfiguration{" +
				"bps=" + bps +
				", frequency=" + frequency +
				", encoding=" + encoding +
				", channelCount=" + channelCount +
				", adts=" + adts +
				", aacProfile=" + aacProfile +
				", mime='" + mime + '\'' +
				", noiseSuppressionLevel=" + noiseSuppressionLevel +
				'}';
	}

	/**
	 * Setters return this so they can be chained. No setter checks its argument, so zero, negative
	 * or null values reach the built configuration unchanged. build() can be called again, and
	 * each call makes a separate instance.
	 */
	public static class Builder {
		/**
		 * 96 * 1024 = 98304, so "96kbps" here counts 1024 bits per kilobit.
		 */
		private int bps = DEFAULT_BPS;
		private int frequency = DEFAULT_FREQUENCY;
		private int encoding = DEFAULT_AUDIO_ENCODING;
		private int channelCount = DEFAULT_CHANNEL_COUNT;
		private int adts = DEFAULT_ADTS;
		private String mime = DEFAULT_MIME;
		private int aacProfile = DEFAULT_AAC_PROFILE;
		/**
		 * kNone, whose value is -1, is the default level.
		 */
		private NoiseSuppressionLevel noiseSuppressionLevel = DEFAULT_NOISE_LEVEL;

		public Builder setBps(int bps) {
			this.bps = bps;
			return this;
		}

		public Builder setFrequency(int frequency) {
			this.frequency = frequency;
			return this;
		}

		public Builder setEncoding(int encoding) {
			this.encoding = encoding;
			return this;
		}

		public Builder setChannelCount(int channelCount) {
			this.channelCount = channelCount;
			return this;
		}

		public Builder setAdts(int adts) {
			this.adts = adts;
			return this;
		}

		public Builder setAacProfile(int aacProfile) {
			this.aacProfile = aacProfile;
			return this;
		}

		public Builder setMime(String mime) {
			this.mime = mime;
			return this;
		}

		public Builder setNoiseSuppressionLevel(NoiseSuppressionLevel noiseSuppressionLevel) {
			this.noiseSuppressionLevel = noiseSuppressionLevel;
			return this;
		}

		public AudioConfiguration build() {
			return new AudioConfiguration(this);
		}
	}

	/**
	 * Each constant carries an int code from -1 for kNone up to 3 for kVeryHigh; getValue returns
	 * that code, not ordinal(), which runs from 0 to 4.
	 */
	public enum NoiseSuppressionLevel {
		kNone(-1), kLow(0), kMid(1), kHigh(2), kVeryHigh(3);
		private int value;

		NoiseSuppressionLevel(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
