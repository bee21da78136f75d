/*
 * Bridges RecyclerView to the AbsItem and AbsHolder types. The item list supplies the count and
 * each position's view type, and the subclass's newHolder builds a holder for that type. bindItem
 * initializes a holder's views before its first bind. Attach, detach and recycle events go to
 * RecyclerView's default handling first, then to the holder's hooks.
 */
package com.evmeto.livesdk.floatUI.listwheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AbsAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected List<AbsItem> items;
    protected LayoutInflater inflater;
    protected AbsListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AbsHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds because AbsHolder extends RecyclerView.ViewHolder.
        return (RecyclerView.ViewHolder)createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((AbsHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((AbsHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onHolderRecycled((AbsHolder) holder);
    }

    public AbsAdapter(Context context, List<AbsItem> items) {
        this(context, items, null);
    }

    public AbsAdapter(Context context, List<AbsItem> items, AbsListener listener) {
        this.context = context;
        // Keeps the caller's list itself, so changes to it show only after the usual RecyclerView
        // notify calls.
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public AbsHolder createHolder(ViewGroup viewGroup, int viewType){
        return newHolder(viewGroup, viewType);
    }

    public void bindItem(AbsHolder holder, int pos){
        AbsItem item = items.get(pos);
        // initViews runs once per holder, because AbsHolder.initViews sets the flag. A recycled
        // holder bound to a new position keeps its looked-up views and only rebinds.
        if (!holder.isInitialized()){
            holder.initViews();
        }
        holder.bind(item, pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView then asks for no view types or bindings.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type is the viewType later passed to newHolder, so an item's getViewType
        // decides which holder shows it.
        return items.get(position).getViewType();
    }

    public abstract AbsHolder newHolder(ViewGroup viewGroup, int viewType);

    public void onHolderRecycled(AbsHolder holder) {
        super.onViewRecycled((RecyclerView.ViewHolder)holder);
        holder.onRecycled();
    }

    public void onHolderAttached(AbsHolder holder) {
        super.onViewAttachedToWindow((RecyclerView.ViewHolder) holder);
        holder.onAttached();
    }

    public void onHolderDetached(AbsHolder holder) {
        super.onViewDetachedFromWindow((RecyclerView.ViewHolder) holder);
        holder.onDetached();
    }
}
