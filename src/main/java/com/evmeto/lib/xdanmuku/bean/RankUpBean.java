/*
 * RANKUP bean filled from a decoded map by MessagePack, with getTypeName turning the rkt code into
 * a display label. The rank codes are not sequential: week is "1", total "2" and day "4", so a new
 * code needs both a constant and a branch in getTypeName.
 */
package com.evmeto.lib.xdanmuku.bean;

import android.text.TextUtils;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class RankUpBean extends Response implements Serializable {
    /*
     *1：周
     *4：日
     *2：总
     * */
    public static final String TYPE_WEEK = "1";
    public static final String TYPE_DAY = "4";
    public static final String TYPE_TOTAL = "2";

    public String rid = "";
    public String drid = "";
    public String rt = "";
    public String bt = "";
    public String sz = "";
    public String uid = "";
    public String nk = "";
    public String rkt = "";
    public String rn = "";
    public String level = "";
    public String icon;

    public String rg = "";
    public String pg = "";

    public String gt = "";

    public String ct = "";

    public String ri;

    /**
     * Sets only the type; every field except icon and ri keeps its empty-string default, and those
     * two stay null.
     */
    public RankUpBean() {
        mType = Type.RANKUP;
    }

    public RankUpBean(HashMap<String, String> packData) {
        super(packData);
        mType = Type.RANKUP;
        MessagePack.populateRankUpBean(this, packData);
    }

    /**
     * Prints every field except ri.
     */
    @Override
    public String toString() {
        return "RankUpBean{" +
                "rid='" + rid + '\'' +
                ", drid='" + drid + '\'' +
                ", rt='" + rt + '\'' +
                ", bt='" + bt + '\'' +
                ", sz='" + sz + '\'' +
                ", uid='" + uid + '\'' +
                ", nk='" + nk + '\'' +
                ", rkt='" + rkt + '\'' +
                ", rn='" + rn + '\'' +
                ", level='" + level + '\'' +
                ", icon='" + icon + '\'' +
                ", rg='" + rg + '\'' +
                ", pg='" + pg + '\'' +
                ", gt='" + gt + '\'' +
                ", ct='" + ct + '\'' +
                '}';
    }

    /**
     * Compares rkt with the three constants in turn; TextUtils.equals accepts null, so a null or
     * unknown code such as "3" falls through to the generic ranking label.
     */
    public String getTypeName() {
        if (TextUtils.equals(rkt, RankUpBean.TYPE_WEEK))
            return "贡献周榜";
        else if (TextUtils.equals(rkt, RankUpBean.TYPE_TOTAL))
            return "贡献总榜";
        else if (TextUtils.equals(rkt, RankUpBean.TYPE_DAY))
            return "贡献日榜";
        else
            return "贡献榜";
    }

}
