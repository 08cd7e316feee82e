/*
 * Holds the views of one stock row and reports taps on the row, the delete icon and the drag
 * handle to its listeners, each carrying the row's current position. The adapter calls the setters
 * and then bindView on every getView. That way a recycled row always has the latest position and
 * title scheme before any of its events fire.
 */
package com.mi.android.dratalin.assistant.stock.home;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;

public class StockItemViewHolder implements View.OnTouchListener {
    private TextView mName;
    private TextView mCode;
    private TextView mExchange;
    private ImageView mDelete;
    private ImageView mDragHandle;
    private int mPosition;
    private DragItemViewClickListener mDragListener;
    private OnItemDeleteListener mOnItemDeleteListener;
    private LinearLayout itemInfo;
    private OnItemClickListener onItemClickListener;
    /**
     * Decides which of name and symbol goes in the main text view. It is compared against the
     * StockPrefs title constants.
     */
    private int titleSchema = 0;

    public StockItemViewHolder(View view) {
        itemInfo = view.findViewById(R.id.item_info);
        itemInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onclick(mPosition);
            }
        });
        mName = view.findViewById(R.id.name);
        mExchange = view.findViewById(R.id.exchange);
        mCode = view.findViewById(R.id.code);
        mDelete = view.findViewById(R.id.delete);
        mDragHandle = view.findViewById(R.id.drag_handle);
        mDragHandle.setOnTouchListener(this);
        mDelete.setOnClickListener(mDeleteListener);
    }

    /**
     * Storing pos here lets the click, delete and drag callbacks report the right row after the
     * view is reused. With the title scheme the name goes on top and the symbol below; with the
     * code scheme they swap. Any other value leaves both views with their previous text.
     */
    public void bindView(int pos, StockInfo info) {
        mPosition = pos;
        if (titleSchema == StockPrefs.TITLE_SCHEMA_TITLE) {
            mName.setText(info.getTickerName());
            mCode.setText(info.getTickerSymbol());
        } else if (titleSchema == StockPrefs.TITLE_SCHEMA_CODE) {
            mName.setText(info.getTickerSymbol());
            mCode.setText(info.getTickerName());
        }
        mExchange.setText(info.getExchangeCode());
    }

    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemDeleteListener != null) {
                mOnItemDeleteListener.onDelete(mPosition);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press starts a drag, at the position last set by bindView. The listener
        // is used without a null check, so setDragItemClickListener must have been called first.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragListener.startDragging(mPosition);
        }
        // Returning false leaves the event unconsumed, so other handlers still receive the touch.
        return false;
    }

    public void setDragItemClickListener(DragItemViewClickListener dragListener) {
        mDragListener = dragListener;
    }

    public void setOnDeleteClickListener(OnItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }

    public interface OnItemDeleteListener {
        void onDelete(int position);
    }

    public interface DragItemViewClickListener {
        void startDragging(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setTitleSchema(int titleSchema) {
        this.titleSchema = titleSchema;
    }

    public interface OnItemClickListener {
        void onclick(int position);
    }
}
