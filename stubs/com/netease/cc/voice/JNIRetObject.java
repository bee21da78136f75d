// Stand-in for the CC voice engine SDK's call result (see CCVoiceEngine).
package com.netease.cc.voice;

public final class JNIRetObject {
    public int retVal;
    public String data;

    public JNIRetObject(int retVal, String data) {
        this.retVal = retVal;
        this.data = data;
    }
}
