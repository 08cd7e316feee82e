/*
 * Draws a horizontal selector with a set number of evenly spaced stops, each with an optional text
 * label above the track, and a circular thumb that rests on one stop. Styling comes from XML
 * attributes in the constructor, or from a SelectorConfigBuilder that getConfigBuilder fills and
 * whose build calls config. onMeasure computes the track ends, the spacing between stops and the
 * thumb position, which onDraw and the touch handling then read, so geometry holds real values
 * only after a measure pass. Dragging moves the thumb freely; release snaps it to the nearest stop
 * with a short animation and reports the index to the listener.
 */
package com.miui.home.settings.customize.selector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miui.home.R;
import com.miui.home.launcher.util.DimenUtils;

public class SeekBarSelector extends View {
    /**
     * Styling and selection state: the number of stops, the default and current stop index,
     * colours as ARGB ints, and sizes in pixels.
     */
    private int mItemCount, mItemDefault, mSelectedIndex, mItemColorSelected, mItemColorIdle, mItemTextSize, mItemTextSpace, mItemTextInterval,
            mThumbRadius, mThumbColor, mThumbShadowColor, mTrackColor, mTrackStroke, mTrackPaddingSide;
    private boolean mThumbWithShadow;
    private String[] mItemContent;

    /**
     * Geometry set by onMeasure: mLeft and mRight are the track ends in view pixels, mItemOffset
     * the gap between neighbouring stops, mThumbCenterX the thumb's current x, and mTrackPosition
     * the y of the track line.
     */
    private float mLeft, mRight, mTrackLength, mItemOffset, mThumbCenterX, mTrackPosition;
    /**
     * Builder cached by getConfigBuilder; config clears it so the next call creates a new one.
     */
    private SelectorConfigBuilder mConfigBuilder;

    /**
     * One paint shared by every draw helper; each helper sets the colour it needs before drawing.
     */
    private Paint mPaint;
    private Rect mRectText;
    /**
     * True while the thumb follows the finger: set on ACTION_DOWN when the press lands inside the
     * thumb or on a move of more than 100 px, and cleared when the snap animation ends or is
     * cancelled.
     */
    private boolean isThumbOnDragging;
    private OnProgressChangedListener mProgressListener;

    /**
     * Colours used in place of the styled ones while the view is disabled; they come only from
     * resources and config leaves them unchanged.
     */
    private int mItemColorDisabled, mItemSelectedColorDisabled, mThumbColorDisabled, mThumbShadowColorDisabled, mTrackColorDisabled;

    public SeekBarSelector(Context context) {
        this(context, null);
    }

