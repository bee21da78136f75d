/* Stand-in for the face-verification SDK (an outside service with its own server and the camera): only the members the live SDK calls. */
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Login checks that the order data is complete (face id, order number, app id, sign, licence);
 * the face check itself finishes with {@link #nextError} (none: passed), as the person in front of
 * the camera would make it.
 */
public class WbCloudFaceVerifySdk {

    public static class InputData implements Serializable {
        public final String faceId, orderNo, ip, gps, appId, apiVersion, nonce, userId, sign, licence;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String faceId, String orderNo, String ip, String gps, String appId, String apiVersion,
                         String nonce, String userId, String sign, FaceVerifyStatus.Mode mode, String licence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.ip = ip;
            this.gps = gps;
            this.appId = appId;
            this.apiVersion = apiVersion;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.licence = licence;
        }
    }

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    public static WbFaceError nextError;
    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle bundle, WbCloudFaceVeirfyLoginListner listener) {
        InputData data = (InputData) bundle.getSerializable("inputData");
        if (data == null || empty(data.faceId) || empty(data.orderNo) || empty(data.appId) || empty(data.sign) || empty(data.licence)) {
            inputData = null;
            listener.onLoginFailed(new WbFaceError("41000", "incomplete input data"));
            return;
        }
        inputData = data;
        listener.onLoginSuccess();
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        WbFaceError error = inputData == null ? new WbFaceError("41001", "not logged in") : nextError;
        nextError = null;
        listener.onFinish(new WbFaceVerifyResult(error));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
