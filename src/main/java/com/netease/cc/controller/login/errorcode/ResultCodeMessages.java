/*
 * Maps server result codes to localized messages, falling back to a caller-supplied default or to
 * a generic system-error text that includes the code.
 */
package com.netease.cc.controller.login.errorcode;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.netease.ccrecordlivesdk.R;
import com.netease.cc.utils.res.AppResHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 响应码消息
 */
public final class ResultCodeMessages {

    /**
     * Keys are the decimal strings of the codes; the values are resolved once at class load, so
     * they reflect the resource locale active then.
     */
    private static Map<String, String> codeMessages;

    static {
        codeMessages = new HashMap<>();
        putCodeMessage(503, R.string.ccrlsdk_server_code_result_maintain);
        putCodeMessage(412, R.string.ccrlsdk_server_code_result_code_412);
        putCodeMessage(415, R.string.ccrlsdk_server_code_result_code_415);
        putCodeMessage(416, R.string.ccrlsdk_server_code_result_code_416);
        putCodeMessage(420, R.string.ccrlsdk_server_code_result_code_420);
        putCodeMessage(422, R.string.ccrlsdk_server_code_result_code_422);
        putCodeMessage(423, R.string.ccrlsdk_server_code_result_code_423);
        putCodeMessage(427, R.string.ccrlsdk_server_code_result_code_427);
        putCodeMessage(460, R.string.ccrlsdk_server_code_result_code_460);
    }

    /**
     * A mapped code always wins over def. For example, getMessage(412, "x") returns the 412
     * string, while getMessage(999, "") returns the system-error text formatted with 999.
     */
    public static String getMessage(int code, String def) {
        String key = String.valueOf(code);
        if (codeMessages.containsKey(key)) {
            def = codeMessages.get(key);
        }

        if (TextUtils.isEmpty(def)) {
            return AppResHelper.getString(R.string.ccrlsdk_login_error_code_system_error_with_code,
                    code);
        }
        return def;
    }

    private static void putCodeMessage(int code, @StringRes int msgRes) {
        codeMessages.put(String.valueOf(code), AppResHelper.getString(msgRes));
    }
}