    public SeekBarSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each attribute missing from the XML or style falls back to the default given beside its
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarSelector, defStyleAttr, 0);

        mItemCount = typedArray.getInteger(R.styleable.SeekBarSelector_itemCount, 3);
        mItemDefault = typedArray.getInteger(R.styleable.SeekBarSelector_itemDefault, 1);
        mSelectedIndex = mItemDefault;
        mItemColorSelected = typedArray.getColor(R.styleable.SeekBarSelector_itemColorSelected, ContextCompat
                .getColor(context, R.color.blue_A1));
        mItemColorIdle = typedArray.getColor(R.styleable.SeekBarSelector_itemColorIdle, ContextCompat
                .getColor(context, R.color.alpha70black));

        mItemTextSize = typedArray.getDimensionPixelSize(R.styleable.SeekBarSelector_itemTextSize, DimenUtils.sp2px(12));
        mItemTextSpace = typedArray.getDimensionPixelSize(R.styleable.SeekBarSelector_itemTextSpace, DimenUtils.dp2px(12));
        mItemTextInterval = typedArray.getInteger(R.styleable.SeekBarSelector_itemTextInterval, 1);

        mThumbRadius = typedArray.getDimensionPixelSize(R.styleable.SeekBarSelector_thumbRadius, DimenUtils.dp2px(12));
        mThumbColor = typedArray.getColor(R.styleable.SeekBarSelector_thumbColor, ContextCompat.getColor(context, R.color.white));
        mThumbWithShadow = typedArray.getBoolean(R.styleable.SeekBarSelector_thumbWithShadow, false);
        mThumbShadowColor = typedArray.getColor(R.styleable.SeekBarSelector_thumbShadowColor, ContextCompat.getColor(context, R.color.alpha10black));

        mTrackColor = typedArray.getColor(R.styleable.SeekBarSelector_trackColor, ContextCompat.getColor(context, R.color.alpha20black));
        mTrackStroke = typedArray.getDimensionPixelSize(R.styleable.SeekBarSelector_trackStroke, DimenUtils.dp2px(1));
        mTrackPaddingSide = typedArray.getDimensionPixelSize(R.styleable.SeekBarSelector_trackPaddingSide, DimenUtils.dp2px(20));

        // A resource id of 0 means no label array was given, so mItemContent stays null and every
        // label is empty.
        int resId = typedArray.getResourceId(R.styleable.SeekBarSelector_itemContent, 0);
        if (resId > 0) {
            mItemContent = getResources().getStringArray(resId);
        }
        typedArray.recycle();

        //disabled
        mItemColorDisabled = ContextCompat.getColor(context, R.color.selector_item_disabled);
        mItemSelectedColorDisabled = ContextCompat.getColor(context, R.color.selector_item_selected_disabled);
        mThumbColorDisabled = ContextCompat.getColor(context, R.color.selector_thumb_disabled);
        mThumbShadowColorDisabled = ContextCompat.getColor(context, R.color.selector_thumb_shadow_disabled);
        mTrackColorDisabled = ContextCompat.getColor(context, R.color.selector_track_disabled);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // CENTER alignment lets drawItems pass a stop's x straight in as the label's x.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mRectText = new Rect();

        // Clamps the count and default read above and starts the selection at the clamped default.
        correctInitConfig();
    }

    /**
     * Rounds an x to the nearest stop index: the distance from mLeft is divided by the spacing and
     * rounded up when the remainder exceeds half the spacing. Example: mLeft 20, spacing 100,
     * position 175 gives index 1 with remainder 55, above 50, so 2. Callers pass x values already
     * inside the track.
     */
    private int getBestItemIndexFromPosition(float position) {
        int index = (int) ((position - mLeft) / mItemOffset);
        return (position - mLeft) % mItemOffset <= mItemOffset / 2 ? index : index + 1;
    }

    /**
     * Returns the first stop within half an offset of eventX, after clamping eventX to the track.
     * When none matches, the loop ends on the last stop and returns its position.
     */
    private float getBestItemPositionFromEventX(float eventX) {
        float position = 0;
        eventX = Math.max(mLeft, Math.min(mRight, eventX));
        for (int i = 0; i < mItemCount; i++) {
            position = i * mItemOffset + mLeft;
            // Example: mLeft 20, spacing 100, eventX 260: stops at 20 and 120 are more than 50
            // away, the stop at 220 is 40 below, so 220 is returned. At an exact midpoint the
            // lower stop wins.
            if ((position <= eventX && eventX - position <= mItemOffset / 2) ||
                    (position > eventX && position - eventX <= mItemOffset / 2)) {
                break;
            }
        }
        return position;
    }

    /**
     * Moves the thumb to a stop x: a jump under 20 px is applied at once, while a longer one
     * slides there linearly in 100 ms. Only the animated branch clears the drag and track flags,
     * in its cancel and end callbacks.
     */
    private void autoAdjustItem(float position) {
        if (Math.abs(position - mThumbCenterX) < 20) {
            mThumbCenterX = position;
            invalidate();
        } else {
            AnimatorSet set = new AnimatorSet();
            ValueAnimator animator = ValueAnimator.ofFloat(mThumbCenterX, position);
            animator.setInterpolator(new LinearInterpolator());
            // Each frame stores the animated x and redraws, so onDraw shows the thumb between
            // stops during the slide.
            animator.addUpdateListener(animation -> {
                mThumbCenterX = (float) animation.getAnimatedValue();
                invalidate();
            });
            set.setDuration(100).playTogether(animator);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    isThumbOnDragging = false;
                    isTouchOnTrack = false;
                    invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isThumbOnDragging = false;
                    isTouchOnTrack = false;
                    invalidate();
                }
            });
            set.start();
        }
    }

    /**
     * Clamps the count and default, then resets the selection to the default. Example: a count of
     * 5 with default 7 gives default 4; a negative count becomes 3.
     */
    private void correctInitConfig() {
        if (mItemCount < 0) {
            mItemCount = 3;
        }

        if (mItemDefault < 0) {
            mItemDefault = 0;
        } else if (mItemDefault >= mItemCount) {
            mItemDefault = mItemCount - 1;
        }
        mSelectedIndex = mItemDefault;
    }

    /**
     * Each label is centred on its stop because the paint aligns text to CENTER. The baseline is
     * pushed down by the text height so the label's top sits near offsetY. Stops without a label
     * entry are drawn with empty text.
     */
    private void drawItems(Canvas canvas, float offsetY) {
        mPaint.setTextSize(mItemTextSize);

        for (int i = 0; i < mItemCount; i++) {
            float itemX = mLeft + mItemOffset * i;
            String text = getItemName(i);

            // Four label colours: the selected stop and the others, each with an enabled and a
            // disabled variant.
            if (isEnabled()) {
                if(i == mSelectedIndex) {
                    mPaint.setColor(mItemColorSelected);
                } else {
                    mPaint.setColor(mItemColorIdle);
                }
            } else {
                if(i == mSelectedIndex) {
                    mPaint.setColor(mItemSelectedColorDisabled);
                } else {
                    mPaint.setColor(mItemColorDisabled);
                }
            }

            // Bounds are measured per label, so each baseline uses that label's own height.
            mPaint.getTextBounds(text, 0, text.length(), mRectText);
            canvas.drawText(text, itemX, offsetY + mRectText.height(), mPaint);
        }
    }

    /**
     * Draws a 10 px tick rising from the track line at every stop, in the track colour and stroke.
     */
    private void drawMark(Canvas canvas, float centerY) {
        mPaint.setColor(isEnabled() ? mTrackColor : mTrackColorDisabled);
        mPaint.setStrokeWidth(mTrackStroke);

        for (int i = 0; i < mItemCount; i++) {
            float itemX = mLeft + mItemOffset * i;
            canvas.drawLine(itemX, centerY - 10, itemX, centerY, mPaint);
        }
    }

    /**
     * With the shadow on, a full-radius circle in the shadow colour is drawn first and the thumb,
     * 2 px smaller, over it, leaving a 2 px ring; without it only the smaller circle appears.
     */
    private void drawThumb(Canvas canvas, float centerY) {
        if (mThumbWithShadow) {
            mPaint.setColor(isEnabled() ? mThumbShadowColor : mThumbShadowColorDisabled);
            canvas.drawCircle(mThumbCenterX, centerY, mThumbRadius, mPaint);
        }

        mPaint.setColor(isEnabled() ? mThumbColor : mThumbColorDisabled);
        canvas.drawCircle(mThumbCenterX, centerY, mThumbRadius - 2, mPaint);
    }

    private void drawTrack(Canvas canvas, float centerY) {
        mPaint.setColor(isEnabled() ? mTrackColor : mTrackColorDisabled);
        mPaint.setStrokeWidth(mTrackStroke);
        canvas.drawLine(mLeft, centerY, mRight, centerY, mPaint);
    }

    /**
     * Clamps like getBestItemPositionFromEventX but keeps the raw x, so the thumb can rest between
     * stops while dragging.
     */
    private float getValidXFromEvent(MotionEvent event) {
        float eventX = event.getX();
        eventX = eventX < mLeft ? mLeft : eventX;
        eventX = eventX > mRight ? mRight : eventX;
        return eventX;
    }

    private boolean isThumbTouched(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Compares squared distance from the thumb centre with the squared radius; a point on the
        // edge counts as a hit.
        if (Math.pow(event.getX() - mThumbCenterX, 2) + Math.pow(event.getY() - mTrackPosition, 2) <= Math.pow(mThumbRadius, 2)) {
            return true;
        }
        return false;
    }

    /**
     * Copies every builder field into the view, clamps them and tells the listener about the reset
     * selection. Package-private; callers reach it through SelectorConfigBuilder.build.
     */
    void config(SelectorConfigBuilder builder) {
        mItemCount = builder.itemCount;
        mItemDefault = builder.itemDefault;
        mItemContent = builder.itemContent;

        mItemColorSelected = builder.itemColorSelected;
        mItemColorIdle = builder.itemColorIdle;

        mItemTextSize = builder.itemTextSize;
        mItemTextSpace = builder.itemTextSpace;
        mItemTextInterval = builder.itemTextInterval;

        mThumbRadius = builder.thumbRadius;
        mThumbColor = builder.thumbColor;
        mThumbWithShadow = builder.thumbWithShadow;
        mThumbShadowColor = builder.thumbShadowColor;

        mTrackColor = builder.trackColor;
        mTrackStroke = builder.trackStroke;
        mTrackPaddingSide = builder.trackPaddingSide;

        // Resets mSelectedIndex to the clamped default, so an index chosen earlier is replaced.
        correctInitConfig();

        if (mProgressListener != null) {
            mProgressListener.onItemSelected(this, getSelectedIndex());
        }

        mConfigBuilder = null;
        // A new text size, thumb radius, spacing or count changes the measured height and the stop
        // positions, which onMeasure recomputes along with the thumb x.
        requestLayout();
    }

    /**
     * Returns the cached builder after overwriting all its fields with the view's current values,
     * so edits on a builder that was never built are lost on the next call. The label array is
     * shared by reference, not copied.
     */
    public SelectorConfigBuilder getConfigBuilder() {
        if (mConfigBuilder == null) {
            mConfigBuilder = new SelectorConfigBuilder(this);
        }

        mConfigBuilder.itemCount = mItemCount;
        mConfigBuilder.itemDefault = mItemDefault;
        mConfigBuilder.itemContent = mItemContent;

        mConfigBuilder.itemColorSelected = mItemColorSelected;
        mConfigBuilder.itemColorIdle = mItemColorIdle;

        mConfigBuilder.itemTextSize = mItemTextSize;
        mConfigBuilder.itemTextSpace = mItemTextSpace;
        mConfigBuilder.itemTextInterval = mItemTextInterval;

        mConfigBuilder.thumbRadius = mThumbRadius;
        mConfigBuilder.thumbColor = mThumbColor;
        mConfigBuilder.thumbWithShadow = mThumbWithShadow;
        mConfigBuilder.thumbShadowColor = mThumbShadowColor;

        mConfigBuilder.trackColor = mTrackColor;
        mConfigBuilder.trackStroke = mTrackStroke;
        mConfigBuilder.trackPaddingSide = mTrackPaddingSide;

        return mConfigBuilder;
    }

    /**
     * Returns an empty string for a negative or too large index or when no labels exist, so
     * drawing never sees null.
     */
    public String getItemName(int index) {
        String name = "";
        if (index >= 0 && mItemContent != null && index < mItemContent.length) {
            name = mItemContent[index];
        }
        return name;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Labels start at the top padding; track, ticks and thumb follow at mTrackPosition, and
        // drawing the thumb last paints it over the track and ticks.
        drawItems(canvas, getPaddingTop());
        drawTrack(canvas, mTrackPosition);
        drawMark(canvas, mTrackPosition);
        drawThumb(canvas, mTrackPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The label height fixes the space above the track; with no labels the fixed text "XL" is
        // measured so that space is still reserved.
        String content = mItemContent != null && mItemContent.length > 0 ? mItemContent[0] : "XL";
        mPaint.setTextSize(mItemTextSize);
        mPaint.getTextBounds(content, 0, content.length(), mRectText);
        // Example: padding 0, thumb radius 36, text space 36 and text height 30 give a minimum
        // height of 138 px.
        int minHeight = getPaddingTop() + getPaddingBottom() + mThumbRadius * 2 + mItemTextSpace + mRectText.height();

        int measuredWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The view never measures shorter than minHeight, even when the height spec is smaller.
        int measuredHeight = Math.max(minHeight, resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(measuredWidth, measuredHeight);

        mLeft = getPaddingLeft() + mTrackPaddingSide;
        mRight = getMeasuredWidth() - getPaddingRight() - mTrackPaddingSide;
        mTrackLength = mRight - mLeft;
        // Example: width 1080, no padding, side padding 60 give mLeft 60, mRight 1020, length 960
        // and, for 3 stops, spacing 480.
        mItemOffset = mTrackLength / (mItemCount - 1);

        // Track y lies below the labels and the gap plus one thumb radius, so the whole thumb fits
        // under the text.
        mTrackPosition = getPaddingTop() + mRectText.height() + mItemTextSpace + mThumbRadius;

        // Placing the thumb from the selected index on every measure keeps it on its stop after
        // resizes and config changes.
        mThumbCenterX = mLeft + mSelectedIndex * mItemOffset;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the new layout is requested after the current pass instead of during it.
        post(this::requestLayout);
    }

    /**
     * Set when the gesture starts inside the enlarged hit area, so onTouchEvent keeps taking the
     * gesture even when the thumb is not being dragged.
     */
    private boolean isTouchOnTrack;
    /**
     * x of the ACTION_DOWN, used to detect a horizontal move of more than 100 px.
     */
    float originX;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops scrolling parents from taking over the gesture; released again on up
                    // or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    isThumbOnDragging = isThumbTouched(event);
                    isTouchOnTrack = isTrackTouched(event);
                    originX = event.getX();
                    // The press moves the thumb x to the nearest stop at once, with no invalidate
                    // here.
                    mThumbCenterX = getBestItemPositionFromEventX(event.getX());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // The thumb's current x is snapped, not the release x: a tap selects the stop
                    // chosen on ACTION_DOWN, a drag the stop nearest where the thumb was left.
                    // Cancel commits the same way as up.
                    float position = getBestItemPositionFromEventX(mThumbCenterX);
                    mSelectedIndex = getBestItemIndexFromPosition(position);
                    // Posted so the snap animation starts after this event has been handled.
                    post(() -> autoAdjustItem(position));
                    if (mProgressListener != null) {
                        mProgressListener.onItemSelected(this, getSelectedIndex());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move of more than 100 px from the press point turns any gesture into a
                    // thumb drag, even one that began outside the thumb.
                    if(Math.abs(event.getX() - originX) > 100) {
                        isTouchOnTrack = false;
                        isThumbOnDragging = true;
                    }
                    if (isThumbOnDragging) {
                        mThumbCenterX = getValidXFromEvent(event);
                        invalidate();
                        // The index is recomputed on every move and sent to onItemChanging;
                        // onItemSelected fires only on release or cancel.
                        mSelectedIndex = getBestItemIndexFromPosition(mThumbCenterX);
                        if (mProgressListener != null) {
                            mProgressListener.onItemChanging(this, getSelectedIndex());
                        }
                    }
                    break;
            }
            // Returning true keeps the later events of the gesture coming to this view.
            if (isThumbOnDragging || isTouchOnTrack || super.onTouchEvent(event)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断触摸位置是否在seekbar区域内
     * 扩大有效点击区域
     */
    private boolean isTrackTouched(MotionEvent event) {
        if(!isEnabled()){
            return false;
        }
        // Grows the padded content box by 100 px on each side, so the accepted area reaches past
        // the view's own bounds.
        int offset = 100;
        if (event.getX() >= getPaddingLeft() - offset && event.getX() <= (getMeasuredWidth() - getPaddingRight()) + offset
                && event.getY() >= getPaddingTop() - offset && event.getY() <= (getMeasuredHeight() - getPaddingBottom()) + offset) {
            return true;
        }

        return false;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mProgressListener = listener;
    }

    /**
     * Clamps the index to the stop range and moves the thumb straight there with no animation or
     * listener call. Before the first measure mLeft and mItemOffset are still 0, and onMeasure
     * then recomputes the thumb x from this index.
     */
    public void setSelectedIndex(int index) {
        if(index < 0){
            mSelectedIndex = 0;
        }else if(index >= mItemCount){
            mSelectedIndex = mItemCount - 1;
        }else mSelectedIndex = index;
        mThumbCenterX = mLeft + mSelectedIndex * mItemOffset;
        invalidate();
    }

    /**
     * onItemChanging fires on each drag move; onItemSelected fires on release, on cancel and after
     * config. The progress value is the stop index.
     */
    public interface OnProgressChangedListener {
        void onItemChanging(SeekBarSelector selector, int progress);

        void onItemSelected(SeekBarSelector selector, int progress);
    }
}
