package com.sollario.reader_sdk.component.sharing;

import android.content.Context;

/**
 * Shares a piece of content by its title and link.
 */
public interface ISharingManager {
    void share(Context context, String title, String url);
}
