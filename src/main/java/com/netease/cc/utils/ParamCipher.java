package com.netease.cc.utils;

/** Same cipher as CryptoUtil, under the name the dialog login screen uses. */
public final class ParamCipher {

    public static String encrypt(String data, String key) {
        return CryptoUtil.encrypt(data, key);
    }
}
