/*
 * Static helpers gather device, display, network, telephony, CPU, memory and codec details, mostly
 * through the context from DYLibUtilsConfig.getAppContext(). Values that are costly or stable are
 * cached in static fields: the MAC address, total memory, screen size, IMEI and CPU type. IMEI and
 * CPU type are also kept through SpHelper in the device_sp store, and a marker string records a
 * value that could not be read. Hidden system properties are read by reflection on
 * android.os.SystemProperties, and getRomType parses build.prop first, falling back to those
 * properties when the file can't be read. Many getters swallow failures and return an empty
 * string, a default or null instead of throwing.
 */
package com.evmeto.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import tv.douyu.misc.helper.SpHelper;

/**
 * 设备工具类，获取设备信息
 */
public class DYDeviceUtils {
    /**
     * Values that getRomType and readRomTypeFallback return when a property group matches; isMiui,
     * isEmui and isFlyme compare getRomType's result against them.
     */
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_FLYME = "sys_flyme";

    /**
     * Package-private cache for getMacAddress; once it holds any non-empty string, including the
     * default, later calls return it without querying again.
     */
    static String macAddress;

    /**
     * Cache for getTotalMemory in bytes. Zero means not read yet or the last read failed, so a
     * failed read is retried on the next call.
     */
    private static long totalMemory;
    /**
     * Keys checked by getRomType in build.prop and by readRomTypeFallback through
     * SystemProperties; any one MIUI key yields SYS_MIUI, checked before any one EMUI key yields
     * SYS_EMUI.
     */
    private static final String PROP_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String PROP_MIUI_STORAGE = "ro.miui.internal.storage";
    private static final String PROP_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    private static final String PROP_HW_SYSTEM_VERSION = "ro.confg.hw_systemversion";


    /**
     * SpHelper store name shared by getImei (key_imei) and getCpuType (KEY_CPU_TYPE); both read it
     * before querying the device.
     */
    private static final String DEVICE_SP_NAME = "device_sp";
    private static final String KEY_CPU_TYPE = "device_cpu_type";
    /**
     * In-memory cache for getCpuType; it holds the literal unknown when no source gave a value,
     * which getCpuType reports as an empty string.
     */
    private static String cpuType;
    private static  String cachedString;
    /**
     * Only static members; the private constructor blocks instances.
     */
    private DYDeviceUtils() {

    }

