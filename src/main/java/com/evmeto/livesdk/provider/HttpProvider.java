/*
 * Wraps two StartLivingHelper requests and forwards each APISubscriber result to a
 * ProviderCallback, so callers see only onNext and onError. Every call creates a fresh subscriber,
 * and the class keeps no state between calls.
 */
package com.evmeto.livesdk.provider;

import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.GetVideoSrcBean;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.List;

public class HttpProvider {



    public static void getRoomList(int page, int pageSize, ProviderCallback<List<RoomItemInfoBean>> subscribe) {
        // Turns the page number into an offset: page 0 with pageSize 20 starts at 0 and page 2 at
        // 40, so page numbers are zero-based here.
        StartLivingHelper.getRoomItemList(page * pageSize, pageSize, new APISubscriber<List<RoomItemInfoBean>>() {
            @Override
            protected void onError(int errorCode, String msg, Throwable e) {
                subscribe.onError(errorCode, msg, e);
            }

            @Override
            public void onNext(List<RoomItemInfoBean> listApiResultBean) {
                subscribe.onNext(listApiResultBean);
            }
        });
    }


    public static void getVideoSource(int cid2, ProviderCallback<GetVideoSrcBean> callback) {
        StartLivingHelper.getVideoSrc(cid2, new APISubscriber<GetVideoSrcBean>() {
            @Override
            protected void onError(int errorCode, String msg, Throwable e) {
                callback.onError(errorCode, msg, e);
            }

            @Override
            public void onNext(GetVideoSrcBean getVideoSrcBean) {
                callback.onNext(getVideoSrcBean);
            }
        });
    }


}
