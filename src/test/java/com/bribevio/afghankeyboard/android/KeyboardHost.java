/*
 * A test harness that plays the system's part for the input method. The constructor finds the
 * app's declared input method service, builds its InputMethodInfo, sets the current subtype,
 * creates SoftKeyboard and gives it a window token by reflection. focus then attaches an EditText,
 * gives its window focus and calls startInput through the service's InputMethod interface. type
 * and tap call onKey directly, bypassing touch handling. Each action ends by idling the main
 * looper, so posted work such as suggestion results is done before the test reads the field or the
 * views.
 */
package com.bribevio.afghankeyboard.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.IBinder;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry;
import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs SoftKeyboard as Android does: the service is created and given its window token, input
 * starts on a focused text field of an activity, and the keyboard's window shows. The subtypes
 * are those of res/xml/method.xml, Pashto in Latin script current.
 */
public class KeyboardHost {
    public final Activity activity;
    public final SoftKeyboard ime;
    /**
     * The most recently focused field; text() reads it, and later focus calls replace it.
     */
    public EditText field;
    /**
     * Built from the service's manifest entry; subtype and changeSubtype look locales up in it.
     */
    private final InputMethodInfo inputMethodInfo;

    public KeyboardHost(Activity activity) throws Exception {
        this.activity = activity;
        // The suggestion lookup runs at once, and its result waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Takes the first service that answers the input method intent; get(0) throws if the
        // manifest declares none.
        ResolveInfo service = activity.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        inputMethodInfo = new InputMethodInfo(activity, service);
        // Set before the service is created, so SoftKeyboard sees this subtype from the start.
        shadowOf(activity.getSystemService(InputMethodManager.class))
                .setCurrentInputMethodSubtype(subtype("ps_latin_AF"));

        ime = Robolectric.setupService(SoftKeyboard.class);
        // What initializeInternal and attachToken do, less the display area that Robolectric lacks
        IBinder token = new Binder();
        // Registers the token with the service's mPrivOps, so requests such as hiding or switching
        // input methods reach InputMethodPrivilegedOperations, which KeyboardTest shadows to
        // record them.
        ReflectionHelpers.callStaticMethod(InputMethodPrivilegedOperationsRegistry.class, "put",
                ClassParameter.from(IBinder.class, token),
                ClassParameter.from(InputMethodPrivilegedOperations.class, ReflectionHelpers.getField(ime, "mPrivOps")));
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
    }

    /**
     * Focuses a new field of the given input type and starts input on it. The first field shows
     * the keyboard.
     */
    public EditText focus(int inputType) {
        EditText field = new EditText(activity);
        field.setInputType(inputType);
        return focus(field);
    }

    public EditText focus(EditText field) {
        this.field = field;
        // The field is attached to the activity's window so it can take focus and has a root view
        // with a ViewRootImpl parent.
        activity.addContentView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        field.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract((ViewRootImpl) field.getRootView().getParent())).callWindowFocusChanged(true);
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info from the field, including its input type, which
        // SoftKeyboard uses to choose a layout.
        inputMethod().startInput(field.onCreateInputConnection(info), info);
        // showWindow is called only while the input view is hidden, so later focuses reuse the
        // window that is already shown.
        if (!ime.isInputViewShown()) {
            ime.showWindow(true);
        }
        idle();
        return field;
    }

    /** Taps each character's key. */
    public void type(String keys) {
        for (char key : keys.toCharArray()) {
            // A char's value is used as the key code, so 'a' taps code 97; null means the key has
            // no other codes.
            ime.onKey(key, null);
        }
        idle();
    }

    /** Taps a key by its code. */
    public void tap(int code) {
        ime.onKey(code, null);
        idle();
    }

    public String text() {
        return field.getText().toString();
    }

    public KeyboardView keyboardView() {
        return ime.getWindow().findViewById(R.id.keyboard);
    }

    /** Whether the shown layout has a key with this code. */
    public boolean shows(int code) {
        for (Keyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return true;
            }
        }
        return false;
    }

    public ViewGroup candidateStrip() {
        ViewGroup wordsBar = ime.getWindow().findViewById(R.id.wordsbars);
        // The candidate strip is taken as the second child of the wordsbars view.
        return (ViewGroup) wordsBar.getChildAt(1);
    }

    public InputMethodSubtype subtype(String locale) {
        for (int i = 0; i < inputMethodInfo.getSubtypeCount(); i++) {
            if (inputMethodInfo.getSubtypeAt(i).getLocale().equals(locale)) {
                return inputMethodInfo.getSubtypeAt(i);
            }
        }
        // An unknown locale throws instead of returning null, so a typo fails the test right away.
        throw new IllegalArgumentException(locale);
    }

    /** The user picks another subtype of the keyboard. */
    public void changeSubtype(String locale) {
        InputMethodSubtype subtype = subtype(locale);
        shadowOf(activity.getSystemService(InputMethodManager.class)).setCurrentInputMethodSubtype(subtype);
        // Updates both the system's current subtype and the service's callback, as happens when
        // the user picks one.
        inputMethod().changeInputMethodSubtype(subtype);
        idle();
    }

    public InputMethod inputMethod() {
        // Asks the service for its InputMethod interface on each use; startInput and
        // changeInputMethodSubtype go through it.
        return (InputMethod) ime.onCreateInputMethodInterface();
    }

    public static void idle() {
        // Runs every task that is due on the main looper, without advancing its clock.
        shadowOf(getMainLooper()).idle();
    }
}
