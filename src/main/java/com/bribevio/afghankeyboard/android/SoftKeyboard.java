/*
 * Runs an Android input method that shows one of several LatinKeyboard layouts in a single
 * LatinKeyboardView and turns soft and hardware key presses into text sent through the current
 * InputConnection. Typed characters collect in composingText, which the editor shows as composing
 * text. When suggestionsOn is set, letters also start a SuggestionTask that queries
 * SuggestionEngine off the main thread and hands its results to CandidateView. A word separator, a
 * delete, closing, an emoji or a suggestion pick commits or trims that buffer. The chosen language
 * is kept in inputLanguage and saved under "INPUT_LANGUAGE", so the framework callbacks (onCreate,
 * onInitializeInterface, the view factories, then onStartInput before onStartInputView for each
 * field) pick the same layout again. The candidates strip also carries a banner ad, and an
 * interstitial ad is loaded after the ads SDK starts and shown when the settings or theme screens
 * are opened.
 */
package com.bribevio.afghankeyboard.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;
import com.bribevio.afghankeyboard.MainActivity;
import com.bribevio.afghankeyboard.ThemeActivity;

import suggestion.SuggestionEngine;

import emoji.EmojiListeners;
import emoji.EmojiPopup;

import emojimodel.EmojiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    private final int candidateLimit = 100;
    /**
     * Latest suggestion list. Before each task the typed word is put in as its only entry, the
     * task result then replaces the whole list, and pickSuggestion reads it by index.
     */
    private ArrayList<String> suggestions;
    /**
     * Replaced on each onStartInput that turns suggestions on and closed in onFinishInput. The
     * background task reads whichever engine is current when it runs.
     */
    private SuggestionEngine suggestionEngine;
    /**
     * Stays null until the load callback succeeds, and is set back to null when loading fails.
     */
    private AdManagerInterstitialAd interstitialAd;

    /**
     * These values are what is stored under "INPUT_LANGUAGE". updateKeyboardView and onStartInput
     * only handle these two.
     */
    public static final int Keyboard_English = 22;
    public static final int Keyboard_Pashto = 11;
    /**
     * Defaults to Pashto, which maps to the pashtoLatin layout.
     */
    public int inputLanguage = Keyboard_Pashto;
    /**
     * Static. It is written by subtype changes, by selectKeyboardForLocale and by the shift key on
     * the Latin Pashto layouts.
     */
    public static String currentLocale;

    AdManagerAdRequest interstitialRequest;
    AdManagerAdView bannerAdView;
    AdRequest bannerRequest;

    public InputMethodManager inputMethodManager;

    //Variables to hold Keyboardviews
    private LatinKeyboardView keyboardView;
    /**
     * Every layout is built in onInitializeInterface. Mode and shift handling compare these
     * references by identity with keyboardView.getKeyboard(), so a transition only fires when the
     * exact object is the one shown.
     */
    private LatinKeyboard qwerty;
    private LatinKeyboard farsi;
    private LatinKeyboard pashto;
    private LatinKeyboard pashtoLatin;
    private LatinKeyboard pashtoLatinShift;
    private LatinKeyboard numbers;
    private LatinKeyboard symbols;
    private LatinKeyboard symbolsShift;
    private LatinKeyboard symbolsAf;
    private LatinKeyboard symbolsShiftAf;
    private LatinKeyboard phone;
    /**
     * Layout chosen for the current field or locale. It can differ from the one shown, for example
     * while a symbols layout is up.
     */
    private LatinKeyboard currentKeyboard;

    private CandidateView candidateView;
    /**
     * completionsOn means the editor supplies its own completions. suggestionsOn means letters go
     * through composing text and the suggestion engine.
     */
    private boolean completionsOn;
    private boolean suggestionsOn;
    private boolean soundOn;
    private boolean vibrateOn;
    /**
     * Last array passed to onDisplayCompletions. pickSuggestion indexes it when completionsOn is
     * set.
     */
    private CompletionInfo[] completions;

    /**
     * Width used for the last layout rebuild. onInitializeInterface compares against it to skip
     * rebuilding.
     */
    private int lastMaxWidth;

    /**
     * Characters read from resources. Any one of them commits the composing word in onKey.
     */
    private String wordSeparators;
    int themeKey = 0;
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Caps lock is toggled by two shift taps within 800 ms on qwerty, and it keeps the layout
     * shifted.
     */
    private boolean capsLockOn;
    private long lastShiftTapTime;
    /**
     * Hardware modifier state, carried between onKeyDown and onKeyUp by MetaKeyKeyListener.
     */
    private long metaState;

    private Vibrator vibrator;

    int spareIndex = 0;
    /**
     * Text typed but not yet committed, mirrored into the editor with setComposingText. It is
     * emptied on commit, on start or finish of input, and when the cursor leaves the composing
     * region.
     */
    private StringBuilder composingText = new StringBuilder();
    ThemeActivity themeActivity;
    LinearLayout emojiContainer = null;
    Drawable backgroundDrawable;
    /**
     * A new popup is built on each showEmojiPanel call.
     */
    private EmojiPopup emojiPopupCurrent = null;
    EmojiPopup emojiPopup;
    Context appContext;

    /**
     * Sends a down event followed by an up event, so the editor receives one complete key press.
     */
    private void sendKeyPress(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Any code without its own sound plays the standard click.
     */
    private void playKeySound(int keyCode) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        // Codes 32 and 10 are the space and newline characters. Like KEYCODE_DONE they get their
        // own effects; every other code falls to the standard click.
        switch (keyCode) {
            case 32:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            case 10:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case Keyboard.KEYCODE_DELETE:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            case Keyboard.KEYCODE_DONE:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            default:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                break;
        }
    }

    /**
     * Newline becomes an Enter key event, and digits become key events from KEYCODE_0 upward. For
     * example '7' (55) gives KEYCODE_0 + 7. Any other code is committed as one char with the
     * cursor placed after it.
     */
    private void sendCharacter(int charCode) {
        if (charCode == 10) {
            sendKeyPress(KeyEvent.KEYCODE_ENTER);
        } else if (charCode >= '0' && charCode <= '9') {
            sendKeyPress(KeyEvent.KEYCODE_0 + (charCode - '0'));
        } else {
            getCurrentInputConnection().commitText(String.valueOf((char) charCode), 1);
        }
    }

    /**
     * Shows the layout that matches inputLanguage. Any other value leaves the shown layout
     * unchanged.
     */
    private void updateKeyboardView() {

        switch (inputLanguage) {
            case Keyboard_Pashto:
                keyboardView.setKeyboard(pashtoLatin);
                break;
            case Keyboard_English:

                keyboardView.setKeyboard(qwerty);
                break;
        }
    }

    /**
     * Clears the shift lock on the target layout before showing it, so a layout is not left locked
     * from an earlier use.
     */
    private void switchKeyboard(LatinKeyboard switchToKeyboard) {
        inputMethodManager.shouldOfferSwitchingToNextInputMethod(imeToken());
        switchToKeyboard.setShiftLocked(false);
        keyboardView.setKeyboard(switchToKeyboard);
    }

    /**
     * Updates metaState with the key, reads the Unicode char under the current modifiers, then
     * clears one-shot modifiers so they apply to only this key. It returns false when the key
     * yields no char or there is no connection, and onKeyDown then passes the key to the default
     * handling.
     */
    private boolean handleHardwareKey(int keyCode, KeyEvent keyEvent) {
        metaState = MetaKeyKeyListener.handleKeyDown(metaState, keyCode, keyEvent);
        int modifiedKeyCode = keyEvent.getUnicodeChar(MetaKeyKeyListener.getMetaState(metaState));
        metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);

        InputConnection inputConnection = getCurrentInputConnection();

        if (modifiedKeyCode != 0 && inputConnection != null) {
            // A char flagged as a combining accent is masked down to its accent code point.
            if ((modifiedKeyCode & KeyCharacterMap.COMBINING_ACCENT) != 0) {
                modifiedKeyCode = modifiedKeyCode & KeyCharacterMap.COMBINING_ACCENT_MASK;
            }

            // getDeadChar combines the last composing char with the new one. When it returns
            // non-zero, that last char is dropped and only the combined char is sent on.
            if (composingText.length() > 0) {
                char accent = composingText.charAt(composingText.length() - 1);
                int composed = KeyEvent.getDeadChar(accent, modifiedKeyCode);
                if (composed != 0) {
                    modifiedKeyCode = composed;
                    composingText.setLength(composingText.length() - 1);
                }
            }

            // Routes the char through the soft-key path, so separators, composing and suggestions
            // behave as they do for screen taps.
            onKey(modifiedKeyCode, null);

            return true;
        }

        return false;
    }

    //AutoComplete
    private void updateSuggestions() {
        // Runs only when the engine, not editor completions, drives the strip. With an empty
        // buffer it passes null, which clears the candidate view.
        if (!completionsOn && suggestionsOn) {
            if (composingText.length() > 0) {
                SuggestionTask st = new SuggestionTask();
                suggestions = new ArrayList<>();
                suggestions.add(composingText.toString());
                // The language comes from currentKeyboard, not from the layout on screen.
                st.setLanguageFor(currentKeyboard);
                st.execute(composingText.toString());
            } else showSuggestions(null, false, false);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateShiftKeyIcon() {
        // Searches only the qwerty key list for the shift key. It shows the off icon when the view
        // is neither shifted nor caps-locked, and the on icon otherwise.
        List<Keyboard.Key> keys = qwerty.getKeys();
        for (int i = 0; i < keys.size() - 1; i++) {
            Keyboard.Key key = keys.get(i);
            keyboardView.invalidateAllKeys();
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                key.label = null;
                key.icon = !keyboardView.isShifted() && !capsLockOn
                        ? getResources().getDrawable(R.drawable.ic_keyboard_capslock_24dp)
                        : getResources().getDrawable(R.drawable.ic_keyboard_capslock_on_24dp);
                break;
            }
        }
    }

    private void updateShiftState(EditorInfo attribute) {
        // Acts only while qwerty is shown.
        if (attribute != null && keyboardView != null && qwerty == keyboardView.getKeyboard()) {
            int caps = 0;
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            if (editorInfo != null && editorInfo.inputType != InputType.TYPE_NULL) {
                // getCursorCapsMode returns non-zero where the field wants a capital at the
                // cursor, for example at the start of a sentence in a sentence-caps field. Shift
                // turns on for that or for caps lock.
                caps = getCurrentInputConnection().getCursorCapsMode(attribute.inputType);
            }
            keyboardView.setShifted(capsLockOn || caps != 0);
            updateShiftKeyIcon();

        }
    }

    /**
     * Indexed by the "theme_key" preference, so a stored value must be in 0 to 24.
     */
    final private int[] themeDrawables =
            {
                    R.drawable.bgg_1,
                    R.drawable.bgg_2,
                    R.drawable.bgg_3,
                    R.drawable.bgg_4,
                    R.drawable.bgg_5,
                    R.drawable.bgg_6,
                    R.drawable.bgg_7,
                    R.drawable.bgg_8,
                    R.drawable.bgg_9,
                    R.drawable.bgg_10,
                    R.drawable.bgg_11,
                    R.drawable.bgg_12,
                    R.drawable.bgg_13,
                    R.drawable.bgg_14,
                    R.drawable.bgg_15,
                    R.drawable.bgg_16,
                    R.drawable.bgg_17,
                    R.drawable.bgg_18,
                    R.drawable.bgg_19,
                    R.drawable.bgg_20,
                    R.drawable.bgg_21,
                    R.drawable.bgg_22,
                    R.drawable.bgg_23,
                    R.drawable.bgg_24,
                    R.drawable.bgg_25,

            };


    @SuppressLint("UseCompatLoadingForDrawables")
    private void applyThemeBackground() {
        // An OutOfMemoryError while decoding leaves the previous background in place.
        try {
            backgroundDrawable = getResources().getDrawable(themeDrawables[prefs.getInt("theme_key", 0)]);
            keyboardView.setBackground(backgroundDrawable);
        } catch (OutOfMemoryError ignored) {

        }
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Outside fullscreen, the app's content area ends where the visible input window begins,
        // including the candidates strip.
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public void onCreate() {
        super.onCreate();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        wordSeparators = getResources().getString(R.string.word_separators);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The keyboard view is inflated once here, and onCreateInputView returns this same
        // instance each time.
        keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input_1, null);

        // Preferences are loaded here, before onStartInput and onCreateInputView read them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        themeKey = prefs.getInt("THEME_KEY", 0);
        inputLanguage = prefs.getInt("INPUT_LANGUAGE", Keyboard_Pashto);

    }

    @Override
    public View onCreateCandidatesView() {

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The banner is added before the candidate view, so it sits above the suggestions in the
        // strip. The wordsbars container, not the inflated root, is returned.
        View bannerView = inflater.inflate(R.layout.mylayout, null);
        LinearLayout wordbar = bannerView.findViewById(R.id.wordsbars);

        //Attach AdMob banner
        // Set ad width in dp and ad unit ID
        bannerAdView = new AdManagerAdView(this);
        // The size has to be set before loadAd.
        AdSize adSize = computeAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdUnitId(getResources().getString(R.string.banner_unitID));
        bannerRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(bannerRequest);

        // setService passes this service to the candidate view.
        candidateView = new CandidateView(this);
        candidateView.setService(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wordbar.addView(bannerAdView, params);
        wordbar.addView(candidateView, params);

        return wordbar;
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    @Override
    public View onCreateInputView() {

        // The method can run more than once. Views left in an earlier emoji container are removed
        // first.
        if (emojiContainer != null) {
            emojiContainer.removeAllViews();
        }

        // Apply any saved theme
        backgroundDrawable = getResources().getDrawable(themeDrawables[prefs.getInt("theme_key", 0)]);
        applyThemeBackground();

        //  Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            Log.d(
                                    "MyApp",
                                    String.format(
                                            "Adapter name: %s, Description: %s, Latency: %d",
                                            adapterClass,
                                            status.getDescription(),
                                            status.getLatency()));
                        }

                        loadInterstitialAd();

                    }
                });


        // Set Listeners
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each touch-down calls closing(), which dismisses any open popup keys or
                    // preview. Returning false lets the view process the touch as usual.
                    keyboardView.closing();
                }
                return false;
            }
        });


        keyboardView.setOnKeyboardActionListener(this);
        // A layout must be set first, because the emoji popup below takes its height from
        // keyboardView.getKeyboard().
        updateKeyboardView();
        emojiPopup = new EmojiPopup(keyboardView, this);
        emojiPopup.initSize();
        emojiPopup.setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getKeyboard().getHeight());

        return keyboardView;

    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        // Maps the subtype locale to a layout. Any unknown locale falls back to "en_US" and
        // qwerty. The space key then shows the new subtype.
        switch (subtype.getLocale()) {
            case "ps_latin_AF":
                currentLocale = "ps_latin_AF";
                currentKeyboard = pashtoLatin;
                break;
            case "ps_AF":
                currentLocale = "ps_AF";
                currentKeyboard = pashto;
                break;
            case "fa_AF":
                currentLocale = "fa_AF";
                currentKeyboard = farsi;
                break;
            default:
                currentLocale = "en_US";
                currentKeyboard = qwerty;
                break;
        }

        switchKeyboard(currentKeyboard);
        keyboardView.setSubtypeOnSpaceKey(subtype);

    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        // Only acts when completionsOn is set. A null array clears the strip, and null entries
        // inside the array are skipped.
        if (completionsOn) {
            this.completions = completions;
            if (completions == null) {
                showSuggestions(null, false, false);
                return;
            }
            List<String> stringList = new ArrayList<>();
            for (CompletionInfo ci : completions) {
                if (ci != null) stringList.add(ci.getText().toString());
            }
            showSuggestions(stringList, true, true);
        }
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();

        // The list is cleared and the buffer emptied. updateSuggestions then sees empty text and
        // hides the suggestions before the strip is hidden.
        clearSuggestions();
        composingText.setLength(0);

        updateSuggestions();
        setCandidatesViewShown(false);

        // The next field starts from qwerty unless onStartInput picks another layout.
        currentKeyboard = qwerty;

        if (keyboardView != null) {
            keyboardView.closing();
        }
        if (suggestionEngine != null) {
            suggestionEngine.close();
        }

    }

    @Override
    public void onInitializeInterface() {
        // The first call, with qwerty still null, always builds. After that, rebuilds depend on
        // width. The first call leaves lastMaxWidth at 0, so a later call at width 1080 rebuilds
        // once and records 1080, and later calls at 1080 return early.
        if (qwerty != null) {
            int displayWidth = getMaxWidth();

            if (displayWidth == lastMaxWidth) return;
            lastMaxWidth = displayWidth;
        }

        qwerty = new LatinKeyboard(this, R.xml.qwerty);
        symbols = new LatinKeyboard(this, R.xml.symbols);
        symbolsShift = new LatinKeyboard(this, R.xml.symbols_shift);
        farsi = new LatinKeyboard(this, R.xml.farsi);
        pashto = new LatinKeyboard(this, R.xml.pashto);
        pashtoLatin = new LatinKeyboard(this, R.xml.pashto_latin);
        pashtoLatinShift = new LatinKeyboard(this, R.xml.pashto_latin_shift);
        numbers = new LatinKeyboard(this, R.xml.numbers);
        symbolsAf = new LatinKeyboard(this, R.xml.symbols_af);
        symbolsShiftAf = new LatinKeyboard(this, R.xml.symbols_shift_af);
        phone = new LatinKeyboard(this, R.xml.phone);

        // Builds a ThemeActivity instance directly, outside the activity lifecycle.
        themeActivity = new ThemeActivity();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Separators are checked before any special code. Any code not matched below is treated as
        // a character.
        if (isWordSeparator(primaryCode)) {
            if (composingText.length() > 0) {
                // The word is committed first, so it lands before the separator. A space also
                // empties the suggestion list.
                commitComposing(getCurrentInputConnection());
            }
            if (primaryCode == ' ' && suggestions != null) {
                clearSuggestions();
            }
            sendCharacter(primaryCode);
            updateShiftState(getCurrentInputEditorInfo());
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleDelete();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            closeKeyboard();
            return;
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            toggleShift();
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE &&
                keyboardView != null) {
            // From symbolsAf or symbolsShiftAf, goes back to farsi or pashto as the subtype locale
            // says. From farsi or pashto, goes to symbolsAf. From symbols or symbolsShift, goes to
            // pashtoLatin for ps_latin_AF and to qwerty otherwise. Anything else goes to symbols.
            // For example, with symbolsAf shown and an "en_US" subtype, the result is qwerty, none
            // of the checks match, and symbols is shown.
            modeChange: {
                Keyboard current = keyboardView.getKeyboard();
                if (current == symbolsAf || current == symbolsShiftAf) {
                    // selectKeyboardForLocale also sets currentKeyboard and currentLocale.
                    currentKeyboard = selectKeyboardForLocale();
                    if (currentKeyboard == farsi) {
                        switchKeyboard(farsi);
                        updateShiftKeyIcon();
                        break modeChange;
                    }
                }
                if (current == symbolsAf || current == symbolsShiftAf) {
                    currentKeyboard = selectKeyboardForLocale();
                    if (currentKeyboard == pashto) {
                        switchKeyboard(pashto);
                        updateShiftKeyIcon();
                        break modeChange;
                    }
                }

                if (current == farsi || current == pashto) {
                    switchKeyboard(symbolsAf);
                    symbolsAf.setShifted(false);
                    break modeChange;
                }

                if (current == symbols || current == symbolsShift) {
                    currentKeyboard = selectKeyboardForLocale();
                    if (currentKeyboard == pashtoLatin) {
                        switchKeyboard(pashtoLatin);
                        updateShiftKeyIcon();
                        break modeChange;
                    }
                }

                // Reached from symbols when the locale is not ps_latin_AF, so the layout returns
                // to qwerty.
                if (current == symbols || current == symbolsShift) {

                    switchKeyboard(qwerty);
                    updateShiftKeyIcon();
                    break modeChange;
                }
                switchKeyboard(symbols);
                symbols.setShifted(false);
            }

        } else if (primaryCode == 311000) {
            // Codes 311000 and 300000 both show pashtoLatin and save Pashto as the language.
            currentKeyboard = pashtoLatin;
            keyboardView.setKeyboard(pashtoLatin);
            saveInputLanguage(Keyboard_Pashto);

        } else if (primaryCode == 100000) {
            currentKeyboard = qwerty;
            keyboardView.setKeyboard(qwerty);
            saveInputLanguage(Keyboard_English);
        } else if (primaryCode == 300000) {
            currentKeyboard = pashtoLatin;
            keyboardView.setKeyboard(pashtoLatin);
            saveInputLanguage(Keyboard_Pashto);
        } else if (primaryCode == 4000321) {
            hideWindow();
        } else if (primaryCode == -10000) {
            showEmojiPanel();
        } else if (primaryCode == 400000) {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context. An interstitial follows if one has loaded.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showInterstitialAd();
        } else if (primaryCode == 220005) {
            Intent intent = new Intent(getApplicationContext(), ThemeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showInterstitialAd();
        } else if (primaryCode == -101) {
            // Returns early, so no key sound plays.
            switchInputMethod();
            return;
        } else if (primaryCode == -100) {
            // This key has no action
        } else if (primaryCode == 1567) {
            // These four codes each append one fixed character and refresh the composing text.
            // They skip handleCharacter, so shift and suggestions are not applied to them.
            composingText.append('\u061F');
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == -10001) {
            composingText.append('\u200C');
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == -10002) {
            composingText.append('\u1E8B');
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == -10003) {
            composingText.append('\u1E8A');
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else {
            handleCharacter(primaryCode, keyCodes);
        }

        // Cancel and -101 return earlier and play no sound.
        if (soundOn) {
            playKeySound(primaryCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first Back press goes to the view, and it is consumed when handleBack
                // reports it handled the press.
                if (event.getRepeatCount() == 0 && keyboardView != null) {
                    if (keyboardView.handleBack()) {
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DEL:
                // With a composing buffer, the hardware delete trims that buffer through the soft
                // path. Otherwise the editor handles the key.
                if (composingText.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                // Returning false leaves Enter to the app.
                return false;

            default:
                // Alt+Space types "android"
                if (keyCode == KeyEvent.KEYCODE_SPACE && (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        // Alt is cleared first so the seven letter keys that follow are not sent
                        // with it.
                        ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        sendKeyPress(KeyEvent.KEYCODE_A);
                        sendKeyPress(KeyEvent.KEYCODE_N);
                        sendKeyPress(KeyEvent.KEYCODE_D);
                        sendKeyPress(KeyEvent.KEYCODE_R);
                        sendKeyPress(KeyEvent.KEYCODE_O);
                        sendKeyPress(KeyEvent.KEYCODE_I);
                        sendKeyPress(KeyEvent.KEYCODE_D);
                        return true;
                    }
                }
                // Hardware chars are translated only when suggestions are on. Otherwise the
                // default handling applies.
                if (suggestionsOn && handleHardwareKey(keyCode, event)) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (suggestionsOn) {
            // Modifier releases are tracked only when suggestions are on, matching the key-down
            // path.
            metaState = MetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPress(int primaryCode) {
        // Preview is turned on for each press, then turned off for shift, delete, mode change,
        // emoji, switch and space.
        keyboardView.setPreviewEnabled(true);


        if (primaryCode == Keyboard.KEYCODE_SHIFT
                || primaryCode == Keyboard.KEYCODE_DELETE
                || primaryCode == Keyboard.KEYCODE_MODE_CHANGE
                || primaryCode == -10000
                || primaryCode == -101
                || primaryCode == ' ') {
            keyboardView.setPreviewEnabled(false);
        }

    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);

        composingText.setLength(0);
        if (!restarting) {
            // A restart is the same field, so its modifier state is kept.
            metaState = 0;
        }

        completionsOn = suggestionsOn = false;
        completions = null;

        // The layout is chosen by field class: number and date fields get symbols, phone fields
        // get phone, and text and any other class get the language layout.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                currentKeyboard = symbols;
                break;

            case InputType.TYPE_CLASS_PHONE:
                currentKeyboard = phone;
                break;

            case InputType.TYPE_CLASS_TEXT:

                if (inputLanguage == Keyboard_Pashto) currentKeyboard = pashtoLatin;
                else if (inputLanguage == Keyboard_English) currentKeyboard = qwerty;

                // Text fields start from the "suggestion" preference, which defaults to on.
                // Password variations then turn suggestions off, and email, URI and filter
                // variations turn them on.
                suggestionsOn = prefs.getBoolean("suggestion", true);

                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;

                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                        variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    suggestionsOn = false;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                        variation == InputType.TYPE_TEXT_VARIATION_URI ||
                        variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    suggestionsOn = true;
                    if (inputLanguage == Keyboard_Pashto) currentKeyboard = pashtoLatin;
                    else if (inputLanguage == Keyboard_English) currentKeyboard = qwerty;
                }
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    // Suggestions are turned on, but editor completions are used only in
                    // fullscreen.
                    completionsOn = suggestionsOn = true;
                    completionsOn = isFullscreenMode();
                }
                updateShiftState(attribute);
                break;

            default:
                if (inputLanguage == Keyboard_Pashto) currentKeyboard = pashtoLatin;
                else if (inputLanguage == Keyboard_English) currentKeyboard = qwerty;
                updateShiftState(attribute);
        }

        // This runs after the switch, so every pashtoLatin or pashtoLatinShift field ends with
        // suggestions on.
        if (currentKeyboard == pashtoLatin || currentKeyboard == pashtoLatinShift) {
            suggestionsOn = true;
        }

        if (suggestionsOn) {
            // A new engine is made on each start. The previous one is closed here too, as a restart
            // reaches this without onFinishInput.
            if (suggestionEngine != null) suggestionEngine.close();
            suggestionEngine = new SuggestionEngine(this);
        }

        // Both preferences are reread for each field and default to on.
        soundOn = prefs.getBoolean("sound", true);
        vibrateOn = prefs.getBoolean("vibrate", true);
    }

    /**
     * The language is reread on each view start so a saved change takes effect. Phone, number and
     * date fields keep the layout that onStartInput picked for them.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);

        inputLanguage = prefs.getInt("INPUT_LANGUAGE", Keyboard_Pashto);
        updateKeyboardView();
        // updateKeyboardView has just shown the language layout, so this line puts back the phone
        // or symbols layout chosen in onStartInput.
        if (currentKeyboard == phone || currentKeyboard == symbols) keyboardView.setKeyboard(currentKeyboard);
        applyThemeBackground();
        // Dismisses any popups left over from the previous field.
        keyboardView.closing();

    }

    @Override
    public void onText(CharSequence text) {
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;

        // A batch edit makes the composing commit and the new text arrive as one change. A cursor
        // position of 1 puts the cursor at the end of the inserted text.
        inputConnection.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(inputConnection);
        }

        inputConnection.commitText(text, 1);
        inputConnection.endBatchEdit();
        // The shift state is refreshed after the insert, because the caps mode at the new cursor
        // may differ.
        updateShiftState(getCurrentInputEditorInfo());
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);


        // The cursor is expected at the end of the composing region. For example, with "abc"
        // composed over 0..3 and a tap at 1, newSelStart 1 differs from candidatesEnd 3, so the
        // buffer is dropped and the editor keeps the text as plain text.
        if (composingText.length() > 0 && (newSelStart != candidatesEnd
                || newSelEnd != candidatesEnd)) {
            composingText.setLength(0);
            updateSuggestions();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) ic.finishComposingText();
        }
    }

    /**
     * Token of the input method window, needed by the InputMethodManager switching calls. It
     * returns null before that window exists.
     */
    public IBinder imeToken() {
        Dialog window = getWindow();
        if (window == null) return null;
        Window imeWindow = window.getWindow();
        if (imeWindow == null) return null;
        return imeWindow.getAttributes().token;
    }

    @Override
    public void swipeDown() {
        closeKeyboard();
    }

    @Override
    public void swipeLeft() {
        handleDelete();
    }

    @Override
    public void swipeRight() {
        // A right swipe picks the first entry only when editor completions are active.
        if (completionsOn) {
            pickFirstSuggestion();
        }
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Commits, empties the buffer, then lets updateSuggestions clear the strip.
     */
    private void commitComposing(InputConnection inputConnection) {
        if (composingText.length() > 0) {
            inputConnection.commitText(composingText, 1);
            composingText.setLength(0);
            updateSuggestions();
        }
    }


    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp is pixels divided by density. For example, 1080 px at density 2.75 gives
        // 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this, adWidth);
    }

    private LatinKeyboard selectKeyboardForLocale() {

        LatinKeyboard selectedKeyboard;

        // Reads the subtype currently active in the system, not the one cached in currentLocale.
        switch (inputMethodManager.getCurrentInputMethodSubtype().getLocale()) {
            case "fa_AF":
                currentLocale = "fa_AF";

                selectedKeyboard = farsi;
                break;
            case "ps_AF":
                currentLocale = "ps_AF";
                selectedKeyboard = pashto;
                break;
            case "ps_latin_AF":
                currentLocale = "ps_latin_AF";
                selectedKeyboard = pashtoLatin;
                break;
            default:
                currentLocale = "en_US";
                selectedKeyboard = qwerty;
                break;
        }

        currentKeyboard = selectedKeyboard;

        return currentKeyboard;
    }

    private String getWordSeparators() {
        return wordSeparators;
    }

    /**
     * With two or more chars, only the last is removed, so "ab" becomes "a". With one char,
     * commitText("", 0) replaces the composing region with nothing. With an empty buffer, a DEL
     * key press deletes text in the editor.
     */
    private void handleDelete() {
        int length = composingText.length();
        if (length > 1) {
            composingText.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(composingText, 1);
            updateSuggestions();
        } else if (length > 0) {
            composingText.setLength(0);
            getCurrentInputConnection().commitText("", 0);
            updateSuggestions();
        } else {
            sendKeyPress(KeyEvent.KEYCODE_DEL);
        }
        updateShiftState(getCurrentInputEditorInfo());
    }

    private void handleCharacter(int primaryCode, int[] keyCodes) {

        // Uppercasing happens only when the view is visible and shifted.
        if (isInputViewShown() && keyboardView.isShifted()) {
            primaryCode = Character.toUpperCase(primaryCode);
        }
        // Both branches add to the buffer. Only letters with suggestions on also refresh shift and
        // suggestions.
        if (suggestionsOn && isLetterCode(primaryCode)) {
            composingText.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(composingText, 1);
            updateShiftState(getCurrentInputEditorInfo());
            updateSuggestions();
        } else {
            composingText.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(composingText, 1);

        }

    }

    private void closeKeyboard() {
        // The buffer is committed before hiding, so the typed word stays in the editor.
        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.closing();
    }

    private void switchInputMethod() {
        // true limits switching to this input method's own subtypes.
        inputMethodManager.switchToNextInputMethod(imeToken(), true);
    }

    private void toggleShift() {
        if (keyboardView == null) return;

        Keyboard current = keyboardView.getKeyboard();
        // On qwerty, one tap flips shift, and caps lock holds it on. The symbol pairs swap
        // layouts. The Latin Pashto layouts swap with their shift layout and update currentLocale.
        // Other layouts change only the icon.
        if (qwerty == current) {
            handleShiftTap();
            keyboardView.setShifted(capsLockOn || !keyboardView.isShifted());
        } else if (current == symbols) {
            symbols.setShifted(true);
            switchKeyboard(symbolsShift);
            symbolsShift.setShifted(true);
        } else if (current == symbolsAf) {
            symbolsAf.setShifted(true);
            switchKeyboard(symbolsShiftAf);
            symbolsShiftAf.setShifted(true);
        } else if (current == symbolsShiftAf) {
            symbolsShiftAf.setShifted(false);
            switchKeyboard(symbolsAf);
            symbolsAf.setShifted(false);
        } else if (current == symbolsShift) {
            symbolsShift.setShifted(false);
            switchKeyboard(symbols);
            symbols.setShifted(false);
        } else if (pashtoLatin == current) {
            switchKeyboard(pashtoLatinShift);
            currentLocale = "ps_latin_AF_Shift";
            pashtoLatin.setShifted(false);
        } else if (pashtoLatinShift == current) {
            switchKeyboard(pashtoLatin);
            currentLocale = "ps_latin_AF";
            pashtoLatinShift.setShifted(false);
        }

        updateShiftKeyIcon();
    }

    private void handleShiftTap() {
        long time = System.currentTimeMillis();
        // A second tap within 800 ms toggles caps lock, and time is reset to 0 so a third tap
        // starts a new pair. For example, taps at 1000 and 1500 toggle it and store 0, and a tap
        // at 1700 then only stores 1700.
        if (lastShiftTapTime + 800 > time) {
            capsLockOn = !capsLockOn;
            time = 0;
        }
        lastShiftTapTime = time;
    }

    private boolean isLetterCode(int keyCode) {
        // Character.isLetter takes a code point, so letters of any script count.
        return Character.isLetter(keyCode);
    }

    public boolean isWordSeparator(int code) {
        // The code is cast to char and looked up in the separator string.
        return getWordSeparators().contains(String.valueOf((char) code));
    }

    public void pickFirstSuggestion() {
        pickSuggestion(0);
    }

    public void pickSuggestion(int index) {
        // With editor completions, the chosen CompletionInfo is committed through the editor.
        // Otherwise the buffer is replaced by the chosen suggestion plus a trailing space and
        // committed. That path needs a non-empty buffer and an index within the suggestions list.
        if (completionsOn && completions != null && index >= 0 && index < completions.length) {
            getCurrentInputConnection().commitCompletion(completions[index]);
            if (candidateView != null) {
                candidateView.clearCandidates();
            }
            updateShiftState(getCurrentInputEditorInfo());
        } else {
            if (composingText.length() > 0) {
                composingText.setLength(index);
                composingText = new StringBuilder(suggestions.get(index) + " ");
                commitComposing(getCurrentInputConnection());
            }

        }
    }

    /**
     * Each keystroke starts a new task. On the main thread, the result replaces the shared
     * suggestions list and is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class SuggestionTask extends AsyncTask<String, Void, ArrayList<String>> {

        private String language;

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Runs on a worker thread against the engine current at that moment.
            return suggestionEngine.suggest(params[0], language);
        }

        void setLanguageFor(LatinKeyboard lk) {
            // qwerty maps to "english" and pashtoLatin to "pashto". Every other layout, including
            // pashto and pashtoLatinShift, maps to "farsi".
            language = (lk == qwerty) ? "english" : (lk == pashtoLatin) ? "pashto" : "farsi";
        }


        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            // Runs on the main thread and replaces the list that held the typed word.
            suggestions = strings;
            showSuggestions(strings, true, true);
        }
    }

    /**
     * apply writes asynchronously. onStartInputView reads the value back; onStartInput, which
     * runs before it, reads inputLanguage.
     */
    public void saveInputLanguage(int inputLang) {
        // The field is updated at once, so code in this service sees the new language before the
        // write finishes.
        inputLanguage = inputLang;
        prefsEditor = prefs.edit();
        prefsEditor.putInt("INPUT_LANGUAGE", inputLang);
        prefsEditor.apply();
    }

    public void showSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        // This only ever shows the strip. The list, which may be null, is passed to the candidate
        // view.
        if ((suggestions != null && suggestions.size() > 0) || isExtractViewShown()) {
            setCandidatesViewShown(true);
        }
        if (candidateView != null) {
            candidateView.setSuggestions(suggestions, completions, typedWordValid);
        }
    }

    public void showInterstitialAd() {

        // Shows the ad only once it has loaded. Otherwise it just logs.
        if (interstitialAd != null) {
            interstitialAd.show((Activity) appContext);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    public void showEmojiPanel() {
        // A new popup is inflated on each call, sized to the current layout's height and shown at
        // the bottom of the keyboard's root view.
        LayoutInflater emojiInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (emojiInflater != null) {
            View emojiPopUpView = emojiInflater.inflate(R.layout.emoji_listview_layout, null);
            emojiPopupCurrent = new EmojiPopup(emojiPopUpView, this);
            emojiPopupCurrent.initSize();
            emojiPopupCurrent.setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.getKeyboard().getHeight());
            emojiPopupCurrent.showAtLocation(keyboardView.getRootView(), Gravity.BOTTOM, 0, 0);
            emojiPopupCurrent.setDismissListener(new EmojiPopup.EmojiDismissListener() {
                @Override
                public void onStateChanged(int state) {
                }

                @Override
                public void onDismiss() {
                    // Dismisses only if the popup is still showing.
                    if (emojiPopupCurrent.isShowing()) emojiPopupCurrent.dismiss();
                }
            });
            emojiPopupCurrent.setEmojiSelectListener(new EmojiListeners.EmojiSelectListener() {
                @Override
                public void onEmojiSelected(EmojiItem emojiItem) {
                    // The emoji is appended to any composing word and committed together with it
                    // at once.
                    composingText.append(emojiItem.getEmoji());
                    commitComposing(getCurrentInputConnection());
                }
            });
            emojiPopupCurrent.setDeleteListener(new EmojiPopup.EmojiDeleteListener() {
                @Override
                public void onDelete(View v) {
                    // Delete in the panel uses the same buffer-aware deletion as the keyboard.
                    handleDelete();
                }
            });
        }
    }

    public void loadInterstitialAd() {

        // Loads asynchronously. The callbacks set interstitialAd on success and clear it on
        // failure.
        interstitialRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(this, getString(R.string.interstitial_unitID),
                interstitialRequest, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d("ContentValues", loadAdError.toString());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interAd) {
                        interstitialAd = interAd;

                        Log.i("ContentValues", "onAdLoaded");
                    }
                });
    }

    public void clearSuggestions() {
        // Empties the list in place. A null list stays null.
        if (suggestions != null) suggestions.clear();
    }

}
