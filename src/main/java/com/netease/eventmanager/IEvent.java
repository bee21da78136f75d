package com.netease.eventmanager;

import android.content.Intent;

/** Receives activity results fanned out by EventManager. */
public interface IEvent {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
