/*
 * Feeds a RecyclerView grid of shortcut items in one of three modes. In DISPLAY, tapping an icon
 * launches the item. In DEL_EDIT the grid shows a fixed number of cells, pads unused ones with
 * empty placeholders and gives each item a remove button. In ADD_GRILD each item gets an add
 * button that takes it out of this list. getItemViewType picks a type per position and
 * onBindViewHolder dispatches to the matching bind method. Each add or remove first passes the
 * optional EditCondition, then changes mData, notifies the RecyclerView and finally reports
 * through ItemActionCallBack; drag moves arrive through onMove.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.MsWidget;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortcutIconParent;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.dratalin.assistant.cards.shortcut.util.MsWidgetFactory;
import com.mi.android.dratalin.assistant.cards.shortcut.util.ShortcutItemTouchHelper;
import com.mi.android.dratalin.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.dratalin.assistant.interfaces.ITouchMoveCallback;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.Constants;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder>
        implements ITouchMoveCallback {

    private static final String TAG = "ShortcutAdapter";
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * The only store of items; in DEL_EDIT the adapter shows more cells than this list holds.
     */
    private List<ShortcutItem> mData = new ArrayList<>();
    private Mode mode = Mode.DISPLAY;
    /**
     * Set once in init to twice the grid column resource, for example 4 columns give 8 cells,
     * which is two full rows.
     */
    private int EDIT_MAX_NUM;
    /**
     * When null no gate applies and every add or remove goes through.
     */
    private EditCondition mEditCondition;
    private ItemActionCallBack mItemActionCallBack;
    /**
     * Starts true in the constructor; setLightMode only affects cells bound afterwards.
     */
    private boolean mIsLight;

    public ShortcutAdapter(Context context) {
        this(context, Mode.DISPLAY);
    }

    public ShortcutAdapter(Context context, Mode mode) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.mode = mode;
        this.mIsLight = true;
        init(context);
    }

    /**
     * Adds drag reordering: the item animator is cleared and an ItemTouchHelper is attached whose
     * callback forwards moves to this adapter's onMove.
     */
    public ShortcutAdapter(Context context, Mode mode, RecyclerView recyclerView) {
        this(context, mode);
        ShortcutItemTouchHelper shortcutItemTouchHelper = new ShortcutItemTouchHelper();
        shortcutItemTouchHelper.setTouchMoveCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(shortcutItemTouchHelper);
        recyclerView.setItemAnimator(null);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    private void init(Context context) {
        EDIT_MAX_NUM = context.getResources().getInteger(R.integer.ms_integer_shortcut_grid_number) * 2;
    }

    public void setEditCondition(EditCondition editCondition) {
        mEditCondition = editCondition;
    }

    public void setItemActionCallBack(ItemActionCallBack itemActionCallBack) {
        mItemActionCallBack = itemActionCallBack;
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list are
     * not seen; null simply clears the grid.
     */
    public void setData(List<ShortcutItem> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addItem(ShortcutItem item) {
        mData.add(item);
        // In DEL_EDIT the new item fills the first empty slot; elsewhere it is a new cell.
        if (mode == Mode.DEL_EDIT) {
            notifyItemChanged(mData.size() - 1);
        } else {
            notifyItemInserted(mData.size() - 1);
        }
    }

    // Whether the position refers to an existing item in the data list.
    private boolean itemRemoveBle(int position) {
        return position >= 0 && position < mData.size();
    }

    @Override
    public int getItemCount() {
        if (mData == null)
            return 0;
        // In DEL_EDIT the count is fixed, so positions past the data become empty placeholder
        // cells through getItemViewType.
        return mode == Mode.DEL_EDIT ? EDIT_MAX_NUM : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only reachable in DEL_EDIT, where the count can exceed the data size.
        if (position >= mData.size()) {
            return Constants.Type.TYPE_EMPTY;
        }

        ShortcutItem item = mData.get(position);
        // A null item falls back to the app type, and bindAppEntry then leaves the holder
        // untouched.
        if (item != null) {
            return ShortcutUtil.getType(item);
        }
        return Constants.Type.TYPE_APP;
    }

    @Override
    public void onBindViewHolder(ShortcutViewHolder holder, int position) {
        PALog.d(TAG, "onBindViewHolder() called with:" + holder.getItemViewType() + " holder = [" + holder.itemView +
                "], position = [" + position + "]");
        int type = holder.getItemViewType();
        if (type == Constants.Type.TYPE_APP) {
            bindAppEntry(holder, position);
        } else if (type == Constants.Type.TYPE_EMPTY) {
            bindEmptyEntry(holder);
        } else if (type == Constants.Type.TYPE_WIDGET) {
            bindWidgetEntry(holder, position);
        } else if (type == Constants.Type.TYPE_EDIT) {
            bindEditEntry(holder);
        }
        // Runs after every bind, so the name color always follows the current light setting.
        setTextColorForLightMode(holder);
    }


    /**
     * Fills name and icon from ShortcutUtil and hides the widget container; the image is replaced
     * only when ShortcutUtil returns an icon.
     */
    private void bindAppEntry(ShortcutViewHolder holder, int position) {
        ShortcutItem item = mData.get(position);
        if (item != null) {
            String name = ShortcutUtil.getFunctionName(mContext, item);
            Drawable icon = ShortcutUtil.getFunctionIcon(mContext, item);
            holder.funName.setText(name);
            holder.funName.setVisibility(View.VISIBLE);
            if (icon != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(icon);
            }
            holder.container.setVisibility(View.GONE);
            if (mode == Mode.DISPLAY) {
                // The click goes on the icon, not the whole cell. Items flagged as shortcuts start
                // through the personal bridge using their package, shortcut id and user handle;
                // all others go through ShortcutUtil.startFunctionActivity.
                holder.getIcon().setOnClickListener(view -> {
                    if (item.isShortcut()){
                        AssistHolderController
                                .getInstance()
                                .getPersonalBridge()
                                .startShortcut(
                                        holder.itemView.getContext(),
                                        item.getPackageName(),
                                        item.getShortcutId(),
                                        item.getUserHandle()
                                );
                    } else {
                        ShortcutUtil.startFunctionActivity(holder.itemView.getContext(), item);
                    }
                });
                holder.action.setVisibility(View.GONE);
            } else {
                // Edit modes show an add or remove button instead of a launch listener.
                bindActions(holder);
            }
        }
    }

    /**
     * Placeholder cell: only the empty image shows, with no name, no action button and no click
     * handling.
     */
    public void bindEmptyEntry(ShortcutViewHolder holder) {
        if (mIsLight) {
            holder.icon.setImageResource(R.drawable.ms_shortcut_edit_item_empty_view);
        } else {
            holder.icon.setImageResource(R.drawable.ms_shortcut_edit_item_empty_view_light);
        }
        holder.funName.setVisibility(View.GONE);

        holder.action.setVisibility(View.GONE);
        holder.itemView.setClickable(false);
        holder.container.setVisibility(View.GONE);
    }

    /**
     * MsWidgetFactory builds the widget. If it has a view, that view goes into the icon container
     * in place of the icon; otherwise its drawable and text are shown like an app entry.
     */
    public void bindWidgetEntry(ShortcutViewHolder holder, int position) {
        ShortcutItem item = mData.get(position);
        if (item != null) {
            FrameLayout parent = holder.itemView.findViewById(R.id.icon_container);
            MsWidget widget = MsWidgetFactory.getWidgetView(parent.getContext(), item);
            if (widget != null) {
                if (widget.view != null) {
                    // Both parent and holder.container are found by R.id.icon_container, so
                    // clearing here keeps a rebound holder from stacking a second widget view.
                    if (parent.getChildCount() > 0) {
                        parent.removeAllViews();
                    }
                    if (widget.label != null) {
                        widget.label.setTextColor(getTextColorForLightMode());
                    } else if (!TextUtils.isEmpty(widget.text)) {
                        holder.funName.setTextColor(getTextColorForLightMode());
                        holder.funName.setText(widget.text);
                        holder.funName.setVisibility(View.VISIBLE);
                    }
                    holder.container.addView(widget.view);
                    holder.container.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.container.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(widget.drawable);
                    holder.funName.setText(widget.text);
                    holder.funName.setVisibility(View.VISIBLE);
                }
                if (mode == Mode.DISPLAY) {
                    holder.action.setVisibility(View.GONE);
                } else {
                    bindActions(holder);
                }
            }
        }
    }


    /**
     * The trailing add cell shows the launch icon and opens ShortcutSettingActivity with the
     * adapter's context.
     */
    private void bindEditEntry(ShortcutViewHolder holder) {
        holder.action.setVisibility(View.GONE);
        Resources res = holder.itemView.getResources();
        Drawable d = res.getDrawable(R.drawable.ms_launch_add, null);
        holder.icon.setImageDrawable(ShortcutUtil.generateMiuiStyleIconIfNeed(d));
        holder.icon.setOnClickListener(view -> {
            ShortcutSettingActivity.start(mContext);
        });
        holder.funName.setVisibility(View.VISIBLE);
        holder.funName.setText(R.string.ms_other);
    }

    /**
     * Chooses the button by mode; DISPLAY never reaches here.
     */
    private void bindActions(ShortcutViewHolder holder) {
        if (mode == Mode.ADD_GRILD) {
            holder.action.setImageResource(R.drawable.ms_add_icon);
            holder.action.setOnClickListener(view -> {
                if (mEditCondition == null || mEditCondition.allowedAdd()) {
                    // The position is read at click time because earlier removals may have shifted
                    // this holder; itemRemoveBle rejects NO_POSITION (-1) and empty cells.
                    int position = holder.getAdapterPosition();
                    if (itemRemoveBle(position)) {
                        // The item leaves this list before onItemAdded is called, so the callback
                        // sees the list without it.
                        ShortcutItem remove = mData.remove(position);
                        notifyItemRemoved(position);
                        onItemAdd(position, remove);
                    }
                } else {
                    // When the gate refuses, only a toast is shown and nothing changes.
                    Toast.makeText(mContext, R.string.ms_can_not_add_more_item_tip, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (mode == Mode.DEL_EDIT) {
            holder.action.setImageResource(R.drawable.ms_remove_icon);
            holder.action.setOnClickListener(view -> {
                if (mEditCondition == null || mEditCondition.allowedDel()) {
                    int position = holder.getAdapterPosition();
                    if (itemRemoveBle(position)) {
                        ShortcutItem item = mData.remove(position);
                        notifyItemRemoved(position);
                        // The cell count is fixed, so the end gains a cell for the one removed.
                        notifyItemInserted(EDIT_MAX_NUM - 1);
                        onItemRemove(position, item);
                    }
                } else {
                    Toast.makeText(mContext, R.string.ms_can_not_del_item_tip, Toast.LENGTH_SHORT).show();
                }
            });
        }
        holder.action.setVisibility(View.VISIBLE);
        holder.iconParent.setItemClickable(false);
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = mInflater.inflate(R.layout.ms_card_shortcut_item_view, parent, false);
        ShortcutViewHolder shortcutViewHolder = new ShortcutViewHolder(view);
        // One layout serves every view type. The icon gets uniform padding from ms_icon_padding
        // unless SystemUtil.isMiuiSystem() returns true.
        if (!SystemUtil.isMiuiSystem()) {
            int padding = shortcutViewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.ms_icon_padding);
            shortcutViewHolder.icon.setPadding(padding, padding, padding, padding);
        }
        return shortcutViewHolder;
    }


    /**
     * Moves the dragged item to the target by adjacent swaps, shifting the others by one. Example:
     * [A,B,C,D] from 1 to 3 swaps (1,2) then (2,3), giving [A,C,D,B].
     */
    @Override
    public void onMove(int startP, int targetP) {
        PALog.d(TAG, "onMove() called with: start = [" + startP + "], target = [" + targetP + "]");
        // Moves from or onto empty DEL_EDIT cells are ignored.
        if (startP >= mData.size() || targetP >= mData.size()) {
            return;
        }
        ShortcutItem start = mData.get(startP);
        if (startP > targetP) {
            for (int i = startP; i > targetP; i--) {
                Collections.swap(mData, i, i - 1);
            }
        } else {
            for (int i = startP; i < targetP; i++) {
                Collections.swap(mData, i, i + 1);
            }
        }
        // The swaps match what notifyItemMoved shows, so one notification is enough. The swap
        // callback then receives the live list, not a copy.
        notifyItemMoved(startP, targetP);
        //swap callback
        onItemSwap(mData);
    }

    @Override
    public void onMoveEnd() {
        PALog.d(TAG, "onMoveEnd: ");
    }

    @Override
    public void onMoveStart() {
        PALog.d(TAG, "onMoveStart: ");
    }

    public int getShortcutCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * True only when the item count exactly equals the DEL_EDIT cell count.
     */
    public boolean isFull() {
        return mData != null && mData.size() == EDIT_MAX_NUM;
    }

    private void onItemAdd(int position, ShortcutItem addItem) {
        if (mItemActionCallBack != null) {
            mItemActionCallBack.onItemAdded(position, addItem);
        }
    }

    private void onItemRemove(int position, ShortcutItem removedItem) {
        if (mItemActionCallBack != null) {
            mItemActionCallBack.onItemRemove(position, removedItem);
        }
    }

    private void onItemSwap(List<ShortcutItem> newData) {
        if (mItemActionCallBack != null) {
            mItemActionCallBack.onItemSwap(newData);
        }
    }

    public static class ShortcutViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView funName;
        public ImageView action;
        public FrameLayout container;
        public ShortcutIconParent iconParent;

        public ShortcutViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            funName = itemView.findViewById(R.id.function_name);
            action = itemView.findViewById(R.id.action_icon);
            container = itemView.findViewById(R.id.icon_container);
            iconParent = itemView.findViewById(R.id.function_item);
        }

        public TextView getFunction() {
            return funName;
        }

        public ImageView getIcon() {
            return icon;
        }

    }

    public enum Mode {
        DISPLAY,        //普通显示
        DEL_EDIT,       //删除编辑
        ADD_GRILD    //添加删除
    }

    /**
     * Both base methods return false, so a plain instance blocks every add and remove; subclasses
     * override them to allow edits.
     */
    public static class EditCondition {

        public boolean allowedAdd() {
            return false;
        }

        public boolean allowedDel() {
            return false;
        }
    }

    /**
     * Every method is a no-op, so subclasses override only the events they need.
     */
    public static class ItemActionCallBack {

        public void onItemAdded(int position, ShortcutItem addItem) {
        }

        public void onItemRemove(int position, ShortcutItem removedItem) {
        }

        public void onItemSwap(List<ShortcutItem> newData) {

        }
    }

    /**
     * Does not rebind existing cells; call a notify method to repaint them.
     */
    public void setLightMode(boolean isLight) {
        this.mIsLight = isLight;
    }

    /**
     * Light mode picks the dark text color and dark mode the light one.
     */
    private ColorStateList getTextColorForLightMode() {
        return mIsLight ?
                mContext.getResources().getColorStateList(R.color.ms_main_text_dark) :
                mContext.getResources().getColorStateList(R.color.ms_main_text_light);
    }

    private void setTextColorForLightMode(ShortcutViewHolder holder) {
        ColorStateList textColor = getTextColorForLightMode();
        holder.funName.setTextColor(textColor);
    }
}
