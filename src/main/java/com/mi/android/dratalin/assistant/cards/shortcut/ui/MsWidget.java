/*
 * Plain holder pairing a view with its label TextView, drawable and text; the two-argument
 * constructor leaves drawable and text null.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class MsWidget {
    public View view;
    public Drawable drawable;
    public String text;
    public TextView label;

    public MsWidget() {
    }

    public MsWidget(View view, TextView textView) {
        this.view = view;
        this.label = textView;
    }
}
