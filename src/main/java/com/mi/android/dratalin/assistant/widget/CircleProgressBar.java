/*
 * Draws a circular progress ring as a stroked arc that starts at the top and sweeps clockwise in
 * proportion to progress over max.
 */
package com.mi.android.dratalin.assistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.DrataLin.moe.commonlib.util.DimenUtils;
import com.mi.android.dratalin.assistant.R;

public class CircleProgressBar extends View {
    private Paint mArcPaint;
    private int mOff;
    private int mMax;
    private int mProgress;

    public CircleProgressBar(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the arc paint and the 6dp inset that onDraw relies on.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint = new Paint();
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2.8f);
        mArcPaint.setColor(getResources().getColor(R.color.ms_gadget_clear_progress));
        mArcPaint.setAntiAlias(true);
        mOff = DimenUtils.dip2px(context, 6.0f);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * The radius comes from half the width minus the inset; the height is used only to centre the
     * ring.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = canvas.getWidth() / 2;
        float h = canvas.getHeight() / 2;
        float r = w - this.mOff;
        RectF ovalRect = new RectF(w - r, h - r, w + r, h + r);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The sweep uses integer arithmetic: progress 1 with max 3 gives 120 degrees, and progress
        // 1 with max 7 gives 51, not 51.43. Starting at -90 degrees puts zero at twelve o'clock.
        canvas.drawArc(ovalRect, -90.0f, (float) ((this.mProgress * 360) / this.mMax), false, this.mArcPaint);
    }

    /**
     * Does not redraw, so set max before calling setProgress, which does.
     */
    public void setMax(int max) {
        this.mMax = max;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }
}
