package com.netease.cc.base;

import android.app.Fragment;
import android.os.Bundle;

import com.netease.cc.common.log.CLog;

/** Base of the SDK's fragments: logs the lifecycle with the subclass name. */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.d("BaseFragment", "%s onCreate", getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        CLog.d("BaseFragment", "%s onDestroy", getClass().getSimpleName());
        super.onDestroy();
    }
}
