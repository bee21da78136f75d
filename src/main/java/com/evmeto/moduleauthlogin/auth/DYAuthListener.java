/*
 * Callbacks for one auth request: launched, returned, then success, error or cancel.
 */
package com.evmeto.moduleauthlogin.auth;

import java.util.Map;

public interface DYAuthListener {
    void onLaunched();

    void onReturned();

    void onSuccess(Map<String, String> map);

    void onError(String code, String msg);

    void onCancel();
}
