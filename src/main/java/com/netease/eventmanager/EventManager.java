/*
 * Forwards each activity result to every IEvent in the shared static list, in list order.
 */
package com.netease.eventmanager;

import android.content.Intent;

import java.util.ArrayList;

public class EventManager {

    public static ArrayList<IEvent> iEvents = new ArrayList<>();

    public static void onActivityResult(int requestCode, int resultCode, Intent intent){
        for (int i = 0; i < iEvents.size(); i++) {
            iEvents.get(i).onActivityResult(requestCode, resultCode, intent);
        }
    }
}
