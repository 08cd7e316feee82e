/*
 * Ranks apps against a search query by title and hands the ranked keys to a callback. doSearch
 * matches synchronously on the calling thread, where matches accepts a hit only at a word start
 * found by isBreak. Delivery is posted to a Handler bound to the constructing thread, so cancel
 * can drop undelivered results.
 */
package com.miui.home.launcher.allapps;

import android.os.Handler;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.bean.LetterInfo;
import com.miui.home.launcher.util.ComponentKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class DefaultAppSearchAlgorithm {
    protected final Handler mResultHandler;
    private final List<AppInfo> mApps;

    /**
     * Return values of matches; getTitleMatchResult keeps only the two non-zero levels and lists
     * the higher one first.
     */
    private static final int MATCH_NONE = 0;
    private static final int MATCH_LOWER_PRIORITY = 1;
    private static final int MATCH_HIGHER_PRIORITY = 2;

    @Retention(RetentionPolicy.SOURCE)
    private @interface SearchResultMatchPriority {
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be built on a
     * thread that has one, and results arrive on that thread.
     */
    public DefaultAppSearchAlgorithm(List<AppInfo> list) {
        this.mApps = list;
        this.mResultHandler = new Handler();
    }

    /**
     * Passing true removes every callback still queued on mResultHandler, so results of earlier
     * doSearch calls not yet run are never delivered; false does nothing.
     */
    public void cancel(boolean dropPendingResults) {
        if (dropPendingResults) {
            this.mResultHandler.removeCallbacksAndMessages(null);
        }
    }

    public void doSearch(final String query, AllAppsSearchBarController.Callbacks callbacks) {
        final ArrayList<ComponentKey> titleMatchResult = getTitleMatchResult(query);
        this.mResultHandler.post(new Runnable() {
            public void run() {
                callbacks.onSearchResult(query, titleMatchResult);
            }
        });
    }

    /**
     * Example: for query "pl", an app titled "Plan" lands in the first group and "Day Planner" in
     * the second; within each group apps keep mApps order.
     */
    protected ArrayList<ComponentKey> getTitleMatchResult(String query) {
        String queryLowerCase = query.toLowerCase();
        ArrayList<ComponentKey> higherMatches = new ArrayList<>();
        ArrayList<ComponentKey> lowerMatches = new ArrayList<>();
        for (AppInfo app : this.mApps) {
            int matches = matches(app, queryLowerCase);
            if (matches == MATCH_HIGHER_PRIORITY) {
                higherMatches.add(app.toComponentKey());
            } else if (matches == MATCH_LOWER_PRIORITY) {
                lowerMatches.add(app.toComponentKey());
            }
        }
        higherMatches.addAll(lowerMatches);
        return higherMatches;
    }

    /**
     * Decides whether an index begins a word from the types of the characters before, at and after
     * it; matches passes prevType 0 at index 0, and every case returns true for that, so index 0
     * always counts as a break.
     */
    protected boolean isBreak(int currentType, int prevType, int nextType) {
        switch (currentType) {
            case Character.UPPERCASE_LETTER:
                // An uppercase letter followed by another uppercase letter starts a word
                return nextType == Character.UPPERCASE_LETTER || prevType != Character.UPPERCASE_LETTER;
            case Character.LOWERCASE_LETTER:
                // Type codes 1 to 5 are the letter categories, so a lowercase letter starts a word
                // only after a non-letter such as a space or digit; "oo" in "Google" is no break
                // because 'G' precedes it.
                return prevType > Character.OTHER_LETTER || prevType <= 0;
            case Character.TITLECASE_LETTER:
                return prevType != Character.UPPERCASE_LETTER;
            case Character.DECIMAL_DIGIT_NUMBER:
            case Character.LETTER_NUMBER:
            case Character.OTHER_NUMBER:
                // A run of numeric characters forms one word; only its first character is a break.
                return prevType != Character.DECIMAL_DIGIT_NUMBER && prevType != Character.LETTER_NUMBER && prevType != Character.OTHER_NUMBER;
            case Character.DASH_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
            case Character.MATH_SYMBOL:
            case Character.CURRENCY_SYMBOL:
                return true;
            default:
                // Any other type starts a word only when prevType is 0, as at the title start.
                return prevType == 0;
        }
    }

    protected int matches(AppInfo appInfo, String queryText) {
        int queryLen = queryText.length();
        String title = appInfo.getTitle(null).toString();
        int titleLen = title.length();
        LetterInfo info = appInfo.getLetterInfo();

        // An empty query, or one longer than the title, never matches.
        if (queryLen > 0 && titleLen >= queryLen) {
            int prevType, type = 0, nextType;
            nextType = Character.getType(title.codePointAt(0));
            int limit = titleLen - queryLen;
            // Only starts up to titleLen - queryLen leave room for the whole query; the three type
            // values slide one character per step, with nextType 0 past the end.
            for (int i = 0; i <= limit; i++) {
                prevType = type;
                type = nextType;
                nextType = i < titleLen - 1 ? Character.getType(title.codePointAt(i + 1)) : 0;
                if (isBreak(type, prevType, nextType) && title.substring(i, i + queryLen).equalsIgnoreCase(queryText)) {
                    // Example: "go" against "Google" hits at index 0, higher priority; "pl"
                    // against "Day Planner" hits at index 4 after the space, lower priority.
                    return i == 0 ? MATCH_HIGHER_PRIORITY : MATCH_LOWER_PRIORITY;
                }
            }
            // With no word-start hit, a CJK-flagged title may match anywhere through a
            // case-sensitive test against the lowercased query, or mLetterFirst may contain the
            // query; both give lower priority.
            if (info != null) {
                if (info.mContainsCjk && title.contains(queryText)) {
                    return MATCH_LOWER_PRIORITY;
                }
                if (info.mLetterFirst.contains(queryText)) {
                    return MATCH_LOWER_PRIORITY;
                }
            }
        }
        return MATCH_NONE;
    }
}
