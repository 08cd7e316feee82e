/*
 * A bottom bar that registers with the drag controller as one drop target and routes drag events
 * to the button drop targets inside its work zone. The setup call walks the child views and
 * indexes every ButtonDropTarget by its tag. On each drag move, a hit test finds the button under
 * the drag point, and the bar tracks the current and previous buttons so that only those buttons
 * get enter and exit calls. Showing the work zone goes through a conflicts lock, and the lock
 * listener toggles the zone and the status bar. Drag enter and exit animate an indicator that
 * grows the zone and slides the launcher screen down. Edit mode swaps the order of the group and
 * uninstall buttons.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.util.ConflictsListenerAdapter;
import com.miui.home.launcher.util.ConflictsManager;
import com.miui.home.launcher.util.Utilities;
import com.miui.launcher.views.LauncherFrameLayout;

import java.util.HashMap;

public class DropTargetBar extends LauncherFrameLayout implements DropTarget, WallpaperUtils.WallpaperColorChangedListener {
    /**
     * Button under the latest drag point, set by onDragOver and used by the drop, delegate and
     * completion calls; null when no button is hit.
     */
    private ButtonDropTarget mCurrentDropTarget;
    /**
     * When true, the next onDragExit does nothing except clear this flag, so one exit is swallowed
     * per call to deferOnDragExit.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    protected boolean mDeferOnDragExit;
    /**
     * Button that last received onDragEnter; when the drag leaves it or moves to another button,
     * it gets onDragExit.
     */
    private ButtonDropTarget mLastDropTarget;
    private UninstallDialogProxyCompat mUninstallDialogProxy;
    private LinearLayout mWorkZone;
    /**
     * Buttons keyed by their view tag; the typed getters look up fixed tag strings, and a
     * duplicate tag replaces the earlier button.
     */
    private HashMap<String, ButtonDropTarget> mAllBtnDroptarget;
    private Launcher mLauncher;
    private ValueAnimator mIndicateBgAnimator;
    /**
     * Target offset of the indicator animation when it shows, used both as extra work zone height
     * and as screen translation.
     */
    private int mIndicatePanelBgHeight;
    private int mNotchHeight;
    /**
     * Starts false, so setEditMode(false) does nothing until edit sorting has been turned on once.
     */
    private boolean sortByEditMode;

    /**
     * Scratch rect and coordinates reused by findDropTarget on every drag move; their contents
     * hold only until the next call.
     */
    private Rect mRectTemp;
    private final int[] mCoordinatesTemp;
    /**
     * Work zone base height including the notch, captured in onFinishInflate; the animator adds
     * its offset on top of this value.
     */
    private int mWorkZoneHeight;

    private ConflictsManager.ConflictsListener mWorkzoneConflictsListener;

    public DropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAllBtnDroptarget = new HashMap();
        mIndicateBgAnimator = new ValueAnimator();
        mCoordinatesTemp = new int[2];
        mWorkZoneHeight = 0;
        mRectTemp = new Rect();
        mWorkzoneConflictsListener = new ConflictsListenerAdapter() {
            // Shows the zone and hides the status bar only if the zone is not already visible, so
            // a repeated gain does not toggle the status bar.
            public void onGainLock() {
                if (!mWorkZone.isShown()) {
                    mLauncher.showStatusBar(false);
                    mWorkZone.setVisibility(View.VISIBLE);
                }
            }
            public void onReleaseLock() {
                // Hides the zone; the status bar comes back only outside editing, since editing
                // keeps it hidden.
                mWorkZone.setVisibility(View.INVISIBLE);
                if (!mLauncher.isInEditing()) {
                    mLauncher.showStatusBar(true);
                }
            }
            public void onLoseLock() {
                // Losing the lock to another holder hides every button as well as the zone, while
                // a normal release hides only the zone.
                for (ButtonDropTarget buttonDropTarget : mAllBtnDroptarget.values()) {
                    buttonDropTarget.setVisibility(View.INVISIBLE);
                }
                mWorkZone.setVisibility(View.INVISIBLE);
            }
            public boolean onSomeoneReleaseLock() {
                // Posted, so the buttons refresh against the current checked shortcuts on a later
                // pass of the message loop, not inside the conflicts manager's callback.
                post(() -> handleOnShortCutIconChecked(mLauncher.getCheckedShortcutInfos()));
                return super.onSomeoneReleaseLock();
            }
        };
        mLauncher = Launcher.getLauncher(context);
        mIndicatePanelBgHeight = context.getResources().getDimensionPixelSize(R.dimen.delete_indicate_panel_height);
        // On notched devices the extra height is the status bar height; otherwise it is the dp36
        // dimension.
        mNotchHeight = Utilities.isNotch() ? Utilities.getStatusBarHeight(context) : getResources().getDimensionPixelSize(R.dimen.dp36);
    }

    /**
     * The first child is left-aligned with dp25 left padding, and the second is
     * centred with zero left padding. Delete is always last. Right and bottom padding
     * are reset to 0.
     */
    private void changeLayout(boolean sortByEdit) {
        // Clears first so that each button is re-added once; ViewGroup.addView throws if a view
        // already has a parent.
        mWorkZone.removeAllViews();
        if (!sortByEdit) {
            mWorkZone.addView(getUninstallDropTarget());
            mWorkZone.addView(getGroupDropTarget());
            mWorkZone.addView(getDeleteDropTarget());
            getUninstallDropTarget().setGravity(Gravity.LEFT);
            getUninstallDropTarget().setPadding((int) getResources().getDimension(R.dimen.dp25), getUninstallDropTarget().getPaddingTop(), 0, 0);
            getGroupDropTarget().setGravity(Gravity.CENTER);
            getGroupDropTarget().setPadding(0, getGroupDropTarget().getPaddingTop(), 0, 0);
        } else {
            mWorkZone.addView(getGroupDropTarget());
            mWorkZone.addView(getUninstallDropTarget());
            mWorkZone.addView(getDeleteDropTarget());
            getGroupDropTarget().setGravity(Gravity.LEFT);
            getGroupDropTarget().setPadding((int) getResources().getDimension(R.dimen.dp25), getGroupDropTarget().getPaddingTop(), 0, 0);
            getUninstallDropTarget().setGravity(Gravity.CENTER);
            getUninstallDropTarget().setPadding(0, getUninstallDropTarget().getPaddingTop(), 0, 0);
        }
        requestLayout();
    }

    private ButtonDropTarget findDropTarget(DragObject dragObject) {
        // Auto-driven drags never hit a button, so onDragOver then only sends exit to the last
        // button.
        if (dragObject.isAutoDraged()) {
            return null;
        }
        int dragX = dragObject.x;
        int dragY = dragObject.y;
        // HashMap order is unspecified, so if two shown buttons overlap, it is not defined which
        // one wins the hit.
        for (ButtonDropTarget buttonDropTarget : this.mAllBtnDroptarget.values()) {
            if (buttonDropTarget.isShown()) {
                Rect r = this.mRectTemp;
                int[] coord = this.mCoordinatesTemp;
                buttonDropTarget.getHitView().getHitRect(r);
                // The returned scale sizes the hit rect; for example, a 100x50 hit view at
                // drag-layer (20,300) with scale 0.5 becomes the rect (20,300)-(70,325).
                float scale = this.mLauncher.getDragLayer().getLocationInDragLayer(buttonDropTarget.getHitView(), coord, false);
                r.set(coord[0], coord[1], (int) (coord[0] + ((float) r.width()) * scale), (int) (coord[1] + ((float) r.height()) * scale));
                if (r.contains(dragX, dragY)) {
                    // leave the drag point relative to the target's unscaled origin in coord
                    coord[0] = (int) (((float) coord[0]) - ((((float) buttonDropTarget.getWidth()) * (1.0f - scale)) / 2.0f));
                    coord[1] = (int) (((float) coord[1]) - ((((float) buttonDropTarget.getHeight()) * (1.0f - scale)) / 2.0f));
                    // Example: width 100, scale 0.8 and coord[0] 110 shift the origin to 100, so a
                    // drag x of 150 leaves 50 in coord[0].
                    coord[0] = dragX - coord[0];
                    coord[1] = dragY - coord[1];
                    return buttonDropTarget;
                }
            }
        }
        return null;
    }

    /**
     * Recurses depth-first from the last child to the first, but does not descend into a
     * ButtonDropTarget; the String cast fails if a button's tag is not a String.
     */
    private void setupButtonDropTarget(View child, DragController dragController) {
        if (child instanceof ButtonDropTarget) {
            ButtonDropTarget buttondroptarget = (ButtonDropTarget) child;
            buttondroptarget.setDropTargetBar(this);
            dragController.addDragListener(buttondroptarget);
            this.mAllBtnDroptarget.put((String) buttondroptarget.getTag(), buttondroptarget);
        } else if (child instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child;
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                setupButtonDropTarget(parent.getChildAt(i), dragController);
            }
        }
    }

    /**
     * Showing animates from the screen's current translation up to the panel height. Hiding
     * animates back to 0. While the uninstall dialog shows, it only resets the zone's height to
     * the base height, so the screen translation stays.
     */
    private void showIndicateBackground(boolean visible) {
        FrameLayout screen = this.mLauncher.getScreen();
        if (visible) {
            this.mIndicateBgAnimator.setIntValues(new int[]{(int) screen.getTranslationY(), this.mIndicatePanelBgHeight});
            this.mIndicateBgAnimator.start();
        } else if (!this.mUninstallDialogProxy.isUninstallDialogShowing()) {
            if (this.mIndicateBgAnimator.isRunning()) {
                this.mIndicateBgAnimator.cancel();
            }
            this.mIndicateBgAnimator.setIntValues(new int[]{(int) screen.getTranslationY(), 0});
            this.mIndicateBgAnimator.start();
        } else {
            this.mWorkZone.getLayoutParams().height = this.mWorkZoneHeight;
        }
    }

    /**
     * Always accepts; whether the drop does anything is decided by the hit button in onDrop.
     */
    public boolean acceptDrop(DragObject dragObject) {
        return true;
    }

    /**
     * Releases the work zone lock only when no button is still shown.
     */
    public void deferNeedHideWorkzone() {
        for (ButtonDropTarget btn : mAllBtnDroptarget.values()) {
            if (btn.isShown()) {
                return;
            }
        }
        showWorkzone(false);
    }

    protected void deferOnDragExit() {
        this.mDeferOnDragExit = true;
    }

    public ButtonDropTarget getButtonDropTarget(String tag) {
        return this.mAllBtnDroptarget.get(tag);
    }

    public DeleteDropTarget getDeleteDropTarget() {
        return (DeleteDropTarget) getButtonDropTarget("DeleteDropTarget");
    }

    /**
     * Null when no button is under the drag point.
     */
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        return this.mCurrentDropTarget != null ? this.mCurrentDropTarget.getDropTargetDelegate(dragObject) : null;
    }

    public GroupDropTarget getGroupDropTarget() {
        return (GroupDropTarget) getButtonDropTarget("GroupDropTarget");
    }

    /**
     * The bar's own hit area is the work zone, not the whole frame.
     */
    public View getHitView() {
        return this.mWorkZone;
    }

    public UninstallDialogProxyCompat getUninstallDialogProxy() {
        return mUninstallDialogProxy;
    }

    public UninstallDropTarget getUninstallDropTarget() {
        return (UninstallDropTarget) getButtonDropTarget("UninstallDropTarget");
    }

    public ConflictsManager.ConflictsListener getWorkzoneConflictsListener() {
        return this.mWorkzoneConflictsListener;
    }

    public void handleOnShortCutIconChecked(ShortcutInfo[] shortcutInfos) {
        for (ButtonDropTarget btn : mAllBtnDroptarget.values()) {
            btn.handleOnShortCutIconChecked(shortcutInfos);
        }
    }

    public boolean isDropEnabled() {
        return true;
    }

    public boolean isUninstallAnimShowing() {
        return this.mUninstallDialogProxy.isUninstallAnimShowing();
    }

    public boolean isUninstallDialogShowing() {
        return mUninstallDialogProxy.isUninstallDialogShowing();
    }

    public boolean isWorkzoneShown() {
        return this.mWorkZone.isShown();
    }

    /**
     * Acts only with the MIUI proxy, and returns true only when its showUninstallDialog(false,
     * true) call returns true and the proxy's cancel has run.
     */
    public boolean onCancelUninstall() {
        if ((this.mUninstallDialogProxy instanceof UninstallDialogProxyInMiui)) {
            UninstallDialogProxyInMiui dialog = (UninstallDialogProxyInMiui) this.mUninstallDialogProxy;
            if (dialog.showUninstallDialog(false, true)) {
                dialog.onCancel();
                return true;
            }
        }
        return false;
    }

    public void onDragEnter(DragObject dragObject) {
        showIndicateBackground(true);
    }

    /**
     * Unless deferred, collapses the indicator, forwards the exit to the current button and
     * forgets both tracked buttons, so the next drag starts fresh.
     */
    public void onDragExit(DragObject dragObject) {
        if (this.mDeferOnDragExit) {
            this.mDeferOnDragExit = false;
            return;
        }
        showIndicateBackground(false);
        if (this.mCurrentDropTarget != null) {
            this.mCurrentDropTarget.onDragExit(dragObject);
        }
        this.mLastDropTarget = null;
        this.mCurrentDropTarget = null;
    }

    /**
     * Re-runs the hit test on every move. For example, moving from the uninstall button onto
     * delete sends exit to uninstall, then enter and over to delete; staying on delete sends only
     * over.
     */
    public void onDragOver(DragObject dragObject) {
        this.mCurrentDropTarget = findDropTarget(dragObject);
        if (this.mCurrentDropTarget == null) {
            if (this.mLastDropTarget != null) {
                this.mLastDropTarget.onDragExit(dragObject);
                this.mLastDropTarget = null;
            }
            return;
        }
        if (this.mCurrentDropTarget != this.mLastDropTarget) {
            if (this.mLastDropTarget != null) {
                this.mLastDropTarget.onDragExit(dragObject);
                this.mLastDropTarget = null;
            }
            this.mCurrentDropTarget.onDragEnter(dragObject);
        }
        this.mCurrentDropTarget.onDragOver(dragObject);
        this.mLastDropTarget = this.mCurrentDropTarget;
    }

    /**
     * Returns false when no button is under the drop point.
     */
    public boolean onDrop(DragObject dragObject) {
        return this.mCurrentDropTarget != null ? this.mCurrentDropTarget.onDrop(dragObject) : false;
    }

    public void onDropCompleted() {
        if (this.mCurrentDropTarget != null) {
            this.mCurrentDropTarget.onDropCompleted();
        }
    }

    public void onDropStart(DragObject dragObject) {
        if (this.mCurrentDropTarget != null) {
            this.mCurrentDropTarget.onDropStart(dragObject);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mWorkZone = (LinearLayout) findViewById(R.id.drop_target_bar_workzone);
        // The proxy is created here, so calls that read the uninstall dialog state must not run
        // before inflation finishes.
        this.mUninstallDialogProxy = Utilities.isMiuiDefaultLauncher() ? new UninstallDialogProxyInMiui(this) : new UninstallDialogProxyInNative(this);
        // Adds the notch height to the zone once per inflate, before the base height is recorded.
        this.mWorkZone.getLayoutParams().height += this.mNotchHeight;
        this.mWorkZoneHeight = this.mWorkZone.getLayoutParams().height;
        Resources res = getContext().getResources();
        this.mIndicateBgAnimator.setDuration((long) res.getInteger(android.R.integer.config_shortAnimTime));
        this.mIndicateBgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: a base height of 200 and an offset of 120 give a 320 px zone and a
                // screen moved down 120 px, so the two stay in step.
                int offset = ((Integer) animation.getAnimatedValue()).intValue();
                DropTargetBar.this.mWorkZone.getLayoutParams().height = DropTargetBar.this.mWorkZoneHeight + offset;
                DropTargetBar.this.mWorkZone.requestLayout();
                DropTargetBar.this.mLauncher.getScreen().setTranslationY((float) offset);
            }
        });
    }

    public void onWallpaperColorChanged() {
        for (ButtonDropTarget btn : mAllBtnDroptarget.values()) {
            btn.onWallpaperColorChanged();
        }
    }

    /**
     * Rebuilds the layout only when the mode actually changes.
     */
    public void setEditMode(boolean sortByEdit) {
        if (this.sortByEditMode != sortByEdit) {
            changeLayout(sortByEdit);
            this.sortByEditMode = sortByEdit;
        }
    }

    /**
     * Only the bar itself is added as a drop target; the buttons are added as drag listeners and
     * receive drop calls through the bar.
     */
    public void setup(DragController dragController) {
        dragController.addDropTarget(this);
        setupButtonDropTarget(this, dragController);
    }

    /**
     * Visibility changes happen in the lock listener callbacks, so showing can be refused while
     * another holder owns the lock.
     */
    public void showWorkzone(boolean obtainLock) {
        if (obtainLock) {
            this.mLauncher.getTipConflictsManager().obtainLock(this.mWorkzoneConflictsListener);
        } else {
            this.mLauncher.getTipConflictsManager().releaseLock(this.mWorkzoneConflictsListener);
        }
    }
}
