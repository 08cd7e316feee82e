/*
 * Ties a drop-bar button to two triggers: drag events from DragController and checked-item changes
 * from the launcher. On either one, the subclass's supportsDrop decides whether the button is
 * active. showButton then shows it and tells DropTargetBar to show or defer hiding its work zone.
 * Clicks go to onButtonClick and drops to completeDrop, both supplied by subclasses. The text
 * colour follows the wallpaper and turns to mHoverColor while an active button is hovered.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.view.ButtonDropTargetView;

/**
 * One button of the edit-mode drop bar (Delete, Group, Uninstall). It shows while a drag is on
 * or while items are checked, greyed out when it can't take them. Dropping on it, or tapping it
 * with checked items, runs its action.
 */
public abstract class ButtonDropTarget extends ButtonDropTargetView implements DropTarget, DragController.DragListener {
    protected Launcher mLauncher;
    protected DropTargetBar mDropTargetBar;
    protected int mHoverColor;
    private ColorStateList mTextColors;

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
    }

    protected abstract boolean supportsDrop(ShortcutInfo[] infos);

    protected abstract boolean supportsDrop(DragObject dragObject);

    protected abstract void onButtonClick(View view);

    public abstract void completeDrop(DragObject dragObject);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this::onButtonClick);
        onWallpaperColorChanged();
    }

    public void setDropTargetBar(DropTargetBar dropTargetBar) {
        mDropTargetBar = dropTargetBar;
    }

    private void showButton(boolean show) {
        // INVISIBLE, not GONE, keeps the button's space in the bar, so the other buttons do not
        // shift.
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            mDropTargetBar.showWorkzone(true);
        } else {
            mDropTargetBar.deferNeedHideWorkzone();
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        setButtonActive(supportsDrop(dragObject));
        showButton(true);
    }

    @Override
    public void onDragEnd() {
        reset();
        // After a drag, the button stays up only if the launcher still has checked icons, and it
        // keeps the active state set at drag start.
        showButton(mLauncher.getCheckedShortcutInfos().length > 0);
    }

    public void handleOnShortCutIconChecked(ShortcutInfo[] shortcutInfos) {
        boolean show = shortcutInfos.length > 0;
        // GroupDropTarget leaves its active state untouched here; every other button recomputes it
        // from the checked items.
        if (show && !(this instanceof GroupDropTarget)) {
            setButtonActive(supportsDrop(shortcutInfos));
        }
        showButton(show);
    }

    public void reset() {
        // Restores the wallpaper-based colours after a hover turned the text to mHoverColor.
        setTextColor(mTextColors);
    }

    public void onWallpaperColorChanged() {
        // Dark text goes over a light wallpaper and light text otherwise; reset reuses this list.
        mTextColors = getResources().getColorStateList(WallpaperUtils.hasAppliedLightWallpaper()
                ? R.color.edit_drop_target_text_dark : R.color.edit_drop_target_text_light);
        setTextColor(mTextColors);
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return supportsDrop(dragObject);
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        if (isActive) {
            setTextColor(mHoverColor);
        }
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        reset();
    }

    public void onDropStart(DragObject dragObject) {
    }

    /**
     * Called once per dragged item; the first call runs the action for all of them.
     */
    @Override
    public boolean onDrop(DragObject dragObject) {
        if (!supportsDrop(dragObject)) {
            return false;
        }
        if (dragObject.isFirstObject()) {
            completeDrop(dragObject);
        }
        return true;
    }
}
