/*
 * Dialog that, once its view exists, places a VerifyFragment into its fragment_container view and
 * reports a tracking event.
 */
package com.evmeto.livesdk.verify;

import android.os.Bundle;
import android.view.View;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.login.BaseDialog;

public class VerifyContainerFragment extends BaseDialog {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VerifyFragment fragment = new VerifyFragment();
        // The child fragment manager keeps the form inside this dialog, so the form is removed
        // together with the dialog.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
        OneKeyDotUtils.reportEvent("150J004.3.1");
    }
}
