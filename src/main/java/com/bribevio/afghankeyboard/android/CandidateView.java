/*
 * Builds a horizontal strip with one TextView per suggestion and sends a tap back to the
 * SoftKeyboard service by the word's position. setService has to be called before any word is
 * tapped, because the click handler calls the service directly. clearCandidates is setSuggestions
 * with a null list.
 */
package com.bribevio.afghankeyboard.android;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The candidate strip: one tappable word for each suggestion. Tapping a word picks it through
 * the service.
 */
public class CandidateView extends LinearLayout {
    private SoftKeyboard service;

    public CandidateView(Context context) {
        super(context);
    }

    public void setService(SoftKeyboard service) {
        this.service = service;
    }

    /**
     * Shows the list in place of the last one. A null list shows nothing.
     */
    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        // Old words are removed first, so each call replaces the strip instead of adding to it.
        removeAllViews();
        if (suggestions == null) {
            return;
        }
        for (int i = 0; i < suggestions.size(); i++) {
            // The position is captured for each word, so a tap reports that word's index in the
            // list given here, which pickSuggestion uses to find it.
            final int index = i;
            TextView word = new TextView(getContext());
            word.setText(suggestions.get(i));
            word.setPadding(24, 16, 24, 16);
            word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    service.pickSuggestion(index);
                }
            });
            addView(word);
        }
    }

    public void clearCandidates() {
        setSuggestions(null, false, false);
    }
}
