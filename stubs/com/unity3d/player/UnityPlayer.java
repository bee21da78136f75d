// Stand-in for the game engine's player view (an outside engine): it is not rebuilt. It keeps the
// activity the game runs in, queues each message the Java side sends to the game's scripts (the
// console prints them), and opens the soft-keyboard dialog `g` that the game asks for.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private static final List<String> messages = new ArrayList<>();

    interface a {
        void b(UnityPlayer player);
    }

    private a softInput;
    boolean softInputVisible;
    Rect softInputArea;
    int softInputSelectionStart;
    int softInputSelectionLength;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
        synchronized (messages) {
            messages.add(gameObject + "." + method + " " + message);
        }
    }

    /** The messages the game received since the last call, as "object.method message". */
    public static List<String> takeMessages() {
        synchronized (messages) {
            List<String> taken = new ArrayList<>(messages);
            messages.clear();
            return taken;
        }
    }

    static a access$1200(UnityPlayer player) {
        return player.softInput;
    }

    public void showSoftInput(String text) {
        g dialog = new g(getContext(), this, text);
        softInput = dialog;
        dialog.show();
    }

    public void hideSoftInput() {
        post(new UnityPlayer$3$1(new UnityPlayer$3(this)));
    }

    void reportSoftInputStr(String text, boolean canceled) {
        softInput = null;
        UnitySendMessage("UnityPlayer", "OnSoftInput", "{\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"canceled\":" + canceled + "}");
    }

    void reportSoftInputIsVisible(boolean visible) {
        softInputVisible = visible;
    }

    void reportSoftInputArea(Rect area) {
        softInputArea = area;
    }

    void reportSoftInputSelection(int start, int length) {
        softInputSelectionStart = start;
        softInputSelectionLength = length;
    }
}
