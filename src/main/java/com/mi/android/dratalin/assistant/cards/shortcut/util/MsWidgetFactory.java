/*
 * Builds the MsWidget view and label for a widget shortcut by looking at its tag. The tag
 * "clean_up_power" yields a GadgetClearView initialised with the item. The tag "clear_cache"
 * yields a ClearCacheButton after its onCreate has run. Any other tag, including an empty one,
 * removes the item from the available shortcuts and then throws a RuntimeException, so callers
 * must expect that exception.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.MsWidget;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortCutModel;
import com.mi.android.dratalin.assistant.cards.shortcut.view.ClearCacheButton;
import com.mi.android.dratalin.assistant.widget.GadgetClearView;

public class MsWidgetFactory {

    private static final String CLEAR_CACHE = "clear_cache";
    public static final String DEEP_CLEAR = "clean_up_power";

    public static MsWidget getWidgetView(@NonNull Context context, ShortcutItem shortcutItem) {
        // The emptiness check runs first, so equals is never called on a null or empty tag.
        if (!TextUtils.isEmpty(shortcutItem.getTag())) {
            if (shortcutItem.getTag().equals(DEEP_CLEAR)) {
                GadgetClearView view = new GadgetClearView(context);
                view.init(shortcutItem);
                MsWidget widget = new MsWidget();
                // The view and its label are filled in separately here. The clear-cache branch
                // below passes both to the constructor instead.
                widget.view = view;
                widget.label = view.getLabel();
                return widget;
            } else if (shortcutItem.getTag().equals(CLEAR_CACHE)) {
                final ClearCacheButton clearCacheButton = new ClearCacheButton(context);
                clearCacheButton.onCreate();
                return new MsWidget(clearCacheButton, clearCacheButton.getLabel());
            }
        }
        // Unknown widget: drop it from the available shortcuts before failing
        ShortCutModel.getInstance().removeAvailableShortCuts(context, shortcutItem);
        throw new RuntimeException("cannot find widget view");
    }
}
