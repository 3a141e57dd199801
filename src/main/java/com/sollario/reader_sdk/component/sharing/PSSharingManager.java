/*
 * Opens the system share chooser for a piece of content: a plain-text send intent carries the
 * title as its subject and the link as its text, and the chooser shows the same title.
 */
package com.sollario.reader_sdk.component.sharing;

import android.content.Context;
import android.content.Intent;

import com.sollario.reader_sdk.IReaderManager;

/**
 * Default sharing: a plain text share intent through the system chooser.
 */
public class PSSharingManager implements ISharingManager {

    protected final IReaderManager mReaderManager;

    public PSSharingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public void share(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
