/*
 * Lays out the home screens as full-width pages side by side, with an optional minus screen as
 * page 0, and moves between them by drag, fling or programmatic snap. Touch input flows from
 * onInterceptTouchEvent into onTouchEvent, which scrolls directly and then hands off to
 * snapToPage. The Scroller and computeScroll then animate the pages into place. Every scroll
 * change feeds the transition effect and the wallpaper offset. Public screen indices are converted
 * to page indices through getPageOffset, and page changes that enter or leave the minus screen are
 * broadcast locally. The view also serves as the drag source and drop target for edit-mode moves
 * of items between cells.
 */
package com.miui.home.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dragndrop.DragOptions;
import com.miui.home.launcher.transitioneffects.TransitionEffectSwitcher;

/**
 * The home screens side by side; a horizontal swipe moves to the next or previous one.
 */
public class Workspace extends ViewGroup implements DragSource, DropTarget {
    /**
     * Animates the settle onto a page; while it runs, isScrolling is true and a new touch down is
     * intercepted at once.
     */
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * A release only counts as a fling above four times this speed.
     */
    private final int mMinFlingVelocity;
    /**
     * Obtained on the first touch event of a gesture and recycled on up or cancel, so it is null
     * between gestures.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Sent through LocalBroadcastManager each time the current page moves onto or off the minus
     * screen.
     */
    private static final String ACTION_MINUS_SCREEN_UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE_dratalin";
    /**
     * True when the page is leaving the minus screen, false when it is arriving.
     */
    private static final String EXTRA_LEAVE_MINUS_SCREEN = "leavePersonalAssistant";
    /**
     * Pages are the children: the minus screen (the card screen left of home) when there is one,
     * then the CellScreens. Screen indices in the public methods count CellScreens only.
     */
    private int mCurrentScreen;  // a page index
    private View mMinusScreen;
    /**
     * Updated on every move so each move scrolls only by the finger's travel since the previous
     * event.
     */
    private float mLastMotionX;
    /**
     * Where the gesture started; used to require that a fling's direction match the finger's net
     * movement.
     */
    private float mDownX;
    private boolean mIsBeingDragged;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    /**
     * With a minus screen, CellScreen 0 is child 1. For example, with 3 CellScreens there are 4
     * children and getScreenCount gives 3.
     */
    private int getPageOffset() {
        return mMinusScreen != null ? 1 : 0;
    }

    public int getScreenCount() {
        return getChildCount() - getPageOffset();
    }

    public CellScreen getCellScreen(int index) {
        // A negative index, such as -1 from getCurrentScreenIndex on the minus screen, gives null.
        // An index past the end gives null through getChildAt.
        return index < 0 ? null : (CellScreen) getChildAt(index + getPageOffset());
    }

