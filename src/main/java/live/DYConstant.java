package live;

/**
 * Shared defaults and the values written at run time that the engine metadata reads: frame rate
 * (by RecordEngine.prepare), network (by the SDK), profile and level names (by MediaCodecHelper).
 */
public class DYConstant {
    public static int VIDEO_DEFAULT_WIDTH = 368;
    public static int VIDEO_DEFAULT_HEIGHT = 640;
    public static int VIDEO_FRAMERATE = 20;
    public static int VIDEO_DEFAULT_BITRATE = 1600 * 1024;
    public static int VIDEO_DEFAULT_IFI = 1;

    public static String APP_NETWORK_NAME = "";
    public static String APP_NETWORK_TYPE = "";
    public static String APP_VERSION_CODE = "";
    public static String APP_LOCATION = "";
    public static String APP_X264_P = "";
    public static String APP_X264_L = "";

    public static String VIDEOLIB_VERSION = "1.0.0";
}
