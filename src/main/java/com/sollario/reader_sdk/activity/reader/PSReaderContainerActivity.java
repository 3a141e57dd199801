/*
 * A PSReaderFragment is hosted below a navigation bar. Button clicks and notifications from the
 * action manager both go through handleAction, which pages the fragment, shares, requests login,
 * mirrors the TTS and font-adjuster visibility as button highlights, and on PAGE_CHANGED records
 * the page in shared preferences and sends a tracking event. The fragment field stays null until
 * loadContent commits the fragment, so each handler checks it first. Failures in the three setup
 * steps and in handleAction go to ReaderManager.reportError instead of propagating. Subclasses
 * supply the menu, share link, preference key and renewal file name through protected hooks; the
 * defaults here give no menu and no link.
 */
package com.sollario.reader_sdk.activity.reader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;
import com.sollario.reader_sdk.fragment.reader.PSReaderFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The reader: a navigation bar built from the floating menu config above the pages of an edition.
 * The edition comes through the intent by the courier manager (or, when the activity is
 * recreated without it, from the renewal file the last opening wrote); ContentOptions may come
 * as the "arg_content_options" extra and the first page as the "arg_pageId" extra.
 * onCreate runs setupArguments, setupViews and loadContent in that order, and the activity
 * listens to the action manager while it lives.
 */
public class PSReaderContainerActivity extends FragmentActivity implements IActionListener {

    /**
     * Also serves as the source of the nav bar's actions and as the tag of every reported
     * ContentException.
     */
    protected static final String TAG = "PS_" + PSReaderContainerActivity.class.getSimpleName();
    public static final String ARG_CONTENT_OPTIONS = "arg_content_options";
    /**
     * The same key names the chosen page in the saved popups' result intent.
     */
    public static final String ARG_PAGE_ID = "arg_pageId";
    /** The request code of the saved popups; their result holds the chosen page's "arg_pageId". */
    public static final int REQUEST_SAVED_POPUPS = 10009;
    /**
     * The SharedPreferences file; the set of opened pages is stored under getEditionPrefsKey
     * inside it.
     */
    private static final String OPENED_PAGES_PREFS = "ps_reader_opened_pages";

