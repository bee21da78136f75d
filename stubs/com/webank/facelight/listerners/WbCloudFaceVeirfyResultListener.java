/* Stand-in for the face-verification SDK (an outside service with its own server and the camera): only the members the live SDK calls. */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {

    void onFinish(WbFaceVerifyResult result);
}
