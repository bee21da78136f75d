/*
 * Picks encoders from MediaCodecList and builds configured MediaCodec instances for video and
 * audio. The video builders fill a MediaFormat from the configuration and ask a selector for an
 * encoder: a Baseline AVC encoder, the highest Main-to-High444 AVC profile, or an HEVC encoder
 * from a fixed name list. The AVC selectors write the chosen profile and level into that same
 * format and publish their names in the shared static fields DYConstant.APP_X264_P and APP_X264_L.
 * When a selector finds nothing, AVC falls back to creating an encoder by MIME type, while HEVC
 * gives null. Errors during codec creation and configuration are logged and yield null.
 */
package live.common.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import live.DYConstant;
import live.DYLog;
import live.common.configuration.AudioConfiguration;
import live.common.configuration.VideoConfiguration;
import live.utils.AudioUtils;

/**
 * Operate the MediaCodec through MediaCodecInfo or configuration
 *
 */
public class MediaCodecHelper {
    /**
     * Highest level accepted by the range check in getSupportMediaCodecInfo.
     */
    public static final int AVCLevel62 = 0x80000;//524288

    private static final String TAG = "MediaCodecHelper";

    /**
     * getSupportHevcMediaCodecInfo returns only encoders whose names match one of these, ignoring
     * case; any other HEVC encoder is never chosen.
     */
    private static final String[] mTestedHevcEncoder = {"OMX.qcom.video.encoder.hevc", "OMX.hisi.video.encoder.hevc", "OMX.Exynos.HEVC.Encoder"};

    /**
     * Find in the MediaCodecList the matching input format supported encoder
     * For example, H.264 format (MediaFormat.MIMETYPE_VIDEO_AVC), will find all support H.264 encoder
     *
     * @param mimeType Support for data types
     * @return MediaCodecInfo
     */
    public static MediaCodecInfo selectCodec(String mimeType) {
        // Returns the first encoder in list order that lists the MIME type (compared ignoring
        // case), not all of them; null when none does.
        final int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Get the video encoder with surface input
     *
     * @param configuration Bit rate, frame rate configuration data structure configuration
     */
    public static MediaCodec getVideoMediaCodec(final VideoConfiguration configuration) {
        if (configuration == null) {
            return null;
        }

        int Width = VideoConfiguration.getVideoSize(configuration.getWidth());
        int Height = VideoConfiguration.getVideoSize(configuration.getHeight());

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(configuration.getMime(), Width, Height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, configuration.getBps());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, configuration.getFps());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, configuration.getIfi());

