// Stand-in for the sign-in/billing SDK's anti-addiction instruction (an outside service): type 1/2
// a text prompt, 3 a web page at url; modal 1 means the player must stop.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int modal;
    public int type;
    public String title = "";
    public String content = "";
    public String url = "";
    public String ruleFamily = "";

    @Override
    public String toString() {
        return "AntiAddictRet{type=" + type + ", modal=" + modal + ", title=" + title + ", ruleFamily=" + ruleFamily
                + ", url=" + url + "}";
    }
}
