/*
 * Defines how a log record becomes text. The nested formatter prints bracketed time, thread id,
 * tag and thread name, then the message and any stack trace on the following lines.
 */
package com.netease.cc.common.log;

import android.text.TextUtils;

import com.netease.cc.utils.date.DateUtil;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class CCLogFormatter {

    public static class EclipseFormatter extends CCLogFormatter{

        @Override
        public String format(Log.LEVEL level, String tag, String msg, Throwable err,
                long threadId,String threadName) {
            // A record without a level, tag or message yields an empty string rather than a line.
            if (level == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
                return "";
            }
            StringBuffer sb = new StringBuffer();
            Calendar cal = Calendar.getInstance();
            // The time is always shown in GMT+08 whatever the device zone, e.g. 00:00 UTC prints
            // as 08:00.
            cal.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            sb.append("[" + DateUtil.format(cal.getTime(), "yyyy-MM-dd HH:mm:ss.SSS") + "]");
            sb.append("[" + threadId + "]");

            sb.append("[" + tag + "]");
            sb.append("[" + threadName + "]");
            sb.append(msg);
            if (err != null) {
                sb.append(System.getProperty("line.separator"));
                sb.append(android.util.Log.getStackTraceString(err));
            }
            return sb.toString();
        }
    }

    public abstract String format(Log.LEVEL level, String tag, String msg, Throwable err, long threadId, String threadName);
}