    /**
     * Puts the view left of the first screen; moving onto it and off it is announced by the
     * broadcast the card screen listens for.
     */
    void setMinusScreen(View minusScreen) {
        // A replacement is removed first, so there is at most one minus screen and it stays at
        // child 0.
        if (mMinusScreen != null) {
            removeView(mMinusScreen);
        } else {
            // A first minus screen moves the home screens one page on; a replacement does not.
            mCurrentScreen++;
        }
        mMinusScreen = minusScreen;
        // Inserting at 0 shifts every CellScreen one page right, which is why mCurrentScreen was
        // bumped above. No scroll happens here; onLayout re-scrolls when the layout changes.
        addView(minusScreen, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    boolean isInMinusScreen() {
        return mMinusScreen != null && mCurrentScreen == 0;
    }

    void removeAllScreens() {
        // Only the CellScreens are removed; the minus screen stays at page 0.
        removeViews(getPageOffset(), getScreenCount());
    }

    public CellLayout getCellLayout(int index) {
        CellScreen screen = getCellScreen(index);
        return screen == null ? null : screen.getCellLayout();
    }

    CellLayout getCellLayoutById(long screenId) {
        // This is a linear scan. On duplicate ids the first screen wins, and null means no screen
        // has the id.
        for (int i = 0; i < getScreenCount(); i++) {
            if (getCellLayout(i).getScreenId() == screenId) {
                return getCellLayout(i);
            }
        }
        return null;
    }

    private int getScreenIndexById(long screenId) {
        // -1 means not found. getDefaultScreenIndex clamps it to 0, and setCurrentScreenById
        // ignores it.
        for (int i = 0; i < getScreenCount(); i++) {
            if (getCellLayout(i).getScreenId() == screenId) {
                return i;
            }
        }
        return -1;
    }

    void addScreen(long screenId) {
        // The id is set before the screen is added, so the id lookups can find it as soon as it is
        // a child. New screens are appended after all existing ones.
        CellScreen screen = new CellScreen(getContext());
        screen.getCellLayout().setScreenId(screenId);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * -1 while the minus screen shows.
     */
    public int getCurrentScreenIndex() {
        // For example, with a minus screen, page 2 is screen 1, and page 0 gives -1.
        return mCurrentScreen - getPageOffset();
    }

    public int getDefaultScreenIndex() {
        // A stored id that matches no screen falls back to screen 0.
        return Math.max(0, getScreenIndexById(DefaultPrefManager.sInstance.getDefaultScreenId()));
    }

    public void setDefaultScreenId(long screenId) {
        DefaultPrefManager.sInstance.setDefaultScreenId(screenId);
    }

    public void setCurrentScreenById(long screenId) {
        int index = getScreenIndexById(screenId);
        if (index >= 0) {
            setCurrentScreen(index);
        }
    }

    void setCurrentScreen(int index) {
        // Stops any running settle so computeScroll cannot move the view off the page chosen here.
        mScroller.forceFinished(true);
        // The clamp is done in screen space, so this never lands on the minus screen. For example,
        // index 5 with 3 screens and a minus screen gives page 2 + 1 = 3. With no screens, min
        // gives -1 and max brings it to 0.
        setCurrentPage(Math.max(0, Math.min(index, getScreenCount() - 1)) + getPageOffset());
        // Jumps straight to the page with no animation; page i sits at x = i * width, as laid out
        // in onLayout.
        scrollTo(mCurrentScreen * getWidth(), 0);
    }

    private void setCurrentPage(int page) {
        // The state is read before mCurrentScreen changes, so a flip between minus screen and home
        // screens can be detected.
        boolean wasInMinusScreen = isInMinusScreen();
        mCurrentScreen = page;
        // A broadcast goes out only when a minus screen exists and the page crosses onto or off
        // it. Moves between two CellScreens send nothing.
        if (mMinusScreen != null && wasInMinusScreen != isInMinusScreen()) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    new Intent(ACTION_MINUS_SCREEN_UPDATE).putExtra(EXTRA_LEAVE_MINUS_SCREEN, wasInMinusScreen));
        }
    }

    public boolean isScrolling() {
        return mIsBeingDragged || !mScroller.isFinished();
    }

    public void snapToScreen(int index) {
        // Clamping before adding the offset keeps this from reaching the minus screen;
        // snapToScreen(-1) goes to screen 0.
        snapToPage(Math.max(0, Math.min(index, getScreenCount() - 1)) + getPageOffset());
    }

    public void snapToScreen(CellScreen screen) {
        // indexOfChild already gives a page index, so no offset is added. Non-children (-1) and
        // the current page are ignored.
        int page = indexOfChild(screen);
        if (page >= 0 && page != mCurrentScreen) {
            snapToPage(page);
        }
    }

    private void snapToPage(int page) {
        // This clamp covers all children, minus screen included; fling targets of -1 or one past
        // the end arrive here.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // The page is set, and any minus screen broadcast sent, at the start of the animation, not
        // at its end.
        setCurrentPage(page);
        int delta = page * getWidth() - getScrollX();
        // The duration is the distance in px plus 100 ms, capped at 400 ms. For example, a 200 px
        // move takes 300 ms and a 1080 px move takes 400 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) + 100, 400));
        // Triggers the redraw that drives computeScroll.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Advances the scroll once per frame and asks for another frame until the Scroller reports
        // it has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every page is exactly as wide as this view, and the vertical padding is taken off
            // its height.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans [i*width, (i+1)*width], which gives the page-to-scroll mapping used by
            // the scroll and snap code.
            child.layout(i * width, getPaddingTop(), (i + 1) * width, getPaddingTop() + child.getMeasuredHeight());
        }
        // After a size change, the current page is kept in view, but not while a settle animation
        // owns the scroll.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                // If a settle is still running, the touch is taken at once, so the finger catches
                // the moving pages.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel past the touch slop starts a drag; vertical moves stay
                // with the children.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    // The reference is reset here, so the first drag step in onTouchEvent does not
                    // jump by the slop distance.
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dx means the finger moved left, which scrolls toward later pages.
                float dx = mLastMotionX - ev.getX();
                mLastMotionX = ev.getX();
                // The scroll is clamped between the first and last page with no overscroll; for
                // example, 3 pages at 1080 px allow 0 to 2160.
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo((int) Math.max(0, Math.min(maxScroll, getScrollX() + dx)), 0);
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in px per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                // Without a fling, the nearest page wins. For example, scrollX at 1.6 widths
                // rounds to page 2, and max(1, …) guards a zero width.
                int target = Math.round((float) getScrollX() / Math.max(1, getWidth()));
                // A positive velocity means the finger is moving right, which goes to the previous
                // page. Both speed and net direction since down must agree.
                if (velocity > mMinFlingVelocity * 4 && ev.getX() > mDownX) {
                    target = mCurrentScreen - 1;
                } else if (velocity < -mMinFlingVelocity * 4 && ev.getX() < mDownX) {
                    target = mCurrentScreen + 1;
                }
                // The target may be -1 or past the last page; snapToPage clamps it. Control then
                // falls through to the cleanup.
                snapToPage(target);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // An up has already snapped above; a cancel returns to the current page from
                // wherever the drag left off.
                if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    snapToPage(mCurrentScreen);
                }
                break;
        }
        // Every event is consumed, so the gesture stays with this view once it reaches here.
        return true;
    }

    // edit mode: items dragged off the screens, screen transition effect
    private final TransitionEffectSwitcher mTransitionEffect = new TransitionEffectSwitcher();

    public void setTransitionEffect(int type) {
        // The old effect's transforms are cleared from each page before the type changes, so they
        // do not linger under the new effect.
        for (int i = 0; i < getChildCount(); i++) {
            mTransitionEffect.resetTransformation(getChildAt(i), this);
        }
        mTransitionEffect.setType(type);
        // Replays the current scroll position so the new effect is applied right away without any
        // movement.
        onScrollChanged(getScrollX(), 0, getScrollX(), 0);
    }

    public int getTransitionEffect() {
        return mTransitionEffect.getType();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A floor of 1 avoids dividing by zero before the first layout.
        int width = Math.max(getWidth(), 1);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page's position relative to the viewport, in page widths: 0 is centred, -1 is
            // one page left and 1 is one page right. For example, a child at 2160 with scroll 1620
            // and width 1080 gets 0.5.
            mTransitionEffect.updateTransformation((float) (child.getLeft() - l) / width, child, this);
        }
        updateWallpaperOffset(l);
    }

    /**
     * The wallpaper scrolling chosen in LauncherPreferenceActivity: following the pages, fixed
     * left, center or right, or not moved.
     */
    private void updateWallpaperOffset(int scrollX) {
        // The preference is read on every scroll change, so a new choice applies on the next move.
        String type = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE, LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_BY_THEME);
        // Offsets need the window token, so nothing is done before the view is attached.
        if (LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_NONE.equals(type) || getWindowToken() == null) {
            return;
        }
        float offset;
        if (LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_LEFT.equals(type)) {
            offset = 0f;
        } else if (LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_CENTER.equals(type)) {
            offset = 0.5f;
        } else if (LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_RIGHT.equals(type)) {
            offset = 1f;
        } else {
            // Any value other than the four named types follows the pages, as a fraction of the
            // whole scroll range. For example, 3 pages of 1080 px at scroll 1080 gives 0.5.
            offset = Math.max(0f, Math.min(1f, (float) scrollX / Math.max(1, (getChildCount() - 1) * getWidth())));
        }
        // The vertical offset is always centred.
        WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(), offset, 0.5f);
    }

    @Override
    public void onDragCompleted(DropTarget target, DragObject dragObject) {
    }

    /**
     * Nobody took the item: it goes back to its cell.
     */
    @Override
    public void onDropBack(DragObject dragObject) {
        // The item's info is left untouched, so it is added back at the cell and screen it came
        // from.
        Launcher.getLauncher(getContext()).addItem(dragObject.getDragInfo(), false, dragObject.getDragView().getContent());
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        // Every drop is accepted here; isDropEnabled decides whether this target takes part at
        // all.
        return true;
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    /**
     * The screen shown; none while the minus screen shows.
     */
    @Override
    public View getHitView() {
        // Works through getCellLayout(-1), which returns null on the minus screen.
        return getCellLayout(getCurrentScreenIndex());
    }

    /**
     * Only edit mode's own drags end on a screen; the picker's and the drawer's go back to them.
     */
    @Override
    public boolean isDropEnabled() {
        return Launcher.getLauncher(getContext()).isInNormalEditing();
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    /**
     * The item takes the free cell under the finger and saves its place there; on a taken cell it
     * is refused, so it goes back to its own.
     */
    @Override
    public boolean onDrop(DragObject dragObject) {
        Launcher launcher = Launcher.getLauncher(getContext());
        CellLayout cellLayout = (CellLayout) getHitView();
        ItemInfo info = dragObject.getDragInfo();
        int[] loc = new int[2];
        // Gets the layout's position in the drag layer and its scale. Dividing the drop point's
        // offset by the scale turns it into the layout's own coordinates; for example, x 400 with
        // left 100 and scale 0.8 gives 375.
        float scale = launcher.getDragLayer().getLocationInDragLayer(cellLayout, loc, true);
        int[] cell = cellLayout.findCellAt((int) ((dragObject.x - loc[0]) / scale), (int) ((dragObject.y - loc[1]) / scale), info.spanX, info.spanY);
        // No cell fits the item's span there: the drop is refused.
        if (cell == null) {
            return false;
        }
        // The new cell and screen are written into the info before addItem places it.
        info.cellX = cell[0];
        info.cellY = cell[1];
        info.screenId = cellLayout.getScreenId();
        launcher.addItem(info, false, dragObject.getDragView().getContent());
        return true;
    }

    @Override
    public void onDropCompleted() {
    }

    @Override
    public void onDropStart(DragObject dragObject) {
    }

    // app drawer
    /**
     * The home screen has one state; it never switches while the drawer asks.
     */
    public boolean isSwitchingState() {
        return false;
    }

    /**
     * A drag of a drawer icon onto the home screen: the drawer closes and the icon follows the
     * finger from where it is.
     */
    public void beginDragShared(View child, DragSource source, DragOptions options) {
        Launcher launcher = Launcher.getLauncher(getContext());
        int[] loc = new int[2];
        // Window coordinates of the icon; the drag starts from its centre.
        child.getLocationInWindow(loc);
        // Views whose tag is not an ItemInfo start no drag and leave the drawer open.
        if (!(child.getTag() instanceof ItemInfo)) {
            return;
        }
        launcher.getDragController().startDrag(child, (ItemInfo) child.getTag(), source, loc[0] + child.getWidth() / 2, loc[1] + child.getHeight() / 2);
        // The drawer is hidden only after the drag has started, so the drag takes over the current
        // touch.
        launcher.hideAppsView(true);
    }
}
