package com.netease.loginapi.expose;

/* Stand-in for the account sign-in SDK (outside service, not in this project): progress of a call. */
public interface Progress {
    void onProgress();

    void onDone(boolean canceled);
}
