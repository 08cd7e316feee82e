/*
 * Hosts the all-apps search bar together with a row of color-filter radio buttons, and moves
 * between a full-width search pill and a narrow pill beside the color buttons. Every width change
 * goes through updateSearchBarWidth: a direct jump in changeSearchBarState, a timed animation in
 * the two playShow methods, or a fraction driven from outside through manualAnimation. The current
 * mode is kept as a Boolean view tag under R.id.search_bar_show_color_filter; onFinishInflate sets
 * it to false, and it must be set before any method that unboxes it. setUp must supply the
 * controller and container before clicks, color selection or setupColorFilterView, which all use
 * the container. Picking a color records it, flips the container's reverse layout, filters the
 * AlphabeticalAppsList and syncs the RadioGroup check.
 */
package com.miui.home.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsSearchBarController;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.graphics.IconPalette;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.TreeSet;

public class SearchBarContainerView extends FrameLayout implements View.OnClickListener {
    private View mSearchBar;
    private View mSearchBoxFake;
    private View mSearchIcon;
    private RadioGroup mColorFilterGroup;
    private AnimatorSet mShowSearchAnimatorSet;
    private AnimatorSet mShowColorAnimatorSet;
    /**
     * Read from preferences in onFinishInflate and replaceable through setColorFilterEnabled; it
     * gates the switch to color mode on attach and the switch back to the search bar when the bar
     * is clicked.
     */
    private boolean isColorFilterEnabled;
    /**
     * Currently applied filter; clicking the button of this same color again resets it to
     * COLOR_TYPE_NONE.
     */
    private int mSelectedColorType = IconPalette.COLOR_TYPE_NONE;
    private AllAppsSearchBarController mSearchBarController;
    private AllAppsContainerView mAllAppsContainerView;
    /**
     * onAttachedToWindow enters color-filter mode only when both this and isColorFilterEnabled are
     * true.
     */
    private boolean parentAllowColorFilter = false;
    /**
     * Milliseconds at full travel; the animations multiply each of these by a 0..1 fraction of the
     * distance left. The ratio 225/375 = 0.6 is also the hint threshold in manualAnimation.
     */
    private int baseAnimatorDuration = 375;
    private int baseSearchHintDuration = 150;
    private int baseSearchHintDelay = 225;
    private int baseColorAnimatorDuration = 50;

    public SearchBarContainerView(@NonNull Context context) {
        this(context, null);
    }

    public SearchBarContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SearchBarContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Jumps straight to the narrow bar with no animation, and does nothing if the tag already says
     * color mode. The tag is set before updateSearchBarWidth because updateSearchBarPadding reads
     * it to choose the narrow padding.
     */
    private void changeToColorFilter() {
        boolean isColorFilterShow = (boolean) getTag(R.id.search_bar_show_color_filter);
        if (!isColorFilterShow) {
            // Ends an active search first, so the query does not stay live behind the collapsed
            // bar.
            resetSearchBarControllerIfNeeded();
            int targetWidth = getContext().getResources().getDimensionPixelSize(R.dimen.color_filter_button_size);
            mSearchBoxFake.setVisibility(GONE);
            mColorFilterGroup.setVisibility(VISIBLE);
            setTag(R.id.search_bar_show_color_filter, true);
            updateSearchBarWidth(targetWidth);
        }
    }

    /**
     * Jumps back to full width without animation, and does nothing if the tag already says search
     * mode. The full width is the container width less 16dp on each side, so it needs the
     * container to be measured.
     */
    private void changeToSearchBar() {
        boolean isColorFilterShow = (boolean) getTag(R.id.search_bar_show_color_filter);
        if (isColorFilterShow) {
            resetSearchBarControllerIfNeeded();
            int targetWidth = getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2;
            mSearchBoxFake.setVisibility(VISIBLE);
            // Alpha goes back to 1 because manualAnimation or a cancelled animation can leave the
            // hint partly faded.
            mSearchBoxFake.setAlpha(1.0f);
            mColorFilterGroup.setVisibility(INVISIBLE);
            setTag(R.id.search_bar_show_color_filter, false);
            updateSearchBarWidth(targetWidth);
        }
    }

