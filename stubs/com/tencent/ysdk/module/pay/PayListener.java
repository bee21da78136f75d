// Stand-in for the sign-in/billing SDK's payment callback (an outside service).
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
