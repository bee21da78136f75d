/*
 * Maps server result codes, kept as strings such as "408", to messages read from string resources
 * once, when the class is first used, and lists the codes in retryCodes. getCodeMessage is a plain
 * map lookup, so an unknown code or a numeric form like "0408" returns null.
 */
package com.netease.cc.common.config;

import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServerCodeMessages {
    private static Map<String, String> codeMessages = new HashMap<>();

    public static List<String> retryCodes;

    static {
        // Runs at class initialization, so AppResHelper must be able to resolve resources by then.
        // The text is fixed from that point, so later resource or locale changes are not picked
        // up.
        codeMessages.put("5000", AppResHelper.getString(R.string.ccrlsdk_server_code_result_error));
        codeMessages.put("5030", AppResHelper.getString(R.string.ccrlsdk_server_code_result_maintain));
        codeMessages.put("408", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_408));
        codeMessages.put("412", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_412));
        codeMessages.put("416", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_416));
        codeMessages.put("420", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_420));
        codeMessages.put("422", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_422));
        codeMessages.put("423", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_423));
        codeMessages.put("460", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_460));
        codeMessages.put("1537", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_1537));
        codeMessages.put("1554", AppResHelper.getString(R.string.ccrlsdk_server_code_result_code_1554));

        // Arrays.asList gives a fixed-size list, so add or remove on retryCodes throws
        // UnsupportedOperationException. All three retry codes also have messages in the map
        // above.
        retryCodes = Arrays.asList("408", "412", "416");
    }

    public static String getCodeMessage(String code) {
        return codeMessages.get(code);
    }
}
