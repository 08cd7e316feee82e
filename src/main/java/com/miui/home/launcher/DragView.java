package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The picture of a dragged view that follows the finger in the drag layer. While it is shown the
 * dragged view itself is hidden; on removal it glides to its animate target, if a drop set one,
 * and the dragged view shows again unless the drop went to a fake target (a thumbnail).
 */
public class DragView extends ImageView {
    private static final long ANIM_DURATION = 200L;
    private final View mContent;
    private int mOffsetX;
    private int mOffsetY;
    private float[] mTargetLoc;
    private float mTargetScale = 1.0f;
    private boolean mFakeTargetMode;
    private View mAnimateTarget;
    private Runnable mOnRemoveCallback;

    public DragView(Context context, View content) {
        super(context);
        mContent = content;
        int w = Math.max(content.getWidth(), 1);
        int h = Math.max(content.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        setImageBitmap(bitmap);
        setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }

    public View getContent() {
        return mContent;
    }

    public void setDragVisualizeOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    void show(ViewGroup dragLayer, int x, int y) {
        dragLayer.addView(this);
        move(x, y);
        mContent.setVisibility(View.INVISIBLE);
    }

    void move(int x, int y) {
        setTranslationX(x - mOffsetX);
        setTranslationY(y - mOffsetY);
    }

    public void setAnimateTarget(View target) {
        mAnimateTarget = target;
    }

    public void updateAnimateTarget(float[] loc) {
        mTargetLoc = loc;
    }

    public void setTargetScale(float scale) {
        mTargetScale = scale;
    }

    public void setFakeTargetMode() {
        mFakeTargetMode = true;
    }

    public void setOnRemoveCallback(Runnable callback) {
        mOnRemoveCallback = callback;
    }

    void remove() {
        if (mTargetLoc == null) {
            removeNow();
            return;
        }
        animate().translationX(mTargetLoc[0]).translationY(mTargetLoc[1]).scaleX(mTargetScale).scaleY(mTargetScale)
                .setDuration(ANIM_DURATION).withEndAction(this::removeNow).start();
    }

    private void removeNow() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (!mFakeTargetMode) {
            mContent.setVisibility(View.VISIBLE);
        }
        if (mAnimateTarget != null) {
            // the target (a thumbnail) redraws with the item in place
            mAnimateTarget.invalidate();
        }
        if (mOnRemoveCallback != null) {
            Runnable callback = mOnRemoveCallback;
            mOnRemoveCallback = null;
            callback.run();
        }
    }
}
