/*
 * Full-screen dialog fragment that shows only a centered progress bar over a tinted backdrop,
 * built in code without a layout file.
 */
package com.netease.cc.common.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

public class ProgressDialog extends FullScreenDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout mLayout = new FrameLayout(getActivity());
        mLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_10p_000000));
        // The frame fills the dialog, so the tint covers all of it.
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

        ProgressBar mProgressBar = new ProgressBar(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        // The bar is centered and sized to wrap its content, so it keeps its default size.
        params.gravity = Gravity.CENTER;
        mLayout.addView(mProgressBar,params);

        return mLayout;
    }
}
