/*
 * Dialog container that puts LoginFragment into its fragment_container as the first login screen.
 */
package com.evmeto.livesdk.login;

import android.os.Bundle;
import android.view.View;

import com.evmeto.douyulivesdk.R;

public class LoginContainerFragment extends BaseDialog {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child manager brings back the earlier fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState != null) return;
        LoginFragment fragment = new LoginFragment();
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
    }
}
