package com.evmeto.livesdk.base.api.bean;

/**
 * Constant order fixes ordinal(), so reordering changes any stored or compared ordinal.
 */
public enum SpinnerStyle {
    Translate,//平移
    Scale,//拉伸
    FixedBehind,//固定在背后
    FixedFront,//固定在前面
    MatchLayout//填满空间（一般在CoordinatorLayout，或者嵌套滚动的布局中使用）
}
