/*
 * Hosts popup and article pages inside the reader and adds a text-to-speech panel and a font
 * adjuster on top of them. Menu actions come in through handleAction and are routed to the font
 * adjuster, TTS, saved-popups or navigation handlers; unhandled cases go on to the superclass. TTS
 * data for the current page is parsed on demand from its PopupPageFragment and cached in
 * ttsDataMap. Each panel visibility change is broadcast as an Action through the action manager,
 * tagged with the current edition guid. setupViews must run first so that audioManager,
 * mFontAdjuster, mTTSViewProvider and ttsPlayer exist, and the lifecycle methods consult
 * TTSPlayerFactory's integration policy before stopping playback.
 */
package com.sollario.reader_sdk.activity.popups;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.config.PSConfigFloatingMenu;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.text_to_speech.ITTSCallback;
import com.sollario.reader_sdk.component.text_to_speech.ITTSViewProvider;
import com.sollario.reader_sdk.component.text_to_speech.TTSData;
import com.sollario.reader_sdk.component.text_to_speech.TTSDataList;
import com.sollario.reader_sdk.component.text_to_speech.TTSDataParser;
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer;
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayerFactory;
import com.sollario.reader_sdk.component.text_to_speech.TTSViewFactory;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic Popup Container for displaying popups/articles
 * Should be extended for host applications view to display it
 */