    /**
     * 检测应用是否安装
     *
     * @param packageName 应用包名
     * @return true为已安装，false为未安装
     */
    public static boolean isPackageInstalled(String packageName) {
        // getPackageInfo throws when the package is not found; any exception, not only that one,
        // sets installed to false.
        boolean installed = true;
        try {
            DYLibUtilsConfig.getAppContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 跳转到当前应用的设置界面
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package:<name> URI makes the details screen open for this app's own package.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 获取系通配置的最大亮度
     */
    public static int getMaxBrightness(Context ctx) {
        Resources resources = ctx.getResources();
        // The framework integer is looked up by name at run time; a non-positive value falls back
        // to 255.
        int id = resources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
        int screenBrightness = resources.getInteger(id);

        if (screenBrightness <= 0) {
            screenBrightness = 255;
        }
        return screenBrightness;
    }

    /**
     * 获取系通配置的最小亮度
     */
    public static int getMinBrightness(Context ctx) {
        Resources resources = ctx.getResources();
        int id = resources.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
        // Unlike getMaxBrightness there is no fallback; the framework value is returned as is.
        return resources.getInteger(id);
    }


    /**
     * 获取系统亮度 -> 所有应用全局范围
     *
     * @param context
     * @return 0～1
     */
    public static float getScreenBrightness(Context context) {
        ContentResolver mContentResolver = context.getContentResolver();
        int brightness = 0;
        try {
            // If the setting is missing or access is denied, brightness stays 0 and the method
            // returns 0.
            brightness = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Normalizes against getMaxBrightness, e.g. a setting of 128 with maximum 255 gives about
        // 0.50.
        return brightness * 1.0f / getMaxBrightness(context);
    }

    /**
     * 设置窗口的亮度 -> 当前activity范围
     *
     * @param activity
     * @param windowBrightness
     */
    public static void setWindowBrightness(Activity activity, float windowBrightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The value applies only to this window; BRIGHTNESS_OVERRIDE_NONE makes the window follow
        // the system setting again, as resetWindowBrightness does.
        layoutParams.screenBrightness = windowBrightness;
        window.setAttributes(layoutParams);
    }

    /**
     * 获取窗口的亮度
     *
     * @param activity
     * @return 不存在 则取当前系统0～1的刻度
     */
    public static float getWindowBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        float windowBrightness = layoutParams.screenBrightness;
        // BRIGHTNESS_OVERRIDE_NONE means no per-window value was set, so the system ratio from
        // getScreenBrightness is returned to keep the result on the same 0 to 1 scale.
        if (windowBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            windowBrightness = getScreenBrightness(activity);
        }
        return windowBrightness;
    }

    /**
     * 将window的亮度重新设置为默认，遵循系统设置
     *
     * @param activity
     */
    public static void resetWindowBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(layoutParams);
    }

    @Deprecated
    public static String getImei() {
        // Lookup order is the static imei field, then key_imei in the device_sp store, then
        // TelephonyManager; the first non-empty value wins. The "unkonw" marker records a device
        // id that came back empty, so later calls return an empty string without asking the device
        // again.
        if (!TextUtils.isEmpty(imei)) {
            return imei.equals("unkonw") ? "" : imei;
        }

        final SpHelper spHelper = new SpHelper(DEVICE_SP_NAME);
        imei = spHelper.getString("key_imei", "");
        if (!TextUtils.isEmpty(imei)) {
            return imei.equals("unkonw") ? "" : imei;
        }

        Context context = DYLibUtilsConfig.getAppContext();
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Without READ_PHONE_STATE it returns an empty string and stores nothing, so a call
            // made after the permission is granted queries again.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager
                    .PERMISSION_GRANTED) {
                return "";
            }

            final String imeiTmp;
            try {
                // getDeviceId can still throw SecurityException after the check; that path also
                // stores nothing.
                imeiTmp = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                return "";
            }
            // From here the id or the marker is held in both the field and the store, so the next
            // call stops at the first or second level.
            imei = TextUtils.isEmpty(imeiTmp) ? "unkonw" : imeiTmp;
            spHelper.putString("key_imei", imei);
        }
        return imei.equals("unkonw") ? "" : imei;
    }

    public static String getBasebandVersion() {
        String basebandVersion = "";
        try {
            // SystemProperties is hidden API, so get(key, default) is reached by reflection; the
            // null receiver works because get is static. Any reflective failure leaves the empty
            // string, while a missing property yields the literal no message.
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Object invoker = null;
            Method m = cl.getMethod("get", String.class, String.class);
            Object result = m.invoke(invoker, "gsm.version.baseband", "no message");
            basebandVersion = (String) result;
        } catch (Exception e) {

        }
        return basebandVersion;
    }

    /**
     * 只去前三个
     *
     * @return
     */
    public static String getWifiScanInfo() {
        String ap_macs = "";
        StringBuilder result = new StringBuilder();
        try {
            WifiManager wifiManager = (WifiManager) DYLibUtilsConfig.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // getScanResults returns the latest scan the system holds; this method starts no new
            // scan.
            List<ScanResult> wifiScanResults = wifiManager.getScanResults();
            if (wifiScanResults == null || wifiScanResults.isEmpty()) {
                return ap_macs;
            }

            // Sorts the returned list in place, strongest level first, so the loop keeps the three
            // strongest access points.
            sortScanResults(wifiScanResults);
            // Each entry is written as BSSID,level; so three results give a string shaped like
            // a,-40;b,-55;c,-70; and fewer results give fewer entries.
            for (int index = 0; index < 3 && index < wifiScanResults.size(); index++) {
                result.append(wifiScanResults.get(index).BSSID).append(",").append(wifiScanResults.get(index).level)
                        .append(";");
            }
        } catch (Exception e) {
            // Any failure, such as a null WifiManager, returns the empty string rather than a
            // partial list.
            return ap_macs;
        }
        ap_macs = result.toString();
        return ap_macs;
    }

    public static boolean isPackageExists(String packagename) {
        try {
            // Same check as isPackageInstalled but with flags 0; any exception counts as not
            // installed.
            if (DYLibUtilsConfig.getAppContext().getPackageManager().getPackageInfo(packagename, 0) != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 降序排序
     *
     * @param results
     */
    private static void sortScanResults(List<ScanResult> results) {
        // With the raw Comparator each argument is cast to ScanResult; subtracting lhs.level from
        // rhs.level puts higher levels first.
        Collections.sort(results, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareScanResults((ScanResult) lhs, (ScanResult) rhs);
            }

            public int compareScanResults(ScanResult lhs, ScanResult rhs) {
                return rhs.level - lhs.level;
            }
        });
    }

    public static String getOsVersion() {
        // A null RELEASE becomes an empty string.
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        // Fixed default handed to each MacUtils reader and returned when the reader finds nothing.
        String resultMacAddress = "02:00:00:00:00:00";
        // Picks the reader by API level: below M the WifiManager connection info, from M up to but
        // not including N the wlan0 sysfs file, and from N on the wlan0 network interface. The
        // three branches cover every level, so exactly one runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            resultMacAddress = MacUtils.getWifiMacAddress(DYLibUtilsConfig.getAppContext(), resultMacAddress);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            resultMacAddress = MacUtils.readWlanMacFromFile(resultMacAddress);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultMacAddress = MacUtils.getWlan0MacAddress(resultMacAddress);
        }

        // Whatever comes back, including the default, stays cached in the static field for the
        // life of the process.
        macAddress = resultMacAddress;
        return macAddress;
    }

    public static String getImsi() {
        // Returns an empty string when the service is absent, READ_PHONE_STATE is not granted, or
        // getSubscriberId throws SecurityException or returns null; unlike getImei nothing is
        // cached.
        Context context = DYLibUtilsConfig.getAppContext();
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager
                    .PERMISSION_GRANTED) {
                return "";
            }
            String str;
            try {
                str = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                return "";
            }
            return str == null ? "" : str;
        } else {
            return "";
        }
    }

    public static String getDeviceModel() {
        // Spaces become underscores, while getModelNoSpace uses hyphens, so a model Model X 1
        // gives Model_X_1 here and Model-X-1 there.
        return TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL.replace(" ", "_");
    }

    public static String getWifiDetails() {
        // Starts as null and is set back to null on any failure, such as a null WifiManager, so
        // callers must handle null rather than an empty string.
        String str = null;
        try {
            WifiManager wifi = (WifiManager) DYLibUtilsConfig.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            DhcpInfo di = wifi.getDhcpInfo();
            WifiInfo wi = wifi.getConnectionInfo();
            // The DHCP lines are built first; the whole block then gets the header prefix, and the
            // connection's IP and MAC are appended last.
            str = "\nipAddress：" + formatIpAddress(di.ipAddress);
            str += "\nnetmask：" + formatIpAddress(di.netmask);
            str += "\ngateway：" + formatIpAddress(di.gateway);
            str += "\nserverAddress：" + formatIpAddress(di.serverAddress);
            str += "\ndns1：" + formatIpAddress(di.dns1);
            str += "\ndns2：" + formatIpAddress(di.dns2);
            str = "网络信息：" + str;
            str += ("\nWifi信息：\nIpAddress：" + formatIpAddress(wi.getIpAddress()) + "\nMacAddress："
                    + wi.getMacAddress());
        } catch (Exception e) {
            str = null;
        }
        return str;
    }

    private static String formatIpAddress(int ip) {
        // Reads the low byte as the first octet, then each higher byte in turn, e.g. 0x0101A8C0
        // gives 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public static String getWifiSsid() {
        String ssid = "";
        try {
            final WifiManager wifiManager = (WifiManager) DYLibUtilsConfig.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // A null WifiManager or connection info throws inside the try and is swallowed, so the
            // result is the empty string.
            ssid = connectionInfo.getSSID();
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(ssid) ? "" : ssid;
    }

    public static String getWifiBssid() {
        String bssid = "";
        try {
            final WifiManager wifiManager = (WifiManager) DYLibUtilsConfig.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // Same failure handling as getWifiSsid: any exception or a null BSSID gives an empty
            // string.
            bssid = connectionInfo.getBSSID();
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(bssid) ? "" : bssid;
    }

    public static String getSimSerialNumber() {
        String simSerialNumber = "";
        try {
            Context context = DYLibUtilsConfig.getAppContext();
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Missing READ_PHONE_STATE returns an empty string; other exceptions are swallowed
                // with the same result.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                String simSerialNumberTmp = tm.getSimSerialNumber();
                simSerialNumber = simSerialNumberTmp != null ? simSerialNumberTmp : "";
            }
        } catch (Exception e) {
        }
        return simSerialNumber;
    }

    public static String getNetworkOperator() {
        String networkOperator = "";
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) DYLibUtilsConfig.getAppContext().getSystemService
                    (Context.TELEPHONY_SERVICE);
            // No permission check; a null service or any exception leaves the empty string.
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(networkOperator) ? "" : networkOperator;
    }

    public static String getPhoneNumber() {
        String phoneNumber = "";
        try {
            Context context = DYLibUtilsConfig.getAppContext();
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            // Returns early only when both READ_PHONE_NUMBERS and READ_PHONE_STATE are denied;
            // either one is enough to try getLine1Number.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            phoneNumber = telephonyManager.getLine1Number();
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber;
    }

    /**
     * 返回CPU核数
     */
    public static int getCpuCoreCount() {

        // At or below GINGERBREAD_MR1 it returns 1 without reading sysfs.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }

        try {
            // Counts entries accepted by CPU_DIR_FILTER; listFiles returns null when the directory
            // can't be listed, and the resulting NullPointerException is caught to give 1.
            return new File("/sys/devices/system/cpu/").listFiles(CPU_DIR_FILTER).length;
        } catch (SecurityException | NullPointerException e) {
            return 1;
        }
    }

    /**
     * Accepts names that start with cpu followed only by digits, so cpu0 and cpu12 pass while
     * cpufreq and cpuidle fail; a bare cpu also passes because the digit loop never runs.
     */
    private static final FileFilter CPU_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 返回屏幕分辨率，格式：height*width
     */
    public static String getScreenResolution() {
        Context context = DYLibUtilsConfig.getAppContext();
        // Height comes first, joined with *, e.g. 2340*1080.
        return DYWindowUtils.getRealScreenHeightCompat(context) + "*" + DYWindowUtils.getRealScreenWidthCompat(context);
    }


    /**
     * 获取系统总内存（字节）
     */
    public static long getTotalMemory() {
        if (totalMemory == 0) {
            String path = "/proc/meminfo";
            String memTotal;
            BufferedReader br = null;
            try {
                FileReader fileReader = new FileReader(path);
                br = new BufferedReader(fileReader, 2048);
                // Only the first line is read; the MemTotal entry is expected there.
                memTotal = br.readLine();
                // If the label is absent, indexOf gives -1 and substring throws; the catch absorbs
                // it and totalMemory stays 0.
                memTotal = memTotal.substring(memTotal.indexOf("MemTotal:"));
                // Strips every non-digit, so MemTotal: 3882048 kB becomes 3882048, and multiplying
                // by 1024 turns kilobytes into 3975217152 bytes.
                memTotal = memTotal.replaceAll("\\D+", "");
                totalMemory = Integer.parseInt(memTotal) * 1024L;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return totalMemory;
    }

    /**
     * 2^30 bytes, the unit isLowMemory compares against.
     */
    private static long ONE_GB = 1024 * 1024 * 1024L;

    public static String getCpuMaxFreq() {
        String currentFrequency = "";
        try {
            // Runs cat as a child process on cpu0's cpuinfo_max_freq and reads its output in
            // 24-byte chunks; an IOException gives N/A, and trim strips surrounding whitespace
            // such as the trailing newline.
            Process process = new ProcessBuilder(new String[]{"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"}).start();
            InputStream inputStream = process.getInputStream();
            byte[] re = new byte[24];
            while (inputStream.read(re) != -1) {
                currentFrequency += new String(re);
            }
            inputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            currentFrequency = "N/A";
        }

        return currentFrequency.trim();
    }

    /**
     * 是否安装过Sim卡
     *
     * @return
     */
    public static boolean hasSimCard() {
        TelephonyManager telMgr = (TelephonyManager) DYLibUtilsConfig.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        boolean result = true;
        // Only ABSENT and UNKNOWN give false; every other state, including locked or not-ready
        // ones, counts as a card being present.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 获取国家代码:如cn
     */
    public static String getCountry() {
        // Comes from the application configuration's locale; Locale.getCountry gives an empty
        // string when the locale has no country.
        return DYLibUtilsConfig.getAppContext().getResources().getConfiguration().locale.getCountry();
    }

    /**
     * 获取语言代码：如zh
     */
    public static String getLanguage() {
        return DYLibUtilsConfig.getAppContext().getResources().getConfiguration().locale.getLanguage();
    }

    private static double screenInches = 0;

    /**
     * 获取手机屏幕尺寸，单位为英寸
     */
    public static double getScreenInches() {
        // Zero means not computed yet, so the display is measured only once per process.
        if (screenInches != 0) {
            return screenInches;
        }
        WindowManager windowManager = (WindowManager) DYLibUtilsConfig.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize gives the full display in pixels, including system bars.
        windowManager.getDefaultDisplay().getRealSize(size);
        DisplayMetrics dm = DYLibUtilsConfig.getAppContext().getResources().getDisplayMetrics();
        // In either orientation the shorter side is divided by xdpi and the longer by ydpi before
        // the diagonal is taken. E.g. 1080x2340 at 400 dpi on both axes gives 2.7 and 5.85 inches,
        // a diagonal of about 6.44, rounded to 6.4.
        if (size.x < size.y) {
            screenInches = Math.sqrt(Math.pow(size.x / dm.xdpi, 2) + Math.pow(size.y / dm.ydpi, 2));
        } else {
            screenInches = Math.sqrt(Math.pow(size.y / dm.xdpi, 2) + Math.pow(size.x / dm.ydpi, 2));
        }
        DecimalFormat df = new DecimalFormat("0.0 ");// 保留一位小数
        // Rounds to one decimal by formatting and reparsing through DYNumberUtils.parseDouble.
        screenInches = DYNumberUtils.parseDouble(df.format(screenInches));
        return screenInches;
    }

    public static String getSensorInfo() {

        SensorManager mSensorManager = (SensorManager) DYLibUtilsConfig.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return "";
        }

        // Each sensor is written as name,vendor; in the order the manager returns them; no manager
        // or no sensors gives an empty string.
        final List<Sensor> mSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        if (mSensors == null || mSensors.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (Sensor mSensor : mSensors) {
            result.append(mSensor.getName())
                    .append(",")
                    .append(mSensor.getVendor())
                    .append(";");
        }

        return result.toString();
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address found while walking interfaces and their
            // addresses in enumeration order, so with several active interfaces that order decides
            // the result. No match or any exception gives null.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * 获取SIM卡运营商类型
     *
     * @return {1: 中国移动, 2: 中国联通, 3: 中国电信}
     */
    public static int getSimOperatorType() {
        TelephonyManager tManager = (TelephonyManager) DYLibUtilsConfig.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is compared against fixed strings: two codes map to 1 and one each to
        // 2 and 3, while null or any other code gives 0.
        String iNumeric = tManager.getSimOperator();
        if (iNumeric == null) {
            return 0;
        }
        if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
            // 中国移动
            return 1;
        } else if (iNumeric.equals("46001")) {
            // 中国联通
            return 2;
        } else if (iNumeric.equals("46003")) {
            // 中国电信
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Build.PRODUCT values that isSpecialDevice treats as special.
     */
    private static String[] SPECIAL_PRODUCTS = {"Coolpad5216S"};

    public static boolean isSpecialDevice() {
        String juhuaProduct = Build.PRODUCT;
        // Case-sensitive exact match; an entry that differs only in case does not match.
        for (int i = 0; i < SPECIAL_PRODUCTS.length; i++) {
            if (SPECIAL_PRODUCTS[i].equals(juhuaProduct)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取屏幕密度等级，判断可以用于屏幕适配
     * 1【240以下：240】、2【320：320】、3【240以上：480】
     *
     * @return
     */
    public static int getDensityLevel() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) DYLibUtilsConfig.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        // Three buckets: up to DENSITY_HIGH (240) gives 1, exactly DENSITY_XHIGH (320) gives 2,
        // and anything else gives 3, so an in-between density such as 280 falls into 3.
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return 1;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {

            return 2;
        } else {
            return 3;
        }

    }

    public static boolean isMiui() {
        // Each call reads build.prop again through getRomType; the result is not cached, and
        // isFlyme and isEmui behave the same way.
        return TextUtils.equals(getRomType(), SYS_MIUI);
    }

    public static boolean isFlyme() {
        return TextUtils.equals(getRomType(), SYS_FLYME);
    }

    public static boolean isVivo() {
        // Uses Build.BRAND lowercased rather than getRomType, so no file is read.
        String brand = Build.BRAND.toLowerCase();
        return TextUtils.equals(brand, "vivo");
    }

    public static boolean isEmui() {
        return TextUtils.equals(getRomType(), SYS_EMUI);
    }

    public static String getRomType() {
        Properties properties = new Properties();
        FileInputStream fis = null;
        try {
            // Reads build.prop from the system root directory and tries the MIUI keys first, then
            // the EMUI keys, then a flyme substring in the display id.
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(fis);
            if (properties.getProperty(PROP_MIUI_VERSION_CODE, null) != null
                    || properties.getProperty(PROP_MIUI_VERSION_NAME, null) != null
                    || properties.getProperty(PROP_MIUI_STORAGE, null) != null) {
                return SYS_MIUI;
            }
            if (properties.getProperty(PROP_EMUI_API_LEVEL, null) != null
                    || properties.getProperty(PROP_EMUI_VERSION, null) != null
                    || properties.getProperty(PROP_HW_SYSTEM_VERSION, null) != null) {
                return SYS_EMUI;
            }
            // Lowercasing makes the check match any capitalization of flyme.
            if (getDisplayId().toLowerCase().contains("flyme")) {
                return SYS_FLYME;
            }
        } catch (final IOException e) {
            e.printStackTrace();
            // Only an IOException, such as an unreadable build.prop, switches to the
            // SystemProperties fallback; its result is computed before the finally block closes
            // the stream.
            return readRomTypeFallback();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no match the raw Build.DISPLAY is returned, so the result is not limited to the
        // SYS_ constants.
        return Build.DISPLAY;
    }

    private static String readRomTypeFallback() {
        // Same precedence as getRomType, using the one-argument SystemProperties.get by
        // reflection; a group counts as present when any one of its three keys is non-empty. It
        // has no display-id check, so it returns SYS_MIUI, SYS_EMUI, Build.DISPLAY or unknow,
        // never SYS_FLYME.
        String brandName = "unknow";
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMehtod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            boolean miuiUndefined;
            // The class object passed as receiver is ignored because get is static.
            miuiUndefined = TextUtils.isEmpty((String) getMehtod.invoke(systemPropertiesClass, PROP_MIUI_VERSION_CODE))
                    && TextUtils.isEmpty((String) getMehtod.invoke(systemPropertiesClass, PROP_MIUI_VERSION_NAME))
                    && TextUtils.isEmpty((String) getMehtod.invoke(systemPropertiesClass, PROP_MIUI_STORAGE));
            if (!miuiUndefined) {
                brandName = SYS_MIUI;
            } else {
                boolean emuiUndefined;
                emuiUndefined = TextUtils.isEmpty((String) getMehtod.invoke(systemPropertiesClass, PROP_EMUI_API_LEVEL))
                        && TextUtils.isEmpty((String) getMehtod.invoke(systemPropertiesClass, PROP_EMUI_VERSION))
                        && TextUtils.isEmpty((String) getMehtod.invoke(systemPropertiesClass, PROP_HW_SYSTEM_VERSION));


                if (!emuiUndefined) {
                    brandName = SYS_EMUI;
                } else {
                    brandName = Build.DISPLAY;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Any reflective failure yields the literal unknow.
            brandName = "unknow";
        }
        return brandName;
    }

    /**
     * 系统显示id
     *
     * @return
     */
    public static String getDisplayId() {
        // Empty string when the property cannot be read.
        return getSystemPropertyOrDefault("ro.build.display.id", "");
    }

    /**
     * 获得系统属性
     *
     * @param property
     * @param defaultValue
     * @return
     */
    private static String getSystemPropertyOrDefault(String property, String defaultValue) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            // Any reflection failure falls through to return defaultValue.
            return (String) (method.invoke(spClz, property, defaultValue));
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * 获取cpu信息
     *
     * @return
     */
    public static String getCpuPlatform() {
        // Chooses the property key from the first MobileDevices entry whose manufacturer equals
        // getManufacturer's upper-case value, otherwise reads ro.product.board.
        MobileDevices[] devices = MobileDevices.values();
        int length = devices.length;

        for (int index = 0; index < length; ++index) {
            MobileDevices mobileDevice = devices[index];
            if (TextUtils.equals(mobileDevice.getManufacturer(), getManufacturer())) {
                return readSystemProperty(mobileDevice.getCpuPlatform());
            }
        }

        return readSystemProperty("ro.product.board");
    }

    private static String readSystemProperty(String propName) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            // One-argument SystemProperties.get by reflection; null, empty and any exception all
            // give an empty string, so callers never see null.
            String value = (String) method.invoke(spClz, propName);
            return TextUtils.isEmpty(value) ? "" : value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 厂商
     *
     * @return String
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        manufacturer = TextUtils.isEmpty(manufacturer) ? "" : manufacturer;
        // Upper-casing is what lets the value match the upper-case strings in MobileDevices.
        return manufacturer.toUpperCase();
    }

    public static String getModelNoSpace() {
        String model = Build.MODEL;
        // Spaces become hyphens, unlike getDeviceModel's underscores.
        return TextUtils.isEmpty(model) ? "" : model.replaceAll(" ", "-");
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        // Spaces become hyphens; a missing brand gives an empty string.
        return TextUtils.isEmpty(brand) ? "" : brand.replaceAll(" ", "-");
    }

    public static String getMobileDeviceName() {
        // Returns the matching MobileDevices constant's name, otherwise the upper-cased
        // manufacturer itself.
        String deviceName = getManufacturer();
        MobileDevices[] devices = MobileDevices.values();
        int length = devices.length;

        for (int index = 0; index < length; ++index) {
            MobileDevices mobileDevice = devices[index];
            if (TextUtils.equals(mobileDevice.getManufacturer(), deviceName)) {
                return mobileDevice.name();
            }
        }

        return deviceName;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 该手机是否低内存（2G或者以下）
     *
     * @return
     */
    public static boolean isLowMemory() {
        // The 2 * ONE_GB threshold is inclusive; when meminfo could not be read getTotalMemory
        // returns 0, which also counts as low.
        return getTotalMemory() <= ONE_GB * 2;
    }

    /**
     * MAC readers used by getMacAddress; each takes a default and returns it when its source
     * yields nothing.
     */
    static class MacUtils {

        public static String getWifiMacAddress(Context context, String defaultMacAddress) {
            WifiInfo wifiInfo;
            WifiManager localWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                // A null WifiManager throws here too, so it and a failing getConnectionInfo both
                // return the default.
                wifiInfo = localWifiManager.getConnectionInfo();
            } catch (Exception e) {
                return defaultMacAddress;
            }
            if (wifiInfo == null) {
                return defaultMacAddress;
            }
            String result = wifiInfo.getMacAddress();
            result = TextUtils.isEmpty(result) ? defaultMacAddress : result;
            return result;
        }

        public static String readWlanMacFromFile(String defaultMacAddress) {
            String wifiMacAddr = defaultMacAddress;
            try {
                // Reads only the first line of the wlan0 address file; try-with-resources closes
                // the reader, and any exception keeps the default.
                File wifiMacFile = new File("/sys/class/net/wlan0/address");
                try (BufferedReader reader = new BufferedReader(new FileReader(wifiMacFile))) {
                    wifiMacAddr = reader.readLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return wifiMacAddr;
        }

        private static String getWlan0MacAddress(String defaultMacAddress) {
            String result = defaultMacAddress;
            try {
                // Scans every interface for one named wlan0, ignoring case; only that interface is
                // used.
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return defaultMacAddress;
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits plus a colon, and negative
                        // bytes print unsigned, e.g. bytes 0x0A and (byte) 0xFF give 0A:FF: before
                        // the trailing colon is dropped.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        // An empty hardware address leaves the builder empty, so the result is an
                        // empty string rather than the default.
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no wlan0 interface exists or an exception occurs.
            return result;
        }
    }

    /**
     * The manufacturer strings must stay upper-case to match getManufacturer. The second value is
     * the system property key used for the CPU platform.
     */
    public enum MobileDevices {
        /**
         * getCpuPlatform and getMobileDeviceName walk these in declaration order and stop at the
         * first manufacturer match; getMobileDeviceName returns the constant's name.
         */
        三星("SAMSUNG", "ro.product.board"),
        华为("HUAWEI", "ro.board.platform"),
        小米("XIAOMI", "ro.product.board"),
        宏达电子("HTC", "ro.product.board"),
        OPPO("OPPO", "ro.product.board"),
        VIVO("VIVO", "ro.product.board"),
        TCL("TCL", "ro.product.board"),
        谷歌("GOOGLE", "ro.board.platform"),
        魅族("MEIZU", "ro.board.platform");

        private String manufacturer;
        private String cpuPlatform;

        MobileDevices(String manufacturer, String cpuPlatform) {
            this.manufacturer = manufacturer;
            this.cpuPlatform = cpuPlatform;
        }

        public String getManufacturer() {
            return this.manufacturer;
        }

        public String getCpuPlatform() {
            return this.cpuPlatform;
        }
    }

    /**
     * Cache shared with getImei; null before the first lookup, then the real id, the unkonw
     * marker, or the value read from the store.
     */
    private static String imei;
    private static final String PROP_BOARD = "ro.product.board";
    private static final String PROP_BOARD_PLATFORM = "ro.board.platform";
    private static boolean isUnknownValue(String value) {
        // Null, empty, or unknown in any letter case counts as unknown.
        if (TextUtils.isEmpty(value) || "unknown".equalsIgnoreCase(value)) {
            return true;
        }

        return false;
    }
    public static String getCpuType(){
        // Same three-level lookup as getImei: this field, then KEY_CPU_TYPE in device_sp, then the
        // device. The lower-case unknown marker is cached but reported as an empty string.
        if (!TextUtils.isEmpty(cpuType)) {
            return cpuType.equals("unknown") ? "" : cpuType;
        }


        final SpHelper spHelper = new SpHelper(DEVICE_SP_NAME);
        cpuType = spHelper.getString(KEY_CPU_TYPE, "");

        if (!TextUtils.isEmpty(cpuType)) {
            return cpuType.equals("unknown") ? "" : cpuType;
        }

        // Reached only with an empty cpuType, which isUnknownValue treats as unknown, so the
        // property chain runs whenever both caches miss.
        if (isUnknownValue(cpuType)) {
            // Tries ro.product.board, then ro.board.platform, then ro.hardware, then the last line
            // of /proc/cpuinfo, stopping at the first value that is neither empty nor unknown.
            String board = readSystemProperty(PROP_BOARD);
            if (isUnknownValue(board)){
                board = readSystemProperty(PROP_BOARD_PLATFORM);
                if (isUnknownValue(board)){
                    board = readSystemProperty("ro.hardware");
                    if (isUnknownValue(board)){
                        board = readCpuInfoHardware();
                    }
                }
            }
            // An empty result is stored as the unknown marker, so later calls stop at the cache
            // levels instead of rerunning the chain.
            cpuType = TextUtils.isEmpty(board) ?
                    "unknown" : board;
            // Stored through the SpHelper editor so later lookups find it at the second level.
            spHelper.edit().putString(KEY_CPU_TYPE, cpuType).apply();
        }

        return cpuType.equals("unknown") ? "" : cpuType;
    }
    public static String getSystemProperty(String propName) {
        // Public wrapper over readSystemProperty; it never returns null.
        return readSystemProperty(propName);
    }

        /**
     * cpu信息
     *
     * @return
     */
    public static String readCpuInfoHardware() {
        // Runs cat on /proc/cpuinfo, keeps only the final line and returns the text after its last
        // tab-colon-space separator. E.g. a last line Hardware\t: abc gives abc; a line without
        // the separator comes back whole, trimmed. An IOException or an empty last line leaves
        // unknown.
        String cpu = "unknown";
        try {
            Process process = new ProcessBuilder(new String[]{"/system/bin/cat", "/proc/cpuinfo"})
                    .start();
            InputStream inputStream = process.getInputStream();
            InputStreamReader ir = new InputStreamReader(inputStream, "utf8");
            BufferedReader br = new BufferedReader(ir);
            String line = "";
            String last = "";
            while ((line = br.readLine()) != null) {
                last = line;
            }
            if (last != null && !"".equals(last)) {
                final String[] result = last.split("\\t: ");
                cpu = (result != null && result.length > 0) ? result[result.length - 1] : "unknown";
            }
            inputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return cpu.trim();
    }

    /**
     * 获取HEVC解码器列表
     */
    public static String getHevcDecoders() {
        // Collects the names of decoders, skipping encoders, whose supported types include
        // video/hevc in any case. Each name gets a trailing comma, so two matches give a,b, and
        // none gives an empty string.
        StringBuilder sb = new StringBuilder();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            if (types == null)
                continue;

            String codecName = info.getName();
            if (TextUtils.isEmpty(codecName)){
                continue;
            }

            for (String t : types) {
                if (TextUtils.isEmpty(t)) {
                    continue;
                }

                if (t.equalsIgnoreCase("video/hevc")) {
                    sb.append(codecName).append(",");
                }
            }
        }

        return sb.toString();
    }
    /**
     * 当前机型是否在指定机型列表中
     * @return
     */
    public static boolean isInModelList() {
        boolean in = false;

        String[] supportModelList = new String[]{"VCE-AL00", "VCE-TL00", "VCE-L22", "PCT-AL10", "PCT-TL10", "PCT-L29"
               , "V1911A", "V1911T"};
        List<String> strList = Arrays.asList(supportModelList);

        // Exact, case-sensitive match of Build.MODEL against the fixed list.
        if (strList.contains(Build.MODEL)){
            in = true;
         }

        return in;
    }
}
