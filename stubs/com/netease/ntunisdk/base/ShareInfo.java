// Stand-in for the UniSDK host framework (an outside host program): what the game asks to share.
package com.netease.ntunisdk.base;

public class ShareInfo {
    public String title;
    public String text;
    public String link;
}