public abstract class PopupContainerActivity
        extends PSReaderContainerActivity
        implements IActionListener, ITTSCallback, TTSPlayer.TTSPlayerCallback {
    /**
     * Used as the source tag on every Action this class sends and on every ContentException it
     * reports, so log filtering and error reports share one name.
     */
    protected static final String TAG = "PS_" + PopupContainerActivity.class.getSimpleName();
    /**
     * Holds the popup it associated with this activity
     */
    protected String mPopupId;

    /**
     * Created in initializeTTSViewProvider during setupViews and set to null in onDestroy, so it
     * is null before setup, after teardown, and if creation threw; every use below checks for null
     * first.
     */
    protected ITTSViewProvider mTTSViewProvider;

    /**
     * Holds the font adjuster for this activity
     */
    protected FontAdjusterView mFontAdjuster;

    /**
     * Handle the user clicking on various menu buttons
     *
     * @param action The action that is to be handled
     */
    @Override
    public boolean handleAction(Action action) {
        // Any Throwable raised while routing is wrapped and reported rather than propagated, and
        // execution still reaches super.handleAction at the end of the method.
        try {
            if (action != null) {
                Action.ActionName actionName = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();

                boolean hasParams = (params != null);
                PSConfigItemState.ITEM_STATE state = PSConfigItemState.ITEM_STATE.DEFAULT;
                // A missing key yields null, which fails instanceof, so both an absent and a
                // wrongly typed STATE parameter leave state at DEFAULT.
                if (hasParams && params.get(Action.ActionParam.STATE) instanceof PSConfigItemState.ITEM_STATE) {
                    state = (PSConfigItemState.ITEM_STATE) params.get(Action.ActionParam.STATE);
                }
                // Cases that return true consume the action and skip super.handleAction; cases
                // that break, and action names not listed here, fall through to the superclass at
                // the end.
                switch (action.getName()) {
                    // When the page browser is to be opened
                    case OPEN_PAGEBROWSER:
                        // With no reader fragment nothing opens, yet the action still counts as
                        // handled because true is returned.
                        if (mReaderFragment != null)
                            mReaderFragment.showPageBrowser(R.id.pageBrowser_container);
                        return true;

                    // When the tts dialog is to be displayed
                    case TTS_TOGGLE_VISIBILITY:
                        action.getParam(Action.ActionParam.VISIBILITY);
                        break;

                    // When the saved popups is to be displayed
                    case OPEN_SAVED_POPUPS:
                        openSavedPopups();
                        Log.d(TAG, "Action: " + actionName);
                        return true;

                    // When you want to close the view
                    case CLOSE_VIEW:
                        // Routing the close through onBackPressed means an open font adjuster or
                        // TTS panel is dismissed first, and the activity closes only when neither
                        // is showing.
                        onBackPressed();
                        Log.d(TAG, "Action: " + actionName);
                        return true;

                    // When the font adjuster is to be opened
                    case FONT_ADJUSTER:
                        handleFontAdjuster(actionName, params);
                        Log.d(TAG, "Action: " + actionName);
                        return true;

                    // When the TTS dialog is to be displayed
                    case TOGGLE_TTS_DIALOG:
                        handleTextToSpeech(actionName, params);
                        Log.d(TAG, "Action: " + actionName);
                        return true;

                    // Both navigation actions are only logged here; the page turn itself is left
                    // to super.handleAction.
                    case OPEN_PREVIOUS_PAGE:
                    case OPEN_NEXT_PAGE:
                        Log.d(TAG, "Action: " + actionName);
                        break;

                    case PAGE_CHANGED:
                        // Check if TTS should be preserved during navigation
                        if (mTTSViewProvider != null && mTTSViewProvider.shouldPersistDuringPageNavigation() &&
                                mTTSViewProvider.isTTSVisible()) {
                            Log.d("TTS_Flow", "PAGE_CHANGED: Preserving TTS (provider wants persistence and UI is visible)");
                            // With TTS kept open, the nav bar highlight is re-evaluated against
                            // the newly shown page, so it stays lit only if that page's TTS id
                            // equals the id the player is playing.
                            updateNavBarHighlightForCurrentPlayback();
                            closeFontAdjuster();
                        } else {
                            Log.d("TTS_Flow", "PAGE_CHANGED: Closing TTS (provider allows closing or UI not visible)");
                            // onClose hides the font adjuster, closes TTS according to the
                            // integration policy and then recomputes the nav bar highlight.
                            onClose();
                        }

                        // Any value other than NEVER_AUTO_HIDE makes a page change cancel the
                        // pending auto-hide and show the nav bars again.
                        if (ReaderManagerInstance.getInstance().getConfigManager().getReaderAutoHideNavBars() != IConfigManager.NEVER_AUTO_HIDE){
                            cancelAutoHideNavBars();
                            showNavBars();
                        }
                        break;

                    // Refresh the TTS nav bar state once the edition has loaded
                    case EDITION_LOADED:
                        // Failures while refreshing the highlight after an edition load are
                        // swallowed without being reported, unlike the other cases.
                        try {
                            updateNavBarHighlightForCurrentPlayback();
                        } catch (Throwable ignore) {
                        }
                        break;
                }
            }
        } catch (Throwable t) {
            // The original Throwable is attached as the internal exception, so the report keeps
            // the real cause while the reason stays EXCEPTION.
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }

        // Reached both after the cases that break and after an exception in the routing above.
        return super.handleAction(action);
    }

    @Override
    public void loadContent() {
        //set default content options here
        try {
            // Defaults are built only when no options were supplied. A caller that already set
            // mInitialContentOptions keeps its own pageType and fragment class.
            if (mInitialContentOptions == null) {
                mInitialContentOptions = new ContentOptions();
                mInitialContentOptions.pageType = "popup";
                mInitialContentOptions.fragmentClass =
                        ReaderManagerInstance.getInstance()
                                .getClassManager()
                                .getPopupsClass();
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        // Runs even if building the defaults threw, in which case the superclass sees whatever
        // mInitialContentOptions held before.
        super.loadContent();
    }

    @Override
    public void onBackPressed() {
        try {
            // Only one layer is dismissed per press, in a fixed order: the font adjuster first,
            // then the TTS panel, and only then the normal back behaviour.
            if (mFontAdjuster != null && mFontAdjuster.getVisibility() == View.VISIBLE) {
                mFontAdjuster.hideView();
                handleFontAdjusterDialogAction(View.GONE);
            } else if (mTTSViewProvider != null && mTTSViewProvider.isTTSVisible()) {

                // The provider decides whether it consumed the press; true means the reader should
                // close, false keeps the activity open with the TTS UI in whatever state the
                // provider left it.
                if (mTTSViewProvider.onBackPressed()) {
                    super.onBackPressed(); // close reader
                }
            } else {
                super.onBackPressed(); // default
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * TTS integration properties
     */

    protected Map<String, TTSData> ttsDataMap = new HashMap<>();

    /**
     * Assigned in setupViews; it stays null before that, which releaseAudioFocus guards against.
     */
    protected AudioManager audioManager = null;
    /**
     * Rebuilt on every requestAudioFocus call, so it always holds the latest request.
     */
    protected AudioFocusRequest audioFocusRequest;
    protected AudioAttributes audioAttributes = null;
    /**
     * The listener is what releaseAudioFocus passes to abandonAudioFocus. It stays null until the
     * first requestAudioFocus, so releasing before any playback does nothing.
     */
    protected AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = null;

    /**
     * Obtained in setupViews and cleared in onDestroy under either integration policy.
     */
    protected TTSPlayer ttsPlayer;

    @Override
    public void setupViews() {
        // The superclass sets up the content views first so that the findViewById lookups below
        // can find their targets.
        super.setupViews();
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // May be null when the layout has no R.id.fontadjusterView; every later use checks for
            // that.
            mFontAdjuster = findViewById(R.id.fontadjusterView);

            // This runs before ttsPlayer is assigned, so the closeTTS reached through
            // updateTtsLayout and hideTTSView sees a null player on first setup and stops nothing.
            initializeTTSViewProvider();

            // get the TTS player
            ttsPlayer = ReaderManagerInstance.getInstance().getTtsPlayer(this);

            // If the player is already playing the current page's article when the views are
            // built, the nav bar state is set to show TTS as active straight away.
            updateNavBarHighlightForCurrentPlayback();

            android.util.Log.d("TTS_SYNC", "Reader.setupViews: provider=" +
                (mTTSViewProvider != null ? mTTSViewProvider.getClass().getSimpleName() : "null") +
                ", ttsPlayer=" + (ttsPlayer != null ? ttsPlayer.getClass().getSimpleName() : "null") +
                ", isPlaying=" + (ttsPlayer != null && ttsPlayer.isPlaying()));

        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Both the TTS dialog flag and the toggle flag go VISIBLE only when audio is playing and the
     * playing id equals the current page's TTS id. For example, with "a1" playing and the page
     * showing "a1" both are VISIBLE; after turning to "b2" both become GONE, even though audio
     * continues.
     */
    public void updateNavBarHighlightForCurrentPlayback() {
        try {
            boolean playing = ttsPlayer != null && ttsPlayer.isPlaying();
            // May parse and cache the current article's TTS data as a side effect.
            TTSData tts = getTTsData();
            String playingId = (ttsPlayer != null) ? ttsPlayer.getCurrentId() : null;
            boolean matchCurrent = (tts != null && playingId != null && tts.getId().equals(playingId));

            if (playing && matchCurrent) {
                handleTTSDialogAction(View.VISIBLE);
                handleTTSToggleVisibleAction(View.VISIBLE);
            } else {
                handleTTSDialogAction(View.GONE);
                handleTTSToggleVisibleAction(View.GONE);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    protected void initializeTTSViewProvider() {
        try {
            // If creation or getView throws, the error is reported and the TTS view is not added;
            // on first setup mTTSViewProvider then stays null and TTS actions do nothing.
            mTTSViewProvider = TTSViewFactory.getInstance().createTTSViewProvider(this, this);
            addTTSViewToLayout(mTTSViewProvider.getView());
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    protected void addTTSViewToLayout(View view) {
        try {
            // The layout holds a placeholder with R.id.textToSpeechView. The provider's view takes
            // its place at the same child index, so its position among its siblings is kept. If
            // the placeholder is missing or has no ViewGroup parent, the provider view is never
            // attached.
            View existing = findViewById(R.id.textToSpeechView);
            if (existing != null && existing.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) existing.getParent();
                int idx = parent.indexOfChild(existing);
                parent.removeView(existing);
                // Layout params of the parent's own type are set before addView, so the
                // constraints or rules are in place when the view is inserted.
                updateTtsLayout(parent, view);
                parent.addView(view, idx);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Anchors the TTS view directly below R.id.navigationBar at full width and keeps its height.
     * For example, plain params with height 200 inside a ConstraintLayout become ConstraintLayout
     * params of MATCH_PARENT by 200, with topToBottom set to the navigation bar.
     */
    protected void updateTtsLayout(ViewGroup parent, View view) {
        try {
            ViewGroup.LayoutParams old = view.getLayoutParams();
            if (parent instanceof androidx.constraintlayout.widget.ConstraintLayout) {
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams newLp;
                // Existing params of the right type are reused and changed in place, so any width
                // or margins they already carried are kept.
                if (old instanceof androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) {
                    newLp = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) old;
                } else {
                    int height = (old != null) ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                    newLp = new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                }
                newLp.topToBottom = R.id.navigationBar;
                newLp.startToStart = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                newLp.endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                view.setLayoutParams(newLp);
            } else if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams newLp;
                if (old instanceof RelativeLayout.LayoutParams) {
                    newLp = (RelativeLayout.LayoutParams) old;
                } else {
                    int height = (old != null) ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                    newLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                }
                // Both parent-edge rules together stretch the view across the width of the
                // RelativeLayout.
                newLp.addRule(RelativeLayout.BELOW, R.id.navigationBar);
                newLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                newLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                view.setLayoutParams(newLp);
            } else {
                // Other parent types cannot express "below the navigation bar", so only the width
                // is forced to MATCH_PARENT.
                if (old == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, old.height));
                }
            }
            // INVISIBLE keeps the view's layout space while hidden. hideTTSView then runs
            // closeTTS, which may also stop playback, hide the font adjuster and release audio
            // focus.
            view.setVisibility(View.INVISIBLE);
            hideTTSView();
        } catch (Throwable ex) {
            // Failures here are only printed to the stack trace, not reported through
            // ReaderManager like the rest of the class.
            ex.printStackTrace();
        }
    }

    /**
     * Get the preferences key for the opened articles
     *
     * @return Preference key for this edition and its articles
     */
    @Override
    protected String getEditionPrefsKey() {
        // Returns a fixed string that does not vary with the current edition.
        return "edition_openedarticles";
    }

    /**
     * mReaderFragment is dereferenced only when a courier manager exists. The result returns with
     * request code REQUEST_SAVED_POPUPS, and "popup" matches the page type used in loadContent.
     */
    protected void openSavedPopups() {
        try {
            // The saved-popups screen class comes from the class manager, so a host application
            // can supply its own.
            Intent intent = new Intent(this, ReaderManagerInstance.getInstance().getClassManager().getSavedPopupsClass());
            // Passing the current edition
            if (ReaderManagerInstance.getInstance().getCourierManager() != null) {
                String pageGuid = mReaderFragment.getPageCollection().getEditionGuid();
                ReaderManagerInstance.getInstance().getCourierManager().passObjectViaIntent(intent, mCurrentEdition, pageGuid);
            }

            // Set the pageType to determine what page type to view
            intent.putExtra("arg_page_type", "popup");
            // The result comes back under REQUEST_SAVED_POPUPS to whichever onActivityResult
            // handles that code.
            startActivityForResult(intent, REQUEST_SAVED_POPUPS);
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Allows subclasses to override what floating action menu to display or to return null to disable floatingactionmenu
     */
    @Override
    protected PSConfigFloatingMenu getConfigFloatingMenu() {
        try {
            // Popups reuse the articles floating menu configuration. If the lookup throws, the
            // error is reported and null is returned.
            return ReaderManagerInstance.getInstance().getConfigManager().getArticlesFloatingMenu();
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    /**
     * Setup needs arguments
     */
    @Override
    public void setupArguments() {
        // The superclass reads its arguments first; after that the intent's ARG_PAGE_ID extra
        // takes precedence, and the initial content options' pageId is used only when that extra
        // is missing. mPopupId stays null if neither source provides a value.
        super.setupArguments();

        try {
            // Are there any extras
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Read the popup page id
                    mPopupId = extras.getString(ARG_PAGE_ID);
                }
            }

            if (mPopupId == null && mInitialContentOptions != null) {
                mPopupId = mInitialContentOptions.pageId;
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Toggles the font adjuster. Opening it closes TTS first so that only one panel shows at a
     * time, and each change is broadcast as FONT_ADJUSTER_VISIBILITY_CHANGED.
     */
    protected void handleFontAdjuster(Action.ActionName actionName, HashMap<Action.ActionParam, Object> params) {
        try {
            if (mFontAdjuster != null) {
                if (mFontAdjuster.isHidden()) {
                    hideTTSView();
                    mFontAdjuster.showView();
                    handleFontAdjusterDialogAction(View.VISIBLE);
                } else {
                    mFontAdjuster.hideView();
                    handleFontAdjusterDialogAction(View.GONE);
                }
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    protected void handleTextToSpeech(Action.ActionName actionName, HashMap<Action.ActionParam, Object> params) {
        try {
            Log.d("TTS_Flow", "handleTextToSpeech called, mTTSViewProvider: " + (mTTSViewProvider != null ? mTTSViewProvider.getClass().getSimpleName() : "null"));
            
            if (mTTSViewProvider != null) {
                // Check if audio is currently playing (allows overlay to be dismissed)
                boolean isAudioPlaying = (ttsPlayer != null && ttsPlayer.isPlaying()) || 
                                       (mTTSViewProvider != null && mTTSViewProvider.isAudioPlaying());
                
                Log.d("TTS_Flow", "TTS visible: " + mTTSViewProvider.isTTSVisible() + ", audio playing: " + isAudioPlaying);
                android.util.Log.d("TTS_SYNC", "Reader.handleTTS: visible=" + mTTSViewProvider.isTTSVisible() + ", playing=" + isAudioPlaying);
                
                // Visible and silent hides the panel. Visible while playing, or not visible at
                // all, falls through and (re)shows the panel with the current page's data. For
                // example, a tap while the panel is open and audio plays just refreshes the panel
                // instead of closing it.
                if (mTTSViewProvider.isTTSVisible() && !isAudioPlaying) {
                    // Only hide if overlay is visible AND audio is not playing
                    Log.d("TTS_Flow", "Hiding TTS UI");
                    android.util.Log.d("TTS_SYNC", "Reader.handleTTS: hideTTS via provider");
                    mTTSViewProvider.hideTTS();
                    onClose();
                } else {
                    // Show overlay if: not visible OR audio is playing
                    TTSData tts = getTTsData();
                    if (tts != null) {
                        Log.d("TTS_Flow", "TTSData found: " + tts.getTitle() + ", calling showTTS with provider: " + mTTSViewProvider.getClass().getSimpleName());
                        // Check if the currently displayed article ID matches playing audio ID
                        String playingId = (ttsPlayer != null) ? ttsPlayer.getCurrentId() : null;
                        // This is true only when something is playing and its id equals the id of
                        // the article on screen.
                        boolean isPlayingCurrentArticle = isAudioPlaying && tts.getId().equals(playingId);
                        
                        Log.d("TTS_Flow", "Current article ID: " + tts.getId() + ", playing ID: " + playingId + ", match: " + isPlayingCurrentArticle);
                        android.util.Log.d("TTS_SYNC", "Reader.handleTTS: ttsId=" + tts.getId() + ", playingId=" + playingId + ", match=" + isPlayingCurrentArticle);
                        
                        // Determine if the provider manages the TtsPlayer queue itself
                        boolean providerManagesQueues = false;
                        // If the provider throws here, it is treated as not managing queues, and
                        // the SDK path below adds the item itself.
                        try { providerManagesQueues = mTTSViewProvider.shouldPersistDuringPageNavigation(); } catch (Throwable ignore) {}
                        if (!providerManagesQueues) {
                            // SDK default path needs TtsPlayer to have the item before playback
                            if (!isAudioPlaying || !tts.getId().equals(playingId)) {
                                android.util.Log.d("TTS_SYNC", "Reader.handleTTS: adding item to TTSPlayer (SDK view)");
                                ttsPlayer.addItem(-1, tts);
                            }
                        } else {
                            android.util.Log.d("TTS_SYNC", "Reader.handleTTS: skipping direct TTSPlayer add (managed by provider)");
                        }
                        android.util.Log.d("TTS_SYNC", "Reader.handleTTS: showTTS -> provider");
                        mTTSViewProvider.showTTS(tts);
                        // The bookmark icon reflects whether the TTS manager already has saved
                        // audio for this article's id.
                        mTTSViewProvider.setBookMarked(ReaderManagerInstance.getInstance().getTTSManager().isTTSAudioSaved(tts.getId()));
                        
                        // The font adjuster is closed whenever the TTS panel opens, mirroring
                        // handleFontAdjuster, which closes TTS before opening the adjuster.
                        hideFontAdjusterView();
                        
                        // Only update nav bar state if we're playing the current article OR starting a new TTS
                        boolean shouldUpdateNavBar = !isAudioPlaying || isPlayingCurrentArticle;
                        
                        if (shouldUpdateNavBar) {
                            Log.d("TTS_Flow", "Updating nav bar state - playing current article or starting new TTS");
                            handleTTSDialogAction(View.VISIBLE);
                            handleTTSToggleVisibleAction(View.VISIBLE);
                        } else {
                            Log.d("TTS_Flow", "Not updating nav bar state - playing different article");
                        }
                    } else {
                        Log.w("TTS_Flow", "No TTSData available");
                        android.util.Log.w("TTS_SYNC", "Reader.handleTTS: no TTSData available for current page");
                    }
                }
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Delegates to closeTTS, so hiding the view can also stop playback under a stopping policy and
     * always releases audio focus.
     */
    protected void hideTTSView() {
        try {
            closeTTS();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    protected void hideFontAdjusterView() {
        try {
            // Acting only when the adjuster is shown avoids broadcasting a GONE change that didn't
            // happen.
            if (mFontAdjuster != null && !mFontAdjuster.isHidden()) {
                mFontAdjuster.hideView();
                handleFontAdjusterDialogAction(View.GONE);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Resolves the current page through the pages adapter and parses its PopupContentObject on
     * first use. The result is cached under BufferedDiskBasedCache.getFilenameForKey of the share
     * link. The method returns null when there is no reader fragment, when the page isn't a
     * PopupPageFragment, when it has no article, or on error.
     */
    protected TTSData getTTsData() {
        try {
            if (mReaderFragment != null) {
                int index = mReaderFragment.getCurrentPageIndex();
                Fragment fragment = mReaderFragment.getPagesAdapter()
                        .getItem(index);
                if (fragment instanceof PopupPageFragment) {
                    //find the article
                    PopupContentObject article = ((PopupPageFragment) fragment).getPopupContentObject();

                    if (article != null) {
                        // The cache key is derived from the share link, so two pages with the same
                        // share link share one TTSData object, including its stored playback
                        // position.
                        if (ttsDataMap.get(BufferedDiskBasedCache.getFilenameForKey(article.getShareLink())) == null) {

                            //generate tts;
                            TTSData tts = TTSDataParser.parseTTSContent(article);
                            if (tts!= null){
                                try {
                                    // When the parsed data has no image, the current page's
                                    // thumbnail URL is used instead; a failure here is reported
                                    // but still lets the parsed data be cached.
                                    if (tts.getImage() == null || TextUtils.isEmpty(tts.getImage())) {
                                        BaseReaderPage page = mReaderFragment.getCurrentPage();
                                        if (page instanceof PopupPage) {
                                            PopupPage articlePage = (PopupPage) page;
                                            if (articlePage.getThumbnailUrl() != null && !TextUtils.isEmpty(articlePage.getThumbnailUrl())) {

                                                tts.setImage(articlePage.getThumbnailUrl());
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                    contentException.setInternalException(t);
                                    ReaderManager.reportError(contentException);
                                }
                            }

                            //cache the parsed data
                            ttsDataMap.put(BufferedDiskBasedCache.getFilenameForKey(article.getShareLink()), tts);
                        }

                        return ttsDataMap.get(BufferedDiskBasedCache.getFilenameForKey(article.getShareLink()));
                    }
                }
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return null;
    }

    /**
     * Broadcasts the font adjuster's visibility with the action manager's default params and the
     * edition guid. If mCurrentEdition is null, the exception is reported and nothing is sent.
     */
    protected void handleFontAdjusterDialogAction(int visibility) {
        try {
            Action action = new Action(Action.ActionName.FONT_ADJUSTER_VISIBILITY_CHANGED, PopupContainerActivity.TAG);
            ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action);
            action.addParam(Action.ActionParam.VISIBILITY, visibility);
            action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Same pattern as handleFontAdjusterDialogAction, but for the TTS dialog's visibility.
     */
    protected void handleTTSDialogAction(int visibility) {
        try {
            Action action = new Action(Action.ActionName.TTS_DIALOG_VISIBILITY_CHANGED, PopupContainerActivity.TAG);
            ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action);
            action.addParam(Action.ActionParam.VISIBILITY, visibility);
            action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Unlike the two methods above, the default params come from the reader fragment rather than
     * the action manager, and they are left out when there is no fragment.
     */
    protected void handleTTSToggleVisibleAction(int visibility) {
        try {
            Action action = new Action(Action.ActionName.TTS_TOGGLE_VISIBILITY, PopupContainerActivity.TAG);
            if (mReaderFragment != null) {
                mReaderFragment.addDefaultParams(action);
            }
            action.addParam(Action.ActionParam.VISIBILITY, visibility);
            action.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * The integration policy chooses between two teardowns. Stopping ends playback, clears the
     * player's callback so it no longer calls into this activity, and destroys the provider.
     * Otherwise the audio keeps running and only this activity's reference to the player is
     * dropped.
     */
    @Override
    protected void onDestroy() {
        try {
            // Use integration policy to control TTS lifecycle
            if (TTSPlayerFactory.getIntegrationPolicy().stopOnReaderDestroy()) {
                if (ttsPlayer != null) {
                    String currentId = ttsPlayer.getCurrentId();
                    ttsPlayer.stopTTS(currentId, true);
                    ttsPlayer.setTtsPlayerCallback(null);
                    ttsPlayer = null;
                }
                if (mTTSViewProvider != null) {
                    mTTSViewProvider.onDestroy();
                }
            } else {
                // If we don't stop TTS on destroy, just clear the reference
                ttsPlayer = null;
            }
            
            mTTSViewProvider = null;
            if (mFontAdjuster != null) {
                mFontAdjuster.onDestroy();
                mFontAdjuster = null;
            }
            
            // Use integration policy for audio focus
            if (TTSPlayerFactory.getIntegrationPolicy().releaseAudioFocusOnDestroy()) {
                // Audio focus is kept past destroy when the policy says so, which lets playback
                // continue after the reader closes.
                releaseAudioFocus();
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        // Run in a separate try so the GONE broadcasts go out even if the teardown above failed,
        // and super.onDestroy is always reached.
        try {
            handleTTSDialogAction(View.GONE);
            handleFontAdjusterDialogAction(View.GONE);
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Logs the pause policy; the same policy object is fetched again below and used for
            // the decision.
            android.util.Log.d("TTS_SYNC", "Reader.onPause: pausePolicy=" + TTSPlayerFactory.getIntegrationPolicy().stopOnReaderPause());

            // Use integration policy to control TTS lifecycle during pause
            TTSPlayerFactory.IntegrationPolicy policy = TTSPlayerFactory.getIntegrationPolicy();
            if (policy.stopOnReaderPause()) {
                if (ttsPlayer != null) {
                    String currentId = ttsPlayer.getCurrentId();
                    // On pause the stop call passes false, where onDestroy passes true, and the
                    // player reference is kept so playback can resume later.
                    ttsPlayer.stopTTS(currentId, false);
                }
                if (mTTSViewProvider != null) {
                    mTTSViewProvider.resetViews();
                }
            }
            
            // Call policy hook for custom behavior
            if (ttsPlayer != null) {
                android.util.Log.d("TTS_SYNC", "Reader.onPause: calling policy.onReaderPauseHook");
                policy.onReaderPauseHook(ttsPlayer, this);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        super.onPause();
    }

    @Override
    public void togglePlayback(boolean audioPlay) {
        try {
            // Nothing happens, and no TTS_TOGGLE_PLAY is sent, when the current page has no TTS
            // data.
            TTSData data = getTTsData();
            if (data != null) {
                if (audioPlay) {
                    // Seeks to the position last stored for this article before requesting focus;
                    // requestAudioFocus starts playback only if focus is granted.
                    ttsPlayer.seekTo(data.getPosition());
                    requestAudioFocus(data);
                } else {
                    if (ttsPlayer != null) {
                        ttsPlayer.stopTTS(data.getId(), false);
                    }
                }

                // The toggle is broadcast with the requested flag even when focus was denied and
                // playback didn't actually start.
                Action notifyAction = new Action(Action.ActionName.TTS_TOGGLE_PLAY, this.TAG);
                notifyAction.addParam(Action.ActionParam.FLAG, audioPlay);
                notifyAction.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
                ReaderManagerInstance.getInstance().getActionManager().notify(notifyAction);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void onSeekBarChanged(int position) {
        try {
            TTSData data = getTTsData();
            if (data != null) {
                // The player receives the article id together with the new position, and the same
                // position is then broadcast as TTS_SEEKBAR_CHANGED.
                ttsPlayer.onSeekBarChange(data.getId(), position);
                Action notifyAction = new Action(Action.ActionName.TTS_SEEKBAR_CHANGED, this.TAG);
                notifyAction.addParam(Action.ActionParam.TTS_SEEK_VALUE, position);
                notifyAction.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
                ReaderManagerInstance.getInstance().getActionManager().notify(notifyAction);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void toggleAudioClick() {
        try {
            // Both callbacks look up the current page's TTS data again when they fire, so they
            // report on whichever article is on screen at that moment and read its saved state
            // after the operation has run.
            IContentManager.IContentListener downloadCallback = new IContentManager.IContentListener<IContent>() {
                @Override
                public void failed(ContentException ex) {
                    try {
                        TTSData data = getTTsData();
                        if (data != null) {
                            // After a failure the saved state is unchanged. Still saved means a
                            // removal failed; not saved means a save failed.
                            boolean isSaved = ReaderManagerInstance.getInstance().getTTSManager().isTTSAudioSaved(data.getId());

                            String toastMessage = isSaved ? getString(R.string.ttsManager_removeAudioFailed)
                                    : getString(R.string.ttsManager_saveAudioFailed);


                            PSLanguageTranslations translations = PSLanguageTranslations.getInstance();
                            if (translations != null) {
                                if (isSaved) {
                                    // A non-empty translated string overrides the bundled resource
                                    // string; otherwise the resource text is shown.
                                    if (translations.textToSpeechAudioRemoveFailed != null && !TextUtils.isEmpty(translations.textToSpeechAudioRemoveFailed)) {
                                        toastMessage = translations.textToSpeechAudioRemoveFailed;
                                    }
                                } else {
                                    if (translations.textToSpeechAudioSaveFailed != null && !TextUtils.isEmpty(translations.textToSpeechAudioSaveFailed)) {
                                        toastMessage = translations.textToSpeechAudioSaveFailed;
                                    }
                                }
                            }

                            PSUtils.displayToast(PopupContainerActivity.this, toastMessage);
                        }
                        ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(ex);
                        // The failure is reported even when no TTS data was found and no toast was
                        // shown.
                        ReaderManager.reportError(contentException);
                    } catch (Throwable t) {
                        ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(t);
                        ReaderManager.reportError(contentException);
                    }
                }

                @Override
                public void deliverContent(IContent content) {
                    try {
                        TTSData data = getTTsData();
                        if (data != null) {
                            // Read after the operation completes: true after a successful save
                            // gives TTS_SAVED, false after a successful removal gives TTS_REMOVED.
                            boolean isSaved = ReaderManagerInstance.getInstance().getTTSManager().isTTSAudioSaved(data.getId());

                            // The bookmark update is posted through PSThreadManager to the UI
                            // thread because it touches provider views.
                            PSThreadManager.getInstance().submitOnUiThread(() -> {
                                if (mTTSViewProvider != null) {
                                    mTTSViewProvider.setBookMarked(isSaved);
                                }
                            });

                            PSLanguageTranslations translations = PSLanguageTranslations.getInstance();
                            String toastMessage;
                            Action.ActionName actionName;

                            if (isSaved) {
                                actionName = Action.ActionName.TTS_SAVED;
                                toastMessage = getString(R.string.ttsManager_savedTTS);
                                if (translations != null && translations.textToSpeechAudioSaved != null && !TextUtils.isEmpty(translations.textToSpeechAudioSaved))
                                    toastMessage = translations.textToSpeechAudioSaved;
                            } else {
                                actionName = Action.ActionName.TTS_REMOVED;
                                toastMessage = getString(R.string.ttsManager_removedTTS);
                                if (translations != null && translations.textToSpeechAudioRemoved != null && !TextUtils.isEmpty(translations.textToSpeechAudioRemoved))
                                    toastMessage = translations.textToSpeechAudioRemoved;
                            }

                            PSUtils.displayToast(PopupContainerActivity.this, toastMessage);
                            Action notifyAction = new Action(actionName, PopupContainerActivity.this.TAG);
                            notifyAction.addParam(Action.ActionParam.TTS_DATA, data);
                            notifyAction.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
                            ReaderManagerInstance.getInstance().getActionManager().notify(notifyAction);
                        }
                    } catch (Throwable t) {
                        ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(t);
                        ReaderManager.reportError(contentException);
                    }
                }
            };

            TTSData data = getTTsData();
            if (data != null) {
                // The current saved state decides the direction: unsaved audio is saved and saved
                // audio is removed, and both report back through the same callback.
                if (!ReaderManagerInstance.getInstance().getTTSManager().isTTSAudioSaved(data.getId())) {
                    // TTS item does not exists save it
                    ReaderManagerInstance.getInstance().getTTSManager().saveTTSAudio(data, downloadCallback);
                } else {
                    // TTS item is stored and should be removed
                    ReaderManagerInstance.getInstance().getTTSManager().removeTTSAudio(data.getId(), downloadCallback);
                }
            }

        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }


    /**
     * Fetches every saved TTS item through the TTS manager and only logs the count or the error
     * message; nothing in the UI changes.
     */
    public void getAllTTS() {
        try {
            IContentManager.IContentListener<TTSDataList> downloadCallback = new IContentManager.IContentListener<TTSDataList>() {
                @Override
                public void deliverContent(TTSDataList content) {
                    Log.e("TtsDebug", "All saved TTS " + content.getTtsData().size());
                }

                @Override
                public void failed(ContentException ex) {
                    Log.e("TtsDebug", "ex  " + ex.getMessage());
                }
            };
            ReaderManagerInstance.getInstance().getTTSManager().getAllSavedTTS(downloadCallback);
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * The order matters: the panels are closed first, so the final highlight update reflects the
     * closed state.
     */
    @Override
    public void onClose() {
        try {
            closeFontAdjuster();
            closeTTS();
            updateNavBarHighlightForCurrentPlayback();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * The stopOnReaderDestroy flag also governs this navigation path. When it is set, playback
     * stops and the provider views are reset whether or not the panel was visible. When it is
     * clear, only a visible panel is hidden and audio continues.
     */
    protected void closeTTS() {
        try {
            // Use integration policy to control TTS lifecycle during navigation
            TTSPlayerFactory.IntegrationPolicy policy = TTSPlayerFactory.getIntegrationPolicy();
            
            if (policy.stopOnReaderDestroy()) {
                // Policy stops TTS - stop playback and reset the views
                if (ttsPlayer != null) {
                    ttsPlayer.stopTTS();
                }
                if (mTTSViewProvider != null) {
                    if (mTTSViewProvider.isTTSVisible()) {
                        mTTSViewProvider.hideTTS();
                        handleTTSDialogAction(View.GONE);
                        handleTTSToggleVisibleAction(View.GONE);
                    }
                    mTTSViewProvider.resetViews();
                }
            } else {
                // Close UI only - keeps audio playing
                android.util.Log.d("TTS_SYNC", "closeTTS: Integration policy prevents stopping TTS on reader lifecycle");
                if (mTTSViewProvider != null && mTTSViewProvider.isTTSVisible()) {
                    mTTSViewProvider.hideTTS();
                    handleTTSDialogAction(View.GONE);
                    handleTTSToggleVisibleAction(View.GONE);
                }
            }
            
            // The font adjuster is hidden under both policies, so closing TTS leaves no panel
            // open.
            if (mFontAdjuster != null && !mFontAdjuster.isHidden()) {
                mFontAdjuster.hideView();
                handleFontAdjusterDialogAction(View.GONE);
            }
            // Audio focus is released in both branches, including the one that keeps audio
            // playing.
            releaseAudioFocus();
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    protected void closeFontAdjuster() {
        try {
            if (mFontAdjuster != null) {
                // The adjuster is hidden only when a provider exists and its panel isn't visible.
                // With a null provider it is never hidden, and the GONE broadcast can go out even
                // if the adjuster was already hidden.
                if (mTTSViewProvider != null && !mTTSViewProvider.isTTSVisible()) {
                    mFontAdjuster.hideView();
                    handleFontAdjusterDialogAction(View.GONE);
                }
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    @Override
    public void onParagraphChange(String id, int position) {
        try {
            // The position is stored only when the callback id matches a key in ttsDataMap, whose
            // keys are the filename form of share links. A stored position is what togglePlayback
            // later seeks to.
            if (ttsDataMap.get(id) != null) {
                ttsDataMap.get(id).setPosition(position);
            }
            
            // Forward paragraph progress to TTS view provider
            if (mTTSViewProvider != null) {
                // The provider gets every paragraph update, even when no cached entry matched the
                // id.
                mTTSViewProvider.onParagraphProgressUpdate(id, position);
            }
            
            // Each paragraph change rechecks the highlight, so it follows the player when it moves
            // on to an article that isn't on screen.
            updateNavBarHighlightForCurrentPlayback();
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void onPageReadComplete(boolean isComplete) {
        try {
            // Posted to the UI thread because it resets provider views. A false flag does nothing,
            // and without a provider no TTS_PLAY_COMPLETES is sent.
            PSThreadManager.getInstance().submitOnUiThread(() -> {
                if (isComplete) {
                    try {
                        if (mTTSViewProvider != null) {
                            mTTSViewProvider.resetViews();

                            if (isComplete) {
                                Action notifyAction = new Action(Action.ActionName.TTS_PLAY_COMPLETES, this.TAG);
                                notifyAction.addParam(Action.ActionParam.FLAG, true);
                                notifyAction.addParam(Action.ActionParam.EDITION_GUID, mCurrentEdition.getEditionGuid());
                                ReaderManagerInstance.getInstance().getActionManager().notify(notifyAction);
                            }
                        }
                    } catch (Throwable t) {
                        ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        contentException.setInternalException(t);
                        ReaderManager.reportError(contentException);
                    }
                }
            });
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    protected String getRenewEditionFileName() {
        // Returns a fixed file name.
        return "renewal_popupcontainerfilename";
    }

    @Override
    protected String getContentUrl() {
        //check if a popup, get reference ID
        try {
            // Returns the current popup's share link, even when that link is null. The superclass
            // URL is used only when there is no reader fragment, the page isn't a popup, the page
            // has no article, or the lookup threw.
            if (mReaderFragment != null) {
                int index = mReaderFragment.getCurrentPageIndex();
                Fragment fragment = mReaderFragment.getPagesAdapter()
                        .getItem(index);
                if (fragment instanceof PopupPageFragment) {
                    //find the article
                    PopupContentObject article = ((PopupPageFragment) fragment).getPopupContentObject();

                    if (article != null) {
                        return article.getShareLink();
                    }
                }
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }

        return super.getContentUrl();
    }

    void requestAudioFocus(TTSData ttsData) {
        try {
            // The listener ignores focus changes; it is kept in a field only so releaseAudioFocus
            // can abandon focus with it later. Each call replaces it with a new one.
            audioFocusChangeListener = focusChange -> {
            };

            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            // AudioFocusRequest needs API 26 or later. Focus is requested as a permanent gain with
            // delayed gain disabled, so the request is either granted now or not at all.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(false)
                    .setFocusGain(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build();

            // Only start playback once audio focus has been granted
            int focusRequest= audioManager.requestAudioFocus(audioFocusRequest);
            // When focus is denied, playback silently doesn't start. togglePlayback still
            // broadcasts the play toggle in that case.
            if(focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                if (ttsPlayer != null) {
                    ttsPlayer.play(ttsData);
                }
            }
        }catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    void releaseAudioFocus() {
        try {
            if (audioManager != null && audioFocusChangeListener != null) {
                // Focus is abandoned through the listener from the most recent request, not
                // through audioFocusRequest. Before the first request the listener is null, and
                // nothing happens.
                audioManager.abandonAudioFocus(audioFocusChangeListener);
            }
        }catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

}