    /**
     * Stays null when loadContent returns early or fails, and each action handler tolerates that.
     */
    protected PSReaderFragment mReaderFragment;
    /**
     * May still be null after setupArguments; loadContent then fills in defaults.
     */
    protected ContentOptions mInitialContentOptions;
    protected PageCollection mCurrentEdition;

    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by action, so two menu items with the same action keep only the later button here,
     * while setNavBarItemSelected still updates the state of both items.
     */
    protected final Map<Action.ActionName, TextView> mNavBarButtons = new HashMap<>();
    protected PSConfigFloatingMenu mFloatingMenu;
    /**
     * A single Runnable instance lets removeCallbacks find the posted hide; removeCallbacks
     * matches by identity, so a fresh lambda on each post would never be removed.
     */
    private final Runnable mHideNavBars = this::hideNavBars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupViews and loadContent look up views inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_reader_container);
        // This listener is paired with the removeListener call in onDestroy.
        ReaderManagerInstance.getInstance().getActionManager().addListener(this);
        // The order matters: setupArguments fills mCurrentEdition and mInitialContentOptions,
        // which loadContent reads.
        setupArguments();
        setupViews();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        ReaderManagerInstance.getInstance().getActionManager().removeListener(this);
        // Drops a pending auto-hide so that it cannot run against the destroyed activity's views.
        mHandler.removeCallbacks(mHideNavBars);
        super.onDestroy();
    }

    /**
     * Reads the edition and the content options from the intent.
     */
    public void setupArguments() {
        try {
            Intent intent = getIntent();
            Serializable edition = ReaderManagerInstance.getInstance().getCourierManager().getObjectFromIntent(intent);
            // Anything other than a PageCollection, including null, falls back to the renewal
            // file.
            if (edition instanceof PageCollection) {
                mCurrentEdition = (PageCollection) edition;
            } else {
                mCurrentEdition = readRenewEdition();
            }
            if (intent != null && intent.getSerializableExtra(ARG_CONTENT_OPTIONS) instanceof ContentOptions) {
                mInitialContentOptions = (ContentOptions) intent.getSerializableExtra(ARG_CONTENT_OPTIONS);
            }
        } catch (Throwable t) {
            // Fields not yet assigned stay as they were; with no edition set, loadContent reports
            // it and stops.
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Builds the navigation bar's buttons and starts the nav bars' auto-hide.
     */
    public void setupViews() {
        try {
            LinearLayout navigationBar = findViewById(R.id.navigationBar);
            // Clearing first lets setupViews run again without duplicating buttons.
            navigationBar.removeAllViews();
            mNavBarButtons.clear();
            // The default hook returns null, which leaves the bar empty, though it is still shown.
            mFloatingMenu = getConfigFloatingMenu();
            if (mFloatingMenu != null) {
                for (PSConfigItemState item : mFloatingMenu.getItems()) {
                    TextView button = new TextView(this);
                    button.setText(item.getTitle());
                    button.setGravity(Gravity.CENTER);
                    // setPadding takes pixels, not dp.
                    button.setPadding(8, 24, 8, 24);
                    button.setTextColor(Color.WHITE);
                    button.setOnClickListener(v -> {
                        // The item is captured, so a click sends the item's state as it is at
                        // click time, including changes made by setNavBarItemSelected.
                        Action action = new Action(item.getAction(), TAG);
                        action.addParam(Action.ActionParam.STATE, item.getState());
                        handleAction(action);
                    });
                    // Zero width with weight 1 makes the buttons share the width equally; with
                    // four items each gets a quarter.
                    navigationBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    mNavBarButtons.put(item.getAction(), button);
                }
            }
            showNavBars();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Shows the edition's pages, opening the options' page (or the "arg_pageId" extra's), and
     * writes the edition to the renewal file.
     */
    public void loadContent() {
        try {
            // Returning here leaves mReaderFragment null and leaves the renewal file unwritten.
            if (mCurrentEdition == null) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG,
                        new IllegalStateException("No edition to read")));
                return;
            }
            if (mInitialContentOptions == null) {
                mInitialContentOptions = new ContentOptions();
            }
            if (mInitialContentOptions.fragmentClass == null) {
                mInitialContentOptions.fragmentClass = ReaderManagerInstance.getInstance().getClassManager().getPopupsClass();
            }
            // A pageId already set in the options wins over the extra.
            if (mInitialContentOptions.pageId == null && getIntent() != null) {
                mInitialContentOptions.pageId = getIntent().getStringExtra(ARG_PAGE_ID);
            }
            mReaderFragment = PSReaderFragment.newInstance(mCurrentEdition, mInitialContentOptions);
            // commitNow attaches the fragment synchronously, so it is in place before the renewal
            // file is written and before handleAction uses it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.readerFragmentContainer, mReaderFragment)
                    .commitNow();
            // A failure to write is reported inside writeRenewEdition and does not undo the
            // fragment.
            writeRenewEdition();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Handles the navigation bar's buttons and follows the reader's notifications.
     *
     * @return true when the action was handled
     */
    @Override
    public boolean handleAction(Action action) {
        try {
            if (action == null) {
                return false;
            }
            // A null action name makes the enum switch throw; the catch reports it and false is
            // returned.
            switch (action.getName()) {
                case OPEN_NEXT_PAGE:
                    // Bounds are not checked here; an index such as last + 1 is passed to the
                    // fragment as is.
                    if (mReaderFragment != null)
                        mReaderFragment.setCurrentPageIndex(mReaderFragment.getCurrentPageIndex() + 1);
                    return true;
                case OPEN_PREVIOUS_PAGE:
                    if (mReaderFragment != null)
                        mReaderFragment.setCurrentPageIndex(mReaderFragment.getCurrentPageIndex() - 1);
                    return true;
                case CLOSE_VIEW:
                    finish();
                    return true;
                case SHARE:
                    // With the default getContentUrl returning null, SHARE does nothing but still
                    // counts as handled.
                    String url = getContentUrl();
                    ISharingManager sharingManager = ReaderManagerInstance.getInstance().getSharingManager();
                    if (url != null && sharingManager != null) {
                        // The title is null when no page is current; the sharing manager receives
                        // it as is.
                        BaseReaderPage page = mReaderFragment != null ? mReaderFragment.getCurrentPage() : null;
                        sharingManager.share(this, page != null ? page.getTitle() : null, url);
                    }
                    return true;
                case LOGIN:
                    ISecurityManager securityManager = ReaderManagerInstance.getInstance().getSecurityManager();
                    if (securityManager != null) {
                        securityManager.requestLogin();
                    }
                    return true;
                case TTS_TOGGLE_VISIBILITY:
                    // The TTS visibility notification highlights the TOGGLE_TTS_DIALOG button.
                    // Only a VISIBILITY param equal to View.VISIBLE selects it; INVISIBLE, GONE or
                    // a missing param deselects it.
                    setNavBarItemSelected(Action.ActionName.TOGGLE_TTS_DIALOG,
                            Integer.valueOf(View.VISIBLE).equals(action.getParam(Action.ActionParam.VISIBILITY)));
                    return true;
                case FONT_ADJUSTER_VISIBILITY_CHANGED:
                    setNavBarItemSelected(Action.ActionName.FONT_ADJUSTER,
                            Integer.valueOf(View.VISIBLE).equals(action.getParam(Action.ActionParam.VISIBILITY)));
                    return true;
                case PAGE_CHANGED:
                    // Both steps read the fragment's current page, which PAGE_CHANGED has already
                    // updated.
                    rememberOpenedPage();
                    trackPageView();
                    return true;
                default:
                    return false;
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        // Reached only after an exception was caught and reported.
        return false;
    }

    /**
     * Highlights a navigation bar button, or takes its highlight away.
     */
    protected void setNavBarItemSelected(Action.ActionName actionName, boolean selected) {
        // The config items' state also changes, so a later click on that button sends the new
        // state with its action.
        if (mFloatingMenu != null) {
            for (PSConfigItemState item : mFloatingMenu.getItems()) {
                if (item.getAction() == actionName) {
                    item.setState(selected ? PSConfigItemState.ITEM_STATE.SELECTED : PSConfigItemState.ITEM_STATE.DEFAULT);
                }
            }
        }
        TextView button = mNavBarButtons.get(actionName);
        if (button != null) {
            button.setSelected(selected);
            button.setBackgroundColor(selected ? getColor(R.color.reader_nav_bar_selected) : Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackPressed() {
        View pageBrowser = findViewById(R.id.pageBrowser_container);
        // While the page browser is visible, Back closes the browser instead of the activity.
        if (pageBrowser != null && pageBrowser.getVisibility() == View.VISIBLE && mReaderFragment != null) {
            mReaderFragment.hidePageBrowser(R.id.pageBrowser_container);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The saved popups return the page to open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled result, missing data, or a reader that was never loaded
        // is ignored.
        if (requestCode == REQUEST_SAVED_POPUPS && resultCode == RESULT_OK && data != null
                && mReaderFragment != null && mCurrentEdition != null) {
            String pageId = data.getStringExtra(ARG_PAGE_ID);
            if (pageId != null) {
                mReaderFragment.setCurrentPageIndex(mCurrentEdition.indexOfPage(pageId));
            }
        }
    }

    /**
     * Shows the nav bars, and hides them again after the configured delay unless it is -999.
     */
    public void showNavBars() {
        findViewById(R.id.navigationBar).setVisibility(View.VISIBLE);
        // Removing the pending hide first means repeated calls restart the countdown instead of
        // stacking hides.
        mHandler.removeCallbacks(mHideNavBars);
        IConfigManager configManager = ReaderManagerInstance.getInstance().getConfigManager();
        // With no config manager the bars never hide.
        int autoHide = configManager != null ? configManager.getReaderAutoHideNavBars() : IConfigManager.NEVER_AUTO_HIDE;
        if (autoHide != IConfigManager.NEVER_AUTO_HIDE) {
            // Other negative delays are clamped to zero: -1 hides the bars on the next main-loop
            // pass.
            mHandler.postDelayed(mHideNavBars, Math.max(autoHide, 0));
        }
    }

    public void hideNavBars() {
        // Leaves any pending auto-hide posted; hiding twice has no further effect.
        findViewById(R.id.navigationBar).setVisibility(View.GONE);
    }

    public void cancelAutoHideNavBars() {
        // The bar stays in whatever visibility it has now.
        mHandler.removeCallbacks(mHideNavBars);
    }

    /**
     * The preferences key under which the opened pages of the editions are kept.
     */
    protected String getEditionPrefsKey() {
        // One key serves all editions; each entry tells editions apart by its "guid/pageId" form.
        return "edition_openedpages";
    }

    /**
     * Records the current page as opened.
     */
    protected void rememberOpenedPage() {
        BaseReaderPage page = mReaderFragment != null ? mReaderFragment.getCurrentPage() : null;
        if (page == null || mCurrentEdition == null) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences(OPENED_PAGES_PREFS, Context.MODE_PRIVATE);
        // Copied because SharedPreferences forbids modifying the set that getStringSet returns.
        Set<String> opened = new HashSet<>(prefs.getStringSet(getEditionPrefsKey(), new HashSet<>()));
        // An edition guid "g1" and page "p3" give "g1/p3"; reopening the same page adds no
        // duplicate.
        opened.add(mCurrentEdition.getEditionGuid() + "/" + page.getPageId());
        // apply writes asynchronously, so the call does not block the UI thread.
        prefs.edit().putStringSet(getEditionPrefsKey(), opened).apply();
    }

    protected void trackPageView() {
        ITrackingManager trackingManager = ReaderManagerInstance.getInstance().getTrackingManager();
        BaseReaderPage page = mReaderFragment != null ? mReaderFragment.getCurrentPage() : null;
        if (trackingManager != null && page != null) {
            HashMap<String, Object> params = new HashMap<>();
            // The edition guid is null when no edition is loaded; the event is still sent.
            params.put("%EDITION_GUID%", mCurrentEdition != null ? mCurrentEdition.getEditionGuid() : null);
            params.put("%PAGE_ID%", page.getPageId());
            params.put("%HEADLINE%", page.getTitle());
            params.put("%PAGE_INDEX%", mReaderFragment.getCurrentPageIndex());
            // PAGE_INDEX counts from zero and PAGE_NUMBER from one: index 4 is page 5.
            params.put("%PAGE_NUMBER%", mReaderFragment.getCurrentPageIndex() + 1);
            trackingManager.trackEvent("reader.page.view", params);
        }
    }

    /**
     * The floating menu of the navigation bar, or null for none.
     */
    protected PSConfigFloatingMenu getConfigFloatingMenu() {
        // Subclasses override this to fill the navigation bar.
        return null;
    }

    /**
     * The name of the file (in the files dir) that keeps the last opened edition, to reopen it
     * when the activity is recreated without its intent.
     */
    protected String getRenewEditionFileName() {
        // Every instance using this name shares one file, so the most recent opening overwrites
        // it.
        return "renewal_readercontainerfilename";
    }

    protected void writeRenewEdition() {
        // The file is overwritten each time. An edition that cannot be serialized is reported and
        // leaves a partial file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), getRenewEditionFileName())))) {
            out.writeObject(mCurrentEdition);
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    protected PageCollection readRenewEdition() {
        File file = new File(getFilesDir(), getRenewEditionFileName());
        // A missing file yields null without a report; a read or class failure below is reported.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object edition = in.readObject();
            // Any other stored type yields null, just as a missing file does.
            return edition instanceof PageCollection ? (PageCollection) edition : null;
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            return null;
        }
    }

    /**
     * The link that the share button shares; null shares nothing.
     */
    protected String getContentUrl() {
        // Subclasses override this to enable sharing.
        return null;
    }
}
