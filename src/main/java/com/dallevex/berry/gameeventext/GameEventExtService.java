/*
 * Sends a game event string to the server tagged with the caller's identity and the current game
 * context, and reports the outcome to a listener. init stores the app id, game type and listener
 * and opens the gate that uploadEventData checks, so it must be called first. Each upload builds a
 * fresh request, sends it on the io scheduler and handles the reply on the Android main thread.
 * uninit closes the gate and drops the listener, so replies that arrive later reach no listener.
 */
package com.dallevex.berry.gameeventext;

import com.duowan.MidExtComm.ExtCommonRequest;
import com.duowan.MidExtEventData.EventDataUploadReq;
import com.duowan.MidExtEventData.EventDataUploadResp;
import com.duowan.auk.util.L;
import com.dallevex.berry.gameeventext.api.GameEventExtEventListener;
import com.dallevex.berry.gameeventext.api.GameEventExtHelper;
import com.dallevex.berry.gameeventext.api.IGameEventExtWup;
import com.dallevex.berry.gameeventext.api.IgameEventExtService;
import com.dallevex.component.login.LoginProperties;
import com.dallevex.live.ns.rxjava.WupObserver;
import com.dallevex.live.service.AbsService;
import com.dallevex.mtp.hyns.NS;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GameEventExtService extends AbsService implements IgameEventExtService {

    private static final String TAG = "GameEventExtService";

    private String appId;
    private String gameType;
    /**
     * Set by init and cleared by uninit; uploadEventData returns early while it is false.
     */
    private boolean hasInit;
    private GameEventExtEventListener gameEventExtEventListener;

    @Override
    public void init(String appId, String gameType, GameEventExtEventListener gameEventExtEventListener) {
        this.appId = appId;
        this.gameType = gameType;
        this.gameEventExtEventListener = gameEventExtEventListener;
        this.hasInit = true;
    }

    @Override
    public void uninit() {
        // No subscription is kept, so an upload already in flight is not cancelled; its reply only
        // finds a null listener and logs.
        this.hasInit = false;
        this.gameEventExtEventListener = null;
    }

    @Override
    public void uploadEventData(String eventData) {
        // Before init or after uninit the event is dropped, with no listener callback.
        if (!hasInit) {
            L.error(TAG, "GameEventExtService not init ");
            return;
        }

        EventDataUploadReq req = new EventDataUploadReq();

        ExtCommonRequest request = new ExtCommonRequest();

        // The user id, including the token, is rebuilt on every call, so it reflects the login
        // state at send time.
        req.tId = RNInfoProvider.getMidExtCommUserId();
        req.gid = GameEventExtHelper.gameId;
        req.pid = LoginProperties.uid.get();
        req.appId = appId;
        req.gameType = gameType;
        req.request = request;
        req.eventData = eventData;
        // Game id, addition data and time come from static fields of the helper, read at the
        // moment of the call.
        req.additionData = GameEventExtHelper.additionData;
        req.aTime = GameEventExtHelper.aTime;

        // Subscribing on io and observing on the main thread means both listener callbacks run on
        // the main thread.
        NS.get(IGameEventExtWup.class).eventDataUpload(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WupObserver<EventDataUploadResp>() {
                    @Override
                    public void onNext(EventDataUploadResp resp) {

                        // A null reply or null inner response ends the call silently, with no
                        // callback and no log.
                        if (resp == null) {
                            return;
                        }

                        if (resp.response == null) {
                            return;
                        }

                        // Only a result code of 0 counts as success; any other code, for example
                        // 5, goes to onFail with that code and the server message.
                        if (resp.response.res == 0) {
                            if (gameEventExtEventListener != null) {
                                gameEventExtEventListener.onSuccess(resp.response.res, resp.response.msg);
                            }
                            L.info(TAG, "uploadEventData success");
                        } else {
                            if (gameEventExtEventListener != null) {
                                gameEventExtEventListener.onFail(resp.response.res, resp.response.msg);
                            }
                            L.error(TAG, "uploadEventData fail " + resp.response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (gameEventExtEventListener != null) {
                            // Network or transport errors reach onFail with code -1 and the
                            // exception message.
                            gameEventExtEventListener.onFail(-1, e.getMessage());
                        }
                        L.error(TAG, "uploadEventData onError " + e.getMessage());
                    }
                });
    }
}
