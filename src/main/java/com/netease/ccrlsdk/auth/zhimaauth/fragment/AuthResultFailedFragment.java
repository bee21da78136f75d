/*
 * Inflates a result layout with two choices. The face-detect button closes the dialog through
 * dismissDialog, and the refill button asks the host to show step 2. The host activity is cast to
 * AuthCallback in onCreate and never cleared.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.AuthCallback;

public class AuthResultFailedFragment extends BaseFragment {

    private AuthCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_failed,container,false);
        contentView.findViewById(R.id.tv_start_face_detect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.dismissDialog();
            }
        });
        contentView.findViewById(R.id.tv_refill_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same showStep call shape with -1 as the second argument, the way the
                // bind step does with step 1.
                callback.showStep(2, -1);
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
