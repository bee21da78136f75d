package com.evmeto.lib.xdanmuku.bean;

import android.text.TextUtils;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UserEnterBean extends Response implements Serializable {

    public static final String BARRAGE_TYPE = "uenter";
    public String roomID = "";
    public String ic = "";
    public String ct = "";
    public String nickName = "";
    public String strength = "";
    public String medalLev = "";
    public String level = "";
    public String eggt = "";

    // 贵族等级，大于0为贵族
    public String nl = "";

    public String ceid = "";
    public String ol = "";
    public String clubId = "";
    public String fl = "";
    /**
     * The lists start empty rather than null, so readers can iterate them even when population
     * adds nothing.
     */
    public ArrayList<String> ail = new ArrayList<>();
    public String gpn = "";
    public String igp = "";
    public String tid = "";
    public String gtp = "";

    public String vgpn = "";
    public String vigp = "";
    public String vtid = "";
    public String vgtp = "";
    public ArrayList<String> he = new ArrayList<>();

    public ArrayList<EffectBean> el = new ArrayList<>();


    public UserEnterBean() {
        mType = Type.UENTER;
    }

    /**
     * Reached reflectively by Response.Type.getInstance, which needs this exact public HashMap
     * signature.
     */
    public UserEnterBean(HashMap<String, String> data) {
        super(data);
        mType = Type.UENTER;
        MessagePack.populateUserEnterBean(this, data);
    }

    /**
     * Anything not plainly numeric counts as level 0: null or "" returns early, and "-1" or "3a"
     * fail isDigitsOnly, while "3" parses to 3.
     */
    public int getNobleLevel(){
        if (TextUtils.isEmpty(nl)){
            return 0;
        }
        if (!TextUtils.isDigitsOnly(nl)){
            return 0;
        }
        return Integer.parseInt(nl);
    }


    /**
     * True for any level of 1 or more; the unparseable cases above all read as not noble.
     */
    public boolean isNoble(){
        return getNobleLevel() > 0;
    }

    @Override
    public String toString() {
        return "UserEnterBean{" +
                "ceid='" + ceid + '\'' +
                ", roomID='" + roomID + '\'' +
                ", ic='" + ic + '\'' +
                ", ct='" + ct + '\'' +
                ", nickName='" + nickName + '\'' +
                ", strength='" + strength + '\'' +
                ", medalLev='" + medalLev + '\'' +
                ", level='" + level + '\'' +
                ", eggt='" + eggt + '\'' +
                ", nl='" + nl + '\'' +
                ", clubId='" + clubId + '\'' +
                ", fl='" + fl + '\'' +
                ", he='" + he + '\'' +
                '}';
    }
}
