/*
 * Drives the drawer search field. Each text change either cancels and clears, or starts a new
 * search through the algorithm that the subclass supplies. Results and exit notices go to the
 * Callbacks. The result page is opened by focusSearchField and closed by reset or a tap. A search
 * counts as active while that page is visible, not while text is present. initialize must be
 * called first, because it looks up the views, wires the listeners and creates the algorithm.
 */
package com.miui.home.launcher.allapps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.discovery.AppDiscoveryItem;
import com.miui.home.launcher.discovery.AppDiscoveryUpdateState;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.search.SearchResultContainerView;
import com.miui.home.launcher.util.ComponentKey;

import java.util.ArrayList;

/**
 * Runs the drawer search: the typed text is searched on every change, the result page is shown
 * while the search field is in use and the results go to the callbacks.
 */
public abstract class AllAppsSearchBarController implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * The result page and result list fade over this many milliseconds.
     */
    private static final long SEARCH_RESULT_ANIM_DURATION = 150;

    protected AlphabeticalAppsList mApps;
    protected Callbacks mCb;
    protected Launcher mLauncher;
    protected ExtendedEditText mInput;
    /**
     * The last typed text; it is null after reset and empty after the field is cleared by typing.
     */
    protected String mQuery;
    protected DefaultAppSearchAlgorithm mSearchAlgorithm;
    private View mContentView;
    private View mSearchBoxFake;
    private View mDeleteButton;
    private SearchBarContainerView mSearchBarContainerView;
    private SearchResultContainerView mSearchResultContainerView;
    private View mSearchResultViewActionBar;

    /**
     * Called from initialize and again by each refreshSearchResult, which replaces the previous
     * instance.
     */
    public abstract DefaultAppSearchAlgorithm onInitializeSearch();

    public final void initialize(AlphabeticalAppsList apps, View contentView, SearchBarContainerView searchBarContainerView,
                                 SearchResultContainerView searchResultContainerView, Launcher launcher, Callbacks cb) {
        mApps = apps;
        mContentView = contentView;
        mSearchBarContainerView = searchBarContainerView;
        mSearchResultContainerView = searchResultContainerView;
        mLauncher = launcher;
        mCb = cb;
        mInput = (ExtendedEditText) searchBarContainerView.findViewById(R.id.search_box_input);
        mSearchBoxFake = searchBarContainerView.findViewById(R.id.search_box_fake);
        mDeleteButton = searchBarContainerView.findViewById(R.id.delete_typeface_icon);
        mInput.addTextChangedListener(this);
        mInput.setOnEditorActionListener(this);
        if (mDeleteButton != null) {
            // Clearing the text goes through afterTextChanged, which hides this button and clears
            // the results.
            mDeleteButton.setOnClickListener(v -> mInput.setText(""));
            mDeleteButton.setVisibility(View.GONE);
        }
        mSearchAlgorithm = onInitializeSearch();
    }

    public AlphabeticalAppsList getApps() {
        return mApps;
    }

    public void setImeOptions(int imeOptions) {
        mInput.setImeOptions(imeOptions);
    }

    public void setSearchResultViewActionBar(View actionBar) {
        mSearchResultViewActionBar = actionBar;
    }

    public View getSearchResultViewActionBar() {
        return mSearchResultViewActionBar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mQuery = s.toString();
        if (mDeleteButton != null) {
            mDeleteButton.setVisibility(mQuery.isEmpty() ? View.GONE : View.VISIBLE);
        }
        // Empty text cancels any pending search with true and clears the results. Any other text
        // cancels with false and starts a search for the whole new text.
        if (mQuery.isEmpty()) {
            mSearchAlgorithm.cancel(true);
            mCb.clearSearchResult();
        } else {
            mSearchAlgorithm.cancel(false);
            mSearchAlgorithm.doSearch(mQuery, mCb);
        }
    }

    /**
     * Searches again with the same text, after the apps changed.
     */
    public void refreshSearchResult() {
        // Null or empty text means there is nothing to refresh.
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchAlgorithm.cancel(true);
            // A fresh algorithm instance is made, so the new search runs against the current app
            // list.
            mSearchAlgorithm = onInitializeSearch();
            mSearchAlgorithm.doSearch(mQuery, mCb);
        }
    }

    /**
     * The keyboard's search key puts the keyboard away and leaves the results shown.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            String query = v.getText().toString();
            // With empty text, false is returned, so the editor's default action handling runs.
            if (TextUtils.isEmpty(query)) {
                return false;
            }
            hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * A tap on the dimmed page behind the results ends the search.
     */
    @Override
    public void onClick(View v) {
        reset(true);
    }

    public boolean isSearching() {
        // True while the result page is shown, even during its fade-out in reset.
        return mSearchResultContainerView.getVisibility() == View.VISIBLE;
    }

    public boolean isSearchFieldFocused() {
        return mInput.isFocused();
    }

    /**
     * Opens the result page and gives the search field the focus and the keyboard.
     */
    public void focusSearchField() {
        // A pending fade-out is cancelled so its end action cannot hide the page again. Alpha is
        // restored because that fade may have left it at 0.
        mSearchResultContainerView.animate().cancel();
        mSearchResultContainerView.setVisibility(View.VISIBLE);
        mSearchResultContainerView.setAlpha(1f);
        mInput.setVisibility(View.VISIBLE);
        if (mSearchBoxFake != null) {
            mSearchBoxFake.setVisibility(View.INVISIBLE);
        }
        mInput.requestFocus();
        mInput.showKeyboard();
    }

    public void hideKeyboard() {
        mInput.hideKeyboard();
    }

    /**
     * Ends the search: clears the text and the results and closes the result page.
     */
    public void reset(boolean animate) {
        mSearchAlgorithm.cancel(true);
        mQuery = null;
        // The listener is removed while the text is cleared, so afterTextChanged does not run and
        // mQuery stays null. Clearing the results happens once, below.
        mInput.removeTextChangedListener(this);
        mInput.setText("");
        mInput.addTextChangedListener(this);
        if (mDeleteButton != null) {
            mDeleteButton.setVisibility(View.GONE);
        }
        mCb.clearSearchResult();
        hideKeyboard();
        mInput.clearFocus();
        mInput.setVisibility(View.INVISIBLE);
        if (mSearchBoxFake != null) {
            mSearchBoxFake.setVisibility(View.VISIBLE);
        }
        // With animation, the page fades and becomes GONE only at the end, so isSearching stays
        // true until then.
        if (mSearchResultContainerView.getVisibility() == View.VISIBLE) {
            if (animate) {
                mSearchResultContainerView.animate().alpha(0f).setDuration(SEARCH_RESULT_ANIM_DURATION)
                        .withEndAction(() -> mSearchResultContainerView.setVisibility(View.GONE)).start();
            } else {
                mSearchResultContainerView.setVisibility(View.GONE);
            }
        }
        // The drawer content is made fully opaque again, whatever alpha it had while searching.
        mContentView.setAlpha(1f);
        mCb.onExitSearch();
    }

    public void playFadeInSearchResultAnim() {
        // The result list is looked up by id each time; the page must contain it.
        View results = mSearchResultContainerView.findViewById(R.id.search_result_recyclerview);
        results.setVisibility(View.VISIBLE);
        results.animate().alpha(1f).setDuration(SEARCH_RESULT_ANIM_DURATION).start();
    }

    public void playFadeOutSearchResultAnim() {
        View results = mSearchResultContainerView.findViewById(R.id.search_result_recyclerview);
        results.animate().alpha(0f).setDuration(SEARCH_RESULT_ANIM_DURATION).start();
    }

    /**
     * A market search for the query, sent to the given store when it is installed.
     */
    public Intent createMarketSearchIntent(String query, String marketPackageName) {
        Uri marketSearchUri = Uri.parse("market://search").buildUpon()
                .appendQueryParameter("c", "apps")
                .appendQueryParameter("q", query)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(marketSearchUri);
        try {
            // If the package is installed, the intent is pinned to it; otherwise the lookup throws
            // and the intent stays open to any handler.
            mLauncher.getPackageManager().getPackageInfo(marketPackageName, 0);
            intent.setPackage(marketPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            // no such store: any app handling market links opens it
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * clearSearchResult is called for empty text and on reset, and onExitSearch comes at the end
     * of every reset.
     */
    public interface Callbacks {
        void onBoundsChanged(Rect rect);

        void onSearchResult(String query, ArrayList<ComponentKey> apps);

        void onAppDiscoverySearchUpdate(AppDiscoveryItem app, AppDiscoveryUpdateState state);

        void clearSearchResult();

        void onExitSearch();
    }
}
