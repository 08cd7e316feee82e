/*
 * Custom layout that holds the draggable stock list, an add button, an empty view and a user-id
 * label. Child views are looked up in onFinishInflate; setup then creates the StocksAdapter and
 * connects the drag callbacks, so setup has to come after inflation. During a drag the list
 * reports each reordering step. The container swaps the adapter's items for each step, tracks the
 * first and last positions, and at the end asks the adapter to save the new order.
 */
package com.mi.android.dratalin.assistant.stock.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.utils.StockUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.widget.DynamicListView;

public class StockListLayoutContainer extends LinearLayout implements View.OnClickListener {
    private DynamicListView mListView;
    private static final String TAG = "StockListLayoutContainer";
    private TextView mUserIdTextView;

    private ImageView mAddView;
    private StocksAdapter mStocksAdapter;
    /**
     * Position of the dragged item at the start of the drag and its current position. A value of
     * -1 means no reorder has happened in the current drag.
     */
    private int mDragFrom;
    private int mDragTo;

    private DynamicListView.RearrangeListener mRearrangeListener = new DynamicListView.RearrangeListener() {
        @Override
        public void onDragStart() {
            mDragFrom = -1;
            mDragTo = -1;
            // Stops the scrolling parent from taking over the gesture while an item is dragged. It
            // is released again in onDragEnd.
            mListView.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onDragEnd() {
            PALog.d(TAG, String.format("onDragEnd(), drag from %s to %s", mDragFrom, mDragTo));
            // The whole list is saved even when no step occurred and both positions are still -1.
            mStocksAdapter.updateStocksSort(mDragFrom, mDragTo);
            mListView.getParent().requestDisallowInterceptTouchEvent(false);
        }

        @Override
        public void onOrderChanged(int oldPosition, int newPosition) {
            mStocksAdapter.swapElements(oldPosition, newPosition);
            // Called once per step as the item passes a neighbour: the first step records the
            // start and the latest step sets the end. Dragging row 1 to row 3 gives steps (1,2)
            // and (2,3), so mDragFrom ends as 1 and mDragTo as 3.
            if (mDragFrom == -1) {
                mDragFrom = oldPosition;
            }
            mDragTo = newPosition;
        }
    };

    public StockListLayoutContainer(Context context) {
        super(context);
    }

    public StockListLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockListLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Handed to every row holder through the adapter, so a press on a row's drag handle starts a
     * drag in the list.
     */
    StockItemViewHolder.DragItemViewClickListener dragItemViewClickListener = new StockItemViewHolder.DragItemViewClickListener() {
        @Override
        public void startDragging(int position) {
            mListView.startDragging(position);
        }
    };

    /**
     * Opens the web page for the stock, passing its ticker id as a string. A null info does
     * nothing.
     */
    private void startBybridActivity(StockInfo info) {
        if (info != null) {
            StockUtils.startHybridActivityWeb(getContext(), String.valueOf(info.getTickerIder()));
        }
    }

    public void notifyDataSetChanged() {
        if (mStocksAdapter != null) {
            mStocksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add) {
            // The list is capped at eight stocks: at eight or more, a toast is shown instead of
            // the add screen. Without an adapter the add screen always opens.
            if (mStocksAdapter != null && mStocksAdapter.getCount() >= 8) {
                Toast.makeText(getContext().getApplicationContext(), R.string.ms_stock_toast_add_max_count, Toast.LENGTH_SHORT).show();
            } else {
                StockUtils.startStockAddActivity(getContext());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = this.findViewById(R.id.stock_list);
        mAddView = findViewById(R.id.add);
        mAddView.setOnClickListener(this);
        mUserIdTextView = findViewById(R.id.user_id);
    }

    public void reloadData() {
        if (mStocksAdapter != null) {
            mStocksAdapter.reloadData();
        }
    }

    public void setUserId(String userId) {
        // Needs onFinishInflate to have found the user-id view.
        mUserIdTextView.setText(getResources().getString(R.string.ms_user_id, userId));
    }

    public void setup() {
        mStocksAdapter = new StocksAdapter(getContext());
        mStocksAdapter.setDragListener(dragItemViewClickListener);
        mListView.setAdapter(mStocksAdapter);

        mListView.setRearrangeListener(mRearrangeListener);
        mListView.setEmptyView(findViewById(R.id.empty_view));
    }
}
