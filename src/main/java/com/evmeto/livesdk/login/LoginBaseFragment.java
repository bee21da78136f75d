/*
 * Base for login screens hosted inside a dialog. setTitle wires the shared header; its back and
 * close buttons act through this fragment's manager or through the parent DialogFragment. Helpers
 * add or remove screens in the shared container, and subclasses override shouldInterceptBack so
 * that back closes the whole dialog instead of removing this screen.
 */
package com.evmeto.livesdk.login;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;

public class LoginBaseFragment extends Fragment {

    /**
     * Must run after the view exists and contains back_btn, title_text and close_btn, since each
     * lookup result is used without a null check.
     */
    protected void setTitle(String title) {
        ImageView backView = getView().findViewById(R.id.back_btn);
        TextView titleView = getView().findViewById(R.id.title_text);
        ImageView closeView = getView().findViewById(R.id.close_btn);
        titleView.setText(title);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By default back removes only this fragment, allowing state loss; an intercepting
                // subclass closes the whole dialog instead.
                if (!shouldInterceptBack()){
                    getFragmentManager().beginTransaction()
                            .remove(LoginBaseFragment.this)
                            .commitAllowingStateLoss();
                }else{
                    closeSelf();
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();

            }
        });
    }

    protected void closeSelf() {
        // Without a DialogFragment parent, only the floating UI's main tag is shown again.
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment)getParentFragment()).dismiss();
        }

        FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.MAIN);
    }

    /**
     * Each back stack entry is named by the fragment's simple class name; removeFragment below
     * does not touch the back stack.
     */
    protected void addFragment(Fragment fragment) {
        getFragmentManager()
                .beginTransaction()
                .addToBackStack(fragment.getClass().getSimpleName())
                .add(R.id.fragment_container, fragment)
                .commit();
    }

    protected void removeFragment(Fragment fragment) {
        getFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    public boolean shouldInterceptBack() {
        return false;
    }
}
