/*
 * Calls g.a with false when the action is 6, IME_ACTION_DONE, and returns false so default
 * handling still runs.
 */
package com.unity3d.player;

import android.view.KeyEvent;
import android.widget.TextView;

final class g$4 implements TextView.OnEditorActionListener {
    final g val$a;
    g$4(g owner) {
        val$a = owner;
    }
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if(actionId == 6) {
            g.a(val$a, g.b(val$a), false);
        }

        return false;
    }
}
