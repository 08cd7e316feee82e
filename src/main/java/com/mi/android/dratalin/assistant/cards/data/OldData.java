/*
 * Base type for one migration source: it holds the provider passed in by the manager, and
 * subclasses implement migrate to copy their old data into current storage.
 */
package com.mi.android.dratalin.assistant.cards.data;

public abstract class OldData {

    protected AssistantOldDataProvider mProvider;

    public OldData(AssistantOldDataProvider mProvider) {
        this.mProvider = mProvider;
    }

    public abstract boolean migrate();
}