        // The AVC profile search runs whatever the configured MIME is. As a side effect it writes
        // profile and level keys into mediaFormat and updates the DYConstant names.
        MediaCodecInfo codecInfo = getSupportMediaCodecInfo(mediaFormat);
        MediaCodec mediaCodec = null;
        try {
            if (null != codecInfo) {
                mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
            } else {
                // Fallback when no AVC encoder has an entry in the accepted range: the platform
                // picks an encoder by MIME type, and the format carries no profile or level.
                mediaCodec = MediaCodec.createEncoderByType(configuration.getMime());
            }
            // COLOR_FormatSurface makes the encoder take its input from a Surface, which must be
            // created after configure and before start.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            DYLog.log_e(TAG, e);
            // A codec that was created but failed to configure is released so its native resources
            // are freed, and the caller receives null.
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
        }
        return mediaCodec;
    }

    public static MediaCodec getVideoMediaCodec(final VideoConfiguration configuration, boolean isBaseline) {
        if (configuration == null) {
            return null;
        }

        int Width = VideoConfiguration.getVideoSize(configuration.getWidth());
        int Height = VideoConfiguration.getVideoSize(configuration.getHeight());

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(configuration.getMime(), Width, Height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, configuration.getBps());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, configuration.getFps());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, configuration.getIfi());

        // For AVC with isBaseline, a Baseline encoder is tried first; if none qualifies, the
        // Main-to-High444 search runs. Any MIME other than AVC or HEVC skips selection and goes
        // straight to createEncoderByType.
        MediaCodecInfo codecInfo = null;
        if (configuration.getMime().equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
            if (isBaseline) {
                codecInfo = getBaselineMediaCodecInfo(mediaFormat);
            }

            if (null == codecInfo) {
                codecInfo = getSupportMediaCodecInfo(mediaFormat);
            }
        } else if (configuration.getMime().equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
            // HEVC is limited to the tested-name list and never falls back to createEncoderByType.
            // No profile or level keys are set for HEVC.
            codecInfo = getSupportHevcMediaCodecInfo();
            // Not Support codec
            if (null == codecInfo) {
                DYLog.log_w(TAG, "no tested hevc encoder found");
                return null;
            }
        }

        MediaCodec mediaCodec = null;
        try {
            if (null != codecInfo) {
                DYLog.log_w(TAG, "createByCodecName mediaCodecInfo name = " + codecInfo.getName());
                mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
            } else {
                DYLog.log_w(TAG, "createEncoderByType configuration name = " + configuration.getMime());
                mediaCodec = MediaCodec.createEncoderByType(configuration.getMime());
            }
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            DYLog.log_e(TAG, e);
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
        }
        return mediaCodec;
    }

    /**
     * Get the Audio AAC coder
     *
     * @param configuration Bit rate configuration data structure
     */
    public static MediaCodec getAudioMediaCodec(final AudioConfiguration configuration) {
        if (configuration == null) {
            return null;
        }

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(configuration.getMime(), configuration.getFrequency(), configuration.getChannelCount());
        // Only AAC gets an explicit profile; other MIME types keep the encoder's default.
        if (configuration.getMime().equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, configuration.getAacProfile());
        }
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, configuration.getBps());
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, configuration.getFrequency());
        // Input buffers are sized by AudioUtils.getDefaultBufferSize for this configuration, so a
        // single queued input chunk must not exceed that size.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AudioUtils.getDefaultBufferSize(configuration));
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, configuration.getChannelCount());

        MediaCodec mediaCodec = null;
        try {
            // Audio does no encoder search; the platform's default encoder for the MIME type is
            // used.
            mediaCodec = MediaCodec.createEncoderByType(configuration.getMime());
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            DYLog.log_e(TAG, e);
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
        }
        return mediaCodec;
    }

    /**
     * Detect whether the system supports Baseline
     *
     * @return whether the system supports Baseline
     */
    public static boolean checkSupportBaseline() {
        // True as soon as any encoder lists AVC with a Baseline entry at any level. Unlike
        // getBaselineMediaCodecInfo, it does not reject a zero level.
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            final String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    for (CodecProfileLevel profile : codecCapabilities.profileLevels) {
                        if (profile.profile == CodecProfileLevel.AVCProfileBaseline)
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Baseline coder
     *
     * @param mediaFormat Data configuration structure
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static MediaCodecInfo getBaselineMediaCodecInfo(MediaFormat mediaFormat) {
        final int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo selectedCodecInfo = null;
        String codecName = null;

        int profileSet = 0;
        int levelSet = 0;

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

                    for (CodecProfileLevel profile : codecCapabilities.profileLevels) {

                        // Takes the first Baseline entry of the first AVC encoder in list order,
                        // not the one with the highest level.
                        if (profile.profile == CodecProfileLevel.AVCProfileBaseline) {
                            profileSet = profile.profile;
                            levelSet = profile.level;
                            codecName = codecInfo.getName();
                            selectedCodecInfo = codecInfo;
                            break;
                        }
                    }
                }
            }
            // Scanning stops at the first encoder chosen, so later encoders are never considered.
            if (null != selectedCodecInfo && !TextUtils.isEmpty(codecName)) {
                break;
            }
        }

        // A missing profile, a zero level or an empty name all count as no match. The two-argument
        // builder then falls back to the Main-to-High444 search.
        if (0 == profileSet || 0 == levelSet || TextUtils.isEmpty(codecName)) {
            return null;
        }

        // When Build.PRODUCT is "hammerhead", the profile and level keys are left unset, but the
        // codec is still returned and the names are still published.
        if (!Build.PRODUCT.equals("hammerhead")) {
            if (0 != profileSet) {
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, profileSet);
            }
            if (0 != levelSet) {
                mediaFormat.setInteger(MediaFormat.KEY_LEVEL, levelSet);
            }
        }
        // Shared static state, e.g. AVCProfileBaseline with AVCLevel31 becomes "Baseline" and
        // "Level31".
        DYConstant.APP_X264_P = getProfileName(profileSet);
        DYConstant.APP_X264_L = getLevelName(levelSet);
        return selectedCodecInfo;
    }

    /**
     * The support of the most high-end
     *
     * @param mediaFormat Data structure configuration
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static MediaCodecInfo getSupportMediaCodecInfo(MediaFormat mediaFormat) {
        final int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo selectedCodecInfo = null;
        String codecName = null;

        int profileSet = 0;
        int levelSet = 0;

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

                        // An entry is taken when its profile is at least the current best, lies in
                        // Main..High444, and its level lies in Level3..AVCLevel62. Equal profiles
                        // also replace the current pick, so the level can go down. Example:
                        // entries (Main, Level4), (High, Level31), (High, Level3) in that order
                        // end as High with Level3.
                        for (CodecProfileLevel profile : codecCapabilities.profileLevels) {
                            //Encoder profile
                            if (profile.profile >= profileSet) {
                                // Profile Main..High444, level Level3..AVCLevel62
                                if (!(profile.profile < CodecProfileLevel.AVCProfileMain
                                        || profile.profile > CodecProfileLevel.AVCProfileHigh444
                                        || profile.level < CodecProfileLevel.AVCLevel3
                                        || profile.level > MediaCodecHelper.AVCLevel62)) {
                                    // While no name is set, any qualifying encoder sets it; after
                                    // that, only entries from an encoder with the same name can
                                    // change the pick, so the first qualifying encoder in list
                                    // order wins.
                                    if (codecName == null || codecInfo.getName().equals(codecName)) {
                                        profileSet = profile.profile;
                                        codecName = codecInfo.getName();
                                        levelSet = profile.level;
                                        selectedCodecInfo = codecInfo;
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // This runs inside the encoder loop, after each encoder is scanned, and rewrites the
            // same keys once a pick exists. While profileSet is still 0, the keys are skipped.
            if (!Build.PRODUCT.equals("hammerhead") && 0 != profileSet) {
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, profileSet);

                if (0 != levelSet) {
                    mediaFormat.setInteger(MediaFormat.KEY_LEVEL, levelSet);
                }
            }

            // The names are set on every iteration, so when no encoder qualifies both fields end
            // as "0" (the decimal fallback), provided the list is not empty.
            DYConstant.APP_X264_P = getProfileName(profileSet);
            DYConstant.APP_X264_L = getLevelName(levelSet);
        }

        // Null when no AVC encoder has an entry in the accepted range.
        return selectedCodecInfo;
    }

    /**
     * Get Support HEVC Encoder
     *
     * @return MediaCodecInfo
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static MediaCodecInfo getSupportHevcMediaCodecInfo() {
        final int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String name = codecInfo.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            final String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                    // Every HEVC encoder's profile and level entries are logged before the name
                    // check, including encoders that are not on the tested list.
                    if (null != codecCapabilities) {
                        for (MediaCodecInfo.CodecProfileLevel profile : codecCapabilities.profileLevels) {
                            DYLog.i("name=" + name + " profile=" + profile.profile + ", level=0x"
                                    + Integer.toHexString(profile.level));
                        }

                        // Returns the first encoder in list order whose name is on the tested
                        // list; its capability entries are not checked.
                        for (String codecName : mTestedHevcEncoder) {
                            if (name.equalsIgnoreCase(codecName)) {
                                return codecInfo;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Device is support H.265
     *
     * @return is support H.265
     */
    public static boolean isHEVCSupported() {
        // Below API 23 this reports false without scanning. Otherwise it is true exactly when an
        // HEVC encoder from the tested-name list exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return getSupportHevcMediaCodecInfo() != null;
    }

    /**
     * Maps AVC profile constants to short names. Any other value becomes its decimal string, e.g.
     * 0 (nothing chosen) gives "0".
     */
    private static String getProfileName(int profileSet) {
        String pName = "";
        switch (profileSet) {
            case CodecProfileLevel.AVCProfileBaseline:
                pName = "Baseline";
                break;
            case CodecProfileLevel.AVCProfileMain:
                pName = "Main";
                break;
            case CodecProfileLevel.AVCProfileExtended:
                pName = "Extended";
                break;
            case CodecProfileLevel.AVCProfileHigh:
                pName = "High";
                break;
            case CodecProfileLevel.AVCProfileHigh10:
                pName = "High10";
                break;
            case CodecProfileLevel.AVCProfileHigh422:
                pName = "High422";
                break;
            case CodecProfileLevel.AVCProfileHigh444:
                pName = "High444";
                break;
            default:
                pName = "" + profileSet;
                break;
        }

        return pName;
    }

    /**
     * Maps AVCLevel1..AVCLevel52 to names. Other values, including the levels above 5.2 that the
     * Main-to-High444 search accepts up to AVCLevel62, come back as their decimal value.
     */
    private static String getLevelName(int levelSet) {
        String lName = "";
        switch (levelSet) {
            case CodecProfileLevel.AVCLevel1:
                lName = "Level1";
                break;
            case CodecProfileLevel.AVCLevel1b:
                lName = "Level1b";
                break;
            case CodecProfileLevel.AVCLevel11:
                lName = "Level11";
                break;
            case CodecProfileLevel.AVCLevel12:
                lName = "Level12";
                break;
            case CodecProfileLevel.AVCLevel13:
                lName = "Level13";
                break;
            case CodecProfileLevel.AVCLevel2:
                lName = "Level2";
                break;
            case CodecProfileLevel.AVCLevel21:
                lName = "Level21";
                break;
            case CodecProfileLevel.AVCLevel22:
                lName = "Level22";
                break;
            case CodecProfileLevel.AVCLevel3:
                lName = "Level3";
                break;
            case CodecProfileLevel.AVCLevel31:
                lName = "Level31";
                break;
            case CodecProfileLevel.AVCLevel32:
                lName = "Level32";
                break;
            case CodecProfileLevel.AVCLevel4:
                lName = "Level4";
                break;
            case CodecProfileLevel.AVCLevel41:
                lName = "Level41";
                break;
            case CodecProfileLevel.AVCLevel42:
                lName = "Level42";
                break;
            case CodecProfileLevel.AVCLevel5:
                lName = "Level5";
                break;
            case CodecProfileLevel.AVCLevel51:
                lName = "Level51";
                break;
            case CodecProfileLevel.AVCLevel52:
                lName = "Level52";
                break;
            default:
                lName = "" + levelSet;
                break;
        }
        return lName;
    }
}
