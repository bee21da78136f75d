/* Stand-in for the face-verification SDK (an outside service with its own server and the camera): only the members the live SDK calls. */
package com.webank.facelight.contants;

public class WbFaceVerifyResult {

    private final WbFaceError error;

    public WbFaceVerifyResult(WbFaceError error) {
        this.error = error;
    }

    public WbFaceError getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
