package com.netease.cc.common.ui;

public interface DialogClickListener {
    void onButtonClick(boolean positive);
}
