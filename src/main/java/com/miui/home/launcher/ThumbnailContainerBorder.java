/*
 * Draws the frame around a workspace thumbnail: a filled rounded background and a stroked rounded
 * border, with colors chosen from the wallpaper brightness. Two animators drive state changes. The
 * background animator blends the background color and scales the whole view up to DRAG_SCALE while
 * a drag hovers. The border animator blends the border color when the screen becomes or stops
 * being current. onFinishInflate must run first, since it sets up both animators, reads the radius
 * and stroke width, and finds the child ThumbnailContainer.
 */
package com.miui.home.launcher;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.miui.home.R;
import com.miui.home.launcher.util.Ease;

public class ThumbnailContainerBorder extends AutoLayoutThumbnailItem implements WallpaperUtils.WallpaperColorChangedListener {
    /**
     * Scale reached at full drag highlight, about 5.8 percent larger than normal.
     */
    private static final float DRAG_SCALE = 1.0576f;
    private static final long ANIM_BACKGROUND_DURATION = 200l;
    private static final long ANIM_BORDERLINE_DURATION = 200l;
    private Paint mPaintBackground = new Paint();
    private Paint mPaintBorderLine = new Paint();
    private float mBorderLineWidth;
    private float mExternalRadius;
    private boolean mIsDragingOver = false;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * The background color and scale
     */
    private ValueAnimator mBackgroundAnimator = new ValueAnimator();
    /**
     * The border color
     */
    private ValueAnimator mBorderLineAnimator = new ValueAnimator();
    private ThumbnailContainer mThumbnailContainer;
    private boolean mIsDefaultScreenMode = false;
    private int mBackgroundNomalColor;
    private int mBackgroundDragColor;
    private int mBorderlineSelectedColor;
    private int mBorderlineNomalColor;
    private boolean mIsCurrentScreen;

    public ThumbnailContainerBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailContainerBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    Rect mRect = new Rect();
    Rect mRectTemp = new Rect();
    RectF mRectFBackground = new RectF();
    RectF mRectFBorderLine = new RectF();

