package com.netease.ccrlsdk.web.js;

/** What a page host does when the page asks to close; a close request closes the window by default. */
public class WebHelperListener {

    public void onClose() {
        onCloseWindow();
    }

    public void onCloseWindow() {
    }
}
