/*
 * Holds one chat message built from a key-value map, with the sender's level, badge, list and
 * effect details. The map constructor passes the new instance to getChatMsgBean. That method
 * copies each key into a field and fills defaults for some absent keys. It undoes the "@S" and
 * "@A" escapes and splits the multi-value keys el, hb and ht into lists, using getKVMap to read
 * the key-value pairs inside each effect entry. The helpers getColor, isNobleDanma, getNobleLevel,
 * isNoble and isRoleDanmu only read stored strings, so they reflect whatever the last fill or
 * setter wrote.
 */
package com.evmeto.livesdk.base.api.bean;

import android.text.TextUtils;

import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.lib.xdanmuku.bean.EffectBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChatMsgBean implements Serializable {

    public static final String BARRAGE_TYPE = "chatmsg";

    //弹幕内容
    private String Content = "";
    //发弹幕人昵称
    private String nickName = "";
    //弹幕颜色
    private String col = "";
    //用户群组
    public String ncpl = "";
    //认证等级
    private String rg = "";
    //权限等级
    private String pg = "";
    //等级
    private String level = "";
    //钻等级
    private String dlv = "";
    //财富等级
    private String dc = "";
    //客户端类型
    private String ct = "";
    //最高钻等级
    private String bestDlv = "";
    //游戏图标id
    private String gt = "";
    //用户id
    private String uid = "";
    //房间id
    private String cid = "";
    //头像
    private String ic = "";
    //成就称号 ：
    private String cmt = "";

    //发送弹幕唯一id
    private String danma_uuid = "";
    //勋章等级
    private String medalLev = "";
    //贵族等级
    private String nl = "";
    //贵族弹幕 1有 0无
    private String nc = "";
    //特效 可有多个
    private ArrayList<EffectBean> el = new ArrayList<>();

    //亲密度勋章
    private String bnn = "";

    /**
     * 亲密度勋章等级
     */
    private String bl = "";

    /**
     * 徽章勋章谁的主播id
     */
    private String brid = "";

    /**
     * 亲密度勋章颜色
     */
    private String hc = "";

    /**
     * 【新字段-废弃】 用户等级
     */
    private String ol = "";
    /**
     * 【新字段-废弃】 最高zuan等级
     */
    private String rev = "";
    /**
     * 【新字段-废弃】粉丝勋章等级
     */
    private String hl = "";
    /**
     * 【新字段-废弃】签约公会id
     */
    private String ifs = "";
    /**
     * 【新字段-废弃】游戏图标
     */
    private String sahf = "";
    /**
     * 【新字段-废弃】超级房管属于的公会，0不显示
     */
    private String cwgid = "";
    /**
     * 【新字段-废弃】超级礼物专属质感特效: 0无，1有
     */
    private String hg = "";
    /**
     * 【新字段-废弃】移动电竞红蓝对抗: lk是蓝色，hk是红色
     */
    private String lk = "";
    /**
     * 【新字段-废弃】粉丝团id
     */
    private String clubId = "";
    /**
     * 【新字段-废弃】超级房管专属id
     */
    private String iaid = "";
    /**
     * 【新字段-废弃】管理权限
     */
    private String admzq = "";
    /**所属厅 0:普通，1:房殿级，2:斗鱼VIP,3:电竞VIP,4公会VIP*/
    private String vipfan = "";

    /**
     * 鱼翅数量
     */
    public String dtid,dptid,sdt="",dat="";

    /**
     * 角色说话 （家族长老）
     */
    private String jsk = "";
    /**
     * Filled from the jskc key next to jsk with no default, so a map fill leaves it null when that
     * key is absent.
     */
    private String jskc = "";
    /**
     * 鱼吧id
     */
    private String pid = "";
    /** 等级跃迁图标链接 */
    public String urlev = "";

    /**
     * 身份说话（家族长老）
     */
    public int roleId = 0;

    /*** 黑名单*/
    private ArrayList<String> hb = new ArrayList<>();
    /*** 白名单*/
    private ArrayList<String> ht = new ArrayList<>();

    /*** 勋章名称 */
    public String gpn = "";
    /*** 徽章等级 */
    public String igp = "";
    /*** 徽章id */
    public String tid = "";
    /*** 主播游戏标签 */
    public String gtp = "";
    /*** 厅友勋章名称 */
    public String vgpn = "";
    /*** 厅友徽章等级 */
    public String vigp = "";
    /*** 厅友徽章id */
    public String vtid = "";
    /*** 厅友游戏标签 */
    public String vgtp = "";

    public String getJskc() {
        return jskc;
    }

    public void setJskc(String jskc) {
        this.jskc = jskc;
    }

    public String getJsk() {
        return jsk;
    }

    public void setJsk(String jsk) {
        this.jsk = jsk;
    }

    public String getIaid() {
        return iaid;
    }

    public void setIaid(String iaid) {
        this.iaid = iaid;
    }

    public String getSahf() {
        return sahf;
    }

    public void setSahf(String sahf) {
        this.sahf = sahf;
    }

    public String getOl() {
        return ol;
    }

    public void setOl(String ol) {
        this.ol = ol;
    }

    public String getCmt() {
        return cmt;
    }

    public void setCmt(String cmt) {
        this.cmt = cmt;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getGt() {
        return gt;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public String getBestDlv() {
        return bestDlv;
    }

    public void setBestDlv(String bestDlv) {
        this.bestDlv = bestDlv;
    }

    public String getDlv() {
        return dlv;
    }

    public void setDlv(String dlv) {
        this.dlv = dlv;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getPg() {
        return pg;
    }

    public void setPg(String pg) {
        this.pg = pg;
    }

    public String getBnn() {
        return bnn;
    }

    public void setBnn(String bnn) {
        this.bnn = bnn;
    }

    public String getBl() {
        return bl;
    }

    public void setBl(String bl) {
        this.bl = bl;
    }

    public String getBrid() {
        return brid;
    }

    public void setBrid(String brid) {
        this.brid = brid;
    }

    public String getHc() {
        return hc;
    }

    public void setHc(String hc) {
        this.hc = hc;
    }

    public String getCwgid() {
        return cwgid;
    }

    public void setCwgid(String cwgid) {
        this.cwgid = cwgid;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public String getContent() {
        return Content;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Maps the trimmed col code to a hex colour. Codes "1" to "6" give fixed colours whatever
     * point is: col " 3 " trims to "3" and returns "#008000". Code "0" and any unknown code give
     * "#FFFFFF" only when point is 1 and "#000000" for every other point, so col "9" with point 2
     * yields "#000000".
     */
    public String getColor(int point) {
        String color = "#FFFFFF";
        String color_default = "#000000";
        if ("0".equals(getCol().trim())) {
            return point == 1 ? color : color_default;
        } else if ("1".equals(getCol().trim())) {
            color = "#FF0000";
        } else if ("2".equals(getCol().trim())) {
            color = "#0000FF";
        } else if ("3".equals(getCol().trim())) {
            color = "#008000";
        } else if ("4".equals(getCol().trim())) {
            color = "#FF7F00";
        } else if ("5".equals(getCol().trim())) {
            color = "#8A2BE2";
        } else if ("6".equals(getCol().trim())) {
            color = "#FF69B4";
        } else {
            color = point == 1 ? "#FFFFFF" : color_default;
        }

        return color;
    }

    public String getDanma_uuid() {
        return danma_uuid;
    }

    public void setDanma_uuid(String danma_uuid) {
        this.danma_uuid = danma_uuid;
    }

    public String getMedalLev() {
        return medalLev;
    }

    public void setMedalLev(String medalLev) {
        this.medalLev = medalLev;
    }

    /**
     * Returns the stored list itself, not a copy; after a map fill it is null when the message had
     * no el value.
     */
    public ArrayList<EffectBean> getEl() {
        return el;
    }

    public void setEl(ArrayList<EffectBean> el) {
        this.el = el;
    }

    public String getNl() {
        return nl;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }

    public String getNc() {
        return nc;
    }

    public void setNc(String nc) {
        this.nc = nc;
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public String getHl() {
        return hl;
    }

    public void setHl(String hl) {
        this.hl = hl;
    }

    public String getIfs() {
        return ifs;
    }

    public void setIfs(String ifs) {
        this.ifs = ifs;
    }

    /**
     * The getter and setter named Huge read and write the hg field, which the map fill takes from
     * the "hg" key.
     */
    public String getHuge() {
        return hg;
    }

    public void setHuge(String hg) {
        this.hg = hg;
    }

    public String getVipfan() {
        return vipfan;
    }

    public void setVipfan(String vipfan) {
        this.vipfan = vipfan;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {
        // Leaves out ncpl, newRg, roleId, urlev, pid, dat, dtid, dptid and the public badge fields
        // gpn to vgtp, so those never appear in its output.
        return "ChatMsgBean{" +
                "Content='" + Content + '\'' +
                ", nickName='" + nickName + '\'' +
                ", col='" + col + '\'' +
                ", rg='" + rg + '\'' +
                ", pg='" + pg + '\'' +
                ", level='" + level + '\'' +
                ", dlv='" + dlv + '\'' +
                ", dc='" + dc + '\'' +
                ", ct='" + ct + '\'' +
                ", bestDlv='" + bestDlv + '\'' +
                ", gt='" + gt + '\'' +
                ", uid='" + uid + '\'' +
                ", cid='" + cid + '\'' +
                ", ic='" + ic + '\'' +
                ", cmt='" + cmt + '\'' +
                ", danma_uuid='" + danma_uuid + '\'' +
                ", medalLev='" + medalLev + '\'' +
                ", nl='" + nl + '\'' +
                ", nc='" + nc + '\'' +
                ", el=" + el +
                ", bnn='" + bnn + '\'' +
                ", bl='" + bl + '\'' +
                ", brid='" + brid + '\'' +
                ", hc='" + hc + '\'' +
                ", ol='" + ol + '\'' +
                ", rev='" + rev + '\'' +
                ", hl='" + hl + '\'' +
                ", ifs='" + ifs + '\'' +
                ", sahf='" + sahf + '\'' +
                ", cwgid='" + cwgid + '\'' +
                ", hg='" + hg + '\'' +
                ", lk='" + lk + '\'' +
                ", clubId='" + clubId + '\'' +
                ", iaid='" + iaid + '\'' +
                ", admzq='" + admzq + '\'' +
                ", vipfan='" + vipfan + '\'' +
                ", sdt='" + sdt + '\'' +
                ", jsk='" + jsk + '\'' +
                ", jskc='" + jskc + '\'' +
                ", hb=" + hb +
                ", ht=" + ht +
                '}';
    }

    /**
     * 是否播放贵族弹幕
     */
    public boolean isNobleDanma() {
        // Any non-empty value other than "0" counts, so "1" and even "abc" return true, while
        // null, "" and "0" return false.
        if (!TextUtils.isEmpty(nc) && !TextUtils.equals("0", nc))
            return true;
        return false;
    }

    /**
     * 是否贵族
     */
    public boolean isNoble() {
        // True only for a parsed level of at least 1, so "0", an empty nl or an unparsable nl all
        // mean not noble.
        return getNobleLevel() > 0 ? true : false;
    }

    /**
     * 贵族等级
     */
    public int getNobleLevel() {
        if (TextUtils.isEmpty(nl)) {
            return 0;
        }
        // isDigitsOnly rejects signs and spaces, so "-1" or " 2" return 0 before parseInt is
        // tried.
        if (!TextUtils.isDigitsOnly(nl)) {
            return 0;
        }
        // Digits can still overflow an int: "99999999999" makes parseInt throw and the catch
        // returns 0, so the result is never negative.
        try {
            return Integer.parseInt(nl);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getLk() {
        return lk;
    }

    public void setLk(String lk) {
        this.lk = lk;
    }

    public void setAdmzq(String admzq) {
        this.admzq = admzq;
    }

    public String getAdmzq() {
        return admzq;
    }

    /**
     * Returns the stored list itself; a map fill sets it to null when hb is missing or too short.
     */
    public ArrayList<String> getHb() {
        return hb;
    }

    public void setHb(ArrayList<String> hb) {
        this.hb = hb;
    }

    public ArrayList<String> getHt() {
        return ht;
    }

    public void setHt(ArrayList<String> ht) {
        this.ht = ht;
    }

    /**
     * 注意：这个字段的区分目前很容易乱。如果要从弹幕字段中拿数据，使用这个字段就好了
     */
    public String newRg;

    /*** 1:有角色，0 ：没角色 */
    public boolean isRoleDanmu() {
        // roleId stays 0 unless a roleid key parses, and a negative parsed value also returns
        // false.
        return roleId > 0 ? true : false;
    }

    /**
     * Leaves every field at its initial value: mostly empty strings, empty lists for el, hb and
     * ht, and roleId 0, while dtid, dptid and newRg start as null.
     */
    public ChatMsgBean() {

    }

    /**
     * 弹幕消息的具体信息
     */
    public ChatMsgBean(HashMap<String, String> map) {
        // Fills this instance in place; every key is read through map.get, so map must not be
        // null.
        getChatMsgBean(this, map);
    }

    public ChatMsgBean getChatMsgBean(ChatMsgBean bean, HashMap<String, String> map) {
        //聊天消息
        bean.setContent(DYStrUtils.isEmpty(map.get("txt")) ? "" : map.get("txt").replaceAll("@S", "/").replaceAll("@A", "@"));
        //发消息人昵称
        bean.setNickName(map.get("nn"));
        //弹幕颜色
        bean.setCol(map.get("col") != null ? map.get("col") : "0");
        //认证等级
        bean.setRg(map.get("rg") != null ? map.get("rg") : "1");
        //注意：这个字段的区分目前很容易乱。如果要从弹幕字段中拿数据，使用这个字段就好了
        bean.newRg = map.get("newrg") != null ? map.get("newrg") : "0";

        // Defaults to "0" and, like newRg, is written straight to the public field with no setter.
        bean.ncpl = map.get("ncpl") != null ? map.get("ncpl") : "0";

        //权限等级
        bean.setPg(map.get("pg") != null ? map.get("pg") : "1");
        //等级
        bean.setLevel(map.get("level"));
        //钻等级
        bean.setDlv(map.get("dlv") != null ? map.get("dlv") : "0");
        //财富等级
        bean.setDc(map.get("dc") != null ? map.get("dc") : "0");
        //客户端类型
        bean.setCt(map.get("ct") != null ? map.get("ct") : "0");
        //最高钻等级
        bean.setBestDlv(map.get("bdlv") != null ? map.get("bdlv") : "0");
        //游戏图标
        bean.setGt(map.get("gt") != null ? map.get("gt") : "0");
        //用户id
        bean.setUid(map.get("uid"));
        //房间id
        bean.setCid(map.get("cid"));
        //头像
        bean.setIc(map.get("ic") == null ? "" : map.get("ic").replaceAll("@S", "/"));
        //成就称号
        bean.setCmt(map.get("cmt"));
        //贵族等级
        bean.setNl(map.get("nl"));
        //贵族弹幕
        bean.setNc(map.get("nc"));
        //亲密度勋章
        bean.setBnn(map.get("bnn") != null ? map.get("bnn") : "");
        //亲密度勋章等级
        bean.setBl(map.get("bl") != null ? map.get("bl") : "");
        //亲密度勋章谁的主播id
        bean.setBrid(map.get("brid") != null ? map.get("brid") : "");
        //亲密度勋章颜色
        bean.setHc(map.get("hc") != null ? map.get("hc") : "");
        //【新字段-废弃】 用户等级
        bean.setOl(map.get("ol") != null ? map.get("ol") : "0");
        //【新字段-废弃】 最高zuan等级
        bean.setRev(map.get("rev") != null ? map.get("rev") : "0");
        //【新字段-废弃】粉丝勋章等级
        bean.setHl(map.get("hl") != null ? map.get("hl") : "0");
        //【新字段-废弃】签约公会id
        bean.setIfs(map.get("ifs") != null ? map.get("ifs") : "0");
        //【新字段-废弃】游戏图标
        bean.setSahf(map.get("sahf"));
        //【新字段-废弃】超级房管属于的公会，为0不显示
        bean.setCwgid(map.get("cwgid") != null ? map.get("cwgid") : "");
        //【新字段-废弃】超级礼物专属质感特效:0无，1有
        bean.setHuge(map.get("hg") != null ? map.get("hg") : "0");
        //【新字段-废弃】粉丝团id
        bean.setClubId(map.get("cbid") != null ? map.get("cbid") : "");
        //【新字段】超级房管专属id
        bean.setIaid(map.get("iaid") != null ? map.get("iaid") : "0");
        // lk是蓝色，hk是红色,移动电竞显示专属厅的lk,这个字段显示了红蓝对抗
        bean.setLk(map.get("lk") != null ? map.get("lk") : "");
        // An absent admzq becomes an empty string, while iaid just above falls back to "0".
        bean.setAdmzq(map.get("admzq") != null ? map.get("admzq") : "");
        //厅权限
        bean.setVipfan(map.get("vipfan"));
        //鱼翅
        bean.sdt = map.get("sdt");
        // sdt, dat, dtid and dptid are copied as-is and stay null when their keys are missing.
        bean.dat = map.get("dat");
        bean.dtid = map.get("dtid");
        bean.dptid = map.get("dptid");
        // pid has no fallback, so an absent key replaces the initial empty string with null.
        bean.setPid(map.get("pid"));
        //角色说话 （家族长老）
        bean.setJsk(map.get("jsk"));
        bean.setJskc(map.get("jskc"));
        //等级跃迁图标
        bean.urlev = map.get("urlev")!=null?map.get("urlev"):"";

        /** 勋章名称 */
        bean.gpn = map.get("gpn");
        /** 徽章等级 */
        bean.igp = map.get("igp");
        /** 徽章id */
        bean.tid = map.get("tid");
        /** 主播游戏标签 */
        bean.gtp = map.get("gtp");
        /** 厅友勋章名称 */
        bean.vgpn = map.get("vgpn");
        /** 厅友徽章等级 */
        bean.vigp = map.get("vigp");
        /** 厅友徽章id */
        bean.vtid = map.get("vtid");
        /** 厅友游戏标签 */
        bean.vgtp = map.get("vgtp");

        //身份说话（家族长老）的角色id，解析失败则保持原值
        String roleid = map.get("roleid");
        // A non-empty roleid such as "3" sets roleId to 3. A missing key keeps whatever roleId the
        // passed-in bean already held rather than resetting it to 0.
        if (!TextUtils.isEmpty(roleid)) {
            try {
                bean.roleId = Integer.parseInt(roleid);
            } catch (Exception e) {

            }
        }

        //设置特效： 特效分割
        if (TextUtils.isEmpty(map.get("el"))) {
            // An absent or empty el stores null, so callers of getEl must handle null rather than
            // an empty list.
            bean.setEl(null);
        } else {
            // After unescaping, effects are separated by "//" and each effect's pairs by "/". The
            // last two characters are cut before splitting, so a non-empty value shorter than two
            // characters makes substring throw.
            String szPlugPlat = map.get("el") != null ? map.get("el").replaceAll("@A", "@").replaceAll("@S", "/") : "";
            szPlugPlat = szPlugPlat.replaceAll("@A", "@");
            //以'//'为分割符，分隔每个特效为单独的内容，特效的尾部还会有一个'//'，干脆就去除
            String[] szPlugArray = szPlugPlat.substring(0, szPlugPlat.length() - 2).split("//");
            // For an unescaped value "eid@=1/etp@=2//eid@=5//" the cut leaves
            // "eid@=1/etp@=2//eid@=5" and the split yields two entries. This loop then builds two
            // EffectBean objects, the second with etp, sc and ef null because getKVMap found no
            // such keys.
            ArrayList<EffectBean> plugList = new ArrayList<>();
            for (String szPlugArray1 : szPlugArray) {
                szPlugPlat = szPlugArray1;
                HashMap<String, String> plugMap = getKVMap(szPlugPlat.split("/"));
                EffectBean plugBean = new EffectBean();
                // Only the eid, etp, sc and ef keys are copied; any other key in an entry is
                // ignored.
                plugBean.eid = plugMap.get("eid");
                plugBean.etp = plugMap.get("etp");
                plugBean.sc = plugMap.get("sc");
                plugBean.ef = plugMap.get("ef");
                plugList.add(plugBean);
            }
            bean.setEl(plugList);
        }

        //处理黑名单
        if (TextUtils.isEmpty(map.get("hb")) || map.get("hb").length() <= 2) {
            // A missing hb, or a value of at most two characters such as "@S", stores null instead
            // of an empty list.
            bean.setHb(null);
        } else {
            String[] szHb;
            String hb = map.get("hb");
            // Drops the last two characters and splits on "@S", so "a@Sb@S" becomes ["a", "b"]; no
            // "@A" unescape is applied to the items.
            szHb = hb.substring(0, hb.length() - 2).split("@S");
            ArrayList<String> hbList = new ArrayList<>();
            Collections.addAll(hbList, szHb);
            bean.setHb(hbList);
        }

        //处理白名单
        if (TextUtils.isEmpty(map.get("ht")) || map.get("ht").length() <= 2) {
            // Follows the same rule as hb: null when absent or at most two characters long.
            bean.setHt(null);
        } else {
            String[] szHt;
            String ht = map.get("ht");
            // Trims and splits exactly as for hb, so "x@S" becomes ["x"].
            szHt = ht.substring(0, ht.length() - 2).split("@S");

            ArrayList<String> htList = new ArrayList<>();
            Collections.addAll(htList, szHt);
            bean.setHt(htList);
        }
        return bean;
    }

    /**
     * Splits each item on "@=" and keeps the first two parts: "sc@=3" maps sc to "3" and "a@=b@=c"
     * maps a to "b". "eid@=" and "eid" are skipped, because split drops the trailing empty part
     * and leaves one element. A repeated key keeps its last value, and an empty array gives an
     * empty map.
     */
    public HashMap<String, String> getKVMap(String[] szArray) {
        HashMap<String, String> map = new HashMap<>();
        for (String Item : szArray) {
            String[] KVArray = Item.split("@=");
            //有些键值对的值可能没有
            if (KVArray.length > 1) {
                map.put(KVArray[0], KVArray[1] != null ? KVArray[1] : "");
            }
        }
        return map;
    }
}
