/*
 * Callback base with empty default bodies, so a subclass overrides only the events it needs.
 * DanmukuClient invokes these from its message interceptor on the thread that delivers native
 * messages.
 */
package com.evmeto.lib.xdanmuku.danmuku;

import com.evmeto.lib.xdanmuku.bean.ErrorBean;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.lib.xdanmuku.bean.LiveStatusBean;
import com.evmeto.lib.xdanmuku.bean.RoomBean;
import com.evmeto.lib.xdanmuku.bean.SuperBannResBean;

@Deprecated
public abstract class DanmuListener {

    public void onKeepLive(KeepLiveBean bean){

    }

    /**
     * code is the message type the bean arrived with, either JniDanmu.MSG_TYPE_STATUS or
     * MSG_TYPE_DATA.
     */
    public void onRoomBean(int code, RoomBean bean){

    }

    public void onError(ErrorBean bean){

    }
    public void onLiveStatus(LiveStatusBean bean){

    }
    public void onSuperBann(SuperBannResBean bean){

    }
}
