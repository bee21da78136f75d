/*
 * Inflates a result layout whose return-home button calls onSuccess on the host activity. The host
 * is cast to AuthCallback in onCreate, so a host that does not implement it fails there with
 * ClassCastException.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

public class AuthResultFaceDetectTooMuch extends BaseFragment {

    private AuthCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_face_detect_too_much,container,false);
        contentView.findViewById(R.id.tv_auth_return_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's onSuccess decides where the flow goes next. This fragment never
                // clears callback.
                callback.onSuccess();
            }
        });
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (AuthCallback) getActivity();
    }
}
