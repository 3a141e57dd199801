package com.sollario.reader_sdk.component.styling;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Looks the colour key up as a colour resource of the app (for example reader_text_primary); an
 * unknown key leaves the text colour as it is.
 */
public class PSStylingManager implements IStylingManager {

    @Override
    public void applyTextColor(TextView textView, String colorKey) {
        int id = textView.getResources().getIdentifier(colorKey, "color", textView.getContext().getPackageName());
        if (id != 0) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), id));
        }
    }
}
