/*
 * Robolectric tests of the keyboard's word suggestions, each run on a fresh Activity built in
 * setUp. Most tests build a KeyboardHost, focus a field, type a prefix, read the candidate strip
 * through words(), click a candidate and check the text the host reports. They cover suggestions
 * per language, completions supplied by the app in landscape fullscreen, the banner placed above
 * the strip, and SuggestionEngine queried on its own.
 */
package com.bribevio.afghankeyboard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import suggestion.SuggestionEngine;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    /**
     * Rebuilt before every test, so preferences written by one test stay in that test's context.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads every child as a TextView, in child index order; any other kind of child view would
     * throw ClassCastException, and an empty strip gives an empty list.
     */
    private static List<String> words(ViewGroup strip) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            words.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return words;
    }

    @Test
    public void typingShowsTheLanguagesWordsAndTappingOneCommitsIt() throws Exception {
        // apply() updates the in-memory preferences at once, so the English choice is already
        // there for the host built next.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("INPUT_LANGUAGE", SoftKeyboard.Keyboard_English).apply();
        KeyboardHost host = new KeyboardHost(activity);
        host.focus(InputType.TYPE_CLASS_TEXT);
        host.type("Th");
        // The prefix "Th" matches lower-case words, most common first, the same list the engine
        // returns for "TH" below.
        assertEquals(List.of("the", "that", "this", "they", "there"), words(host.candidateStrip()));
        // Index 1 is "that"; it is committed with a trailing space and the strip is left empty.
        host.candidateStrip().getChildAt(1).performClick();
        assertEquals("that ", host.text());
        assertEquals(0, host.candidateStrip().getChildCount());

        host.tap(300000);
        host.type("dos");
        // Only "dost" matches, which is also what the engine gives for pashto.
        assertEquals(List.of("dost"), words(host.candidateStrip()));
        host.candidateStrip().getChildAt(0).performClick();
        // Committed text builds up: "that " from before, then "dost ".
        assertEquals("that dost ", host.text());

        // The final text starts at "salām", so focusing again begins from an empty field.
        host.focus(InputType.TYPE_CLASS_TEXT);
        host.type("sal");
        assertEquals(List.of("salām"), words(host.candidateStrip()));
        host.candidateStrip().getChildAt(0).performClick();
        host.changeSubtype("fa_AF");
        // After the subtype change, a Perso-Arabic prefix finds "سلام".
        host.type("سل");
        assertEquals(List.of("سلام"), words(host.candidateStrip()));
        host.candidateStrip().getChildAt(0).performClick();
        assertEquals("salām سلام ", host.text());
    }

    @Test
    @Config(qualifiers = "land")
    public void appCompletionsInFullscreenShowAndArePicked() throws Exception {
        KeyboardHost host = new KeyboardHost(activity);
        host.focus(InputType.TYPE_CLASS_TEXT);
        assertTrue(host.ime.isFullscreenMode());
        List<CharSequence> committed = new ArrayList<>();
        // Records each completion the keyboard commits, in order.
        EditText app = new EditText(activity) {
            @Override
            public void onCommitCompletion(CompletionInfo completion) {
                committed.add(completion.getText());
            }
        };
        app.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        host.focus(app);

        // Each CompletionInfo takes an id, a position and the text to show.
        host.ime.onDisplayCompletions(new CompletionInfo[]{
                new CompletionInfo(1, 0, "Kabul"), new CompletionInfo(2, 1, "Kandahar")});
        assertEquals(List.of("Kabul", "Kandahar"), words(host.candidateStrip()));
        host.candidateStrip().getChildAt(1).performClick();
        // After the click commits "Kandahar", the swipe commits "Kabul", the first completion, so
        // the list ends up in that order.
        host.ime.swipeRight();
        assertEquals(List.of("Kandahar", "Kabul"), committed);
    }

    @Test
    public void theCandidatesViewHoldsTheBannerAboveTheStrip() throws Exception {
        KeyboardHost host = new KeyboardHost(activity);
        host.focus(InputType.TYPE_CLASS_TEXT);
        // The strip's parent holds the banner at index 0 and the CandidateView at index 1.
        ViewGroup wordsBar = (ViewGroup) host.candidateStrip().getParent();
        View banner = wordsBar.getChildAt(0);
        assertTrue(banner instanceof AdManagerAdView);
        assertTrue(wordsBar.getChildAt(1) instanceof CandidateView);
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The expected height is 50 dp in pixels: 50 at density 1.0, 100 at density 2.0.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getMeasuredHeight());
    }

    @Test
    public void theEngineFindsWordsByPrefixIgnoringCaseMostCommonFirst() {
        SuggestionEngine engine = new SuggestionEngine(activity);
        assertEquals(List.of("the", "that", "this", "they", "there"), engine.suggest("TH", "english"));
        assertEquals(List.of("dost"), engine.suggest("Dos", "pashto"));
        // A prefix with no match gives an empty list, not null.
        assertEquals(List.of(), engine.suggest("qqq", "farsi"));
        engine.close();
    }
}
