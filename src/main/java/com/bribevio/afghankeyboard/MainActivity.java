/*
 * Sets up the app's main screen. Three buttons lead to the system's input method settings, the
 * system's keyboard picker, or ThemeActivity. Two checkboxes mirror the "sound" and "suggestion"
 * booleans in the default shared preferences. onCreate loads each stored value into its checkbox
 * before registering this activity as the listener, and from then on every toggle is written
 * straight back with apply.
 */
package com.bribevio.afghankeyboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.infra.type.chinese.english.keyboard.free.chinesekeyboard.R;

/**
 * The app's main screen: enabling and choosing the keyboard, the theme screen, and the "sound"
 * and "suggestion" settings that SoftKeyboard reads when input starts.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onCreate and shared with onCheckedChanged, which writes each toggle through it.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        findViewById(R.id.enable_keyboard_button).setOnClickListener(this);
        findViewById(R.id.choose_keyboard_button).setOnClickListener(this);
        findViewById(R.id.themes_button).setOnClickListener(this);

        CheckBox soundCheckBox = findViewById(R.id.sound_checkbox);
        // A setting never stored counts as true, so both boxes start checked on a fresh install.
        soundCheckBox.setChecked(preferences.getBoolean("sound", true));
        // The listener is attached after setChecked, so restoring the stored state does not write
        // it back again.
        soundCheckBox.setOnCheckedChangeListener(this);
        CheckBox suggestionCheckBox = findViewById(R.id.suggestion_checkbox);
        suggestionCheckBox.setChecked(preferences.getBoolean("suggestion", true));
        suggestionCheckBox.setOnCheckedChangeListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_keyboard_button:
                // Opens the system screen where the user enables this input method; the app cannot
                // enable it itself.
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                break;
            case R.id.choose_keyboard_button:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
                break;
            case R.id.themes_button:
                startActivity(new Intent(this, ThemeActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two checkboxes register this listener, so any id other than the sound box is
        // taken as the suggestion box.
        String key = buttonView.getId() == R.id.sound_checkbox ? "sound" : "suggestion";
        preferences.edit().putBoolean(key, isChecked).apply();
    }
}
