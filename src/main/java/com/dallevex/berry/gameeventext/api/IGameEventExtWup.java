package com.dallevex.berry.gameeventext.api;

import com.duowan.MidExtEventData.EventDataUploadReq;
import com.duowan.MidExtEventData.EventDataUploadResp;

import io.reactivex.Observable;

/**
 * The game-event servant's calls, made through NS.
 */
public interface IGameEventExtWup {

    Observable<EventDataUploadResp> eventDataUpload(EventDataUploadReq req);
}
