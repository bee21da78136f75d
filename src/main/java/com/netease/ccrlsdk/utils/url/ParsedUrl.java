package com.netease.ccrlsdk.utils.url;

import android.support.annotation.Nullable;

import com.netease.cc.utils.CCRegex;
import com.netease.cc.utils.text.StringUtil;

import java.util.HashMap;

/**
 * 解析 scheme://data?参数 形式的地址。
 */
public final class ParsedUrl {
    public String rawUrl = "";

    public String scheme = "";

    public String dataPath = "";

    public String data1 = "";

    public String data2 = "";

    public String data3 = "";

    public String data4 = "";

    public String newData1 = "";

    public String newData2 = "";

    public String newData3 = "";

    public String newData4 = "";

    public HashMap<String, String> parameterMap = new HashMap<>();

    public String source;

    public String joinWords;

    @Nullable
    public static ParsedUrl parse(String url) {
        // "\\s*" removes every whitespace character anywhere in the string, not only at the ends.
        url = url != null ? url.replaceAll("\\s*", "") : null;
        if (StringUtil.isNullOrEmpty(url)) {
            return null;
        }

        if (CCRegex.matches(url)) {
            url = CCRegex.replace(url);
        }

        // Without "//", indexOf gives -1 and the substring starts at 1, dropping only the first
        // character.
        String content = url.substring(url.indexOf("//") + 2);
        if (StringUtil.isValid(content)) {
            ParsedUrl urlSource = new ParsedUrl();
            urlSource.rawUrl = url;
            // Limit 2 keeps any later "?" inside the arguments.
            String[] splitTwo = content.split("[?]", 2);
            String path = splitTwo[0];//参数之前的字符串
            String arguments = splitTwo.length > 1 ? splitTwo[1] : null;//参数
            //分割scheme和data字段
            if (path.contains("/")) {
                urlSource.dataPath = content.substring(content.indexOf("/") + 1);
                // Limit 5 leaves the remainder in the last slot, so "a/b/c/d/e/f" gives data4
                // "e/f".
                final String[] splitAll = content.split("/", 5);
                final String[] splitNew = path.split("/", 5);
                for (int i = 0; i < splitAll.length; i++) {
                    switch (i) {
                        case 0:
                            urlSource.scheme = StringUtil.urlDecode(splitAll[0]);
                            break;
                        case 1:
                            urlSource.data1 = StringUtil.urlDecode(splitAll[1]);
                            // newDataN come from the query-free path and stay empty when the path
                            // has fewer segments than the full content.
                            if (i < splitNew.length) {
                                urlSource.newData1 = StringUtil.urlDecode(splitNew[1]);
                            }
                            break;
                        case 2:
                            urlSource.data2 = StringUtil.urlDecode(splitAll[2]);
                            if (i < splitNew.length) {
                                urlSource.newData2 = StringUtil.urlDecode(splitNew[2]);
                            }
                            break;
                        case 3:
                            urlSource.data3 = StringUtil.urlDecode(splitAll[3]);
                            if (i < splitNew.length) {
                                urlSource.newData3 = StringUtil.urlDecode(splitNew[3]);
                            }
                            break;
                        case 4:
                            urlSource.data4 = StringUtil.urlDecode(splitAll[4]);
                            if (i < splitNew.length) {
                                urlSource.newData4 = StringUtil.urlDecode(splitNew[4]);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // With no slash the whole path becomes scheme, and it is not URL-decoded.
                urlSource.scheme = path;
            }

            //解析参数
            if (StringUtil.isValid(arguments)) {
                HashMap<String, String> parameterMap = new HashMap<>();
                if (StringUtil.isValid(arguments)) {
                    String[] keyValueStrArray = arguments.split("&");
                    if (keyValueStrArray.length > 0) {
                        for (String parametersStr : keyValueStrArray) {
                            String[] keyValueArray = parametersStr.split("=", 2);
                            // Pieces without "=" are skipped, keys are not decoded, a value may
                            // contain "=", and a repeated key keeps its last value: "a=1&a=2"
                            // gives "2".
                            if (keyValueArray.length >= 2) {
                                parameterMap.put(keyValueArray[0], StringUtil.urlDecode(keyValueArray[1]));
                            }
                        }
                    }
                }
                // Without a query, parameterMap stays the empty map the field starts with.
                urlSource.parameterMap = parameterMap;
            }
            return urlSource;
        }
        return null;
    }

    @Override
    public String toString() {
        return StringUtil.concat("scheme:", scheme,
                ", data:", dataPath,
                ", data1:", data1,
                ", data2:", data2,
                ", data3:", data3,
                ", data4:", data4,
                ", newData1:", newData1,
                ", newData2:", newData2,
                ", newData3:", newData3,
                ", newData4:", newData4,
                ", parameterMap:", parameterMap.toString(),
                ", source:", source,
                ", joinWords:", joinWords);
    }
}
