/*
 * Wraps EditText so that releasing the back key while the input method still sees keys first hides
 * the soft keyboard, then lets the normal pre-IME handling run on the same event. hideKeyboard and
 * showKeyboard are open to callers and both go through the InputMethodManager system service.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An EditText that gives up its focus and hides the keyboard when back is pressed while typing.
 */
public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP triggers the hide, so one back press hides once rather than on both its
        // down and up events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            hideKeyboard();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service there is nothing to hide, so the call is skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not asked for directly by the user, so the input
            // method may ignore it.
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
