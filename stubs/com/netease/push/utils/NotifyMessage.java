// Stand-in for the push SDK's message (an outside push service): what the push server sent.
package com.netease.push.utils;

public class NotifyMessage {
    private final String title;
    private final String msg;
    private int icon;

    public NotifyMessage(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", icon=" + icon + "}";
    }
}
