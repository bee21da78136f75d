// Stand-in for the account sign-in SDK (outside service, not in this project): the text and number
// to send to unlock SMS sign-in.
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {
    private final String unlockCode;
    private final String number;

    public SmsUnlockCode(String unlockCode, String number) {
        this.unlockCode = unlockCode;
        this.number = number;
    }

    public String getUnlockCode() { return unlockCode; }
    public String getNumber() { return number; }
}
