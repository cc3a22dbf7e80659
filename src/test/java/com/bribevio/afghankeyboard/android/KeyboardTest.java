/*
 * Robolectric tests of SoftKeyboard run through KeyboardHost. They cover which layout shows for
 * each stored language, subtype and field class, and how the shift, delete, symbol, mode and
 * language keys change the layout and the text. They also cover when text is composing or
 * committed, and what the keyboard asks of the system. A shadow of InputMethodPrivilegedOperations
 * records hide and next-input-method requests instead of carrying them out. setUp clears that
 * record and builds a fresh activity for each test. Layout checks use shows, which looks for a key
 * with a given primary code in the layout now on screen.
 */
package com.bribevio.afghankeyboard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardTest.ShadowPrivilegedOperations.class)
public class KeyboardTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    /**
     * Codes of special keys as the layouts define them; tests tap keys or look for them by these
     * codes.
     */
    private static final int ZWNJ = -10001, X = -10002, CAPITAL_X = -10003;
    private static final int TO_ENGLISH = 100000, TO_PASHTO = 300000, SYMBOLS_TO_PASHTO = 311000;

    /** What the keyboard asked of the system: to hide it, or to switch to the next input method. */
    @Implements(className = "com.android.internal.inputmethod.InputMethodPrivilegedOperations", isInAndroidSdk = false)
    public static class ShadowPrivilegedOperations {
        /**
         * Static; setUp clears it so each test sees only its own requests.
         */
        static final List<String> requests = new ArrayList<>();

        @Implementation
        protected boolean switchToNextInputMethod(boolean onlyCurrentIme) {
            requests.add("next");
            return true;
        }

        @Implementation
        protected void hideMySoftInput(@org.robolectric.annotation.ClassName("android.view.inputmethod.ImeTracker$Token") Object statsToken,
                                       int flags, int reason) {
            requests.add("hide");
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPrivilegedOperations.requests.clear();
    }

    private KeyboardHost start(int language) throws Exception {
        // The language is stored before the host exists, so the service reads it when input first
        // starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("INPUT_LANGUAGE", language).apply();
        KeyboardHost host = new KeyboardHost(activity);
        host.focus(TEXT);
        return host;
    }

    private static boolean composing(KeyboardHost host) {
        // A composing span start of -1 means there is no composing text; this is how the tests
        // tell a pending word from committed text.
        return BaseInputConnection.getComposingSpanStart(host.field.getText()) >= 0;
    }

    @Test
    public void englishComposesLettersAndSendsDigitsAndEnterAsKeyEvents() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_English);
        List<Integer> keyEvents = new ArrayList<>();
        // Records key-down codes only, and returns false so the field still handles the events.
        host.field.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyEvents.add(keyCode);
            }
            return false;
        });
        assertTrue(host.shows(TO_PASHTO));

        host.type("hi");
        assertEquals("hi", host.text());
        assertTrue(composing(host));
        // Space commits "hi"; the digit and enter go out as key events, so 7 lands in the text and
        // enter adds no character.
        host.type(" 7\n");
        assertEquals("hi 7", host.text());
        assertFalse(composing(host));
        assertEquals(List.of(KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_ENTER), keyEvents);
    }

    @Test
    public void pashtoLatinIsTheDefaultWithTheXKeyAndItsShiftedLayout() throws Exception {
        // No language is stored here, and the layout with the X key shows, from the host's Pashto
        // Latin subtype.
        KeyboardHost host = new KeyboardHost(activity);
        host.focus(TEXT);
        assertTrue(host.shows(X));

        host.type("s");
        host.tap(X);
        host.tap(Keyboard.KEYCODE_SHIFT);
        assertTrue(host.shows(CAPITAL_X));
        host.tap(CAPITAL_X);
        host.type("A");
        host.tap(Keyboard.KEYCODE_SHIFT);
        assertTrue(host.shows(X));
        // The expected text is s, the X key's character, the capital key's character, then A.
        assertEquals("s\u1E8B\u1E8AA", host.text());
    }

    @Test
    public void farsiAndPashtoInArabicScriptFollowTheSubtype() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_Pashto);
        // Changing to fa_AF swaps the letters: گ shows and ټ does not, although Pashto was stored.
        host.changeSubtype("fa_AF");
        assertTrue(host.shows('گ'));
        assertFalse(host.shows('ټ'));
        host.type("می");
        host.tap(ZWNJ);
        host.type("روم");
        // Mode change shows the symbols, which include the key with code 1567 that ends the text.
        // A second mode change returns to the Farsi letters, not to the stored Pashto layout.
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(host.shows(1567));
        host.tap(1567);
        assertEquals("می\u200Cروم؟", host.text());
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(host.shows('گ'));

        host.changeSubtype("ps_AF");
        assertTrue(host.shows('ټ'));
        // Under ps_AF, the symbols round trip comes back to the Pashto letters.
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(host.shows('ټ'));
    }

    @Test
    public void languageKeysSwitchTheLayoutAndHoldAtTheNextField() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_Pashto);
        // A language key changes the layout, and the choice holds when a new field is focused.
        host.tap(TO_ENGLISH);
        assertTrue(host.shows(TO_PASHTO));
        host.focus(TEXT);
        assertTrue(host.shows(TO_PASHTO));

        host.tap(TO_PASHTO);
        assertTrue(host.shows(X));
        host.tap(TO_ENGLISH);
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        // From English's symbols layout, SYMBOLS_TO_PASHTO goes straight to the Pashto Latin
        // letters, which also hold at the next field.
        host.tap(SYMBOLS_TO_PASHTO);
        assertTrue(host.shows(X));
        host.focus(TEXT);
        assertTrue(host.shows(X));
    }

    @Test
    public void symbolsShiftedSymbolsAndBackToTheSubtypesLetters() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_Pashto);
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(host.shows(SYMBOLS_TO_PASHTO));
        host.type("@");
        // Shift on the symbols layout shows the shifted symbols, which include the key with code
        // 400000. Shift again returns to the plain symbols.
        host.tap(Keyboard.KEYCODE_SHIFT);
        assertTrue(host.shows(400000));
        host.type("~");
        host.tap(Keyboard.KEYCODE_SHIFT);
        assertTrue(host.shows(SYMBOLS_TO_PASHTO));
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(host.shows(X));
        assertEquals("@~", host.text());

        host.changeSubtype("en_US");
        // Mode change from symbols always returns to the current subtype's letters: the X key for
        // Pashto Latin, TO_PASHTO for en_US.
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        host.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(host.shows(TO_PASHTO));
    }

    @Test
    public void shiftCapitalisesOnceAndTwoQuickTapsLockCaps() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_English);
        host.tap(Keyboard.KEYCODE_SHIFT);
        // One tap turns the shift icon on; after one capital letter it is off again, giving "Ab".
        assertEquals(R.drawable.ic_keyboard_capslock_on_24dp, shiftIcon(host));
        host.type("ab");
        assertEquals(R.drawable.ic_keyboard_capslock_24dp, shiftIcon(host));

        // A second of looper time passes so the earlier tap does not pair with the next ones. The
        // two quick taps that follow lock caps, so both c and d come out capital.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.tap(Keyboard.KEYCODE_SHIFT);
        host.type("cd");
        assertEquals("AbCD", host.text());
        assertEquals(R.drawable.ic_keyboard_capslock_on_24dp, shiftIcon(host));
    }

    private static int shiftIcon(KeyboardHost host) {
        for (Keyboard.Key key : host.keyboardView().getKeyboard().getKeys()) {
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                return shadowOf(key.icon).getCreatedFromResId();
            }
        }
        throw new AssertionError("no shift key");
    }

    @Test
    public void deleteKeySwipeLeftAndHardwareDelete() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_Pashto);
        host.type("ab cde");
        // Delete first removes one composing letter. After swipeLeft, the next delete removes the
        // remaining "cd" and leaves "ab " with its space. A further delete removes the space.
        host.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("ab cd", host.text());
        host.ime.swipeLeft();
        host.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("ab ", host.text());
        host.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("ab", host.text());

        host.type("x");
        // The hardware delete is consumed, since onKeyDown returns true, and removes the pending
        // x.
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        KeyboardHost.idle();
        assertEquals("ab", host.text());
    }

    @Test
    public void fieldClassesPickThePhonePadSymbolsAndNoSuggestionsForPasswords() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_English);
        // A phone field shows a layout with a cancel key, a number field shows the symbols, and a
        // password field shows the English letters.
        host.focus(InputType.TYPE_CLASS_PHONE);
        assertTrue(host.shows(Keyboard.KEYCODE_CANCEL));
        host.focus(InputType.TYPE_CLASS_NUMBER);
        assertTrue(host.shows(SYMBOLS_TO_PASHTO));

        host.focus(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertTrue(host.shows(TO_PASHTO));
        host.type("th");
        assertEquals("th", host.text());
        // In a password field the keys are typed, but the strip gets no words.
        assertEquals(0, host.candidateStrip().getChildCount());
    }

    @Test
    public void closingCommitsThePendingWordAndHides() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_Pashto);
        host.type("sal");
        // Cancel commits the pending word and asks for a hide; swipeDown does the same, giving two
        // hide requests.
        host.tap(Keyboard.KEYCODE_CANCEL);
        assertFalse(composing(host));
        host.type("am");
        host.ime.swipeDown();
        assertFalse(composing(host));
        assertEquals("salam", host.text());
        assertEquals(List.of("hide", "hide"), ShadowPrivilegedOperations.requests);

        // The key with code 4000321 hides the input view without a privileged request; the key
        // with code -101 adds a single "next" request.
        host.tap(4000321);
        assertFalse(host.ime.isInputViewShown());
        host.tap(-101);
        assertEquals(List.of("hide", "hide", "next"), ShadowPrivilegedOperations.requests);
    }

    @Test
    public void hardwareKeysComposeAndAltSpaceTypesAndroid() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_Pashto);
        // Alt plus space is consumed and inserts the word "android".
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_SPACE,
                new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON)));
        KeyboardHost.idle();
        assertEquals("android", host.text());

        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S)));
        KeyboardHost.idle();
        assertEquals("androids", host.text());
        // A hardware s starts its composing span at index 7, right after the seven letters of
        // "android", so that word had been committed.
        assertEquals(7, BaseInputConnection.getComposingSpanStart(host.field.getText()));
    }

    @Test
    public void typingFollowsTheCursorAndTheSpaceKeyNamesTheSubtype() throws Exception {
        KeyboardHost host = start(SoftKeyboard.Keyboard_Pashto);
        host.type("sal");
        host.field.setSelection(0);
        // The cursor moves to 0 while the composing span is still 0..3. This call tells the
        // keyboard the selection moved from 3 to 0, so the next keys go in at the cursor, before
        // "sal".
        host.ime.onUpdateSelection(3, 3, 0, 0, 0, 3);
        host.type("x");
        assertEquals("xsal", host.text());
        host.type("y ");
        // onText inserts "ok" whole after the committed space, and "z" follows it, all still
        // before "sal".
        host.ime.onText("ok");
        host.type("z");
        assertEquals("xy okzsal", host.text());

        host.changeSubtype("fa_AF");
        for (Keyboard.Key key : host.keyboardView().getKeyboard().getKeys()) {
            if (key.codes[0] == ' ') {
                // After the change to fa_AF, the space key reads "Farsi".
                assertEquals("Farsi", key.label.toString());
            }
        }
    }
}
