package com.geetest.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;

/**
 * Stand-in for the captcha SDK: getGeetest shows a plain dialog for the captcha data set by
 * setISonto. "Verify" answers through the listener with geetest_challenge, geetest_validate and
 * geetest_seccode (the validate is the MD5 of challenge and gt, the seccode that plus "|jordan"),
 * "Cancel" reports gt3CancelDialog. A dialog that cannot be shown reports gt3DialogOnError.
 */
public class GT3GeetestUtils {
    private final Context context;
    private GT3Listener listener;
    private JSONObject captchaData;
    private AlertDialog dialog;
    private int timeout;
    private boolean dialogTouch;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void setGtListener(GT3Listener listener) {
        this.listener = listener;
    }

    public void settimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setDialogTouch(boolean dialogTouch) {
        this.dialogTouch = dialogTouch;
    }

    public JSONObject getISonto() {
        return captchaData;
    }

    public void setISonto(JSONObject captchaData) {
        this.captchaData = captchaData;
    }

    public void getGeetest(Context context, String captchaUrl, String validateUrl) {
        if (captchaData == null) {
            listener.gt3DialogOnError("no captcha data");
            return;
        }
        listener.gt3FirstResult(captchaData);
        final String challenge = captchaData.optString("challenge");
        final String gt = captchaData.optString("gt");
        try {
            dialog = new AlertDialog.Builder(context)
                    .setTitle("Captcha")
                    .setMessage("challenge " + challenge)
                    .setCancelable(dialogTouch)
                    .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.gt3GetDialogResult(true, result(challenge, gt));
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.gt3CancelDialog();
                        }
                    })
                    .create();
            dialog.show();
            listener.gt3DialogReady();
        } catch (RuntimeException e) {
            listener.gt3DialogOnError(String.valueOf(e.getMessage()));
        }
    }

    private static String result(String challenge, String gt) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((challenge + gt).getBytes("UTF-8"));
            StringBuilder validate = new StringBuilder();
            for (byte b : digest) {
                validate.append(String.format("%02x", b));
            }
            JSONObject json = new JSONObject();
            json.put("geetest_challenge", challenge);
            json.put("geetest_validate", validate.toString());
            json.put("geetest_seccode", validate + "|jordan");
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public void cancelAllTask() {
        gt3TestFinish();
    }

    public void changeDialogLayout() {
    }

    public void gt3TestFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public interface GT3Listener {
        void gt3DialogReady();

        void gt3FirstResult(JSONObject jsonObject);

        Map<String, String> gt3SecondResult();

        boolean gtSetIsCustom();

        void gt3GetDialogResult(boolean status, String result);

        void gt3GetDialogResult(String result);

        void gt3DialogOnError(String error);

        void gt3CloseDialog(int num);

        void gt3CancelDialog();

        void gt3DialogSuccessResult(String result);

        Map<String, String> captchaHeaders();
    }
}
