/*
 * Shows a single glyph from an icon font as the text of a TextView, so an icon is chosen by its
 * character code and is colored and sized like text. The constructor reads the pattern and color
 * from the TypefaceIconView styleable and applies the default font through FontUtils. It recycles
 * the TypedArray in every case. Any exception there is only printed, and whatever was set before
 * it stays in place.
 */
package com.miui.home.launcher.util.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.miui.home.R;

public class TypefaceIconView extends TextView {
    public static final int CONTROL_BAR_ITEM = 0x1;
    private static final int DEFAULT_PATTERN = 0;
    private static final int DEFAULT_PATTERN_COLOR = Color.BLACK;
    private static final int DEFAULT_PATTERN_SIZE = 15;
    private static final String DEFAULT_FONT = "mihome_icons.ttf";

    /**
     * Code of the glyph on show, kept so getPattern need not read the text back.
     */
    int mPattern;
    String mFontName;

    private boolean isValidKey(int resourceKey) {
        switch (resourceKey)
        {
            case CONTROL_BAR_ITEM:
                return true;
        }

        return false;
    }

    private void setTypeface() {
        setTypeface(0);
    }


    private void setTypeface(int style) {
        if (!TextUtils.isEmpty(mFontName)) {
            // FontUtils returns Typeface.DEFAULT rather than null when loading fails.
            Typeface typeface = FontUtils.getFont(getContext(), mFontName);
            if (typeface != null) {
                setTypeface(typeface, style);
            }
        }
    }

    public TypefaceIconView(Context context) {
        this(context, null);
    }

    public TypefaceIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta =  context.obtainStyledAttributes(attrs, R.styleable.TypefaceIconView, defStyle, 0);
        // Set before the try, so the font name is known even if reading an attribute fails.
        mFontName = DEFAULT_FONT;
        try {
           // styleable indices: 0 is the pattern, 2 is the pattern color
           setPattern(ta.getInteger(0, DEFAULT_PATTERN));
           setPatternColor(ta.getColor(2, DEFAULT_PATTERN_COLOR));
           setTypeface(FontUtils.getFont(context, mFontName));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ta.recycle();
        }
    }

    public final int getIcon() { return mPattern; }

    public int getPattern() { return mPattern; }

    public int getPatternColor() { return getCurrentTextColor(); }

    public float getPatternSize() { return getTextSize(); }

    public void setPattern(int pattern) {
        char[] value = new char[1];
        // The int is cut to a 16-bit char, so only codes up to 0xFFFF show as given; for example
        // 0x1F600 becomes 0xF600.
        value[0] = (char)pattern;
        mPattern = pattern;
        this.setText(value, 0 , value.length);
    }

    public void setPatternColor(int color) {
        super.setTextColor(color);
    }

    public void setPatternSize(float size) {
        // A size given without a unit is taken as scaled pixels.
        setPatternSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    public void setPatternSize(int unit,float size) {
        super.setTextSize(unit, size);
    }

}
