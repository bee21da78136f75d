/*
 * Identifies the device ROM by probing system properties through the getprop shell command, and
 * also reads the MIUI version. isRom detects the ROM once and caches the result in static fields,
 * so later calls only compare strings. getMiuiVersion runs a fresh getprop on each call.
 */
package com.netease.cc.utils.device;

import android.os.Build;
import android.text.TextUtils;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RomUtils {

    private static String romName;
    private static String romProperty;

    public static boolean isRom(String rom) {
        // Cached after the first call; detection below runs only while romName is still null.
        if (romName != null) {
            return romName.equals(rom);
        }

        // Properties are tried in a fixed order, and the first non-empty one decides the name.
        // Each assignment also keeps the raw value in romProperty.
        if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            // When no vendor property is found, Flyme is recognised from the build display string.
            // Otherwise the uppercased manufacturer becomes the name, so manufacturer "acme"
            // matches isRom("ACME").
            romProperty = Build.DISPLAY;
            if (romProperty.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                romProperty = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom);
    }

    public static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");

        if (!TextUtils.isEmpty(version)) {
            // Drops the first character and parses the rest, so V12 gives 12. Unparsable text
            // gives -1, as does a missing property.
            return StringUtil.parseIntOrDefault(version.substring(1), -1);
        }
        return -1;
    }

    private static String getSystemProperty(String property) {
        String systemProperty = null;
        BufferedReader input = null;
        Process process = null;
        try {
            // Runs getprop in a child process and reads only its first output line. A failed exec
            // or read leaves the result null.
            process = Runtime.getRuntime().exec("getprop " + property);
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            input = new BufferedReader(inputStreamReader, 1024);
            String line = input.readLine();
            input.close();
            systemProperty = line;
            // Setting input to null after the explicit close keeps the finally block from closing
            // it a second time.
            input = null;
        } catch (IOException e) {
            Log.e("Rom", "Unable to read sysprop " + property + e, false);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("Rom", "Exception while closing InputStream" + e, false);
                }
            }
            if (process != null) {
                // The child process is destroyed whether or not reading succeeded.
                process.destroy();
            }
        }
        return systemProperty;
    }


}
