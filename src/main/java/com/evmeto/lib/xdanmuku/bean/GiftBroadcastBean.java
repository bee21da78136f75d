/*
 * Bean of type DGN holding one gift message, filled from a decoded map by
 * MessagePack.populateGiftBroadcastBean or set field by field after the no-arg constructor. Its
 * getters normalise raw strings, turning empty or "0" counts into "1" and reading flag fields as
 * exactly "1" or not. The slt and elt strings are paired with derived long times that share one
 * cached random offset of 1 to 5, so setSlt and setElt must be used instead of plain field writes
 * to keep the times in step with the strings.
 */
package com.evmeto.lib.xdanmuku.bean;

import android.text.TextUtils;

import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GiftBroadcastBean extends Response implements Serializable {

    public static final String EFFECT_ROCKET = "1";
    public static final String EFFECT_PLANE = "2";
    public static final String EFFECT_KISS = "3";
    public static final String EFFECT_CAR = "4";
    public static final String EFFECT_HOUSEBOAT = "5";
    public String type;

    public String rid;

    public String pc;

    public String ef;

    public String bnid;

    public String cbid;

    public String gfid = "";

    public String gfcnt = "";

    public String hits = "";

    public String sid = "";

    public String giftname = "";

    public String gid;

    public String src_ncnm = "";

    public String dw = "";

    public String lever = "";

    public String rpid = "";

    public String rpidn = "";

    public String rpidNodel = "";

    public String nn;

    public String pid;

    public String slt = "";

    public String elt = "";

    public String pg = "";

    public String rg = "";

    public String ic = "";

    public long time;

    public String cm = "";

    public String gt = "";

    public String ct = "";

    public String rpt = "0";

    public boolean isCountDown = true;

    public boolean isReceive = false;

    public String eid = "";

    public String eic;

    public String gpf;

    public String giftType = "";

    public String freeGiftUrl = "";

    public String uid;

    public String nl = "";

    public String gType = "";

    public String mobGif = "";

    public String bnl;

    public String bnn = "";

    public String bl = "";

    public String brid = "";

    public String hc = "";

    public String sahf = "";

    public String bg = "0";

    public String fc = "";

    public String giftEffectZipUrl = "";

    public int getBoxClickNum = 0;

    public boolean isNobleEffect = false;

    public String nobleEffectZipUrl = "";

    public String nickName = "";

    public String specialBg = "";

    public String nobleUid = "";

    public String nobleUic = "";

    public String ctc = "0";

    public ArrayList<EffectBean> el = new ArrayList<>();

    public String pbnn = "";
    public String prid = "";

    public String clubId = "";

    public String vipfan = "";

    public String bcnt = "";

    public String bst = "";

    public String yzxq_dst_nn;

    public String yzxq_dst_uid;

    public List ail;

    public String from = "";


    // 用户礼物特权
    public String mGiftIcon;
    public String mGiftOpenIcon;

    /**
     * Derived from slt and elt by coverSltTime and coverEltTime, or overwritten directly by
     * setSltTime and setEltTime.
     */
    private long sltTime;
    private long eltTime;

    /**
     * Zero means no offset has been chosen yet; getRandomBoxLoadTime replaces it on first use.
     */
    private int radomBoxLoadTime = 0;

    /**
     * Returns "1" whenever DYStrUtils.isEmpty reports bcnt empty; a "0" value is returned
     * unchanged, unlike in getGfcnt and getHits.
     */
    public String getBcnt() {
        return DYStrUtils.isEmpty(bcnt) ? "1" : bcnt;
    }

    /**
     * True only when from is exactly "1" or "2"; null or any other value gives false.
     */
    public boolean isFromCpp() {
        return TextUtils.equals("1", from) || TextUtils.equals("2", from);
    }

    /**
     * Leaves the decoded fields at their declared defaults for callers to set one by one.
     */
    public GiftBroadcastBean() {
        mType = Type.DGN;
    }

    /**
     * Lists most fields but not all; rid, gid, nn and nl, for example, are left out.
     */
    @Override
    public String toString() {
        return "GiftBroadcastBean{" +
                "type='" + type + '\'' +
                ", pc='" + pc + '\'' +
                ", ef='" + ef + '\'' +
                ", gfid='" + gfid + '\'' +
                ", pid='" + pid + '\'' +
                ", gfcnt='" + gfcnt + '\'' +
                ", hits='" + hits + '\'' +
                ", sid='" + sid + '\'' +
                ", giftname='" + giftname + '\'' +
                ", src_ncnm='" + src_ncnm + '\'' +
                ", dw='" + dw + '\'' +
                ", lever='" + lever + '\'' +
                ", rpid='" + rpid + '\'' +
                ", rpidn='" + rpidn + '\'' +
                ", slt='" + slt + '\'' +
                ", elt='" + elt + '\'' +
                ", pg='" + pg + '\'' +
                ", rg='" + rg + '\'' +
                ", ic='" + ic + '\'' +
                ", time=" + time +
                ", cm='" + cm + '\'' +
                ", gt='" + gt + '\'' +
                ", ct='" + ct + '\'' +
                ", rpt='" + rpt + '\'' +
                ", isCountDown=" + isCountDown +
                ", isReceive=" + isReceive +
                ", eid='" + eid + '\'' +
                ", giftType='" + giftType + '\'' +
                ", uid='" + uid + '\'' +
                ", fc='" + fc + '\'' +
                ", ctc='" + ctc + '\'' +
                ", el=" + el +
                ", pbnn=" + pbnn +
                ", prid=" + prid +
                ", clubId=" + clubId +
                ", vipfan=" + vipfan +
                ", yzxq_dst_nn='" + yzxq_dst_nn + '\'' +
                ", yzxq_dst_uid='" + yzxq_dst_uid + '\'' +
                '}';
    }

    /**
     * Keeps the raw string and recomputes sltTime at once, e.g. with an offset of 3 an slt of
     * "100" gives 103.
     */
    public void setSlt(String slt) {
        this.slt = slt;
        coverSltTime(slt);
    }

    /**
     * Works like setSlt; because the offset is cached, slt "100" and elt "160" keep their gap of
     * 60 as 103 and 163.
     */
    public void setElt(String elt) {
        this.elt = elt;
        coverEltTime(elt);
    }

    public long getSltTime() {
        return sltTime;
    }

    /**
     * Adds the cached random offset to the parsed slt; if no offset is set yet, this call picks
     * it.
     */
    public void coverSltTime(String slt) {
        sltTime = getRandomBoxLoadTime() + DYNumberUtils.parseLong(slt);
    }

    /**
     * Sets the derived time without touching the slt string or the offset.
     */
    public void setSltTime(long sltTime) {
        this.sltTime = sltTime;
    }

    public long getEltTime() {
        return eltTime;
    }

    public void coverEltTime(String elt) {
        eltTime = getRandomBoxLoadTime() + DYNumberUtils.parseLong(elt);
    }

    public void setEltTime(long eltTime) {
        this.eltTime = eltTime;
    }

    /**
     * nextInt(5) returns 0 to 4, so the stored offset is 1 to 5 and never 0, which lets zero serve
     * as the unset marker; later calls return the same value.
     */
    public int getRandomBoxLoadTime() {
        if (radomBoxLoadTime == 0) {
            radomBoxLoadTime = new Random().nextInt(5) + 1;
        }
        return radomBoxLoadTime;
    }

    /**
     * Passes the map to Response, fixes the type as DGN and leaves all field filling to
     * MessagePack.
     */
    public GiftBroadcastBean(HashMap<String, String> packData) {
        super(packData);
        mType = Type.DGN;
        MessagePack.populateGiftBroadcastBean(this, packData);
    }

    /**
     * An empty or "0" gfcnt is reported as "1", so the count is never zero; any other text passes
     * through unchanged.
     */
    public String getGfcnt() {
        if (DYStrUtils.isEmpty(gfcnt) || "0".equals(gfcnt)) {
            return "1";
        }
        return gfcnt;
    }

    /**
     * Same rule for hits: an empty or "0" value gives "1".
     */
    public String getHits() {
        if (DYStrUtils.isEmpty(hits) || "0".equals(hits)) {
            return "1";
        }
        return hits;
    }

    /**
     * Returns 0 for an empty nl or one with any non-digit, such as "-2", and its int value
     * otherwise.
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
     * Every bg other than exactly "1", including null and the default "0", counts as little.
     */
    public boolean isLittleGift() {
        if (!TextUtils.equals("1", bg))
            return true;

        return false;
    }

    public boolean isNobleGift() {
        return "1".equals(gType);
    }

    public boolean isNoble() {
        return getNobleLevel() > 0;
    }

    public boolean isTopFan() {
        return "1".equals(vipfan);
    }

    /**
     * Gift and prop are exact opposites: a gpf of "1" is a prop and anything else, null included,
     * is a gift.
     */
    public boolean isTypeGift() {
        return !isTypeProp();
    }

    /**
     * Calling equals on the literal means a null gpf gives false without throwing.
     */
    public boolean isTypeProp() {
        return "1".equals(gpf);
    }

}
