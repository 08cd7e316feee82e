/*
 * Shows a drag-to-reorder list of app-drawer categories, split into a shown section and a hidden
 * section, and keeps it in step with the stored order. mCategoryList holds the rows as show title,
 * shown ids, hidden title, hidden ids. updateData rebuilds that list from the stored preferences,
 * the touch-helper callback reorders it in place during a drag, and saveDB writes the order and
 * the hidden ids back when the drag ends. A preference listener, registered while the view is
 * attached, calls updateData, which skips the rebuild when the rows and the store already agree.
 * show() fades in a black backdrop and starts the content's enter animation, and when the exit
 * animation ends the view is scrolled to the top and set to GONE.
 */
package com.miui.home.launcher.allapps;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.allapps.adapter.SettingOrderAdapter;
import com.miui.home.launcher.allapps.bean.SettingOrderItemVO;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.OnDefaultSharedPreferenceChangeListener;
import com.miui.home.launcher.util.AllAppUtils;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.widget.SettingListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 管理全部程序界面管理视图
 */
public class AllAppsSettingContainerView extends FrameLayout {
    /**
     * End alpha of the backdrop fade in show(); the ColorDrawable alpha runs from 0 up to this
     * value over 300 ms.
     */
    private static int BACKGROUDCOLOR = 153;
    public static final int DEFAULT_SHOW_NUM = 1;
    public static final int TITLE_NOT_SHOW = -1002;
    public static final int TITLE_SHOW = -1001;
    private static final String TAG = "AllAppsSettingContainerView";
    /**
     * Category ids read once in initData during construction; updateData builds rows only from
     * this list and does not re-read it, while the hidden list is re-read on every rebuild.
     */
    private List<Integer> mAllAppsCategoryIds;
    private Drawable mBgDrawable;
    private ValueAnimator mBgValueAnimator;
    /**
     * Rows for the adapter, kept as mShowTitle, shown items, mNotShowTitle, hidden items; the
     * adapter is built with this list and notified after each change, and the section bounds are
     * found with indexOf on the two title objects.
     */
    private List<SettingOrderItemVO> mCategoryList;
    private Context mContext;
    private FrameLayout mContent;
    /**
     * Set in onSelectedChanged when a row is picked up and cleared in clearView when it is
     * dropped.
     */
    private boolean isSomeItemMoving;
    private SettingOrderItemVO mNotShowTitle;
    /**
     * Row snapshot taken right after the first build in onFinishInflate; checkCategoryOrderChanged
     * compares against it position by position.
     */
    private List<SettingOrderItemVO> mPreCategoryOrder;
    private SettingOrderAdapter mSettingOrderAdapter;
    private SettingListView mSettingOrderListView;
    private Animation mSettingEnterAnimation;
    private Animation mSettingExitAnimation;
    private SettingOrderItemVO mShowTitle;
    /**
     * Rebuilds the rows when the category-item preference changes; registered in
     * onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private OnDefaultSharedPreferenceChangeListener mManageGroupChangeListener = new OnDefaultSharedPreferenceChangeListener(null) {
        public void onChange(String key) {
            if (TextUtils.equals(key, "all_apps_category_item")) {
                AllAppsSettingContainerView.this.updateData();
            }
        }
    };

    /**
     * Returns true when the rows differ from the store. orderList takes every non-title id in row
     * order, shown and hidden alike, and hiddenList takes the ids after mNotShowTitle; both must
     * equal the stored lists for a false result. For example, rows show, 4, 7, notShow, 2 give
     * order 4, 7, 2 and hidden 2. On the first call the rows are empty and the title lookup gives
     * -1, so both lists are empty and a build follows only if the store holds any id.
     */
    private boolean checkOrderDataChanged() {
        List<SettingOrderItemVO> showingList = new ArrayList<>(this.mCategoryList);
        List<Integer> orderList = new ArrayList<>();
        for (int i = 0; i < showingList.size(); i++) {
            if (!(showingList.get(i).mCategoryID.intValue() == TITLE_SHOW || showingList.get(i).mCategoryID.intValue() == TITLE_NOT_SHOW)) {
                orderList.add(showingList.get(i).mCategoryID);
            }
        }
        List<Integer> hiddenList = new ArrayList<>();
        for (int i = getNotShowingTitlePos() + 1; i < showingList.size(); i++) {
            hiddenList.add(showingList.get(i).mCategoryID);
        }
        List<Integer> dbOrderList = AllAppUtils.getCategoryOrder();
        List<Integer> dbHiddenList = AllAppUtils.getNotShowCategoryList();
        Slogger.d(TAG, "orderList " + orderList + "," + dbOrderList);
        Slogger.d(TAG, "hiddenList " + hiddenList + "," + dbHiddenList);
        if (orderList.equals(dbOrderList) && hiddenList.equals(dbHiddenList)) {
            return false;
        }
        return true;
    }

