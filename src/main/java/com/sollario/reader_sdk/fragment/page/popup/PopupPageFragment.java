/*
 * Shows one popup page in a web view. The page comes from the fragment arguments, and the reader's
 * embedding manager turns its title and body into HTML; without one, the raw body is used. The
 * result loads with the popup's share link as base URL. Text zoom starts from the font adjuster's
 * stored size and follows later FONT_SIZE_CHANGED actions. It can do so because the fragment
 * registers with the action manager when its view is created and unregisters when the view is
 * destroyed.
 */
package com.sollario.reader_sdk.fragment.page.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.embedding.IEmbeddingManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.fragment.reader.ReaderPagesAdapter;

/**
 * Shows one popup: its content embedded by the embedding manager in a web view, at the text size
 * the font adjuster chose.
 */
public class PopupPageFragment extends Fragment implements IActionListener {

    private WebView mWebView;

    /** The popup of this page, or null when the page is not a popup page. */
    public PopupContentObject getPopupContentObject() {
        Bundle args = getArguments();
        // ARG_PAGE may hold any serializable page; only a PopupPage yields content, so other pages
        // and missing arguments give null.
        Object page = args != null ? args.getSerializable(ReaderPagesAdapter.ARG_PAGE) : null;
        return page instanceof PopupPage ? ((PopupPage) page).getPopupContentObject() : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ps_fragment_popup_page, container, false);
        mWebView = view.findViewById(R.id.popupWebView);
        // setTextZoom takes a percentage, so this size acts as a zoom percent; for example 120
        // shows text 20% larger than the default of 100.
        mWebView.getSettings().setTextZoom(FontAdjusterView.getFontSize(requireContext()));
        PopupContentObject content = getPopupContentObject();
        if (content != null) {
            IEmbeddingManager embeddingManager = ReaderManagerInstance.getInstance().getEmbeddingManager();
            String html = embeddingManager != null ? embeddingManager.embed(content.getTitle(), content.getBody()) : content.getBody();
            // Using the share link as base URL lets relative links and resources in the body
            // resolve against the popup's address.
            mWebView.loadDataWithBaseURL(content.getShareLink(), html, "text/html", "utf-8", null);
        }
        // Paired with the removal in onDestroyView, so the listener is registered only while this
        // view exists.
        ReaderManagerInstance.getInstance().getActionManager().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        ReaderManagerInstance.getInstance().getActionManager().removeListener(this);
        // Dropping the reference lets the web view be collected while the fragment itself may live
        // on; handleAction checks for null before using it.
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    public boolean handleAction(Action action) {
        // Only font-size actions whose size param is an Integer change the zoom; any other action
        // or param type returns false and leaves the page as it is.
        if (action.getName() == Action.ActionName.FONT_SIZE_CHANGED && mWebView != null
                && action.getParam(Action.ActionParam.FONT_SIZE) instanceof Integer) {
            mWebView.getSettings().setTextZoom((Integer) action.getParam(Action.ActionParam.FONT_SIZE));
            return true;
        }
        return false;
    }
}
