/*
 * Launches MainActivity as the launcher would, focuses a text field on it, taps the characters of
 * the keys system property through SoftKeyboard and prints the field's text. It checks nothing; it
 * runs as a JUnit test so that Robolectric provides the Android runtime.
 */
package com.bribevio.afghankeyboard;

import android.content.Intent;
import android.text.InputType;

import com.bribevio.afghankeyboard.android.KeyboardHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, with Robolectric as Android: the launcher opens MainActivity, a text field on it
 * takes the focus and starts the keyboard, each character of -Dkeys is tapped on it, and the
 * field's text is printed. Run it with: mvn -q test -Dtest=Start -Dkeys="salam dost"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        KeyboardHost host = new KeyboardHost(main);
        host.focus(InputType.TYPE_CLASS_TEXT);
        // With no keys property set, the default text is typed.
        host.type(System.getProperty("keys", "salam dost"));
        System.out.println(host.text());
    }
}
