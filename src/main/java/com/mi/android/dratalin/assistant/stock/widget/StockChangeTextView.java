/*
 * Text view for a stock change value, colored red or blue from the direction of the move and the
 * user's color schema.
 */
package com.mi.android.dratalin.assistant.stock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;

public class StockChangeTextView extends TextView {
    public StockChangeTextView(Context context) {
        super(context);
    }

    public StockChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockChangeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Color is applied before the text, both in this one call.
     */
    public void setText(String text, int colorSchema, boolean isRise) {
        setTextColor(colorSchema, isRise);
        setText(text);
    }

    private void setTextColor(int colorSchema, boolean isRise) {
        // with color schema 1 a rise is red, otherwise a fall is red
        boolean raiseRed = (colorSchema == StockPrefs.COLOR_SCHEMA_RED_GROW ? isRise : !isRise);
        // E.g. schema COLOR_SCHEMA_RED_GROW with a fall gives raiseRed false and the blue color;
        // any other schema with the same fall gives red.
        int colorId = (raiseRed ? getResources().getColor(R.color.ms_stock_change_color_schema_red)
                : getResources().getColor(R.color.ms_stock_change_color_schema_blue));
        setTextColor(colorId);
    }
}
