package com.evmeto.livesdk.listener;

import android.view.View;

import com.evmeto.livesdk.base.api.bean.SpinnerStyle;
import com.evmeto.livesdk.view.RefreshLayout;

/**
 * 内部刷新头
 */
public interface RefreshInternal extends OnStateChangedListener {

    /**
     * 获取真实的视图
     */
    View getView();

    /**
     * 获取变换方式
     * @return 变换方式 {@link SpinnerStyle}
     */
    SpinnerStyle getSpinnerStyle();

    /**
     * 尺寸定义初始化完成
     *
     * @param height 高度（px）
     * @param maxDragHeight 最大拖动高度
     */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * 手指拖动下拉（会连续被调用）
     *
     * @param percent 下拉的百分比
     * @param offset 下拉的像素偏移量
     * @param headerHeight HeaderHeight
     */
    default void onPulling(float percent, int offset, int headerHeight) {
    }

    /**
     * 手指释放的时候
     *
     * @param percent 下拉的百分比
     * @param offset 下拉的像素偏移量
     * @param headerHeight HeaderHeight
     */
    void onReleased(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);

    /**
     * 启动刷新
     */
    void onStartAnimator(RefreshLayout layout, int headerHeight, int maxDragHeight);

    /***
     * 动画结束
     * @param layout RefreshLayout
     * @param success 数据是否成功刷新或加载
     * @return 完成刷新或加载动画所需要的延时事件
     */
    int onFinish(RefreshLayout layout, boolean success);

    /***
     * 设置全部的Indicator 颜色 在RefreshHeader中就是背景色
     * @param colors 颜色集
     */
    void setPrimaryColors(int... colors);

    /**
     * 是否支持 HorizontalDrag
     *
     * @return 支持
     */
    boolean isSupportHorizontalDrag();

    /**
     * Receives horizontal and vertical offsets while dragging sideways; the header reports support
     * through isSupportHorizontalDrag.
     */
    default void onHorizontalDrag(RefreshLayout layout,int offsetX, int offsetY) {
    }

    default void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    /**
     * 开始刷新或加载
     */
    default void onLoadingStart(RefreshLayout layout, int height, int extendHeight) {
    }
}
