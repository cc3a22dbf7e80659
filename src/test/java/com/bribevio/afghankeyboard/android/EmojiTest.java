/*
 * Tests the emoji panel end to end through SoftKeyboard. The key with code -10000 opens the panel
 * at the keyboard's height. A grid tap commits an emoji after the pending word, delete removes it,
 * and the keyboard button closes the panel.
 */
package com.bribevio.afghankeyboard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    @Test
    public void theEmojiPanelCommitsEmojiDeletesAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardHost host = new KeyboardHost(activity);
        host.focus(InputType.TYPE_CLASS_TEXT);
        host.type("sal");
        host.tap(-10000);

        PopupWindow panel = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        assertEquals(host.keyboardView().getKeyboard().getHeight(), panel.getHeight());
        GridView grid = panel.getContentView().findViewById(R.id.emoji_grid);
        // Position 1 is the array's second emoji. The pending "sal" is committed before it, so the
        // field holds "sal" followed by that surrogate pair.
        grid.performItemClick(null, 1, 1);
        assertEquals("sal\uD83D\uDE01", host.text());

        panel.getContentView().findViewById(R.id.emoji_delete).performClick();
        // The delete reaches the field only after the main looper runs, so the test idles before
        // reading the text.
        KeyboardHost.idle();
        assertEquals("sal", host.text());
        panel.getContentView().findViewById(R.id.emoji_keyboard).performClick();
        assertFalse(panel.isShowing());
    }
}
