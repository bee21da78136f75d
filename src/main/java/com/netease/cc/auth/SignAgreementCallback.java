/*
 * Stores the contract state from a reply's "data" object into AppConfig: can_live, signed and
 * upgrade, each false when absent. On error it falls back to can-live and signed true and upgrade
 * false, so a failed request leaves the user marked as allowed to go live.
 */
package com.netease.cc.auth;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.jwt.callback.JwtCallback;

import org.json.JSONObject;

public final class SignAgreementCallback extends JwtCallback {

    final AuthLoader loader;

    public SignAgreementCallback(AuthLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        // Without a data object, the previous AppConfig values stay unchanged.
        if (data != null) {
            boolean canLive = data.optBoolean("can_live");
            boolean signed = data.optBoolean("signed");
            boolean upgrade = data.optBoolean("upgrade");
            AppConfig.setCanLiveForSignAgreement(canLive);
            AppConfig.setSignedForSignAgreement(signed);
            AppConfig.setUpgradeForSignAgreement(upgrade);
        }
    }

    @Override
    public final void onError(Exception exception) {
        AppConfig.setCanLiveForSignAgreement(true);
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setUpgradeForSignAgreement(false);
    }
}
