/*
 * Wraps one room bean in the inherited data field, leaving dataList null, and reports
 * ROOM_VIEW_TYPE. checked is a public flag that starts false.
 */
package com.evmeto.livesdk.floatUI.items;

import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.floatUI.listwheel.AbsItem;
import com.evmeto.livesdk.floatUI.listwheel.ItemType;

public class RoomItemData extends AbsItem<RoomItemInfoBean> {

    public boolean checked = false;

    public RoomItemData(RoomItemInfoBean data) {
        super(data);
    }

    @Override
    public int getViewType() {
        return ItemType.ROOM_VIEW_TYPE;
    }

}
