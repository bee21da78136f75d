/*
 * Focus listener that sets the window's soft input mode to 5, SOFT_INPUT_STATE_ALWAYS_VISIBLE,
 * each time the view gains focus.
 */
package com.unity3d.player;

import android.view.View;

final class g$2 implements View.OnFocusChangeListener {
    final g val$a;
    g$2(g owner) {
        val$a = owner;
    }
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            val$a.getWindow().setSoftInputMode(5);
        }

    }
}
