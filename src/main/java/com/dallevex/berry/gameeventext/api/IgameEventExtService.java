package com.dallevex.berry.gameeventext.api;

/**
 * Uploads the game's events to the extension server.
 */
public interface IgameEventExtService {

    void init(String appId, String gameType, GameEventExtEventListener listener);

    void uninit();

    void uploadEventData(String eventData);
}
