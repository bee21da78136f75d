/*
 * Holds the current room's data and a gift catalogue that is loaded on demand, shared through one
 * instance. Callers assign roomBean directly, and the category and room getters return defaults
 * while it is null. fetchGift answers from the cached list once a download has succeeded;
 * otherwise it requests the list, caches it and answers from it.
 */
package com.evmeto.livesdk.base;

import android.text.TextUtils;

import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.GiftBean;
import com.evmeto.livesdk.base.api.bean.RoomBean;
import com.evmeto.livesdk.utils.ToastUtils;

import java.util.List;

import rx.Subscriber;
import rx.functions.Action1;

public class RoomInfoManager {
    private static RoomInfoManager instance;

    private RoomInfoManager() {

    }

    private List<GiftBean> giftList;
    public RoomBean roomBean;

    public static RoomInfoManager getInstance() {
        // Every call locks on the class object, so two threads cannot each create an instance.
        synchronized (RoomInfoManager.class) {
            if (instance == null) {
                instance = new RoomInfoManager();
            }
        }
        return instance;
    }

    /**
     * Returns "0" only when no room is set; a room whose cateID is null yields null.
     */
    public String getCateId() {
        if (roomBean == null) {
            return "0";
        }
        return roomBean.cateID;
    }

    public String getCateOneId() {
        if (roomBean == null) {
            return "0";
        }

        return roomBean.cateOneID;
    }

    /**
     * The callback receives null when no gift id matches. On a failed download only a toast is
     * shown and the callback is never called. Until one download succeeds, every call starts a new
     * request.
     */
    public void fetchGift(String giftId, Action1<GiftBean> callback) {
        if (giftList != null) {
            callback.call(findGift(giftId, giftList));
        } else {
            StartLivingHelper.getGiftList().subscribe(new Subscriber<List<GiftBean>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast("礼物信息获取失败");
                }

                @Override
                public void onNext(List<GiftBean> giftList) {
                    RoomInfoManager.this.giftList = giftList;
                    callback.call(findGift(giftId, RoomInfoManager.this.giftList));
                }
            });
        }
    }

    private static GiftBean findGift(String giftId, List<GiftBean> giftList) {
        GiftBean find = null;
        for (GiftBean g : giftList) {
            if (TextUtils.equals(g.id, giftId)) {
                // 这里不用break，取最后一个匹配的礼物
                find = g;
            }
        }
        return find;
    }

    public String getRoomId() {
        return roomBean != null ? roomBean.id : "";
    }
}
