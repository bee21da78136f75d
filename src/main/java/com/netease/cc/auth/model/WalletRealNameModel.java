package com.netease.cc.auth.model;

import org.json.JSONObject;

/** Identity already verified by the wallet, offered for reuse (name and id number shown masked). */
public class WalletRealNameModel {
    public String realName;
    public String sfzid;
    public boolean usable;

    public static WalletRealNameModel parseWalletRealNameInfoFromJsonStr(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            WalletRealNameModel model = new WalletRealNameModel();
            model.realName = object.optString("real_name");
            model.sfzid = object.optString("sfzid");
            model.usable = object.optInt("usable") == 1 || object.optBoolean("usable");
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean valid(WalletRealNameModel model) {
        return model != null && model.realName != null && !model.realName.isEmpty()
                && model.sfzid != null && model.sfzid.length() >= 2;
    }

    /** The surname hidden: "*" for every character but the last. */
    public String shieldedName() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < realName.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(realName.charAt(realName.length() - 1)).toString();
    }

    /** First and last character kept, the rest hidden. */
    public String shieldedNum() {
        StringBuilder sb = new StringBuilder().append(sfzid.charAt(0));
        for (int i = 1; i < sfzid.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(sfzid.charAt(sfzid.length() - 1)).toString();
    }
}
