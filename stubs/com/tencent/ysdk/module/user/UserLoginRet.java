// Stand-in for the sign-in/billing SDK's sign-in result (an outside service): flag 0 is success.
// loginType is 0 for a sign-in the game asked for (this stand-in makes no other kind).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int errorCode;
    public int platform;
    public String open_id = "";
    public String nick_name = "";
    public String pf = "";
    public String pf_key = "";
    public String accessToken = "";
    public String payToken = "";
    public int loginType;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public int getLoginType() {
        return loginType;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id
                + ", nick_name=" + nick_name + ", loginType=" + loginType + "}";
    }
}
