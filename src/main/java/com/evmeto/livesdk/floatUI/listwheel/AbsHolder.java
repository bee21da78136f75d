/*
 * Base view holder that keeps the row view, context and an optional listener, and tracks whether
 * initViews has run. Subclasses must call super.initViews(), or the flag stays false and the
 * adapter reruns initViews on every bind. The lifecycle hooks do nothing unless they are
 * overridden.
 */
package com.evmeto.livesdk.floatUI.listwheel;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbsHolder<T extends AbsItem> extends RecyclerView.ViewHolder{
    protected View rootView;
    protected Context context;
    protected boolean initialized = false;

    protected AbsListener listener;

    public AbsHolder(Context context, View rootView, AbsListener listener) {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
        this.listener = listener;
    }

    public AbsHolder(Context context, View rootView) {
        this(context, rootView, null);
    }

    public abstract void bind(T item, int pos);

    public abstract int getLayoutId();

    public boolean isInitialized() {
        return initialized;
    }

    public void initViews() {
        initialized = true;
    }

    public void onRecycled(){

    }

    public void onAttached() {

    }

    public void onDetached() {

    }
}
