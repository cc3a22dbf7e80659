/*
 * A KeyboardView that can relabel its space key with the display name of an input method subtype.
 */
package com.bribevio.afghankeyboard.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodSubtype;

public class LatinKeyboardView extends KeyboardView {

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Labels the space key of the shown layout with the subtype's name.
     */
    public void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
        Context context = getContext();
        // The name is resolved against this app's package and application info, where the
        // subtype's label resource is looked up.
        CharSequence name = subtype.getDisplayName(context, context.getPackageName(), context.getApplicationInfo());
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            // Only each key's first code is checked; every key whose primary code is a space gets
            // the label.
            if (key.codes[0] == ' ') {
                key.label = name;
            }
        }
        // Changing a label does not redraw the key, so all keys are invalidated.
        invalidateAllKeys();
    }
}
