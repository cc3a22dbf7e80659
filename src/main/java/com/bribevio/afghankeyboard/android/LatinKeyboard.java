/*
 * A platform Keyboard loaded from an XML layout, with one addition: setting the "on" flag of its
 * shift key.
 */
package com.bribevio.afghankeyboard.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;

public class LatinKeyboard extends Keyboard {

    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    /**
     * Sets the lock state of the layout's shift key. A layout without a shift key is left as it is.
     */
    public void setShiftLocked(boolean shiftLocked) {
        int shiftKeyIndex = getShiftKeyIndex();
        // getShiftKeyIndex is negative when the layout has no shift key, which would make the get
        // call fail.
        if (shiftKeyIndex >= 0) {
            getKeys().get(shiftKeyIndex).on = shiftLocked;
        }
    }
}
