/*
 * Turns decoded barrage maps into display lines for a floating UI helper. bind creates an instance
 * that registers itself with BarrageProxy, and unbind removes it, so every bind needs a matching
 * unbind. Each onReceive handler builds a bean from the map and applies its own filter. It then
 * formats text, often with gray or orange color spans, and passes it to mUI.appendDanmu or
 * appendViolation. When the helper's danmu type is 2, every handler except chat returns early, and
 * chat shows only the message body.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.evmeto.lib.xdanmuku.bean.AdminBean;
import com.evmeto.lib.xdanmuku.bean.AnbcBean;
import com.evmeto.lib.xdanmuku.bean.FaceEffectGiftBean;
import com.evmeto.lib.xdanmuku.bean.RankUpBean;
import com.evmeto.lib.xdanmuku.bean.RnewbcBroadcastBean;
import com.evmeto.lib.xdanmuku.bean.RoomIllegalNotifyBean;
import com.evmeto.lib.xdanmuku.bean.UpbcBean;
import com.evmeto.lib.xdanmuku.bean.UserEnterBean;
import com.evmeto.livesdk.base.RoomInfoManager;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.bean.ChatMsgBean;
import com.evmeto.livesdk.base.api.bean.GiftBean;
import com.evmeto.livesdk.eventcallback.agent.DyDanmuCallbackAgent;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.util.HashMap;

import rx.functions.Action1;

import sdk.douyu.danmu.BarrageProxy;

public class FloatDanmuRcver {


    /**
     * 昵称字体颜色
     */
    private String grayColor = "#bbbbbb";


    /**
     * UI helper supplied at bind; every handler reads its danmu type and writes its output through
     * it.
     */
    private IDanmuHepler mUI;

    /**
     * Private, so instances come only from bind; registration happens here, so creating an
     * instance is enough to subscribe it.
     */
    private FloatDanmuRcver(IDanmuHepler danmuHepler){
        mUI = danmuHepler;
        BarrageProxy.getInstance().registerBarrage(this);
    }


    public static FloatDanmuRcver bind(IDanmuHepler uihepler){
        return new FloatDanmuRcver(uihepler);
    }


    /**
     * Only unregisters from BarrageProxy; mUI is not cleared.
     */
    public void unbind(){
        BarrageProxy.getInstance().unRegisterBarrage(this);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 弹幕方法
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 进入直播间消息
     */
    public void onReceiveUenter(HashMap<String, String> map) {
        if (mUI.getDanmuType() == 2) {
            return;
        }
        // MessagePack fills the bean from the map; the displayed name is the bean's nickName,
        // while the raw nn entry is used only in the log.
        UserEnterBean userEnterBean = new UserEnterBean();
        MessagePack.populateUserEnterBean(userEnterBean, map);
        LogUtil.debug("欢迎弹幕接收+" + map.get("nn"));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(grayColor));
        spannableStringBuilder.append("欢迎 ");
        String nn = userEnterBean.nickName;
        spannableStringBuilder.append(nn);
        // The gray span covers exactly the nickname: after the three-character welcome prefix, a
        // nickname Tom makes the length 6, so the span runs from 3 to 6. The prefix and the suffix
        // appended next stay uncolored.
        spannableStringBuilder.setSpan(
                foregroundColorSpan,
                spannableStringBuilder.length() - nn.length(),
                spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(" 进入直播间");
        mUI.appendDanmu(spannableStringBuilder);
    }

    /**
     * 接收聊天消息
     */
    public void onReceiveChatMsgBean(HashMap<String, String> params) {

        ChatMsgBean bean = new ChatMsgBean(params);
        String nickname = bean.getNickName();
        String text = bean.getContent();
        LogUtil.debug("聊天消息+" + nickname + ":" + text);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        // The raw map goes to the callback agent before formatting and before the type-2 branch,
        // so outside listeners receive chat in both display modes.
        DyDanmuCallbackAgent.getInstance().onReceiverMsg(params);
        if (mUI.getDanmuType() == 2) {
            spannableStringBuilder.append(text);
        } else {
            spannableStringBuilder.append(" ").append(nickname);
            // The span starts at 0 to include the leading space: for nickname Amy the builder
            // holds " Amy", so the span covers 0 to 4, and the ": " and message appended next stay
            // uncolored.
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(Color.parseColor(grayColor)),
                    0,
                    nickname.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(": ").append(text);
        }

        //判断是否登陆 用户是否是自己
        if (UserInfoManager.getInstance().isLogin() && bean.getUid().equals(UserInfoManager.getInstance().getUid())) {
            mUI.appendDanmu(spannableStringBuilder, true);
        } else {
            mUI.appendDanmu(spannableStringBuilder);
        }

    }

    /**
     * 收到礼物弹幕
     */
    public void onReceiveGift(final FaceEffectGiftBean giftBean) {
        LogUtil.error("收到dgb消息" + giftBean);
        if (mUI.getDanmuType() == 2) {
            return;
        }
        // The gift name comes from RoomInfoManager.fetchGift by gift id, so the line is appended
        // only when that call invokes the Action1.
        RoomInfoManager.getInstance().fetchGift(giftBean.gfid, new Action1(){
            @Override
            public void call(Object object) {
                showGift((GiftBean) object);
            }

            public void showGift(GiftBean item) {
                String hits = giftBean.hits;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(grayColor));
                spannableStringBuilder.append(giftBean.nn);
                spannableStringBuilder.setSpan(
                        foregroundColorSpan,
                        0,
                        spannableStringBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append("赠送了");
                spannableStringBuilder.append(" ").append(item.name).append(" ");
                spannableStringBuilder.append("x").append(hits);
                int length = hits.length();
                // The orange span covers the x and the hit count: with hits 12 the text ends in
                // x12, so the span starts at length minus 1 minus 2 and runs to the end.
                spannableStringBuilder.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#ff5d23")),
                        spannableStringBuilder.length() - 1 - length,
                        spannableStringBuilder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mUI.appendDanmu(spannableStringBuilder);
            }
        });
    }

    /**
     * 接收违规提醒
     */
    public void onReceiveRoomIllegalNotifyBean(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        if (mUI.getDanmuType() == 2) {
            return;
        }
        RoomIllegalNotifyBean bean = new RoomIllegalNotifyBean(params);
        LogUtil.debug("违规提醒消息收到了：" + bean.getIi());
        // An empty ii shows nothing, and the values 0 and 3 count as passing; any other non-empty
        // value shows the violation notice.
        if (TextUtils.isEmpty(bean.getIi())) {
            return;
        }
        if (TextUtils.equals(bean.getIi(), "0") || TextUtils.equals(bean.getIi(), "3")) {
            LogUtil.debug("违规提醒通过");
            return;
        }
        LogUtil.debug("展示违规提醒");
        mUI.appendViolation();
    }

    /**
     * 房管任免消息
     */
    public void onReceiveSetAdmin(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        if (mUI.getDanmuType() == 2) {
            return;
        }
        final AdminBean bean = new AdminBean(params);
        LogUtil.error("任命房管弹幕收到了+" + bean.group);
        // Only rescode 0 produces output: group 4 yields the appointment line, group 1 yields the
        // removal line, and any other group yields nothing.
        if ("0".equals(bean.rescode) && "4".equals(bean.group)) {
            mUI.appendDanmu(bean.nickname + "被任命管理员身份");
        }
        if ("0".equals(bean.rescode) && "1".equals(bean.group)) {
            mUI.appendDanmu(bean.nickname + "被罢免管理员身份");
        }
    }

    /**
     * 主播升级消息
     */
    public void onReceiveUpbc(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        if (mUI.getDanmuType() == 2) {
            return;
        }
        final UpbcBean bean = new UpbcBean(params);
        LogUtil.error("任命房管弹幕收到了+" + bean.lev);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("主播等级升至").append(bean.lev).append("级");
        mUI.appendDanmu(spannableStringBuilder);
    }

    /**
     * 排行榜变更消息
     */
    public void onReceiveRankup(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        if (mUI.getDanmuType() == 2) {
            return;
        }
        final RankUpBean bean = new RankUpBean(params);
        LogUtil.debug("收到rankup消息 = " + bean);
        // 判断是否是本房间
        if (!TextUtils.equals(bean.rid, UserInfoManager.getInstance().getRoomId())) {
            return;
        }
        String txtNode = "恭喜" + bean.nk + "在" + bean.getTypeName() + "排名中上升到了第" + bean.rn + "名！";
        mUI.appendDanmu(txtNode);
    }

    /**
     * 开通贵族
     */
    public void onReceiveAnbc(HashMap<String, String> params) {
        if (mUI.getDanmuType() == 2) {
            return;
        }
        AnbcBean bean = new AnbcBean(params);
        LogUtil.debug("收到anbcBean消息 = " + bean );
        // bt 1 is shown in every room, and bt 2 only when drid equals the current room id; for
        // example, bt 2 with a different drid shows nothing. Any other bt value never shows.
        boolean judge = TextUtils.equals(bean.bt, "1") || (TextUtils.equals(bean.bt, "2")
                && TextUtils.equals(bean.drid, UserInfoManager.getInstance().getRoomId()));
        if (judge) {
            String text = bean.unk + "开通了" + getNobleName(bean.nl) ;
            mUI.appendDanmu(text);
        }
    }

    /**
     * 贵族续费
     */
    public void onReceiveRnewbc (HashMap<String, String> params) {
        if (mUI.getDanmuType() == 2) {
            return;
        }
        RnewbcBroadcastBean rnewbc = new RnewbcBroadcastBean(params);
        LogUtil.debug("收到rnewbc消息 = " + rnewbc);
        // The renewal broadcast is converted to an AnbcBean so that the same bt and drid filter as
        // in onReceiveAnbc applies.
        AnbcBean bean = AnbcBean.obtainNewAnbcBean(rnewbc);
        boolean judge = TextUtils.equals(bean.bt, "1") || (TextUtils.equals(bean.bt, "2")
                && TextUtils.equals(bean.drid, UserInfoManager.getInstance().getRoomId()));
        if (judge) {
            String text = bean.unk + "续费了" + getNobleName(bean.nl) ;
            mUI.appendDanmu(text);
        }
    }

    /**
     * Maps noble levels 1 through 9 to display names; any other value gets the generic noble name.
     */
    private String getNobleName(String lel) {
        String temp = "";
        switch (lel) {
            case "1":
                temp = "骑士";
                break;
            case "2":
                temp = "子爵";
                break;
            case "3":
                temp = "伯爵";
                break;
            case "4":
                temp = "公爵";
                break;
            case "5":
                temp = "国王";
                break;
            case "6":
                temp = "皇帝";
                break;
            case "7":
                temp = "游侠";
                break;
            case "8":
                temp = "超级皇帝";
                break;
            case "9":
                temp = "幻神";
                break;
            default:
                temp = "贵族";
                break;
        }
        return temp;
    }
}
