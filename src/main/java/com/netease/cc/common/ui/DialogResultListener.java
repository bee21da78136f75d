package com.netease.cc.common.ui;

public interface DialogResultListener {
    void onResult(boolean positive);
}
