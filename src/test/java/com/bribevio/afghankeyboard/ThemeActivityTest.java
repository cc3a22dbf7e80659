/*
 * Robolectric tests for the theme screen. A picked theme is stored as a zero-based index under
 * theme_key and highlighted after a delayed confirmation. It stays highlighted in a new screen and
 * sets the keyboard's background. The native ad templates are filled on creation, an interstitial
 * is logged on some picks, and the up item finishes the screen. Highlights are read from each
 * button's ColorDrawable background.
 */
package com.bribevio.afghankeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bribevio.afghankeyboard.android.KeyboardHost;
import com.google.android.ads.nativetemplates.TemplateView;
import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * Casts the background to ColorDrawable, so any other background fails the test with a
     * ClassCastException.
     */
    private static int color(Activity activity, int buttonId) {
        return ((ColorDrawable) activity.findViewById(buttonId).getBackground()).getColor();
    }

    private static void waitForTheSelection() {
        // The selection finishes after a delay on the main looper. Advancing the paused looper's
        // clock by 450 ms runs it without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    @Test
    public void pickingAThemeStoresHighlightsAndPaintsTheKeyboard() throws Exception {
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // With nothing stored, the first theme button starts highlighted.
        int green = ContextCompat.getColor(screen, R.color.gnt_green);
        int white = ContextCompat.getColor(screen, R.color.white);
        assertEquals(green, color(screen, R.id.theme1_imageButton));

        screen.findViewById(R.id.theme5_imageButton).performClick();
        // The fifth button stores index 4, one less than its number, and shows the progress bar
        // until the delay has run.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(screen).getInt("theme_key", 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        waitForTheSelection();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(green, color(screen, R.id.theme5_imageButton));
        assertEquals(white, color(screen, R.id.theme1_imageButton));
        assertEquals("Theme is Successfully selected", ShadowToast.getTextOfLatestToast());

        ThemeActivity reopened = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(green, color(reopened, R.id.theme5_imageButton));
        KeyboardHost host = new KeyboardHost(Robolectric.buildActivity(Activity.class).setup().get());
        host.focus(InputType.TYPE_CLASS_TEXT);
        // A new input session reads the stored theme, so the keyboard's background is bgg_5,
        // numbered like the button and not like the stored index.
        assertEquals(R.drawable.bgg_5, shadowOf(host.keyboardView().getBackground()).getCreatedFromResId());
    }

    @Test
    public void nativeAdsFillTheTemplatesAndAnInterstitialShowsOnTheSecondThenEveryThirdPick() {
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        for (int id : new int[]{R.id.my_template, R.id.my_template1, R.id.my_template2, R.id.my_template3, R.id.my_template4}) {
            TemplateView template = screen.findViewById(id);
            assertEquals(ContextCompat.getColor(screen, R.color.white), ((ColorDrawable) template.getBackground()).getColor());
            // Each of the five templates ends with a white background and exactly one child view.
            assertEquals(1, template.getChildCount());
        }

        List<Integer> shown = new ArrayList<>();
        for (int pick = 0; pick < 5; pick++) {
            screen.findViewById(R.id.theme2_imageButton).performClick();
            waitForTheSelection();
            shown.add(ShadowLog.getLogsForTag("Ads").size());
        }
        // Ads log count after each of five picks of the same theme: none after the first, one
        // after the second, and the next at the fifth. So an interstitial comes on the second pick
        // and on every third pick after it.
        assertEquals(List.of(0, 1, 1, 1, 2), shown);
    }

    @Test
    public void theUpItemActsAsBack() {
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Selecting home returns true and finishes the activity, as back would.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
    }
}
