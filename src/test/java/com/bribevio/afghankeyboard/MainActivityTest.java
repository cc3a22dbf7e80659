/*
 * Robolectric tests for the main screen and for the keyboard keys that open app screens. Two
 * shadows record what would reach the system: each key sound played through AudioManager, and
 * whether the input method picker was requested. KeyboardHost runs SoftKeyboard inside a real
 * MainActivity, so toggling the checkboxes can be checked against the next input session. The
 * shadows' static fields outlive a single test, so a test resets the one it reads before acting.
 */
package com.bribevio.afghankeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.bribevio.afghankeyboard.android.KeyboardHost;
import com.bribevio.afghankeyboard.android.SoftKeyboard;
import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.ShadowSoundEffects.class, MainActivityTest.ShadowPicker.class})
public class MainActivityTest {

    /** The key sounds played. */
    @Implements(AudioManager.class)
    public static class ShadowSoundEffects extends ShadowAudioManager {
        /**
         * Static and shared across tests; a test clears it right before the keys whose sounds it
         * checks.
         */
        static final List<Integer> played = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType) {
            played.add(effectType);
        }
    }

    /** Whether the input method picker was asked for. */
    @Implements(InputMethodManager.class)
    public static class ShadowPicker extends ShadowInputMethodManager {
        /**
         * Static; the test sets it to false before clicking, so a true left over from earlier
         * cannot pass the check.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    @Test
    public void theAppAndThemeKeysStartTheirScreensThenShowTheInterstitial() throws Exception {
        // A plain activity is enough here, because the keyboard service starts the screens itself.
        KeyboardHost host = new KeyboardHost(Robolectric.buildActivity(Activity.class).setup().get());
        host.focus(InputType.TYPE_CLASS_TEXT);

        // The key with code 400000 starts MainActivity from the service. A service start needs
        // FLAG_ACTIVITY_NEW_TASK, which is checked. Each such start adds one log line under the
        // Ads tag.
        host.tap(400000);
        Intent started = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());

        // The key with code 220005 opens ThemeActivity the same way, and the Ads count grows to
        // two.
        host.tap(220005);
        started = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void theMainScreensButtonsAndSettingsReachTheKeyboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.enable_keyboard_button).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.themes_button).performClick();
        assertEquals(ThemeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Reset first, so only the choose button's click can set it.
        ShadowPicker.shown = false;
        main.findViewById(R.id.choose_keyboard_button).performClick();
        assertTrue(ShadowPicker.shown);

        // English is stored as the input language before the host focuses a field, so the first
        // input session uses English.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("INPUT_LANGUAGE", SoftKeyboard.Keyboard_English).apply();
        KeyboardHost host = new KeyboardHost(main);
        host.focus(InputType.TYPE_CLASS_TEXT);
        ShadowSoundEffects.played.clear();
        host.type("th");
        // Both settings default to on, so "th" fills the strip up to its five-word limit and plays
        // one standard keypress sound per key.
        assertEquals(5, host.candidateStrip().getChildCount());
        assertEquals(List.of(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_STANDARD), ShadowSoundEffects.played);

        CheckBox suggestion = main.findViewById(R.id.suggestion_checkbox);
        CheckBox sound = main.findViewById(R.id.sound_checkbox);
        assertTrue(suggestion.isChecked() && sound.isChecked());
        // Each click unchecks a box, and MainActivity's listener writes false to its preference.
        suggestion.performClick();
        sound.performClick();
        ShadowSoundEffects.played.clear();
        // Focusing again starts a new input session, where the changed settings apply: the same
        // keys now show no words and play no sound.
        host.focus(InputType.TYPE_CLASS_TEXT);
        host.type("th");
        assertEquals(0, host.candidateStrip().getChildCount());
        assertEquals(List.of(), ShadowSoundEffects.played);
        // A newly built MainActivity reads the stored false back into its checkbox.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().<CheckBox>findViewById(R.id.sound_checkbox).isChecked());
    }
}
