// Stand-in for the sign-in/billing SDK's payment result (an outside service): ret 0 with payState
// 0 is paid, payState 1 cancelled; ret not 0 is a failure named by flag.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", realSaveNum=" + realSaveNum
                + ", extendInfo=" + extendInfo + "}";
    }
}
