/*
 * Carries no bean; only its view type, ENTRANCE_VIEW_TYPE, marks the entrance row.
 */
package com.evmeto.livesdk.floatUI.items;

import com.evmeto.livesdk.floatUI.listwheel.AbsItem;
import com.evmeto.livesdk.floatUI.listwheel.ItemType;

public class EntranceItemData extends AbsItem {
    @Override
    public int getViewType() {
        return ItemType.ENTRANCE_VIEW_TYPE;
    }
}
