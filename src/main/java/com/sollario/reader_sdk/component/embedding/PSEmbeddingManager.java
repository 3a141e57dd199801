package com.sollario.reader_sdk.component.embedding;

import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;

/**
 * Default embedding: the title as a heading above the body, in a page sized for the device.
 */
public class PSEmbeddingManager implements IEmbeddingManager {

    protected final IReaderManager mReaderManager;

    public PSEmbeddingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public String embed(String title, String bodyHtml) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                + (title != null ? "<h1>" + TextUtils.htmlEncode(title) + "</h1>" : "")
                + (bodyHtml != null ? bodyHtml : "")
                + "</body></html>";
    }
}