    private void clearSearchBarSidePadding() {
        // Only the side padding is cleared; top and bottom are copied from this container's own
        // padding, not from the bar's.
        mSearchBar.setPadding(0, getPaddingTop(), 0, getPaddingBottom());
    }

    private ValueAnimator getSearchBarWidthValueAnimator(int startWidth, int endWidth, long duration, Animator.AnimatorListener listener) {
        // Each frame's integer width goes through updateSearchBarWidth, so the side padding is
        // recomputed on every frame as well.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startWidth, endWidth);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> {
            updateSearchBarWidth((Integer) animation.getAnimatedValue());
        });
        valueAnimator.addListener(listener);
        return valueAnimator;
    }

    private void resetSearchBarControllerIfNeeded() {
        if (mSearchBarController != null && mSearchBarController.isSearching()) {
            mSearchBarController.reset(false);
        }
    }

    private Drawable resizeDrawable(Drawable drawable, int width, int height) {
        // Rasterizes the drawable into a bitmap of exactly the requested size. Opaque drawables
        // use RGB_565 (2 bytes per pixel, no alpha); anything with transparency needs ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Centers the search icon when the bar is narrow in color mode. Example: width 120 and icon 72
     * give (120-72)/2 = 24 per side; if dp14 is 42px then 24 < 42, so 24 is used. Otherwise the
     * full dp14 padding applies.
     */
    private void updateSearchBarPadding(int width) {
        int fullPadding = getResources().getDimensionPixelSize(R.dimen.dp14);
        // Before the icon has been measured its width is 0, and the side padding stays as it was,
        // which is zero after updateSearchBarWidth.
        if (mSearchIcon.getWidth() != 0) {
            int searchIconPadding = (width - mSearchIcon.getWidth()) / 2;
            boolean showColorFilters = (boolean) getTag(R.id.search_bar_show_color_filter);
            if (showColorFilters && searchIconPadding < fullPadding) {
                mSearchBar.setPadding(searchIconPadding, getPaddingTop(), searchIconPadding, getPaddingBottom());
            } else {
                mSearchBar.setPadding(fullPadding, getPaddingTop(), fullPadding, getPaddingBottom());
            }
        }
    }

    private void updateSearchBarWidth(int width) {
        if (mSearchBar != null) {
            // Order matters: clear the padding, apply the width, request layout, then derive the
            // padding from the new width.
            clearSearchBarSidePadding();
            mSearchBar.getLayoutParams().width = width;
            mSearchBar.requestLayout();
            updateSearchBarPadding(width);
        }
    }

    public void changeColorFromDrawerInfo() {
        // Reapplies the drawer theme colors from DrawerColorProvider. The hint color is shared by
        // the fake hint, the close icon and the edit text's hint.
        ExtendedEditText editText = (ExtendedEditText) findViewById(R.id.search_box_input);
        TypefaceIconView closeBtn = (TypefaceIconView) findViewById(R.id.delete_typeface_icon);
        findViewById(R.id.search_bar_divider).setBackgroundColor(DrawerColorProvider.sInstance.getSearchBarDividerColor());
        mSearchBar.setBackgroundResource(DrawerColorProvider.sInstance.getSearchBarBackgroundResId());
        ((TextView) mSearchBoxFake).setTextColor(DrawerColorProvider.sInstance.getSearchHintColor());
        closeBtn.setPatternColor(DrawerColorProvider.sInstance.getSearchHintColor());
        editText.setTextColor(DrawerColorProvider.sInstance.getSearchTextColor());
        editText.setHintTextColor(DrawerColorProvider.sInstance.getSearchHintColor());
    }

    public void changeSearchBarState(boolean showColorFilters) {
        if (showColorFilters) {
            changeToColorFilter();
        } else {
            changeToSearchBar();
        }
    }

    public int getSelectedColorType() {
        return mSelectedColorType;
    }

    public boolean isColorFilterEnabled() {
        return isColorFilterEnabled;
    }

    /**
     * Unboxes the mode tag, so it needs onFinishInflate to have run.
     */
    public boolean isColorFilterShow() {
        return (boolean) getTag(R.id.search_bar_show_color_filter);
    }

    final void onColorFilterButtonClick(Integer color, AlphabeticalAppsList appsList, View view) {
        // color is an Integer, but the comparison with the int field unboxes it, so values are
        // compared, not references.
        if (mSelectedColorType == color) {
            resetRadioGroup(appsList, false);
        } else {
            selectColor(appsList, color, false);
        }
    }

    /**
     * 手动设置搜索动画
     */
    public void manualAnimation(float alpha) {
        // alpha is a fraction where 0 means the narrow color mode and 1 means the full search bar.
        // Running animators are cancelled first so they do not fight the manual values.
        if (mShowSearchAnimatorSet != null && mShowSearchAnimatorSet.isStarted()) {
            mShowSearchAnimatorSet.cancel();
        }
        if (mShowColorAnimatorSet != null && mShowColorAnimatorSet.isStarted()) {
            mShowColorAnimatorSet.cancel();
        }

        int colorButtonSize = getContext().getResources().getDimensionPixelSize(R.dimen.color_filter_button_size);
        int maxSearchBarWidth = getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2;
        // The width scales with alpha but never drops below one color button. Example: max 1000
        // and button 150 give 150 at alpha 0.1 (100 is too small) and 500 at alpha 0.5.
        int searchBarWidth = (maxSearchBarWidth * alpha > colorButtonSize) ? (int) (maxSearchBarWidth * alpha) : colorButtonSize;
        float maxAlphaVal = ((float) baseSearchHintDelay / baseAnimatorDuration);
        // While the search field is focused the hint's visibility is left alone; otherwise it
        // shows only above 0.6.
        if (mSearchBarController != null && !mSearchBarController.isSearchFieldFocused()) {
            if (alpha > maxAlphaVal) {
                mSearchBoxFake.setVisibility(VISIBLE);
            } else {
                mSearchBoxFake.setVisibility(GONE);
            }
        }
        if (mColorFilterGroup.getVisibility() != VISIBLE) {
            mColorFilterGroup.setVisibility(VISIBLE);
        }

        // Remaps alpha from 0.6..1 onto 0..1 for the hint. Example: alpha 0.8 gives 0.2/0.4 = 0.5.
        mSearchBoxFake.setAlpha((alpha - maxAlphaVal) / (1 - maxAlphaVal));
        for (int i = 0; i < mColorFilterGroup.getChildCount(); i++) {
            View view = mColorFilterGroup.getChildAt(i);
            // Color buttons fade and shrink as alpha rises; at alpha 1 their scale is 1 - 0.67 =
            // 0.33, the same end scale playShowSearchBarAnimation uses.
            view.setAlpha(1 - alpha);
            float scaleOffset = 0.67f;
            view.setScaleX(1 - alpha * scaleOffset);
            view.setScaleY(1 - alpha * scaleOffset);
        }
        // The mode tag flips only below 0.3 or above 0.7, so a fraction moving around 0.5 does not
        // toggle it back and forth.
        if (alpha < 0.3f && !(boolean) getTag(R.id.search_bar_show_color_filter)) {
            setTag(R.id.search_bar_show_color_filter, true);
        } else if (alpha > 0.7f && (boolean) getTag(R.id.search_bar_show_color_filter)) {
            setTag(R.id.search_bar_show_color_filter, false);
        }

        updateSearchBarWidth(searchBarWidth);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so with both flags on the view opens in color mode each time it is
        // attached.
        if (isColorFilterEnabled && parentAllowColorFilter) {
            changeSearchBarState(true);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Needs setUp to have run. Clicks are ignored while the container scrolls horizontally or
        // either mode animation is running.
        if (mAllAppsContainerView.isViewHorizontalScrolling() || mShowSearchAnimatorSet.isRunning() || mShowColorAnimatorSet.isRunning()) {
            return;
        }

        // The container also listens for its own clicks, but only the bar or the fake hint go on
        // to start a search.
        if (view == mSearchBoxFake || view == mSearchBar) {
            if (mAllAppsContainerView.isSearchResultPageViewShown()) {
                return;
            }
            AnalyticEvent.create("Click_Search_Bar").report();
            if (isColorFilterEnabled) {
                // With color filters enabled the bar may be narrow, so it is widened before the
                // search starts.
                changeSearchBarState(false);
            }
            startAppsSearch();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Views must be looked up before refreshSearchBarLayoutParam, which reads their layout
        // params. The empty AnimatorSets let onClick check isRunning before any animation has
        // played.
        super.onFinishInflate();
        mSearchBar = findViewById(R.id.search_bar);
        mSearchBoxFake = findViewById(R.id.search_box_fake);
        mColorFilterGroup = (RadioGroup) findViewById(R.id.color_filter_group);
        mSearchIcon = findViewById(R.id.search_icon);
        mSearchBar.setOnClickListener(this);
        mSearchBoxFake.setOnClickListener(this);

        isColorFilterEnabled = DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn();
        mShowSearchAnimatorSet = new AnimatorSet();
        mShowColorAnimatorSet = new AnimatorSet();
        // Sets the mode tag that every later getTag cast unboxes.
        setTag(R.id.search_bar_show_color_filter, false);

        refreshSearchBarLayoutParam();
        setOnClickListener(this);
    }

    /**
     * Animates to the narrow color mode. The fraction is the distance left over the full travel.
     * Example: container 1080, 48px margins per side and a 150px button give a travel of
     * 1080-96-150 = 834; starting at 984 gives 1.0 (375ms), starting at 567 gives 0.5 (187ms).
     */
    public void playShowColorFilterAnimation() {
        if (mShowSearchAnimatorSet != null) {
            mShowSearchAnimatorSet.cancel();
        }

        mShowColorAnimatorSet = new AnimatorSet();
        mColorFilterGroup.setVisibility(VISIBLE);
        int startWidth = mSearchBar.getWidth();
        int endWidth = getContext().getResources().getDimensionPixelSize(R.dimen.color_filter_button_size);
        int maxSearchBarWidth = getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2 - endWidth;
        float alpha = ((float) (startWidth - endWidth) / maxSearchBarWidth);
        // A negative fraction, when the bar is already narrower than the target, is replaced by 1,
        // which gives the full duration.
        if (alpha < 0.0f) {
            alpha = 1.0f;
        }
        ValueAnimator valueAnimator = getSearchBarWidthValueAnimator(startWidth, endWidth, (long) (baseAnimatorDuration * alpha), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only when the width animation ends. The hint is removed from layout and the
                // buttons stay shown.
                mSearchBoxFake.setVisibility(GONE);
                mColorFilterGroup.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchBoxFake, "alpha", mSearchBoxFake.getAlpha(), 0);
        animator.setDuration((long) (baseSearchHintDuration * alpha));
        for (int i = 0; i < mColorFilterGroup.getChildCount(); i++) {
            View view = mColorFilterGroup.getChildAt(i);
            // Although it is named delay, this value is used as each button's duration: 50 x
            // (count - i) x fraction. With 7 buttons at fraction 1, the first takes 350ms and the
            // last 50ms.
            int delay = (int) (baseColorAnimatorDuration * (mColorFilterGroup.getChildCount() - i) * alpha);
            ObjectAnimator colorAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1);
            colorAnimatorAlpha.setDuration(delay);
            ObjectAnimator colorAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1);
            colorAnimatorScaleX.setDuration(delay);
            ObjectAnimator colorAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1);
            colorAnimatorScaleY.setDuration(delay);

            // Repeated playTogether calls add to the same set, so all button animators, the width
            // animator and the hint fade start together.
            mShowColorAnimatorSet.playTogether(colorAnimatorAlpha, colorAnimatorScaleX, colorAnimatorScaleY);
        }
        mShowColorAnimatorSet.playTogether(valueAnimator, animator);
        mShowColorAnimatorSet.start();
        // The tag changes as soon as the animation starts, not when it ends.
        setTag(R.id.search_bar_show_color_filter, true);
    }

    /**
     * Mirror of playShowColorFilterAnimation. The fraction is the width still to grow over the
     * travel between one button's width and the full width.
     */
    public void playShowSearchBarAnimation() {
        if (mShowColorAnimatorSet != null) {
            mShowColorAnimatorSet.cancel();
        }

        mShowSearchAnimatorSet = new AnimatorSet();
        int startWidth = mSearchBar.getWidth();
        int endWidth = getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dp16) * 2;
        int maxSearchBarWidth = endWidth - getResources().getDimensionPixelSize(R.dimen.color_filter_button_size);
        float alpha = ((float) (endWidth - startWidth) / maxSearchBarWidth);
        if (alpha < 0.0f) {
            alpha = 1.0f;
        }
        ValueAnimator valueAnimator = getSearchBarWidthValueAnimator(startWidth, endWidth, (long) (baseAnimatorDuration * alpha), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE hides the buttons but keeps the space they take in layout.
                mColorFilterGroup.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mColorFilterGroup.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The hint fades in after 225 x fraction ms and lasts 150 x fraction ms, so it ends at 375
        // x fraction ms, together with the width animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSearchBoxFake, "alpha", mSearchBoxFake.getAlpha(), 1);
        animator.setDuration((long) (baseSearchHintDuration * alpha));
        animator.setStartDelay((long) (baseSearchHintDelay * alpha));
        // A hidden hint is made visible at alpha 0 so its fade-in starts from fully transparent.
        if (mSearchBoxFake.getVisibility() != VISIBLE) {
            mSearchBoxFake.setVisibility(VISIBLE);
            mSearchBoxFake.setAlpha(0.0f);
        }

        for (int i = 0; i < mColorFilterGroup.getChildCount(); i++) {
            View view = mColorFilterGroup.getChildAt(i);
            int delay = (int) (baseColorAnimatorDuration * (mColorFilterGroup.getChildCount() - i) * alpha);
            ObjectAnimator colorAnimatorFadeOut = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0);
            colorAnimatorFadeOut.setDuration(delay);
            // Buttons shrink to 0.33 while fading out, the same end state manualAnimation reaches
            // at alpha 1.
            ObjectAnimator colorAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 0.33f);
            colorAnimatorScaleX.setDuration(delay);
            ObjectAnimator colorAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 0.33f);
            colorAnimatorScaleY.setDuration(delay);
            mShowSearchAnimatorSet.playTogether(colorAnimatorFadeOut, colorAnimatorScaleX, colorAnimatorScaleY);
        }
        // The width and hint animators join the button animators already in the set; all start
        // together.
        mShowSearchAnimatorSet.playTogether(valueAnimator);
        mShowSearchAnimatorSet.playTogether(animator);
        mShowSearchAnimatorSet.start();
        setTag(R.id.search_bar_show_color_filter, false);
    }

    public void refreshSearchBarLayoutParam() {
        // Gives the bar and the color group the same device-specific top and bottom margins. They
        // are rewritten only when the container's bottom padding differs from the bar's bottom
        // margin.
        int searchbarTopAndBottomPadding = DeviceConfig.getSearchBarContainerPaddingTopAndBottom(getContext());
        ViewGroup.MarginLayoutParams searchBarParams = (ViewGroup.MarginLayoutParams) mSearchBar.getLayoutParams();
        ViewGroup.MarginLayoutParams colorFilterParams = (ViewGroup.MarginLayoutParams) mColorFilterGroup.getLayoutParams();
        if (getPaddingBottom() != searchBarParams.bottomMargin) {
            searchBarParams.setMargins(searchBarParams.leftMargin, searchbarTopAndBottomPadding, searchBarParams.rightMargin, searchbarTopAndBottomPadding);
            colorFilterParams.setMargins(colorFilterParams.leftMargin, searchbarTopAndBottomPadding, colorFilterParams.rightMargin, searchbarTopAndBottomPadding);
        }
    }

    /**
     * Returns the group to COLOR_TYPE_NONE, which also removes any active filter. The boolean is
     * passed to selectColor as isPost, so it decides whether the filtering is deferred.
     */
    public void resetRadioGroup(AlphabeticalAppsList appsList, boolean resetReverseLayout) {
        mColorFilterGroup.clearCheck();
        mColorFilterGroup.check(IconPalette.COLOR_TYPE_NONE);
        selectColor(appsList, IconPalette.COLOR_TYPE_NONE, resetReverseLayout);
    }

    public void selectColor(AlphabeticalAppsList appsList, int selectedColorType, boolean isPost) {
        mSelectedColorType = selectedColorType;
        // The container layout is reversed whenever a real color is chosen and restored for
        // COLOR_TYPE_NONE.
        mAllAppsContainerView.reverseLayout(selectedColorType != IconPalette.COLOR_TYPE_NONE);
        if (isPost) {
            // With isPost, filtering is queued on the container's message queue instead of running
            // inline; the scroll bar update below still runs right away.
            mAllAppsContainerView.post(() -> appsList.filterAppsWithColor(selectedColorType));
        } else {
            appsList.filterAppsWithColor(selectedColorType);
        }
        mAllAppsContainerView.updateScrollBar();
        // Clearing and then checking leaves only the button whose id equals selectedColorType
        // checked, since button ids are color types.
        mColorFilterGroup.clearCheck();
        mColorFilterGroup.check(selectedColorType);
    }

    public void setColorFilterEnabled(boolean enabled) {
        isColorFilterEnabled = enabled;
    }

    public void setParentAllowColorFilter(boolean allow) {
        parentAllowColorFilter = allow;
    }

    /**
     * Must be called before onClick, selectColor or setupColorFilterView, which use the container.
     */
    public void setUp(AllAppsSearchBarController searchBarController, AllAppsContainerView allAppsContainerView) {
        mSearchBarController = searchBarController;
        mAllAppsContainerView = allAppsContainerView;
    }

    /**
     * Rebuilds every color button from IconPalette's TreeSet, so buttons are laid out in ascending
     * numeric order of color type. Does nothing until inflation has found the group.
     */
    public void setupColorFilterView(AlphabeticalAppsList appsList) {
        if (mColorFilterGroup == null) {
            return;
        }
        mColorFilterGroup.removeAllViews();
        TreeSet<Integer> mColorFilters = IconPalette.getColorFilters();
        // Each button gets an equal share of the group's inner width. Example: 900px across 7
        // colors gives 128px.
        int maxWidth = (mColorFilterGroup.getWidth() - mColorFilterGroup.getPaddingStart() - mColorFilterGroup.getPaddingEnd()) / mColorFilters.size();
        int fullIconSize = getResources().getDimensionPixelSize(R.dimen.color_filter_button_size);
        int minIconSize = getResources().getDimensionPixelSize(R.dimen.dp40);
        // The icon is the smaller of the slot and the full button size; a slot of 0 or less, as
        // with an unmeasured group, falls back to dp40.
        int finalIconSize = maxWidth > fullIconSize ? fullIconSize : maxWidth;
        finalIconSize = finalIconSize > 0 ? finalIconSize : minIconSize;
        for (Integer color : mColorFilters) {
            RadioButton colorRadioBtn = new RadioButton(getContext());
            colorRadioBtn.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, fullIconSize));
            colorRadioBtn.setBackground(null);

            Drawable selectedDrawable;
            Drawable unselectedDrawable;
            int colorId;
            // The button id is the color type, so RadioGroup.check(colorType) selects it
            switch (color) {
                case IconPalette.COLOR_TYPE_NONE:
                    colorId = R.color.all_apps_color_filter_none;
                    colorRadioBtn.setId(IconPalette.COLOR_TYPE_NONE);
                    break;
                case IconPalette.COLOR_TYPE_RED:
                    colorId = R.color.all_apps_color_filter_red;
                    colorRadioBtn.setId(IconPalette.COLOR_TYPE_RED);
                    break;
                case IconPalette.COLOR_TYPE_YELLOW:
                    colorId = R.color.all_apps_color_filter_yellow;
                    colorRadioBtn.setId(IconPalette.COLOR_TYPE_YELLOW);
                    break;
                case IconPalette.COLOR_TYPE_GREEN:
                    colorId = R.color.all_apps_color_filter_green;
                    colorRadioBtn.setId(IconPalette.COLOR_TYPE_GREEN);
                    break;
                case IconPalette.COLOR_TYPE_BLUE:
                    colorId = R.color.all_apps_color_filter_blue;
                    colorRadioBtn.setId(IconPalette.COLOR_TYPE_BLUE);
                    break;
                case IconPalette.COLOR_TYPE_PURPLE:
                    colorId = R.color.all_apps_color_filter_purple;
                    colorRadioBtn.setId(IconPalette.COLOR_TYPE_PURPLE);
                    break;
                case IconPalette.COLOR_TYPE_BLACK:
                    colorId = R.color.all_apps_color_filter_black;
                    colorRadioBtn.setId(IconPalette.COLOR_TYPE_BLACK);
                    break;
                default:
                    colorId = R.color.all_apps_color_filter_none;
            }

            // The none button uses its own drawables, with a dark selected variant. Every other
            // color shares one dot drawable, tinted by a one-entry ColorStateList whose empty
            // state set matches every state.
            if (color == IconPalette.COLOR_TYPE_NONE) {
                selectedDrawable = mAllAppsContainerView.isDrawerInDarkMode() ? getResources().getDrawable(R.drawable.color_filter_none_selected_dark) :
                        getResources().getDrawable(R.drawable.color_filter_none_selected);
                unselectedDrawable = getResources().getDrawable(R.drawable.color_filter_none);
            } else {
                selectedDrawable = getResources().getDrawable(R.drawable.color_filter_dot_selected);
                unselectedDrawable = getResources().getDrawable(R.drawable.color_filter_dot);
                int btnColor = ContextCompat.getColor(getContext(), colorId);
                ColorStateList colorState = new ColorStateList(new int[][]{{}}, new int[]{btnColor});
                colorRadioBtn.setButtonTintList(colorState);
            }

            // The checked state must be added first: StateListDrawable uses the first match, and
            // the empty state set matches everything, so in reverse order the selected image would
            // never show.
            StateListDrawable radioBtnDrawable = new StateListDrawable();
            radioBtnDrawable.addState(new int[]{android.R.attr.state_checked}, resizeDrawable(selectedDrawable, finalIconSize, finalIconSize));
            radioBtnDrawable.addState(new int[]{}, resizeDrawable(unselectedDrawable, finalIconSize, finalIconSize));
            colorRadioBtn.setButtonDrawable(radioBtnDrawable);
            // Each listener captures its loop's color, so a click filters by that button's own
            // color type.
            colorRadioBtn.setOnClickListener(view -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                onColorFilterButtonClick(color, appsList, view);
            });
            mColorFilterGroup.addView(colorRadioBtn);
        }
        // After a rebuild the group resets to COLOR_TYPE_NONE, and the padding is recomputed for a
        // bar one color button wide.
        resetRadioGroup(appsList, false);
        clearSearchBarSidePadding();
        updateSearchBarPadding(getResources().getDimensionPixelSize(R.dimen.color_filter_button_size));
    }

    public void startAppsSearch() {
        // Nothing happens until setUp supplies a controller. The result view is prepared before
        // the field takes focus, and then the page view is reported.
        if (mSearchBarController != null) {
            mAllAppsContainerView.initializeSearchResultView(mSearchBarController);
            mSearchBarController.focusSearchField();

            AnalyticEvent.create("Page_View")
                    .addStringProperty("page_name", "search_result")
                    .report();
        }
    }
}
