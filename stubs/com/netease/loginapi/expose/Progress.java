// Stand-in for the account sign-in SDK (outside service, not in this project): progress of a call.
package com.netease.loginapi.expose;

public interface Progress {
    void onProgress();

    void onDone(boolean canceled);
}
