/*
 * Feeds the floating entrance list: an optional header row of ENTRANCE_VIEW_TYPE kept at index 0,
 * followed by room rows, and both holder kinds get the same IFloatEntranceCallback. removeHeader
 * and addHeader toggle the header with item remove and insert animations and reuse one header
 * object, so data held in it survives hiding and showing again.
 */
package com.evmeto.livesdk.floatUI;

import android.content.Context;
import android.view.ViewGroup;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.floatUI.items.EntranceHeaderHolder;
import com.evmeto.livesdk.floatUI.items.EntranceItemData;
import com.evmeto.livesdk.floatUI.items.RoomItemHolder;
import com.evmeto.livesdk.floatUI.listwheel.AbsAdapter;
import com.evmeto.livesdk.floatUI.listwheel.AbsHolder;
import com.evmeto.livesdk.floatUI.listwheel.AbsItem;
import com.evmeto.livesdk.floatUI.listwheel.AbsListener;
import com.evmeto.livesdk.floatUI.listwheel.ItemType;

import java.util.List;

public class FloatEntranceAdapter extends AbsAdapter {

    public FloatEntranceAdapter(Context mContext, List<AbsItem> items, IFloatEntranceCallback callback) {
        super(mContext, items);
        this.callback = callback;
    }


    public FloatEntranceAdapter(Context mContext, List<AbsItem> items, AbsListener itemListener, IFloatEntranceCallback callback) {
        super(mContext, items, itemListener);
        this.callback = callback;
    }

    IFloatEntranceCallback callback;
    private EntranceItemData headerItem;

    public boolean hasHeader() {
        // Scans every item; removeHeader then relies on the header sitting at index 0, where
        // addHeader puts it.
        for (AbsItem item : items) {
            // 256: header item
            if (item.getViewType() == ItemType.ENTRANCE_VIEW_TYPE) {
                return true;
            }
        }
        return false;
    }

    public void removeHeader() {
        // remove header
        if (hasHeader()) {
            // Keeps the removed header so a later addHeader reinserts the same object rather than
            // a new one.
            headerItem = (EntranceItemData) this.items.get(0);

            this.items.remove(0);
            notifyItemRemoved(0);
        }
    }

    public void addHeader() {
        if (!hasHeader()) {
            if (headerItem == null) {
                // A new EntranceItemData is built only when no header has been removed before.
                headerItem = new EntranceItemData();
            }

            this.items.add(0, headerItem);
            notifyItemInserted(0);
        }
    }

    @Override
    public AbsHolder newHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ItemType.ENTRANCE_VIEW_TYPE: // header
                return new EntranceHeaderHolder(context, inflater.inflate(R.layout.item_main_frame_header, parent, false),callback);
            case ItemType.ROOM_VIEW_TYPE: // room item
                return new RoomItemHolder(context, inflater.inflate(R.layout.item_main_frame_recycle2, parent, false),callback);
        }
        // Any other view type gets no holder.
        return null;
    }

}
