/*
 * Answers device questions: it maps the active network to a short label, and gives the device
 * model and the Android release string. The network lookup takes its context from the DYLivecore
 * singleton.
 */
package live.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import live.DYLivecore;

/** Network type, device model and OS version for QoS and dots. */
public class SystemUtils {

    /** "WIFI", "2G", "3G", "4G", "5G", or "" when there is no network or no context. */
    public static String getNetWorkType() {
        // Without a context no system service is queried.
        Context context = DYLivecore.INSTANCE().getContext();
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // An absent or disconnected active network counts as no network.
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Connections that are neither Wi-Fi nor mobile, such as Ethernet, give an empty
            // string.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "";
            }
            // The five listed legacy subtypes give 2G, LTE gives 4G and NR gives 5G. Every other
            // subtype, unknown included, falls through to 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "3G";
            }
        } catch (Exception e) {
            // Any exception from the system services yields an empty string instead of
            // propagating.
            return "";
        }
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getOSInfo() {
        return Build.VERSION.RELEASE;
    }
}