    /**
     * Drag rules for the list: a long press starts a drag, rows move only vertically, the
     * show-title slot is never a drop target, and the shown section keeps at least one item.
     */
    private class SettingOrderItemTouchHelperCallback extends ItemTouchHelper.Callback {
        /**
         * Limits the minimum-count toast to one per drag; it is reset in clearView.
         */
        boolean isShowToast;

        private SettingOrderItemTouchHelperCallback() {
            this.isShowToast = false;
        }

        /**
         * Only one row can be dragged at a time. While a drag is in progress, every holder gets no
         * flags. Rows move up and down, and swiping is disabled.
         */
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getItemViewType() != SettingOrderAdapter.VIEW_TYPE_TITLE && !AllAppsSettingContainerView.this.isSomeItemMoving) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
            return makeMovementFlags(0, 0);
        }

        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Refuses drops onto mShowTitle's position, so the title stays first, which
            // getShowingItemCount relies on.
            if (AllAppsSettingContainerView.this.mCategoryList.get(target.getAdapterPosition()).mCategoryID.intValue() == TITLE_SHOW) {
                return false;
            }
            return super.canDropOver(recyclerView, current, target);
        }

        /**
         * Moves the dragged row by swapping neighbours one step at a time, so the rows in between
         * shift by one, just as a remove-and-insert would. For example, moving from 1 to 3 swaps 1
         * with 2, then 2 with 3. Dragging across mNotShowTitle shifts the title, and that is how a
         * row changes section.
         */
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            // A move is allowed while more than one row is shown, or when the dragged row sits at
            // or after the hidden title. With show, a, notShow, b the count is 1, so dragging a
            // from position 1 is refused.
            if (AllAppsSettingContainerView.this.getShowingItemCount() > 1 || fromPos >= AllAppsSettingContainerView.this.getNotShowingTitlePos()) {
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(AllAppsSettingContainerView.this.mCategoryList, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(AllAppsSettingContainerView.this.mCategoryList, i, i - 1);
                    }
                }
                AllAppsSettingContainerView.this.mSettingOrderAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }
            // On a refusal, shows the minimum-count message once per drag, and only when the
            // target is at or past the hidden title.
            if (toPos >= AllAppsSettingContainerView.this.getNotShowingTitlePos() && !this.isShowToast) {
                this.isShowToast = true;
                Toast.makeText(AllAppsSettingContainerView.this.mContext, AllAppsSettingContainerView.this.getResources().getString(R.string.all_apps_setting_min_category_limit), Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Runs when the drop finishes: clears the drag state, picks the row background by section
         * and saves the order, even when the row ended where it started.
         */
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            this.isShowToast = false;
            AllAppsSettingContainerView.this.isSomeItemMoving = false;
            // Rows after mNotShowTitle are in the hidden section and get the hidden-style
            // background.
            if (viewHolder.getAdapterPosition() > AllAppsSettingContainerView.this.getNotShowingTitlePos()) {
                viewHolder.itemView.setBackgroundResource(R.drawable.setting_order_item_not_show_bg);
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.setting_order_item_show_bg);
            }
            AllAppsSettingContainerView.this.saveDB();
        }

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * Any non-idle state marks a move in progress, so getMovementFlags then gives no row any
         * flags, and the picked row gets the moving background; the idle call is left to super.
         */
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                AllAppsSettingContainerView.this.isSomeItemMoving = true;
                viewHolder.itemView.setBackgroundResource(R.drawable.setting_order_item_moving_bg);
            }
        }
    }

    public AllAppsSettingContainerView(Context context) {
        this(context, null);
    }

    public AllAppsSettingContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the two title rows with the reserved negative ids and reads the stored order before
     * inflation; child views are looked up later, in onFinishInflate.
     */
    public AllAppsSettingContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mCategoryList = new ArrayList();
        this.mShowTitle = new SettingOrderItemVO(TITLE_SHOW, SettingOrderAdapter.VIEW_TYPE_TITLE);
        this.mNotShowTitle = new SettingOrderItemVO(TITLE_NOT_SHOW, SettingOrderAdapter.VIEW_TYPE_TITLE);
        this.mBgValueAnimator = new ValueAnimator();
        this.isSomeItemMoving = false;
        this.mContext = context;
        initData();
        this.mBgDrawable = new ColorDrawable(Color.BLACK);
        setBackground(this.mBgDrawable);
        this.mSettingEnterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_enter_from_right);
        this.mSettingExitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_exit_to_right);
        DecelerateInterpolator sDecelerateInterpolator = new DecelerateInterpolator();
        // Applies each animated int as the backdrop alpha, so show() fades the black background in
        // from transparent.
        this.mBgValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                AllAppsSettingContainerView.this.mBgDrawable.setAlpha(((Integer) valueAnimator.getAnimatedValue()).intValue());
            }
        });
        this.mBgValueAnimator.setInterpolator(sDecelerateInterpolator);
        this.mBgValueAnimator.setDuration(300);
        this.mSettingEnterAnimation.setInterpolator(sDecelerateInterpolator);
        this.mSettingExitAnimation.setInterpolator(sDecelerateInterpolator);
        this.mSettingEnterAnimation.setAnimationListener(new AnimationListenerAdapter() {
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        // After the exit animation ends, the list is scrolled back to the top and the view leaves
        // layout, so the next show() starts at the first row.
        this.mSettingExitAnimation.setAnimationListener(new AnimationListenerAdapter() {
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
            }

            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                AllAppsSettingContainerView.this.scrollToTop();
                AllAppsSettingContainerView.this.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs the inflated children, so it runs from onFinishInflate. The touch helper is attached
     * to the list and is also handed to the adapter together with this view.
     */
    private void initUI() {
        this.mSettingOrderListView = (SettingListView) findViewById(R.id.all_apps_category_listview);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SettingOrderItemTouchHelperCallback());
        itemTouchHelper.attachToRecyclerView(this.mSettingOrderListView);
        this.mSettingOrderAdapter = new SettingOrderAdapter(this.mContext, this.mCategoryList, itemTouchHelper, this);
        this.mSettingOrderListView.setLayoutManager(new LinearLayoutManager(this.mContext, LinearLayoutManager.VERTICAL, false));
        this.mSettingOrderListView.setAdapter(this.mSettingOrderAdapter);
        this.mSettingOrderListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Gives every row, the first one included, a top gap of dp4.
                outRect.top = (int) AllAppsSettingContainerView.this.mContext.getResources().getDimension(R.dimen.dp4);
            }
        });
        this.mContent = (FrameLayout) findViewById(R.id.all_apps_setting_content);
    }

    /**
     * Writes the same two lists that checkOrderDataChanged compares: every non-title id in row
     * order, and the ids after mNotShowTitle as hidden.
     */
    private void saveDB() {
        List<SettingOrderItemVO> showingList = new ArrayList<>(this.mCategoryList);
        List<Integer> hideList = new ArrayList<>();
        for (int i = getNotShowingTitlePos() + 1; i < showingList.size(); i++) {
            hideList.add(showingList.get(i).mCategoryID);
        }
        List<Integer> orderList = new ArrayList<>();
        for (int i = 0; i < showingList.size(); i++) {
            if (!(showingList.get(i).mCategoryID.intValue() == TITLE_SHOW || showingList.get(i).mCategoryID.intValue() == TITLE_NOT_SHOW)) {
                orderList.add(showingList.get(i).mCategoryID);
            }
        }
        AllAppUtils.saveAllAppsCategoryItemData(orderList, hideList);
    }

    private int getShowingItemCount() {
        // Counts the rows strictly between the two titles; for example, show at 0 and notShow at 3
        // give 3 - 0 - 1 = 2.
        return (getNotShowingTitlePos() - this.mCategoryList.indexOf(this.mShowTitle)) - 1;
    }

    /**
     * Returns -1 until the rows have been built.
     */
    public int getNotShowingTitlePos() {
        return this.mCategoryList.indexOf(this.mNotShowTitle);
    }

    private void initData() {
        this.mAllAppsCategoryIds = AllAppUtils.getCategoryOrder();
    }

    /**
     * Skips the rebuild when checkOrderDataChanged finds the rows and the store equal. Otherwise
     * it puts each id except the all-apps id into the hidden group if the stored hidden list has
     * it, or else into the shown group. It sorts both groups by the stored order, lays them out
     * around the two titles and notifies the adapter of a full change. The adapter from initUI
     * must already exist.
     */
    private void updateData() {
        if (!checkOrderDataChanged()) {
            Slogger.d(TAG, "don't need to update Data");
            return;
        }
        Slogger.d(TAG, "update Data!");
        List<Integer> hideIDList = AllAppUtils.getNotShowCategoryList();
        List<SettingOrderItemVO> showList = new ArrayList<>();
        List<SettingOrderItemVO> hideList = new ArrayList<>();
        for (int i = 0; i < this.mAllAppsCategoryIds.size(); i++) {
            int categoryID = this.mAllAppsCategoryIds.get(i).intValue();
            if (categoryID != AllAppsCategoryContainerView.APP_CATEGORY_ALL_ID.intValue()) {
                SettingOrderItemVO item = new SettingOrderItemVO(categoryID, SettingOrderAdapter.VIEW_TYPE_CONTENT);
                if (hideIDList.contains(categoryID)) {
                    hideList.add(item);
                } else {
                    showList.add(item);
                }
            }
        }
        CustomOrderComparator comparator = new CustomOrderComparator();
        Collections.sort(showList, comparator);
        Collections.sort(hideList, comparator);
        this.mCategoryList.clear();
        this.mCategoryList.add(this.mShowTitle);
        this.mCategoryList.addAll(showList);
        this.mCategoryList.add(this.mNotShowTitle);
        this.mCategoryList.addAll(hideList);
        this.mSettingOrderAdapter.notifyDataSetChanged();
    }

    /**
     * Called on detach; it walks the rows only when a snapshot exists and the row count still
     * matches it, comparing each row's id with the snapshot's id at the same position.
     */
    public void checkCategoryOrderChanged() {
        if (this.mPreCategoryOrder != null && this.mCategoryList != null && this.mPreCategoryOrder.size() == this.mCategoryList.size()) {
            boolean unchanged = true;
            int topCount = 0;
            List<Integer> newOrder = new ArrayList<>();
            for (int i = 0; i < this.mCategoryList.size(); i++) {
                int categoryID = this.mCategoryList.get(i).mCategoryID;
                if (unchanged && this.mPreCategoryOrder.get(i).mCategoryID.intValue() != categoryID) {
                    unchanged = false;
                }
                // collect the first three real categories, skipping the title rows
                if (topCount < 3 && categoryID != TITLE_SHOW && categoryID != TITLE_NOT_SHOW) {
                    newOrder.add(categoryID);
                    topCount++;
                }
            }
        }
    }

    /**
     * Orders items by their index in the stored order, read when the comparator is created. Ids
     * found there come before ids that are not, and ids not found sort by numeric value. For
     * example, a stored order of 5, 2, 9 sorts items 9, 7, 2, 3 as 2, 9, 3, 7.
     */
    class CustomOrderComparator implements Comparator<SettingOrderItemVO> {
        List<Integer> mOrderList = AllAppUtils.getCategoryOrder();

        public CustomOrderComparator() {
        }

        public int compare(SettingOrderItemVO o1, SettingOrderItemVO o2) {
            int categoryID1 = o1.mCategoryID;
            int categoryID2 = o2.mCategoryID;
            if (this.mOrderList.contains(categoryID1) && !this.mOrderList.contains(categoryID2)) {
                return -1;
            }
            if (!this.mOrderList.contains(categoryID1) && this.mOrderList.contains(categoryID2)) {
                return 1;
            }
            if (this.mOrderList.contains(categoryID1) && this.mOrderList.contains(categoryID2)) {
                return this.mOrderList.indexOf(categoryID1) - this.mOrderList.indexOf(categoryID2);
            }
            if (this.mOrderList.contains(categoryID1) || this.mOrderList.contains(categoryID2)) {
                return 0;
            }
            return categoryID1 - categoryID2;
        }
    }

    /**
     * Listens only while attached, so preference changes made while the view is detached do not
     * trigger updateData.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_category_item", this.mManageGroupChangeListener);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        checkCategoryOrderChanged();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(this.mManageGroupChangeListener);
    }

    /**
     * initUI must run first so the adapter exists for updateData's notifyDataSetChanged; the
     * snapshot then copies the rows from this first build.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
        updateData();
        this.mPreCategoryOrder = new ArrayList();
        this.mPreCategoryOrder.addAll(this.mCategoryList);
    }

    public void scrollToTop() {
        this.mSettingOrderListView.scrollToPosition(0);
    }

    /**
     * Makes the view visible before both animations start, fading the backdrop alpha from 0 to
     * BACKGROUDCOLOR while the content plays its enter animation.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        this.mBgValueAnimator.setIntValues(new int[]{0, BACKGROUDCOLOR});
        this.mBgValueAnimator.start();
        this.mContent.startAnimation(this.mSettingEnterAnimation);
    }
}
