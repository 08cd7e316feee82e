/*
 * Draws a vertical fast-scroll track with a rounded thumb, turns touches on the track into a
 * scroll progress for an OnSelectIndexItemListener, and fades a separate letter popup in and out.
 * setUp must supply the BaseRecyclerView before any touch, because every touch divides by its
 * available scroll-bar height and releasing reports onFastScrollCompleted to it. onMeasure fixes
 * the bar height and touch area. onTouchEvent records the touch Y that updatePopupViewOffset
 * reads, and setThumbOffsetY clamps the thumb into the bar and redraws. A quick tap leaves the
 * popup up and hides it later through a delayed runnable, which the next touch-down cancels.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DefaultFastScrollBar extends BaseRecyclerViewScrollBar {
    /**
     * Milliseconds from ACTION_DOWN to release below which a touch counts as a tap and the popup
     * is kept up for a delay.
     */
    private static final long TAP_DURING_TIME = 80;
    private float mBarHeight;
    /**
     * Set by setDetachThumbOnFastScroll; from then on every touch event marks the thumb detached
     * until reattachThumbToScroll clears it.
     */
    private boolean mCanThumbDetach;
    /**
     * Touch Y minus the top padding, so 0 is the top of the drawable bar; kept between events for
     * the popup offset and getLastTouchY.
     */
    private float mFixedTouch;
    private boolean mIsThumbDetached;
    private long mLastTouchTime;
    private View mLetterPopView;
    private Paint mPaint;
    private int mPopBottomOffset;
    private boolean mPopupVisible;
    private BaseRecyclerView mRecycleView;
    private int mTextColor;
    private float mTextSize;
    private Thumb mThumb;
    private float mThumbHeight;
    private float mThumbRound;
    private float mThumbWidth;
    private int mTrackBarColor;
    private OnSelectIndexItemListener onSelectIndexItemListener;
    /**
     * Covers the whole measured view from the origin; an ACTION_DOWN outside it is not handled.
     */
    private RectF mStartTouchingArea = new RectF();
    private boolean mStartTouching = false;
    /**
     * Set on ACTION_DOWN inside the touch area and on moves, cleared on release; other actions are
     * claimed only while it is set.
     */
    private boolean mIsDraggingThumb = false;

    private class Thumb {
        private int mThumbColor;
        private int mThumbOffsetY;
        private RectF mBound = new RectF();

        Thumb() {
        }

        void draw(Canvas c, Paint p) {
            if (mThumbOffsetY >= 0) {
                float halfWidth = mThumbWidth / 2;
                // The canvas is already shifted to the track's centre, so x runs from minus to
                // plus half the thumb width, while top adds the top padding to the clamped offset.
                float top = mThumb.getThumbOffsetY() + getPaddingTop();
                c.drawRoundRect(-halfWidth, top, halfWidth, mThumbHeight + top, mThumbRound, mThumbRound, p);
            }
        }

        public RectF getBounds() {
            return this.mBound;
        }

        public int getColor() {
            return this.mThumbColor;
        }

        int getThumbHeight() {
            return (int) mThumbHeight;
        }

        int getThumbOffsetY() {
            return mThumbOffsetY;
        }

        public void reset() {
            mThumbOffsetY = 0;
        }

        public void setColor(int color) {
            this.mThumbColor = color;
        }

        void updateOffsetY(float offset) {
            // Clamps offset to 0..(paddingTop + barHeight - thumbHeight - paddingBottom); with
            // paddings 10 and 10, a bar of 500 and a thumb of 40 the limit is 460, so 600 becomes
            // 460 and -5 becomes 0. The bounds then reach half a thumb height above and below the
            // thumb across the full view width.
            mThumbOffsetY = (int) Math.max(0.0f, Math.min((int) ((getPaddingTop() + mBarHeight) - mThumbHeight - getPaddingBottom()), offset));
            mBound.set(0.0f, mThumbOffsetY - (mThumbHeight / 2.0f), (float) getWidth(), ((mThumbOffsetY + mThumbHeight) + mThumbHeight / 2));
        }
    }

    private static final long ANIMATION_DURATION_SHOW = 200;
    private static final long ANIMATION_DURATION_HIDE = 150;
    /**
     * Runs 2000 ms after a short tap: hides the popup, reports completion to the recycler view and
     * marks itself finished so ACTION_DOWN sees nothing pending.
     */
    private Runnable tapRunnable = new Runnable() {
        @Override
        public void run() {
            mTapRunnableFinished = true;
            hidePopView();
            mRecycleView.onFastScrollCompleted();
        }
    };
    private boolean mTapRunnableFinished = true;

    /**
     * Hides the popup once its fade-out ends, unless it was shown again meanwhile.
     */
    private final Runnable mHidePopupEndAction = new Runnable() {
        @Override
        public void run() {
            if (!mPopupVisible && mLetterPopView != null) {
                mLetterPopView.setVisibility(View.GONE);
            }
        }
    };

    private void animatePopupVisibility(boolean visible) {
        if (this.mLetterPopView != null && this.mPopupVisible != visible) {
            this.mPopupVisible = visible;
            this.mLetterPopView.animate().cancel();
            // The running animation is cancelled first; only a fade-out gets the end action, which
            // rechecks mPopupVisible so a show arriving mid-fade keeps the view visible.
            this.mLetterPopView.animate().alpha(visible ? 1.0f : 0.0f).setDuration(visible ? ANIMATION_DURATION_SHOW : ANIMATION_DURATION_HIDE).withEndAction(visible ? null : mHidePopupEndAction).start();
        }
    }


    public DefaultFastScrollBar(Context context) {
        this(context, null);
    }

    public DefaultFastScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultFastScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setUp(BaseRecyclerView rv) {
        this.mRecycleView = rv;
    }

    private void init() {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(this.mTextColor);
        this.mPaint.setTextSize(this.mTextSize);
        this.mPaint.setTextAlign(Paint.Align.CENTER);
        this.mThumb = new Thumb();
    }

    public void updatePopupViewOffset() {
        if (this.mLetterPopView != null) {
            int popBottom = (this.mLetterPopView.getTop() + this.mLetterPopView.getHeight()) - getTop() - getPaddingTop();
            // Largest translation that keeps the popup's bottom mPopBottomOffset above the bar's
            // end; popup top 0 and height 100 with bar top 50 and top padding 10 give popBottom
            // 40, and with a bar of 500 and an offset of 20 the limit is 440, so a touch at 300
            // moves the popup down 260.
            int maxOffset = (int) ((this.mBarHeight - popBottom) - this.mPopBottomOffset);
            // Follow the touch point, clamped to the bar area
            this.mLetterPopView.setTranslationY(Math.max(0.0f, Math.min(this.mFixedTouch - popBottom, (float) maxOffset)));
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        this.mPaint.setColor(this.mTrackBarColor);
        // Track: mThumbWidth wide from the left padding, spanning the full padded height, with the
        // thumb's corner radius.
        c.drawRoundRect((float) getPaddingLeft(), (float) getPaddingTop(), ((float) getPaddingLeft()) + this.mThumbWidth, (float) (getHeight() - getPaddingBottom()), this.mThumbRound, this.mThumbRound, this.mPaint);
        this.mPaint.setAlpha(255);
        this.mPaint.setColor(this.mThumb.getColor());
        c.save();
        // Moves the origin to the track's horizontal centre, which Thumb.draw relies on; restore
        // undoes it.
        c.translate(((float) getPaddingLeft()) + (this.mThumbWidth / 2.0f), 0.0f);
        this.mThumb.draw(c, this.mPaint);
        c.restore();
    }

    public void hidePopView() {
        // If the popup was not showing, no fade runs and its end action never fires, so it is
        // hidden directly.
        boolean fading = this.mPopupVisible;
        animatePopupVisibility(false);
        if (!fading) {
            this.mLetterPopView.setVisibility(View.GONE);
        }
        this.mPopupVisible = false;
    }

    public void showPopView() {
        animatePopupVisibility(true);
        this.mLetterPopView.setVisibility(View.VISIBLE);
        this.mPopupVisible = true;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener onSelectIndexItemListener) {
        this.onSelectIndexItemListener = onSelectIndexItemListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getSize(widthMeasureSpec);
        int minHeight = getMinimumHeight();
        // Only a measured height of at least the minimum height, or no minimum at all, updates the
        // bar height and touch area; otherwise the previous values stay.
        if (minHeight == 0 || heightMode >= minHeight) {
            this.mBarHeight = (float) ((heightMode - getPaddingTop()) - getPaddingBottom());
            this.mStartTouchingArea.set(0.0f, 0.0f, (float) widthMode, (float) heightMode);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        float eventY = event.getY();
        float eventX = event.getX();
        if (mCanThumbDetach) {
            this.mIsThumbDetached = true;
        }
        this.mFixedTouch = eventY - ((float) getPaddingTop());
        // progress is not clamped: with top padding 10 and an available height of 400 a touch at y
        // 110 gives 0.25, while touches above or below the bar give values under 0 or over 1.
        float progress = this.mFixedTouch / this.mRecycleView.getAvailableScrollBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.mStartTouchingArea.contains(eventX, eventY)) {
                    // A delayed hide from an earlier tap is cancelled and its completion reported
                    // now, so it cannot hide the popup during this new drag.
                    if (!mTapRunnableFinished) {
                        removeCallbacks(tapRunnable);
                        mTapRunnableFinished = true;
                        this.mRecycleView.onFastScrollCompleted();
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                    this.mStartTouching = true;
                    if (this.onSelectIndexItemListener != null) {
                        this.onSelectIndexItemListener.onTouchThumb();
                        this.onSelectIndexItemListener.onSelectProgress(progress);
                    }
                    this.mLastTouchTime = System.currentTimeMillis();
                    mIsDraggingThumb = true;
                    break;
                }
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.mStartTouching = false;
                mIsDraggingThumb = false;
                // Time since the last ACTION_DOWN: a release after 50 ms is a tap and defers
                // hiding by 2000 ms, while 80 ms or more hides the popup at once.
                if (System.currentTimeMillis() - this.mLastTouchTime >= TAP_DURING_TIME) {
                    hidePopView();
                    this.mRecycleView.onFastScrollCompleted();
                } else {
                    // A short tap keeps the popup visible for a while
                    mTapRunnableFinished = false;
                    postDelayed(tapRunnable, 2000);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mStartTouching && this.onSelectIndexItemListener != null) {
                    this.onSelectIndexItemListener.onSelectProgress(progress);
                }
                mIsDraggingThumb = true;
                break;
            default:
                // Other actions, such as extra pointers, are claimed only while a drag is in
                // progress.
                handled = mIsDraggingThumb;
                break;
        }
        return handled;
    }

    public void clearListener() {
        this.onSelectIndexItemListener = null;
    }

    public void setPopupView(View view) {
        this.mLetterPopView = view;
    }

    public void setPopViewBottomOffset(int bottomOffset) {
        this.mPopBottomOffset = bottomOffset;
    }

    public float getLastTouchY() {
        return (float) ((int) this.mFixedTouch);
    }

    public int getThumbHeight() {
        return this.mThumb.getThumbHeight();
    }

    public int getThumbWidth() {
        return (int) this.mThumbWidth;
    }

    public int getThumbOffsetY() {
        return this.mThumb.getThumbOffsetY();
    }

    public void setThumbOffsetY(float value) {
        this.mThumb.updateOffsetY(value);
        invalidate();
    }

    public void setTextColor(int color) {
        this.mTextColor = color;
        this.mPaint.setColor(this.mTextColor);
        invalidate();
    }

    public void setTrackBarColor(int color) {
        this.mTrackBarColor = color;
    }

    public void setTextSize(float sp) {
        // Only a changed size updates the paint and redraws.
        if (this.mTextSize != sp) {
            this.mTextSize = sp;
            this.mPaint.setTextSize(this.mTextSize);
            invalidate();
        }
    }

    public void setThumbColor(int color) {
        this.mThumb.setColor(color);
    }

    public void setThumbHeight(float height) {
        this.mThumbHeight = height;
        invalidate();
    }

    public void setThumbRound(float round) {
        this.mThumbRound = round;
        invalidate();
    }

    public void setThumbWidth(float width) {
        this.mThumbWidth = width;
        invalidate();
    }

    public boolean isDraggingThumb() {
        return this.mIsDraggingThumb;
    }

    @Override
    public void setDetachThumbOnFastScroll() {
        this.mCanThumbDetach = true;
    }

    @Override
    public boolean isThumbDetached() {
        return this.mIsThumbDetached;
    }

    @Override
    public void reattachThumbToScroll() {
        this.mIsThumbDetached = false;
        this.mThumb.reset();
    }
}
