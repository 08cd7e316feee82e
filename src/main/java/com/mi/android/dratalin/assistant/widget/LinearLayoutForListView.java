/*
 * Lays out every item of an Adapter as child views of a vertical LinearLayout, reusing existing
 * children by position. setAdapter swaps observers and rebuilds, and each onChanged from the
 * adapter rebuilds again through bindView.
 */
package com.mi.android.dratalin.assistant.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {

  private Adapter mAdapter;
  private AdapterDataSetObserver mDataSetObserver;

  private class AdapterDataSetObserver extends DataSetObserver {
    private AdapterDataSetObserver() {
    }

    @Override
    public void onChanged() {
      LinearLayoutForListView.this.bindView();
    }
  }

  public LinearLayoutForListView(Context context) {
    this(context, null);
  }

  public LinearLayoutForListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LinearLayoutForListView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Passes the existing child at each index as the convertView and adds a view only when no child
   * exists at that index, so children stay in adapter order. Example: 5 children and a count of 3
   * update indices 0 to 2, then remove index 3 twice.
   */
  private void bindView() {
    if (this.mAdapter == null) {
      removeAllViews();
    } else {
      for (int i = 0; i < this.mAdapter.getCount(); i++) {
        View childView = getChildAt(i);
        View view = this.mAdapter.getView(i, childView, this);
        if (childView == null) {
          addView(view, view.getLayoutParams());
        }
      }
      // Drop children left over from a previously larger data set.
      int count = this.mAdapter.getCount();
      while (getChildCount() > count) {
        removeView(getChildAt(count));
      }
    }
  }

  public Adapter getAdapter() {
    return this.mAdapter;
  }

  public void init() {
    setOrientation(VERTICAL);
  }

  public void setAdapter(Adapter adapter) {
    // Unregisters from the old adapter first so its later changes no longer rebuild this layout. A
    // null adapter removes all children and registers no observer.
    if ((this.mAdapter != null) && (this.mDataSetObserver != null)) {
      this.mAdapter.unregisterDataSetObserver(this.mDataSetObserver);
    }
    this.mAdapter = adapter;
    bindView();
    if (this.mAdapter != null) {
      this.mDataSetObserver = new AdapterDataSetObserver();
      this.mAdapter.registerDataSetObserver(this.mDataSetObserver);
    }
  }
}
