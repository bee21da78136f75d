// Stand-in for the sign-in/billing SDK's crash-report hooks (an outside service).
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
