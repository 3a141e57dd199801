package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;

/**
 * The reader's settings.
 */
public interface IConfigManager {
    /** Milliseconds after which the reader hides its nav bars, or -999 to keep them shown. */
    int NEVER_AUTO_HIDE = -999;

    int getReaderAutoHideNavBars();

    /** The buttons of the article (popup) reader's navigation bar. */
    PSConfigFloatingMenu getArticlesFloatingMenu();
}
