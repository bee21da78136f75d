/*
 * Collects static facts about the device, the running app and the screen for the rest of the app,
 * such as model, CPU data, screen size, device and SIM identifiers, carrier, version strings and
 * foreground state. Most methods are independent static reads of Build fields, system services,
 * proc/sys files or the display metrics, and many catch their own failures and return a fixed
 * fallback. getDeviceId and getOperatorType chain several sources in a set order and fall back
 * from one to the next. The storage state is cached in a static field, and a public orientation
 * field is written through its setter.
 */
package com.netease.cc.utils.app2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.device.RomUtils;
import com.netease.cc.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class DeviceInfo {

    /**
     * Holds the external storage state after the first isSdCardMounted call, so the value is
     * queried once per process and later mount changes are not seen.
     */
    private static String storageState;
    private static String sharedValue;

    public static boolean isSdCardMounted() {
        if (storageState == null) {
            storageState = Environment.getExternalStorageState();
        }
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersionName() {
        // Strips the build number in parentheses from the version string, e.g. "2.0.4(440887)" has
        // "(" at index 5, so the result is "2.0.4". Requiring index > 0 keeps the whole string
        // when there is no "(" (-1) or when it is the first character.
        String versionName = getVersionString();
        int index = versionName.indexOf("(");

        if (index > 0) {
            return versionName.substring(0, index);
        } else {
            return versionName;
        }
    }

    public static String getManufacturerAndModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取Cpu信息
     */
    public static String getCpuInfo() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            // Only the first line of /proc/cpuinfo is read. The split on a colon plus whitespace,
            // limited to 2 parts, returns the value side, e.g. "Processor\t: ARMv7 rev 1" gives
            // "ARMv7 rev 1".
            String text = br.readLine();

            return text.split(":\\s+", 2)[1];
        } catch (final FileNotFoundException due) {
            CLog.e(DeviceInfo.class.getSimpleName(), due);
        } catch (final IOException due) {
            CLog.e(DeviceInfo.class.getSimpleName(), due);
        }
        return null;
    }

    public static int getCpuCoreCount() {
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new FileFilter() {
                // Entries such as cpufreq, cpuidle or online fail the match because the name must
                // be exactly "cpu" and one digit, so cpu0 to cpu7 count as 8 cores. If listFiles
                // returns null, reading its length throws, which the catch turns into the fallback
                // of 1.
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a single digit number
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            });

            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            CLog.e(DeviceInfo.class.getSimpleName(), e);
        }
        return 1;
    }

    public static String getCpuMaxFreq() {
        String cpuMaxFreq = "";
        try {
            // Runs cat as a separate process rather than reading the sysfs file directly. Output
            // is read in 24-byte chunks and joined into one string. An IOException gives "N/A"
            // instead.
            String[] cmd = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            ProcessBuilder pb = new ProcessBuilder(cmd);
            Process process = pb.start();
            InputStream is = process.getInputStream();
            byte[] bytes = new byte[24];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                cpuMaxFreq += new String(bytes);
            }
            is.close();
        } catch (IOException e) {
            CLog.e(DeviceInfo.class.getSimpleName(), e.toString());
            cpuMaxFreq = "N/A";
        }
        // trim drops surrounding whitespace and control characters, including the newline that
        // ends the sysfs value.
        return cpuMaxFreq.trim();
    }

    public static int getScreenWidth(Context context) {
        // Width and height come from the default display's metrics, each a fresh DisplayMetrics
        // filled by getMetrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    /**
     * 获取本机的设备标识
     *
     * @return 设备标识
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context ctx) {
        String deviceId = "";
        if (ctx == null) {
            CLog.w(DeviceInfo.class.getSimpleName(), "context is null");
            // A null context gives this fixed marker string rather than an id, so callers can tell
            // it apart from the "-2" fallback.
            return "unknown_activity_Notcreate_or_Notset";
        }
        try {
            // 不用gaid时取imei，否则取gaid；取不到时用android_id，仍然失败返回-2
            if (!AdvertisingIdHelper.isGaidAvailable(ctx)) {
                try {
                    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != tm) {
                        // Reading the IMEI can throw when the permission is missing. The inner
                        // catch keeps that from skipping the ANDROID_ID fallback below.
                        deviceId = tm.getDeviceId();
                    }
                } catch (Exception e) {
                    CLog.w(DeviceInfo.class.getSimpleName(), "cannot get imei");
                }

                if (StringUtil.isNullOrEmpty(deviceId)) {
                    CLog.w(DeviceInfo.class.getSimpleName(), "getUnisdkDeviceId imei = null");
                    deviceId = getAndroidId(ctx);
                }
            } else {
                deviceId = AdvertisingIdHelper.getGaid();
                if (TextUtils.isEmpty(deviceId)) {
                    CLog.w(DeviceInfo.class.getSimpleName(), "getUnisdkDeviceId gaid = null");
                    deviceId = getAndroidId(ctx);
                }
            }

        } catch (Throwable e) {
            CLog.e(DeviceInfo.class.getSimpleName(), e);

        }
        // The last fallback, so the method never returns null or empty for a non-null context.
        if (StringUtil.isNullOrEmpty(deviceId)) {
            deviceId = "-2";
        }

        return deviceId;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context ctx) {
        // Reads the secure-settings ANDROID_ID. A null context throws here, which getDeviceId
        // catches.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 取IMSI
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context ctx) {
        // A null TelephonyManager or a missing permission throws inside the try, and the Throwable
        // catch leaves the result as "".
        TelephonyManager phoneMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        try {
            imsi = phoneMgr.getSubscriberId();
        } catch (Throwable e) {
            Log.w("DeviceInfo", "获取IMSI异常", e);
        }
        return imsi;
    }

    /**
     * 运营商信息， 0：中国移动，1：中国电信，2：中国联通，3：其它
     */
    public static int getOperatorType(Context context) {
        String imsi = getImsi(context);
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int operatorType = 3;
        String operatorName = "";

        if (null != phoneMgr) {
            operatorName = phoneMgr.getSimOperatorName();

            // 判断运营商
            if (StringUtil.isValid(imsi)) {
                // The branches are checked in order and the first match wins: the SIM operator
                // name or the IMSI prefix can pick a type. E.g. an IMSI starting "46001" with an
                // operator name containing "移动" gives 0, not 2. An IMSI rejected by
                // StringUtil.isValid skips all checks and keeps the default 3.
                if (operatorName.contains("移动") || imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                    operatorType = 0;
                } else if (operatorName.contains("电信") || imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
                    operatorType = 1;
                } else if (operatorName.contains("联通") || imsi.startsWith("46001") || imsi.startsWith("46006")) {
                    operatorType = 2;
                }
            }
        }

        return operatorType;
    }


    public static String getVersionString() {
        // The version string and version code are fixed literals, and getVersionName derives its
        // result from this string.
        return "2.0.4(440887)";
    }

    public static int getVersionCode() {
        return 440887;
    }

    /**
     * 获得平台名称
     */
    public static String getPlatformName() {
        return "android";
    }

    public static boolean isServiceRunning(Context context, String className) {
        if (context == null) {
            return false;
        }
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are examined. A service matches only when its class name
        // equals className exactly, so a short or partial name does not match.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(200);
        if (runningServiceInfos.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            if (runningServiceInfos.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean hasStatusBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        // The visible display frame of the decor view starts below anything drawn over the top of
        // the window. A top edge above 0 is taken to mean a status bar is showing.
        decorView.getWindowVisibleDisplayFrame(rect);
        return rect.top > 0;
    }

    /**
     * 判断一个activity是否处于退出状态
     *
     * @param context
     * @return context为null或activity正在结束/已销毁时返回true
     */
    public static boolean isActivityFinishing(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                Activity ac = (Activity) context;
                // isDestroyed is checked as well as isFinishing, so an activity that is already
                // torn down also counts as exiting.
                if (ac.isFinishing() || ac.isDestroyed()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // A null context is treated as exiting, unlike a non-Activity context, which returns false
        // above.
        return true;
    }

    /**
     * 获取手机是否是竖屏
     *
     * @param ctx
     * @return true:竖屏, false:不是竖屏或者ctx=null
     */
    public static boolean isPortrait(Context ctx) {
        if (ctx != null) {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            // A square display, with equal width and height, is neither portrait here nor
            // landscape in isLandscape.
            if (metrics.heightPixels > metrics.widthPixels) {
                return true;
            } else {
                return false;
            }
        } else {
            Log.w("DeviceInfo", "isPortraitOrientation(ctx) ctx is null !");
            return false;
        }
    }

    /**
     * 获取手机是否是横屏
     *
     * @param ctx
     * @return true:横屏, false:不是横屏或者ctx=null
     */
    public static boolean isLandscape(Context ctx) {
        if (ctx != null) {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            if (metrics.widthPixels > metrics.heightPixels) {
                return true;
            } else {
                return false;
            }
        } else {
            Log.w("DeviceInfo", "isLandscapeOrientation(ctx) ctx is null !");
            return false;
        }
    }

    /** Screen orientation last reported by the live service. */
    public static int screenOrientation;

    /**
     * Only stores the value, and nothing else in this class reads the field.
     */
    public static void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    /**
     * 获取手机requestedOrientation属性
     *
     * @param act
     * @return 属性值, 当act=null时返回-1
     */
    public static int getRequestedOrientation(Activity act) {
        int orientation = -1;
        if (act != null) {
            orientation = act.getRequestedOrientation();
        }
        return orientation;
    }

    public static boolean isForegroundRunning(Context context) {
        if (null == context) {
            Log.e("DeviceInfo", "#isForegroundRunning(context) context can't be null !");
            return false;
        }

        boolean foreGround = false;

        // Before Lollipop the top task's package is compared with our own. From Lollipop on,
        // running processes with foreground importance are scanned instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String packageName = context.getPackageName();
            ComponentName topActivity = getTopActivity(context);
            String topActivityPackageName = topActivity != null ? topActivity.getPackageName() : "";
            foreGround = packageName.equals(topActivityPackageName);
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList != null && processInfoList.size() > 0) {
                String pName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
                    // The test is whether the package name contains the process name, so a process
                    // "com.x.app:push" does not match package "com.x.app", while a process named
                    // exactly after the package does.
                    if (null != appProcess && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && pName.contains(appProcess.processName)) {
                        //foreground
                        foreGround = true;
                        break;
                    }
                }
            }
        }
        return foreGround;
    }

    /**
     * 判断launcher是否处于前台
     */
    public static boolean isLauncherForeground(Context context) {

        List<String> names = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every package that can answer the HOME intent counts as a launcher. If none resolve, the
        // method returns false without asking for the top task.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
            names.add(resolveInfo.activityInfo.packageName);
        }
        if (names.size() > 0) {
            ComponentName componentName = getTopActivity(context);
            if (componentName != null) {
                return names.contains(componentName.getPackageName());
            }
        }
        return false;
    }

    private static ComponentName getTopActivity(Context context) {
        ComponentName cn = null;
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Asks for one running task, so the first element is the task at the top, and its top
            // activity is the answer. Returns null when the manager or the list is missing or
            // empty.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                cn = tasks.get(0).topActivity;
            }
        }
        return cn;
    }

    public static boolean isOnePlus() {
        try {
            // The manufacturer is lower-cased and matched by substring, so "OnePlus", "ONEPLUS"
            // and "One Plus" all match. An exception here, such as a null manufacturer, is logged
            // and gives false. The other manufacturer checks below follow the same rule.
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            return manufacturer.contains("oneplus") || manufacturer.contains("one plus");
        } catch (Exception e) {
            CLog.e(DeviceInfo.class.getSimpleName(), e);
        }
        return false;
    }

    public static boolean isOppo() {
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            return manufacturer.contains("oppo");
        } catch (Exception e) {
            CLog.e(DeviceInfo.class.getSimpleName(), e);
        }
        return false;
    }

    public static boolean isHuawei() {
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            return manufacturer.contains("huawei");
        } catch (Exception e) {
            CLog.e(DeviceInfo.class.getSimpleName(), e);
        }
        return false;
    }

    public static boolean isVivo() {
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            return manufacturer.contains("vivo");
        } catch (Exception e) {
            CLog.e(DeviceInfo.class.getSimpleName(), e);
        }
        return false;
    }

    public static boolean isXiaomi() {
        try {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            return manufacturer.contains("xiaomi");
        } catch (Exception e) {
            CLog.e(DeviceInfo.class.getSimpleName(), e);
        }
        return false;
    }

    public static boolean isFlyme() {
        if (RomUtils.isRom("FLYME")) {
            try {
                String versionName = Build.DISPLAY;
                if (versionName.startsWith("Flyme 6.")) {
                    versionName = versionName.replace("Flyme 6.", "");
                    String version = versionName.substring(0, 1);
                    int subVersion = StringUtil.parseIntOrZero(version);
                    if (subVersion >= 3) {
                        return true;
                    }
                }

            } catch (Exception e) {
                CLog.e(DeviceInfo.class.getSimpleName(), e);
            }
        }
        return false;
    }

    public static String getSharedValue() {
        return sharedValue;
    }

    public static boolean isValidStatusCode(int status) {
        // Exactly three codes, 0, 6 and 8, are accepted, and every other value gives false.
        if (status == 0 || status == 8 || status == 6) {
            return true;
        } else {
            return false;
        }
    }

}
