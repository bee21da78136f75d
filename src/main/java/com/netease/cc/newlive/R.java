package com.netease.cc.newlive;

public final class R {

    public static final class drawable {

        public static final int hy_template = 2131100241;
    }
}
