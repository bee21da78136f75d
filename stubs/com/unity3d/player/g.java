// Stand-in piece of the game engine's player (an outside engine): the soft-keyboard input dialog
// that the engine's g$1..g$4 listeners and edit field belong to.
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;

final class g extends Dialog implements UnityPlayer.a {
    private final Context c;
    private final UnityPlayer a;
    private final g$3 edit;

    g(Context context, UnityPlayer player, String text) {
        super(context);
        c = context;
        a = player;
        edit = new g$3(this, context);
        edit.setText(text);
        edit.setOnEditorActionListener(new g$4(this));
        edit.setOnFocusChangeListener(new g$2(this));
        edit.getViewTreeObserver().addOnGlobalLayoutListener(new g$1(this, edit));
        setContentView(edit);
    }

    static UnityPlayer a(g dialog) {
        return dialog.a;
    }

    static String b(g dialog) {
        return dialog.edit.getText().toString();
    }

    static Context c(g dialog) {
        return dialog.c;
    }

    static void a(g dialog, String text, boolean canceled) {
        dialog.a.reportSoftInputStr(text, canceled);
        dialog.dismiss();
    }

    @Override
    public void b(UnityPlayer player) {
        dismiss();
    }
}
