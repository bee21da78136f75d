/*
 * Persists app settings as key/value pairs and exposes them as typed static getters and setters.
 * Most values live in the store named by ID through the inherited KVBaseConfig helpers, and each
 * getter returns its stated default when the key is absent. The debug TCP endpoint is kept in a
 * separate multi-process SharedPreferences file. The device identifier lives in its own store: it
 * is created lazily on first read and then reused, and both the MAC and SN strings are derived
 * from it.
 */
package com.netease.cc.common.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.util.UUID;

@SuppressLint({"ApplySharedPref"})
public class AppConfig extends KVBaseConfig {
    // Store name passed to every inherited setX/getX/remove call here except those for the device
    // UUID.
    public static final String ID = "com.netease.ccrecordlivesdk.app.setting";
    private static String ONLINE_DATA_PREFIX = "online_data_";
    private static String TAG = "AppConfig";

    public static void setCcToken(String ccToken) {
        setString(ID, "key_cc_token", ccToken);
    }

    public static String getCcToken() {
        return getString(ID, "key_cc_token", "");
    }

    public static void setOnlineLogReportState(boolean isOpen) {
        setBoolean(ID, "online_log_report_switch", isOpen);
    }

    public static boolean getOnlineLogReportState() {
        return getBoolean(ID, "online_log_report_switch", true);
    }

    // The debug connection counts as on only when the stored IP is non-empty, parses as an IP
    // address and the port is positive. The defaults of "" and 0 therefore mean off.
    public static boolean isOpenDebugTcpConnect(Context context) {
        String ip = getDebugTcpConnectIp(context);
        int port = getDebugTcpConnectPort(context);
        return StringUtil.isValid(ip) && StringUtil.isIpAddress(ip) && port > 0;
    }

    // These debug keys are read from "com.netease.cc.app.setting" through SharedPreferences, not
    // from the ID store, so clear() does not reset them.
    public static String getDebugTcpConnectIp(Context context) {
        return getMultiProcessSharedPref(context, "com.netease.cc.app.setting").getString("debugTcpConnectIp", "");
    }

    public static void setDebugTcpConnectIp(Context context, String ip) {
        // apply() writes to disk asynchronously, but the in-memory value is updated before it
        // returns, so a following get sees the new IP.
        getMultiProcessSharedPref(context, "com.netease.cc.app.setting").edit().putString("debugTcpConnectIp", ip).apply();
    }

    public static int getDebugTcpConnectPort(Context context) {
        return getMultiProcessSharedPref(context, "com.netease.cc.app.setting").getInt("debugTcpConnectPort", 0);
    }

