/*
 * Terms page opened from the link in the verification form's terms text. It sets its title and
 * removes itself when the agree button is tapped.
 */
package com.evmeto.livesdk.verify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.login.LoginBaseFragment;

public class VerifyTermsFragment extends LoginBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.douyu_layout_verify_terms_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("实名认证须知");
        view.findViewById(R.id.agree_terms_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this page itself to removeFragment. The agree button does not tick the
                // form's terms checkbox, so the user still has to tick it there.
                removeFragment(VerifyTermsFragment.this);
            }
        });
    }


}
