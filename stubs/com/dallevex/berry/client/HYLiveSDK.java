// Stand-in for the outside live SDK's own live UI (not rebuilt): a dialog listing the first page of
// live rooms.
package com.dallevex.berry.client;

import android.app.Activity;
import android.app.AlertDialog;

import com.dallevex.berry.client.customui.model.LiveListInfo;

import java.util.List;

public class HYLiveSDK {
    public static void openHYLiveSDK(Activity activity, boolean landscape, boolean showBack) {
        List<LiveListInfo> rooms = HuyaBerry.instance().firstPage();
        String[] names = new String[rooms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = rooms.get(i).nick + " - " + rooms.get(i).roomName;
        }
        new AlertDialog.Builder(activity).setTitle("直播").setItems(names, null).show();
    }
}