    // Multi-process mode, so values written by another process are re-read. The
    // application context keeps no Activity referenced.
    public static SharedPreferences getMultiProcessSharedPref(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static void setDebugTcpConnectPort(Context context, int port) {
        getMultiProcessSharedPref(context, "com.netease.cc.app.setting").edit().putInt("debugTcpConnectPort", port).apply();
    }

    // A dash-free UUID is 32 hex characters. Only the first 15 are kept, so the result is always
    // 15 characters long.
    public static String getRandomUUID() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 15);
    }

    // Reads the value again under the class lock. A caller that got past the empty check in
    // getDeviceRandomUUID then reuses a value another thread has already stored, as long as the
    // store returns it at once, instead of writing a second one.
    private static synchronized String generateDeviceRandomUUID() {
        String string = getString("com.netease.ccgroomsdk.push", "device_UUID", "");
        if (StringUtil.isValid(string)) {
            return string;
        }
        String randomUUID = getRandomUUID();
        setString("com.netease.ccgroomsdk.push", "device_UUID", randomUUID);
        return randomUUID;
    }

    // Prefix "1" plus the 15-character device UUID gives 16 characters. getDeviceSN differs only
    // by the prefix "3".
    public static String getDeviceMAC() {
        return "1" + getDeviceRandomUUID();
    }

    // The unsynchronized read serves the common case where the id already exists. Only an empty
    // value takes the locked path, which creates and stores one.
    public static String getDeviceRandomUUID() {
        String string = getString("com.netease.ccgroomsdk.push", "device_UUID", "");
        if (StringUtil.isNullOrEmpty(string)) {
            return generateDeviceRandomUUID();
        }
        return string;
    }

    public static String getDeviceSN() {
        return "3" + getDeviceRandomUUID();
    }

    public static void setClientIp(String clientIp) {
        setString(ID, "client_ip", clientIp);
    }

    public static String getClientIp() {
        return getString(ID, "client_ip", "");
    }

    // setCrashLogFlag/setHasCrashLogFlag and getCrashLogFlag/getHasCrashLogFlag read and write the
    // same "has_crash_log_flag" key, so the pairs can be used interchangeably.
    public static void setCrashLogFlag(boolean hasCrashLog) {
        setBoolean(ID, "has_crash_log_flag", hasCrashLog);
    }

    public static void clear() {
        clear(ID);
    }

    public static boolean getCrashLogFlag() {
        return getBoolean(ID, "has_crash_log_flag", false);
    }

    public static void setHasCheckFloatWindowPermission(boolean checked) {
        setBoolean(ID, "has_check_floatwindow_permission", checked);
    }

    public static void setHasRejectStoragePermissionNoAgain(boolean rejected) {
        setBoolean(ID, "key_permission_storage_denied_no_ask", rejected);
    }

    public static void setHasRejectReadPhonePermissionNoAgain(boolean rejected) {
        setBoolean(ID, "key_permission_read_phone_denied_no_ask", rejected);
    }

    public static boolean getHasRejectStoragePermissionNoAgain() {
        return getBoolean(ID, "key_permission_storage_denied_no_ask", false);
    }

    public static boolean getHasRejectReadPhonePermissionNoAgain() {
        return getBoolean(ID, "key_permission_read_phone_denied_no_ask", false);
    }

    public static void setCameraPermissionsApplySuccess(boolean success) {
        setBoolean(ID, "camera_permissions_apply_success", success);
    }

    public static void setMicPermissionsApplySuccess(boolean success) {
        setBoolean(ID, "mic_permissions_apply_success", success);
    }

    public static void setCalendarPermissionsApplySuccess(boolean success) {
        setBoolean(ID, "calendar_permissions_apply_success", success);
    }

    public static void setLocationPermissionsApplySuccess(boolean success) {
        setBoolean(ID, "location_permissions_apply_success", success);
    }

    public static void setStoragePermissionsApplySuccess(boolean success) {
        setBoolean(ID, "storage_permissions_apply_success", success);
    }

    public static void setPhoneStatePermissionsApplySuccess(boolean success) {
        setBoolean(ID, "phone_state_permissions_apply_success", success);
    }

    public static boolean getHasCheckFloatWindowPermission() {
        return getBoolean(ID, "has_check_floatwindow_permission", false);
    }

    public static void setSystemGpuRenderer(String renderer) {
        setString(ID, "gpu_renderer", renderer);
    }

    public static String getSystemGpuRenderer() {
        return getString(ID, "gpu_renderer", "");
    }

    public static boolean getHasCrashLogFlag() {
        return getBoolean(ID, "has_crash_log_flag", false);
    }

    public static void setHasCrashLogFlag(boolean hasCrashLog) {
        setBoolean(ID, "has_crash_log_flag", hasCrashLog);
    }

    public static void setCrashTime(String crashTime) {
        setString(ID, "last_crash_time", crashTime);
    }

    public static String getCrashTime() {
        return getString(ID, "last_crash_time", "");
    }

    // Each of the three sign-agreement flags has a setter, a getter defaulting to false, a getter
    // with a caller-chosen default, and a remove.
    public static void setCanLiveForSignAgreement(boolean canLive) {
        setBoolean(ID, "key_can_live_for_sign_agreement", canLive);
    }

    public static boolean getCanLiveForSignAgreement() {
        return getBoolean(ID, "key_can_live_for_sign_agreement", false);
    }

    public static boolean getCanLiveForSignAgreement(boolean defaultValue) {
        return getBoolean(ID, "key_can_live_for_sign_agreement", defaultValue);
    }

    // Removing the key, rather than storing false, lets the overload with a default parameter tell
    // "never set" apart from an explicit value.
    public static void removeCanLiveForSignAgreement() {
        remove(ID, "key_can_live_for_sign_agreement");
    }

    public static void setUpgradeForSignAgreement(boolean upgrade) {
        setBoolean(ID, "key_upgrade_for_sign_agreement", upgrade);
    }

    public static boolean getUpgradeForSignAgreement() {
        return getBoolean(ID, "key_upgrade_for_sign_agreement", false);
    }

    public static boolean getUpgradeForSignAgreement(boolean defaultValue) {
        return getBoolean(ID, "key_upgrade_for_sign_agreement", defaultValue);
    }

    public static void removeUpgradeForSignAgreement() {
        remove(ID, "key_upgrade_for_sign_agreement");
    }

    public static void setSignedForSignAgreement(boolean signed) {
        setBoolean(ID, "key_signed_for_sign_agreement", signed);
    }

    public static boolean getSignedForSignAgreement() {
        return getBoolean(ID, "key_signed_for_sign_agreement", false);
    }

    public static boolean getSignedForSignAgreement(boolean defaultValue) {
        return getBoolean(ID, "key_signed_for_sign_agreement", defaultValue);
    }

    public static void removeSignedForSignAgreement() {
        remove(ID, "key_signed_for_sign_agreement");
    }

    // The quality is stored as the integer code from LiveInfoManager.codeOf rather than as the
    // enum itself. getDefaultLiveQuality maps it back with qualityFromCode.
    public static void setDefaultLiveQuality(LiveInfoManager.LiveQuality liveQuality) {
        setInt(ID, "key_default_live_quality", LiveInfoManager.getInstance().codeOf(liveQuality));
    }

    // When nothing is stored, the fallback is LiveInfoManager's current quality code, so the
    // result follows the live setting until a default is saved.
    public static LiveInfoManager.LiveQuality getDefaultLiveQuality() {
        return LiveInfoManager.getInstance().qualityFromCode(getInt(ID, "key_default_live_quality", LiveInfoManager.getInstance().getQualityCode()));
    }

    // The Boolean default is unboxed for getBoolean, so a null argument throws
    // NullPointerException. The setter below has the same constraint.
    public static Boolean getIsUserAgreeAgreement(Boolean defaultValue) {
        return Boolean.valueOf(getBoolean(ID, "key_is_agree_user_agreement", defaultValue));
    }

    public static void setIsUserAgreeAgreement(Boolean value) {
        setBoolean(ID, "key_is_agree_user_agreement", value);
    }

    public static Boolean getFlymeHasShowMicPermissionTip(Boolean defaultValue) {
        return Boolean.valueOf(getBoolean(ID, "key_flyme_has_show_mic_permission_tip", defaultValue));
    }

    public static void setFlymeHasShowMicPermissionTip(Boolean value) {
        setBoolean(ID, "key_flyme_has_show_mic_permission_tip", value);
    }

    public static void setSkinInfo(int index, String skinInfo) {
        // One key per index, e.g. "skin_info_3" for index = 3.
        setString(ID, "skin_info_" + index, skinInfo);
    }

    public static String getSkinInfo(int index) {
        return getString(ID, "skin_info_" + index, "");
    }

    // Unlike most getters here, the third-party login info has no fixed default. The caller
    // supplies it.
    public static void setThirdLoginInfo(String info) {
        setString(ID, "third_login_info", info);
    }

    public static String getThirdLoginInfo(String defaultValue) {
        return getString(ID, "third_login_info", defaultValue);
    }


    public static void setUrsUserName(String userName) {
        setString(ID, "urs_username", userName);
    }

    public static String getUrsUserName() {
        return getString(ID, "urs_username", "");
    }


    public static void setUrsToken(String token) {
        setString(ID, "ursToken", token);
    }

    public static String getUrsToken() {
        return getString(ID, "ursToken", "");
    }


    public static void setUrsLoginPhoneNumber(String phoneNumber) {
        setString(ID, "urs_login_phone_number", phoneNumber);
    }

    public static String getUrsLoginPhoneNumber() {
        return getString(ID, "urs_login_phone_number", "");
    }

    // Stores the user name, token and phone number as three separate writes. loginType is only
    // written to the log and is not persisted.
    public static void saveUrsLoginInfo(String userName, String token, int loginType, String phoneNumber) {
        setUrsUserName(userName);
        setUrsToken(token);
        setUrsLoginPhoneNumber(phoneNumber);
        Log.i("LoginInfo_SAVE", "UserConfig saveLoginInfo loginType: " + loginType + " userName: " + userName, false);
    }
}
