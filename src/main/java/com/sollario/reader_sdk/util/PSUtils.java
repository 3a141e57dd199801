/*
 * Static helpers; displayToast shows a message as a short toast in the given context.
 */
package com.sollario.reader_sdk.util;

import android.content.Context;
import android.widget.Toast;

public class PSUtils {

    private PSUtils() {
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
