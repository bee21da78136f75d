/* Stand-in for the face-verification SDK (an outside service with its own server and the camera): only the members the live SDK calls. */
package com.webank.facelight.ui;

public class FaceVerifyStatus {

    public enum Mode {
        REFLECTION, ACT, NUM
    }
}
