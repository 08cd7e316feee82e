/*
 * Declares the contract between the news action bar and its presenter: View receives expand,
 * shrink, language, dismiss and refresh callbacks, while Action takes the raw button clicks with
 * their views.
 */
package com.mi.android.newsflow.presenter;

import com.mi.android.newsflow.pop.IPopWindow;

public interface NewsActionBar {
    interface View {
        void expendActionBar();

        void shrinkActionBar();

        void onLanguageChanged(int position, String language);

        void onPopDisMiss(IPopWindow iPopWindow);

        void onRefreshBtnClicked();
    }

    interface Action {
        void chooseLanguageClicked(android.view.View v);

        void optionBtnClicked(android.view.View v);

        void refreshBtnClicked(android.view.View v);
    }
}