    /**
     * The background is inset by the full border width. The border path is inset by half of it, so
     * a stroke centred on that path stays inside the view. Each radius shrinks by its own inset to
     * keep the arcs concentric: with radius 20 and width 4, the background radius is 16 and the
     * border radius is 18. Both are drawn before the children, so the thumbnail sits on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        getDrawingRect(mRect);
        mRectTemp.set(Math.round(mRect.left + mBorderLineWidth), Math.round(mRect.top + mBorderLineWidth),
                Math.round(mRect.right - mBorderLineWidth), Math.round(mRect.bottom - mBorderLineWidth));
        mRectFBackground.set(mRectTemp);
        mRectTemp.set(Math.round(mRect.left + mBorderLineWidth / 2), Math.round(mRect.top + mBorderLineWidth / 2),
                Math.round(mRect.right - mBorderLineWidth / 2), Math.round(mRect.bottom - mBorderLineWidth / 2));
        mRectFBorderLine.set(mRectTemp);
        canvas.drawRoundRect(mRectFBackground, mExternalRadius - mBorderLineWidth, mExternalRadius - mBorderLineWidth, mPaintBackground);
        canvas.drawRoundRect(mRectFBorderLine, mExternalRadius - mBorderLineWidth / 2, mExternalRadius - mBorderLineWidth / 2, mPaintBorderLine);
        super.dispatchDraw(canvas);
    }

    public ThumbnailContainer getThumbnailContainer() {
        return mThumbnailContainer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Colors are resolved here first because the paint setup below reads them.
        onWallpaperColorChanged();
        mThumbnailContainer = (ThumbnailContainer) findViewById(R.id.thumbnail);
        mBackgroundAnimator.setDuration(ANIM_BACKGROUND_DURATION);
        mBackgroundAnimator.setInterpolator(Ease.Cubic.easeOut);
        mBackgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 (normal) to 1 (drag). For example, 0.5 gives
                // scale 1.0288 and a color halfway between the normal and drag background colors.
                float value = (Float) animation.getAnimatedValue();
                float scale = 1 + (DRAG_SCALE - 1) * value;
                mPaintBackground.setColor((Integer) argbEvaluator.evaluate(value, mBackgroundNomalColor, mBackgroundDragColor));
                setScaleX(scale);
                setScaleY(scale);
                invalidate();
            }
        });
        mBorderLineAnimator.setDuration(ANIM_BORDERLINE_DURATION);
        mBorderLineAnimator.setInterpolator(Ease.Cubic.easeOut);
        mBorderLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPaintBorderLine.setColor(((Integer) argbEvaluator.evaluate(value, mBorderlineNomalColor, mBorderlineSelectedColor)).intValue());
                invalidate();
            }
        });

        mExternalRadius = getResources().getDimension(R.dimen.edit_mode_border_raidus);
        mBorderLineWidth = getResources().getDimension(R.dimen.edit_mode_workspace_thumbnail_border_normal_stroke_width);
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setColor(mBackgroundNomalColor);
        mPaintBorderLine.setAntiAlias(true);
        mPaintBorderLine.setStyle(Paint.Style.STROKE);
        mPaintBorderLine.setStrokeWidth(mBorderLineWidth);
        mPaintBorderLine.setColor(mBorderlineNomalColor);
    }

    @Override
    public void onWallpaperColorChanged() {
        // A light wallpaper selects the dark color variants. The default-screen selected border
        // color applies only when the wallpaper is not light.
        if (WallpaperUtils.hasAppliedLightWallpaper()) {
            mBorderlineNomalColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_normal_color_dark);
            mBorderlineSelectedColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_selected_color_dark);
            mBackgroundNomalColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_normal_color_dark);
            mBackgroundDragColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_drag_color_dark);
        } else {
            mBorderlineNomalColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_normal_color);
            mBorderlineSelectedColor = mIsDefaultScreenMode == true
                    ? getResources().getColor(R.color.default_screen_thumbnail_border_selected_color)
                    : getResources().getColor(R.color.edit_mode_workspace_thumbnail_border_selected_color);
            mBackgroundNomalColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_normal_color);
            mBackgroundDragColor = getResources().getColor(R.color.edit_mode_workspace_thumbnail_background_drag_color);
        }

        // The paints are reset right away so a color change shows without any animation. The
        // background always returns to its normal color here.
        mPaintBorderLine.setColor(mIsCurrentScreen == true ? mBorderlineSelectedColor : mBorderlineNomalColor);
        mPaintBackground.setColor(mBackgroundNomalColor);
    }

    /**
     * Recomputes all colors, because the selected border color depends on this mode.
     */
    public void setDefaultScreenMode(boolean isDefaultScreenMode) {
        mIsDefaultScreenMode = isDefaultScreenMode;
        onWallpaperColorChanged();
    }

    /**
     * Does nothing if the state is unchanged. The stroke width switches at once, which also
     * changes the insets in dispatchDraw. The color is either set directly or animated from 0 to 1
     * when becoming current and from 1 to 0 when leaving.
     */
    public void setIsCurrentScreen(boolean current, boolean isAnim) {
        if (mIsCurrentScreen != current) {
            mIsCurrentScreen = current;
            mBorderLineWidth = current == true
                    ? getResources().getDimension(R.dimen.edit_mode_workspace_thumbnail_border_current_stroke_width)
                    : getResources().getDimension(R.dimen.edit_mode_workspace_thumbnail_border_normal_stroke_width);
            mPaintBorderLine.setStrokeWidth(mBorderLineWidth);
            if (!isAnim) {
                mPaintBorderLine.setColor(current == true ? mBorderlineSelectedColor : mBorderlineNomalColor);
                invalidate();
            } else {
                if (current == true) {
                    mBorderLineAnimator.setFloatValues(0.0f, 1.0f);
                } else {
                    mBorderLineAnimator.setFloatValues(1.0f, 0.0f);
                }
                mBorderLineAnimator.start();
            }
        }
    }

    /**
     * Only a real state change starts the animator. Entering runs the background from 0 to 1 and
     * leaving runs it from 1 to 0, so color and scale return to normal after the drag leaves.
     */
    public void setOnDragOverScreen(boolean onDrag) {
        if (mIsDragingOver != onDrag) {
            mIsDragingOver = onDrag;
            if (onDrag) {
                mBackgroundAnimator.setFloatValues(0.0f, 1.0f);
                mBackgroundAnimator.start();
            } else {
                mBackgroundAnimator.setFloatValues(1.0f, 0.0f);
                mBackgroundAnimator.start();
            }
        }
    }
}
