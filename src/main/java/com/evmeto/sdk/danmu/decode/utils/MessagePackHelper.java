/*
 * Splits a message on a separator ("@S" by default) after dropping its last two characters; null
 * input, empty input, or input of two characters or fewer returns null.
 */
package com.evmeto.sdk.danmu.decode.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MessagePackHelper {
    public static ArrayList<String> splitMessage(String message) {
        return splitMessage(message, "@S");
    }

    public static ArrayList<String> splitMessage(String message, String separator) {
        if (TextUtils.isEmpty(message) || message.length() <= 2) {
            return null;
        }
        // 去掉末尾两个字符后再按分隔符切分
        return new ArrayList(Arrays.asList(message.substring(0, message.length() - 2).split(separator)));
    }
}
