// Stand-in for the sign-in/billing SDK's wake-up result (an outside service); never sent here.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
