/*
 * Text field that catches Back and Search before the input method does, reports each selection
 * change, and asks for the soft keyboard whenever its window gains focus.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class g$3 extends EditText {
    final g val$a;
    g$3(g owner, Context context) {
        super(context);
        val$a = owner;
    }
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Returning true consumes Back before the input method handles it, and g.a is called with
        // true instead.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            g.a(val$a, g.b(val$a), true);
            return true;
        }
        // 84 is KEYCODE_SEARCH, which is swallowed.
        if(keyCode == 84) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    protected final void onSelectionChanged(int selStart, int selEnd) {
        // The EditText constructor already sets a selection, before val$a is assigned.
        if(val$a == null) {
            return;
        }
        // The selection is sent as a start and a length, so 3..7 becomes (3, 4).
        g.a(val$a).reportSoftInputSelection(selStart, selEnd - selStart);
    }
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasWindowFocus) {
            ((InputMethodManager)g.c(val$a).getSystemService("input_method")).showSoftInput(this, 0);
        }

    }
}
