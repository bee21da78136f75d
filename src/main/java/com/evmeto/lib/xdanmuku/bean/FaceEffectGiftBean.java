/*
 * Bean of type BGD decoded from a message map by the static getFaceEffectGiftBean, which the map
 * constructor runs after handing the map to Response. Most fields are copied from the key of the
 * same name, with fixed defaults when a key is absent, while the el value is unescaped and split
 * into a list of EffectBean. The noble-level and prop helpers only read the decoded strings, so on
 * a bean from the no-arg constructor, where nl and gpf are null, getNobleLevel returns 0 and
 * isTypeProp returns false.
 */
package com.evmeto.lib.xdanmuku.bean;

import android.text.TextUtils;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;
import com.evmeto.sdk.danmu.decode.utils.MessagePackHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceEffectGiftBean extends Response implements Serializable {

    public static final String TYPE = "bgd";

    public String rid;

    public String gid;

    public String nn;

    public String cbid;

    public String eic;

    public String gpf;

    public String from;

    public String pid;

    public String gfid;

    public String src_ncnm;

    public String uid;

    public String dw;

    public String hits;

    public String gfcnt;

    public List<String> ail;

    public String level = "";

    public String rpid = "";

    public String rpidn = "";

    public String slt = "";

    public String elt = "";

    public String pg = "";

    public String rg = "";

    public String ic = "";

    public String cm = "";

    public String ct = "";

    public String eid = "";

    public String nl = "";

    public String bnn = "";

    public String bl = "";

    public String brid = "";

    public String hc = "";

    public String sahf = "";

    /**
     * bg starts as "0" and decoding falls back to "0" again when the key is missing.
     */
    public String bg = "0";

    public String fc = "";

    public String pbnn = "";
    public String prid = "";

    public String clubId = "";

    public String vipfan = "";

    public String bcnt = "";

    public String bst = "";

    public String yzxq_dst_nn;

    public String yzxq_dst_uid;

    /**
     * Replaced by null, not an empty list, when the map's el value is missing or empty.
     */
    public ArrayList<EffectBean> el = new ArrayList<>();//礼物动效

    /**
     * Leaves every decoded field at its declared default; no map is read.
     */
    public FaceEffectGiftBean() {
        mType = Type.BGD;
    }

    public FaceEffectGiftBean(HashMap<String, String> packData) {
        super(packData);
        mType = Type.BGD;
        getFaceEffectGiftBean(this, packData);
    }

    /**
     * Parses nl as a non-negative int and returns 0 when it is null, empty or holds any non-digit,
     * e.g. "3" gives 3 but "-1" gives 0 because the minus sign fails isDigitsOnly.
     */
    public int getNobleLevel() {
        int n;
        if (TextUtils.isEmpty(nl))
            return 0;

        if (!TextUtils.isDigitsOnly(nl))
            return 0;

        n = Integer.parseInt(nl);

        return n;
    }

    /**
     * Any level above zero counts, so the decoding default of "0" means not noble.
     */
    public boolean isNoble() {
        return getNobleLevel() > 0;
    }

    /**
     * TextUtils.equals accepts null, so a null gpf yields false.
     */
    public boolean isTypeProp() {
        return TextUtils.equals("1", gpf);
    }

    /**
     * Mutates and returns the bean passed in, so the constructor and outside callers share one
     * filling path.
     */
    public static FaceEffectGiftBean getFaceEffectGiftBean(FaceEffectGiftBean bean, HashMap<String, String> packData) {
        bean.rid = packData.get("rid") != null ? packData.get("rid") : "";

        bean.gid = packData.get("gid") != null ? packData.get("gid") : "";

        bean.nn = packData.get("nn") != null ? packData.get("nn") : "";

        bean.cbid = packData.get("cbid") != null ? packData.get("cbid") : "";

        bean.eic = packData.get("eic") != null ? packData.get("eic") : "";

        bean.gpf = packData.get("gpf") != null ? packData.get("gpf") : "";

        bean.from = packData.get("from") != null ? packData.get("from") : "";

        bean.pid = packData.get("pid") != null ? packData.get("pid") : "";


        // Unlike the fields above, these keys have no fallback and stay null when absent; src_ncnm
        // reads the same nn key as nn, but without the "" default.
        bean.gfid = packData.get("gfid");
        bean.src_ncnm = packData.get("nn");
        bean.uid = packData.get("uid");
        bean.dw = packData.get("dw");
        // hits and gfcnt fall back to "1" when the key is absent.
        bean.hits = packData.get("hits") != null ? packData.get("hits") : "1";
        bean.gfcnt = packData.get("gfcnt") != null ? packData.get("gfcnt") : "1";

        bean.level = packData.get("level");
        bean.rg = packData.get("rg") != null ? packData.get("rg") : "1";//默认是普通观众
        bean.pg = packData.get("pg") != null ? packData.get("pg") : "1";//默认是普通观众

        bean.rpid = packData.get("rpid");
        bean.rpidn = packData.get("rpidn");
        bean.slt = packData.get("slt") != null ? packData.get("slt") : "0";
        bean.elt = packData.get("elt") != null ? packData.get("elt") : "0";

        // Each "@S" in ic is turned back into "/".
        bean.ic = packData.get("ic") == null ? "" : packData.get("ic").replaceAll("@S", "/");
        bean.cm = packData.get("cm") == null ? "" : packData.get("cm");
        bean.ct = packData.get("ct") != null ? packData.get("ct") : "0";
        bean.eid = packData.get("eid") != null ? packData.get("eid") : "";

        bean.nl = packData.get("nl") != null ? packData.get("nl") : "0";
        bean.bnn = packData.get("bnn") != null ? packData.get("bnn") : "";
        bean.pbnn = packData.get("pbnn") != null ? packData.get("pbnn") : "";
        bean.prid = packData.get("prid") != null ? packData.get("prid") : "";
        bean.bl = packData.get("bl") != null ? packData.get("bl") : "";
        bean.brid = packData.get("brid") != null ? packData.get("brid") : "";
        bean.hc = packData.get("hc") != null ? packData.get("hc") : "";
        bean.sahf = packData.get("sahf");

        bean.bg = packData.get("bg") != null ? packData.get("bg") : "0";
        bean.fc = packData.get("fc");

        // clubId is a second copy of the cbid value, with the same empty-string default.
        bean.clubId = packData.get("cbid") != null ? packData.get("cbid") : "";
        bean.vipfan = packData.get("vipfan") != null ? packData.get("vipfan") : "";

        bean.bcnt = packData.get("bcnt") != null ? packData.get("bcnt") : "";

        bean.bst = packData.get("bst") != null ? packData.get("bst") : "";

        bean.yzxq_dst_nn = packData.get("yzxq_dst_nn") != null ? packData.get("yzxq_dst_nn") : "";
        bean.yzxq_dst_uid = packData.get("yzxq_dst_uid") != null ? packData.get("yzxq_dst_uid") : "";

        // A missing ail is passed on as an empty string, so splitMessage always gets non-null
        // text.
        bean.ail = MessagePackHelper.splitMessage(packData.get("ail") != null ? packData.get("ail") : "");

        // Both a missing key and an empty value leave el null.
        if (TextUtils.isEmpty(packData.get("el"))) {
            bean.el = null;
        } else {
            // Order matters: "@A" is undone before "@S", so "@AS" first becomes "@S" and then "/";
            // the last replaceAll repeats the "@A" pass on the result.
            String el = packData.get("el") != null ? packData.get("el").replaceAll("@A", "@").replaceAll("@S", "/").replaceAll("@A", "@") : "";
            // Drops the last two characters, e.g. A//B// becomes A//B before the split below; the
            // unescaped text needs at least two characters here.
            el = el.substring(0, el.length() - 2);

            // "//" separates entries and "/" separates tokens inside an entry, so A//B yields the
            // entries A and B.
            String[] e1s = el.split("//");
            ArrayList<EffectBean> elBeans = new ArrayList<>();

            for (String e1 : e1s) {
                // splitToMap turns one entry's tokens into a map; any of the four keys it lacks
                // leaves that EffectBean field null.
                HashMap<String, String> ds = MessagePack.splitToMap(e1.split("/"));
                EffectBean e = new EffectBean();
                e.eid = ds.get("eid");
                e.etp = ds.get("etp");
                e.sc = ds.get("sc");
                e.ef = ds.get("ef");

                elBeans.add(e);
            }
            bean.el = elBeans;
        }
        return bean;
    }
}
