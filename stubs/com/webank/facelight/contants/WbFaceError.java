/* Stand-in for the face-verification SDK (an outside service with its own server and the camera): only the members the live SDK calls. */
package com.webank.facelight.contants;

public class WbFaceError {

    private final String code;
    private final String desc;

    public WbFaceError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return code + ":" + desc;
    }
}
