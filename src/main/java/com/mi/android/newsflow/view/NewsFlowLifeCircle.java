/*
 * Lifecycle callbacks that NewsCardView implements, mostly by forwarding them to its presenter.
 */
package com.mi.android.newsflow.view;

interface NewsFlowLifeCircle {
    void disable();

    void enable();

    void onDestroy();

    void onPause();

    void onResume();

    void onHide();

    void onShow();

}
