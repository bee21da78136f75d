/*
 * Holds the constants shared by the auth flow: activity result codes, the bundle keys used in the
 * client's reply, the extra and meta-data keys, the download page URL and the error code strings.
 */
package com.evmeto.moduleauthlogin.auth;

public class DYAuthConfig {
    /**
     * These are compared against `resultCode` in `handleResult`. `RESULT_UNKNOWN` has no case
     * there, so it is treated as a cancel.
     */
    static final int RESULT_SUCCESS = 0x1000;
    static final int RESULT_UNKNOWN = 0x1001;
    static final int RESULT_ERROR = 0x1002;

    /**
     * These are the keys read from the bundle nested in the result intent under `DY_Social`.
     */
    static final String BUNDLE_KEY_SOCIAL = "DY_Social";
    static final String BUNDLE_KEY_ERROR_CODE = "DY_error_code";
    static final String BUNDLE_KEY_ERROR_MSG = "DY_error_msg";
    static final String KEY_CODE = "code";

    /**
     * The package name and SDK version keys go into the request sent to the client. The `DOUYU_`
     * names are manifest meta-data keys read by `getMetaData`.
     */
    public static final String KEY_PACKAGE_NAME = "Package_Name";
    public static final String META_APP_ID = "DOUYU_APP_ID";
    public static final String META_APP_SCOPE = "DOUYU_APP_SCOPE";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String SDK_VERSION_PREFIX = "Android SDK V";

    /**
     * This is the base of the download page; `openDownloadPage` appends a query string to it.
     */
    static final String H5_AUTH_URL = "https://www.evmeto.com/client/mobile";

    /**
     * The two `-1000xx` codes are raised locally by `checkMainClient`. Most of the rest are
     * matched in `handleError` to choose a message.
     */
    public static final String ERROR_UNKNOWN_CODE = "-000001";
    public static final String ERROR_CLIENT_NOT_INSTALLED = "-100010";
    public static final String ERROR_CLIENT_VERSION_LOW = "-100011";
    public static final String ERROR_USER_INVALID = "120012";
    public static final String ERROR_USER_INVALID_ALT = "120013";
    public static final String ERROR_NETWORK = "-12343";
    public static final String ERROR_NETWORK_ALT = "-12349";
    public static final String ERROR_REQUEST_CANCELLED = "-12345";
    public static final String ERROR_SERVER = "-12350";
    public static final String ERROR_APP_ID_EMPTY = "10000";
    public static final String ERROR_SCOPE_FORMAT = "10003";
}
