package com.evmeto.livesdk.floatUI.listwheel;

import java.util.List;

/**
 *
 * @param <T> bean type; the item holds either a single T or a List<T>
 */
public abstract class AbsItem<T extends AbsBean> {
    /**
     * Each constructor sets only one of these. The no-argument constructor leaves both null.
     */
    public List<T> dataList;
    public T data;

    public AbsItem() {
    }

    public AbsItem(List<T> dataList) {
        this.dataList = dataList;
    }

    public AbsItem(T data) {
        this.data = data;
    }

    public abstract int getViewType();
}
