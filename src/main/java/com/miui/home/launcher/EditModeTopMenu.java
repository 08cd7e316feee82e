/*
 * Top menu for edit mode, with a finish button that routes a click to the launcher's back
 * handling. Its visibility is arbitrated by the launcher's tip conflicts manager. Calling show
 * requests or releases the lock, and the listener callbacks run the enter or exit slide
 * animations. When another holder releases the lock, the menu asks for it again if the launcher is
 * still in normal editing. Icon and text colors follow the wallpaper's brightness.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.ConflictsListenerAdapter;
import com.miui.home.launcher.util.ConflictsManager;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class EditModeTopMenu extends RelativeLayout implements WallpaperUtils.WallpaperColorChangedListener {
    /**
     * Duration in milliseconds applied to both the enter and the exit animation.
     */
    public static final long ANIM_DURATION = 300L;
    private Animation enterAnimation;
    private ConflictsManager.ConflictsListener editModeTopMenuConflictsListener;
    private Animation exitAnimation;
    private Launcher mLauncher;
    private TypefaceIconView mFinishIcon;
    private LinearLayout mFinishLinearLayout;
    private TextView mFinishTv;
    private int mNotchHeight;

    public EditModeTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        editModeTopMenuConflictsListener = new ConflictsListenerAdapter() {
            public void onGainLock() {
                showEditModeTopMenu(true);
            }

            public void onReleaseLock() {
                showEditModeTopMenu(false);
            }

            // Posted, so the editing check runs later; show(true) then requests the lock again
            // rather than showing the menu directly.
            public boolean onSomeoneReleaseLock() {
                post(new Runnable() {
                    public void run() {
                        if (mLauncher.isInNormalEditing()) {
                            show(true);
                        }
                    }
                });
                return super.onSomeoneReleaseLock();
            }

            public void onLoseLock() {
                // Losing the lock hides the menu the same way a release does.
                onReleaseLock();
            }
        };
        // The context must be a Launcher, or this cast throws.
        mLauncher = (Launcher) context;
    }

    /**
     * A menu that is already hidden goes GONE at once. A shown one
     * runs the exit animation, whose listener sets GONE at the end.
     */
    private void showEditModeTopMenu(boolean showEditModeTopMenu) {
        if (showEditModeTopMenu) {
            // Only a menu that is not currently shown is made visible and animated in, so a
            // repeated gain does not restart the animation.
            if (!isShown()) {
                setVisibility(View.VISIBLE);
                startAnimation(this.enterAnimation);
            }
        } else if (!isShown()) {
            setVisibility(View.GONE);
        } else {
            startAnimation(this.exitAnimation);
        }
    }

    public ConflictsManager.ConflictsListener getEditModeTopMenuConflictsListener() {
        return editModeTopMenuConflictsListener;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // On notched devices the status bar height is added to the top padding below; elsewhere it
        // adds nothing.
        mNotchHeight = Utilities.isNotch() ? Utilities.getStatusBarHeight(getContext()) : 0;
        mFinishLinearLayout = (LinearLayout) findViewById(R.id.edit_mode_finish);
        mFinishLinearLayout.setOnClickListener(v -> {
            // Reports the click to the analytics helper before handing it to the launcher's back
            // handling.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mLauncher.onBackPressed();
        });
        mFinishIcon = (TypefaceIconView) findViewById(R.id.edit_mode_finish_icon);
        mFinishTv = (TextView) findViewById(R.id.edit_mode_finish_text);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_enter_from_top);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vertical_exit_to_top);
        enterAnimation.setDuration(ANIM_DURATION);
        exitAnimation.setDuration(ANIM_DURATION);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        enterAnimation.setInterpolator(decelerateInterpolator);
        exitAnimation.setInterpolator(decelerateInterpolator);
        // The menu goes GONE only when the exit slide ends, so it stays visible while it animates
        // out.
        exitAnimation.setAnimationListener(new AnimationListenerAdapter() {
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.GONE);
            }
        });
        // Top padding grows by the notch height plus the status bar offset, and this runs once per
        // inflate.
        setPadding(getPaddingLeft(), getPaddingTop() + mNotchHeight + Utilities.getTopStatusBarPaddingTopOffset(getContext()), getPaddingRight(), getPaddingBottom());
        // Applies the current colors once the icon and text views are found.
        onWallpaperColorChanged();
    }

    public void onWallpaperColorChanged() {
        ColorStateList textColor;
        // A light wallpaper gets the dark color set and any other wallpaper the light one, so the
        // finish control stays readable.
        if (WallpaperUtils.hasAppliedLightWallpaper()) {
            textColor = getResources().getColorStateList(R.color.edit_mode_top_menu_dark);
        } else {
            textColor = getResources().getColorStateList(R.color.edit_mode_top_menu_light);
        }
        mFinishIcon.setTextColor(textColor);
        mFinishTv.setTextColor(textColor);
    }

    /**
     * Goes through the conflicts manager instead of changing visibility, so the listener decides
     * when the menu actually appears.
     */
    public void show(boolean show) {
        if (show) {
            mLauncher.getTipConflictsManager().obtainLock(editModeTopMenuConflictsListener);
        } else {
            mLauncher.getTipConflictsManager().releaseLock(editModeTopMenuConflictsListener);
        }
    }
}
