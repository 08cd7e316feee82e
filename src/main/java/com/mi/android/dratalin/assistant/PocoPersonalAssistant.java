/*
 * Attaches the object from AssistHolderController.getInstance() to a host Lifecycle as an
 * observer, and destory detaches it, so it receives that owner's lifecycle events.
 */
package com.mi.android.dratalin.assistant;

import android.arch.lifecycle.Lifecycle;

import com.mi.android.dratalin.assistant.util.AssistHolderController;

public class PocoPersonalAssistant {

    private static final String TAG = "PocoPersonalAssistant";
    //主要目的生命周期回调

    public static void init(Lifecycle lifecycle) {
        lifecycle.addObserver(AssistHolderController.getInstance());
    }

    public static void destory(Lifecycle lifecycle) {
        lifecycle.removeObserver(AssistHolderController.getInstance());
    }

}
