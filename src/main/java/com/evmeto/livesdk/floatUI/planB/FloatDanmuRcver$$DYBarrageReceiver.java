/*
 * Routes each incoming barrage map to one handler on a FloatDanmuRcver, choosing the handler by
 * the map's "type" value. getBarrageTypeList reports the nine types the switch handles.
 * onReceiveBarrage narrows the sender and forwards to dispatchBarrage. For each known type,
 * dispatchBarrage wraps the handler call in a Runnable and hands it to BarrageProxy.postMain, so
 * the handler runs when that proxy executes it, not inline here. Only the bgd type is parsed into
 * a bean before posting; every other type passes the raw map through.
 */
package com.evmeto.livesdk.floatUI.planB;

import com.evmeto.lib.xdanmuku.bean.FaceEffectGiftBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdk.douyu.annotation.danmu.IBarrageReceiver;
import sdk.douyu.danmu.BarrageProxy;
import sdk.douyu.danmu.DYDanmu;

/**
 * SENDER is bounded by FloatDanmuRcver, so every handler called in the switch must exist on that
 * class.
 */
public final class FloatDanmuRcver$$DYBarrageReceiver<SENDER extends FloatDanmuRcver> implements IBarrageReceiver {

    @Override
    public void onReceiveBarrage(int what, Object sender, final HashMap params) {
        // Because SENDER erases to FloatDanmuRcver, this cast checks only that bound; a sender of
        // any other class throws ClassCastException here, before dispatch starts.
        dispatchBarrage(what, (SENDER) sender, params);
    }

    /**
     * params must be non-null, because its type entry is read before any check. Unknown types
     * reach default and are ignored, so a type listed in getBarrageTypeList without a case here
     * would be dropped silently.
     */
    public void dispatchBarrage(int what, final SENDER sender, final HashMap<String, String> params) {
        final BarrageProxy instance = BarrageProxy.getInstance();
        String type = params.get("type");
        // With a missing or empty type no handler can be chosen, so the message is discarded.
        if (type == null || "".equals(type)) {
            return;
        }
        switch (type) {
            case "uenter": {
                try {
                    // The catch logs and drops failures raised while posting; the handler receives
                    // the same params map object, not a copy.
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveUenter(params);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "chatmsg": {
                try {
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveChatMsgBean(params);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "bgd": {
                try {
                    // Parsing runs here on the caller's thread, before posting; if parseMap
                    // throws, the catch logs it and no gift callback is posted.
                    final FaceEffectGiftBean bean = DYDanmu.parseMap(params, FaceEffectGiftBean.class);
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveGift(bean);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "rii": {
                try {
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveRoomIllegalNotifyBean(params);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "setadminres": {
                try {
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveSetAdmin(params);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "upbc": {
                try {
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveUpbc(params);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "rankup": {
                try {
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveRankup(params);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "anbc": {
                try {
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveAnbc(params);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case "rnewbc": {
                try {
                    instance.postMain(new Runnable() {
                        @Override
                        public void run() {
                            sender.onReceiveRnewbc(params);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // Types outside the nine cases land here and produce no callback.
            default: {

                break;
            }
        }
    }

    /**
     * Built lazily by getBarrageTypeList and kept for the life of this receiver.
     */
    private List<String> barrageTypes;

    @Override
    public List<String> getBarrageTypeList() {
        // The list is filled only on the first call, and later calls return the same list object,
        // so a caller that modifies it changes what later callers see. Its entries must match the
        // case labels in dispatchBarrage for those types to be routed.
        if (barrageTypes == null) {
            barrageTypes = new ArrayList<String>();
            barrageTypes.add("uenter");  //进入弹幕
            barrageTypes.add("chatmsg");  //接收聊天消息
            barrageTypes.add("bgd"); //接受礼物弹幕
            barrageTypes.add("rii");  //房间违规信息广播
            barrageTypes.add("setadminres"); //任命房管
            barrageTypes.add("upbc");  //主播升级广播
            barrageTypes.add("rankup");  //排行榜变更
            barrageTypes.add("anbc"); // 开通贵族通知
            barrageTypes.add("rnewbc"); // 贵族续费通知
        }
        return barrageTypes;
    }
}
