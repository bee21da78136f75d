package com.netease.cc.common.ui;

/** Dismisses a popup after its display time. */
public final class BasePopupWindow$1 implements Runnable {

    private final BasePopupWindow popup;

    public BasePopupWindow$1(BasePopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.dismiss();
    }
}
