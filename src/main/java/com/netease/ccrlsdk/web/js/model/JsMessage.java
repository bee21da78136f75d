/*
 * Plain holder pairing a handler name with its data string.
 */
package com.netease.ccrlsdk.web.js.model;

public final class JsMessage {
    public String handlerName;
    public String data;

    public JsMessage(String handlerName, String data){
        this.handlerName = handlerName;
        this.data = data;
    }
}
