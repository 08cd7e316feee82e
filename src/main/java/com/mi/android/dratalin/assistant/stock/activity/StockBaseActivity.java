/*
 * Base for stock screens: onCreate inflates the layout a subclass supplies and then tints the
 * status bar with the color that subclass returns.
 */
package com.mi.android.dratalin.assistant.stock.activity;

import android.os.Bundle;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.dratalin.assistant.activity.BaseActivity;

public abstract class StockBaseActivity extends BaseActivity {

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		StatusBarCompat.setStatusBarColor(this, getStatusBarColor());
	}

	protected abstract int getLayoutId();

	protected abstract int getStatusBarColor();
}
