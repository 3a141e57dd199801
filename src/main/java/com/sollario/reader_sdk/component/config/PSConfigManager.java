/*
 * Default settings: getReaderAutoHideNavBars always returns NEVER_AUTO_HIDE, so the nav bars are
 * never hidden. getArticlesFloatingMenu builds the article reader's six buttons, each tied to the
 * action it sends.
 */
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

/**
 * The reader's default settings: nav bars stay shown, and the article reader offers the page
 * browser, saved popups, text size, listen, share and close.
 */
public class PSConfigManager implements IConfigManager {

    /**
     * Kept for subclasses; the defaults in this class never read it.
     */
    protected final IReaderManager mReaderManager;

    public PSConfigManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public int getReaderAutoHideNavBars() {
        return NEVER_AUTO_HIDE;
    }

    @Override
    public PSConfigFloatingMenu getArticlesFloatingMenu() {
        // Builds a new menu on each call, so a caller may change item states without affecting
        // other callers; the order of the addItem calls is the button order, starting with Close.
        return new PSConfigFloatingMenu()
                .addItem(new PSConfigItemState(Action.ActionName.CLOSE_VIEW, "Close"))
                .addItem(new PSConfigItemState(Action.ActionName.OPEN_PAGEBROWSER, "Pages"))
                .addItem(new PSConfigItemState(Action.ActionName.OPEN_SAVED_POPUPS, "Saved"))
                .addItem(new PSConfigItemState(Action.ActionName.FONT_ADJUSTER, "Aa"))
                .addItem(new PSConfigItemState(Action.ActionName.TOGGLE_TTS_DIALOG, "Listen"))
                .addItem(new PSConfigItemState(Action.ActionName.SHARE, "Share"));
    }
}
