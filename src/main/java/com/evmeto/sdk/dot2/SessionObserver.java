/*
 * Keeps one session id for the app and replaces it only when the app comes back to foreground
 * after staying in background for at least sessionTimeoutMs. onAppBackground clears the expired
 * flag and schedules expiryTask on the handler. onAppForeground cancels any pending task and, if
 * it already ran, generates a new id. The no-argument Handler binds to the Looper of the thread
 * that builds the observer, so that thread must have one.
 */
package com.evmeto.sdk.dot2;

import android.os.Handler;
import android.text.TextUtils;

class SessionObserver implements AppStatusObserver {
    /**
     * Milliseconds, so the app must stay in background for one minute before the session expires.
     */
    public static final int sessionTimeoutMs = 60000;

    private String sessionId = "";
    private boolean expired = false;
    private Handler handler = new Handler();
    // Marks the session as expired once the app has stayed in background for the timeout
    private Runnable expiryTask = new Runnable() {
        @Override
        public void run() {
            expired = true;
        }
    };

    public SessionObserver() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = generateSessionId();
        }
    }

    @Override
    public void onAppCreate() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = generateSessionId();
        }
    }

    @Override
    public void onAppForeground() {
        if (expiryTask != null) {
            handler.removeCallbacks(expiryTask);
        }

        if (expired) {
            sessionId = generateSessionId();
        }
    }

    @Override
    public void onAppBackground() {
        // expired stays true after a renewal. Clearing it here keeps the next quick return to
        // foreground from renewing the id again.
        expired = false;
        handler.postDelayed(expiryTask, sessionTimeoutMs);
    }

    public String getSessionId() {
        return sessionId;
    }

    // Random four-digit prefix followed by the current time in seconds
    private String generateSessionId() {
        // Math.random() * 9000 lies in [0, 9000), so the prefix runs from 1000 to 9999. It is
        // joined as text, so the id is four digits followed by the seconds count, not a sum.
        return ((int)(Math.random() * 9000) + 1000) + String.valueOf(System.currentTimeMillis() / 1000);
    }
}
