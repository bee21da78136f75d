/*
 * Shows the soft-input dialog from the activity's player. It checks that a selection set on the
 * dialog's view is mirrored in the player's fields. It then checks that both finishing and
 * cancelling send one OnSoftInput message with the text and a canceled flag.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SoftInputTest {

    @Test
    public void theEditFieldReportsSelectionBackAndDone() {
        UnityPlayer player = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().mUnityPlayer;
        // Clears earlier messages so that get(0) below is the one produced by this dialog.
        UnityPlayer.takeMessages();
        player.showSoftInput("hello world");
        g$3 edit = editField();
        // The range 3 to 7 becomes start 3 and length 7 - 3 = 4.
        edit.setSelection(3, 7);
        assertEquals(3, player.softInputSelectionStart);
        assertEquals(4, player.softInputSelectionLength);

        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("UnityPlayer.OnSoftInput {\"text\":\"hello world\",\"canceled\":false}", UnityPlayer.takeMessages().get(0));

        player.showSoftInput("x");
        // Back before the input method is consumed (the call returns true) and reports the text as
        // canceled.
        assertTrue(editField().onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("UnityPlayer.OnSoftInput {\"text\":\"x\",\"canceled\":true}", UnityPlayer.takeMessages().get(0));
    }

    private static g$3 editField() {
        // The view is the first child of the latest dialog's content frame, so each call finds the
        // dialog shown most recently.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (g$3) content.getChildAt(0);
    }
}
