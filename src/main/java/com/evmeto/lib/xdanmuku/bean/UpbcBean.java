/*
 * Holds a UPBC control message whose pu value decides whether a window is shown. The map
 * constructor fills pu and lev through MessagePack.populateUpbcBean.
 */
package com.evmeto.lib.xdanmuku.bean;

import android.text.TextUtils;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class UpbcBean extends Response implements Serializable{

    //控制数据 1-显示窗口
    public String pu = "";
    public String lev = "";

    public UpbcBean() {
        mType = Type.UPBC;
    }

    public UpbcBean(HashMap<String, String> data) {
        super(data);
        mType = Type.UPBC;
        MessagePack.populateUpbcBean(this, data);
    }

    /**
     * Exact string match: only "1" gives true; null, "" or "01" give false.
     */
    public boolean isShowWindow(){
        return TextUtils.equals(pu, "1");
    }

    @Override
    public String toString() {
        return "UpbcBean{" +
                "pu='" + pu + '\'' +
                ", lev='" + lev + '\'' +
                '}';
    }

}
