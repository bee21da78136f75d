/*
 * Final page of the verification flow, shown after a successful check. It sets its title and wires
 * the confirm button to closeSelf.
 */
package com.evmeto.livesdk.verify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.login.LoginBaseFragment;

public class VerifyResultFragment extends LoginBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.douyu_layout_authentication_result_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("实名认证结果");
        // The confirm button starts out selected, unlike the verify button, which is selected only
        // once the terms box is ticked.
        view.findViewById(R.id.confirm_btn).setSelected(true);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });
    }
}
