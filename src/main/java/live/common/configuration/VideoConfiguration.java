/*
 * Describes video encoding settings as an immutable object made by its Builder. Builder defaults
 * come from DYConstant, while createDefault overrides size, bitrate, frame rate and I-frame
 * interval with fixed values. The constructor forces adaptive bitrate off whenever hardware
 * encoding is on. getWidth and getHeight round the stored size up to a multiple of 16, while
 * toString shows the unrounded values.
 */
package live.common.configuration;

import android.media.MediaFormat;

import live.DYConstant;

/**
 * <p class="note">
 * 视频的配置参数
 * 默认参数（createDefault）
 * 分辨率 368x640
 * 码率 1600kbps
 * 帧率 20
 * I帧间隔 1
 * </p>
 */

public class VideoConfiguration {

	// H.264
	public static final String DEFAULT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
	// 是否开启BaseLine Profile
	public static final boolean DEFAULT_BASELINE = false;
	// 是否开启硬编
	public static final boolean DEFAULT_HW_ENCODE = true;
	// 宽
	public static final int DEFAULT_WIDTH = DYConstant.VIDEO_DEFAULT_WIDTH;
	// 高
	public static final int DEFAULT_HEIGHT = DYConstant.VIDEO_DEFAULT_HEIGHT;
	// 帧率
	public static final int DEFAULT_FPS = DYConstant.VIDEO_FRAMERATE;
	// 码率
	public static final int DEFAULT_BPS = DYConstant.VIDEO_DEFAULT_BITRATE;
	// I帧间隔
	public static final int DEFAULT_IFI = DYConstant.VIDEO_DEFAULT_IFI;
	// 是否开启自适应码率
	public static final boolean DEFAULT_ADAPTIVE_BITRATE = false;

	private final int height;
	private final int width;
	private final int bps;
	private final int fps;
	private final int ifi;
	private final String mime;
	private final boolean baseline;
	private final boolean hwEncode;
	private final boolean adaptiveBitrate;

	/**
	 * Copies the builder's values; changing the builder after build() does not affect this
	 * instance.
	 */
	private VideoConfiguration(Builder builder) {
		this.height = builder.height;
		this.width = builder.width;
		this.bps = builder.bps;
		this.fps = builder.fps;
		this.ifi = builder.ifi;
		this.mime = builder.mime;
		this.baseline = builder.baseline;
		this.hwEncode = builder.hwEncode;
		// 硬编时不使用自适应码率
		if (hwEncode) {
			adaptiveBitrate = false;
		} else {
			// Only reached when hwEncode is false. Since DEFAULT_HW_ENCODE is true,
			// setAdaptiveBitrate(true) takes effect only together with setHwEncode(false).
			adaptiveBitrate = builder.adaptiveBitrate;
		}
	}

	/**
	 * 1600 * 1024 gives a bitrate of 1638400. The size 368x640 is already a multiple of 16 on both
	 * sides, so getWidth and getHeight return it unchanged.
	 */
	public static VideoConfiguration createDefault() {
		return new Builder()
				.setSize(368, 640)
				.setBps(1600 * 1024)
				.setFps(20)
				.setIfi(1)
				.build();
	}

	/**
	 * 向上取整到16的倍数
	 */
	public static int getVideoSize(int size) {
		// Example: 360 / 16.0 = 22.5, ceil gives 23, times 16 gives 368; 640 stays 640. 0 stays 0,
		// and a negative size rounds toward zero, for example -20 gives -16.
		return (int) Math.ceil(size / 16.0) * 16;
	}

	public int getHeight() {
		// The stored height is kept unrounded and rounded on every read, so this value can be
		// larger than the height passed to setSize.
		return getVideoSize(height);
	}

	public int getWidth() {
		return getVideoSize(width);
	}

	public int getBps() {
		return bps;
	}

	public int getFps() {
		return fps;
	}

	public int getIfi() {
		return ifi;
	}

	public String getMime() {
		return mime;
	}

	public boolean isBaseline() {
		return baseline;
	}

	public boolean isHwEncode() {
		return hwEncode;
	}

	public boolean isAdaptiveBitrate() {
		return adaptiveBitrate;
	}

	@Override
	public String toString() {
		// Prints the raw width and height, which can differ from getWidth and getHeight, for
		// example 360 here against 368 from getWidth.
		return "VideoConfiguration{" +
				"height=" + height +
				", width=" + width +
				", bps=" + bps +
				", fps=" + fps +
				", ifi=" + ifi +
				", mime='" + mime + '\'' +
				", baseline=" + baseline +
				", hwEncode=" + hwEncode +
				", adaptiveBitrate=" + adaptiveBitrate +
				'}';
	}

	/**
	 * Starts from the DEFAULT_ constants. The setters chain and do no checks, so a zero or
	 * negative size, bitrate or rate passes through to the built configuration.
	 */
	public static class Builder {
		private int height = DEFAULT_HEIGHT;
		private int width = DEFAULT_WIDTH;
		private int bps = DEFAULT_BPS;
		private int fps = DEFAULT_FPS;
		private int ifi = DEFAULT_IFI;
		private String mime = DEFAULT_MIME;
		private boolean baseline = DEFAULT_BASELINE;
		private boolean hwEncode = DEFAULT_HW_ENCODE;
		private boolean adaptiveBitrate = DEFAULT_ADAPTIVE_BITRATE;

		/**
		 * Takes width first and then height, which is the reverse of the order the fields are
		 * declared in.
		 */
		public Builder setSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder setBps(int bps) {
			this.bps = bps;
			return this;
		}

		public Builder setFps(int fps) {
			this.fps = fps;
			return this;
		}

		public Builder setIfi(int ifi) {
			this.ifi = ifi;
			return this;
		}

		public Builder setMime(String mime) {
			this.mime = mime;
			return this;
		}

		public Builder setBaseLine(boolean baseLine) {
			this.baseline = baseLine;
			return this;
		}

		public Builder setHwEncode(boolean hwEncode) {
			this.hwEncode = hwEncode;
			return this;
		}

		public Builder setAdaptiveBitrate(boolean adaptiveBitrate) {
			this.adaptiveBitrate = adaptiveBitrate;
			return this;
		}


		public VideoConfiguration build() {
			return new VideoConfiguration(this);
		}

	}

}
