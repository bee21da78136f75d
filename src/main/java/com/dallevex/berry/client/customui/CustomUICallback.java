package com.dallevex.berry.client.customui;

import com.dallevex.berry.gamesdk.base.BaseCallback;

import java.util.List;

/** The answer of a live SDK call: retCode 0 is success, with one object or a list of them. */
public interface CustomUICallback<T extends BaseCallback> {
    void onResultCallback(int retCode, T obj);

    void onResultListCallback(int retCode, List<T> objList);
}
