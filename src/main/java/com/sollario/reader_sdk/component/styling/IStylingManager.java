package com.sollario.reader_sdk.component.styling;

import android.widget.TextView;

/**
 * Applies the reader's theme to views.
 */
public interface IStylingManager {
    /** Colours the text view with the theme colour named by the key. */
    void applyTextColor(TextView textView, String colorKey);
}
