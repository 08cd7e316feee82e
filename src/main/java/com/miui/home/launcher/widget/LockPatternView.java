/*
 * A 3x3 pattern-entry view that turns one touch stroke into an ordered list of grid cells. On a
 * down event it clears any old pattern; on each move, including the historical samples batched
 * into the event, detectAndAddHit adds the cell under the finger, first filling in a cell jumped
 * over on a straight line. mPattern and mPatternDrawLookup are kept in step: the list holds the
 * order and the table marks used cells, so each cell joins at most once. On lift the pattern is
 * reported and stays drawn until the next down or clearPattern. onDraw traces lines through the
 * chosen cell centres, adds a trailing segment to the finger while a stroke is active, then draws
 * the dots on top.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots the user connects with one stroke. The cells passed over, in order, are the
 * pattern, reported to the {@link OnPatternListener} when the finger lifts.
 */
public class LockPatternView extends View {
    private static final int DOT_COLOR_LIGHT = 0xFF333333;
    private static final int DOT_COLOR_DARK = 0xFFFFFFFF;
    private static final int PATH_COLOR_CORRECT = 0xFF2E7DFF;
    private static final int PATH_COLOR_WRONG = 0xFFE53935;
    /**
     * Only the central 60% of each cell's width and height counts as a hit, so a stroke brushing a
     * cell's edge doesn't pick it.
     */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * onDraw only treats Wrong differently; Correct and Animate are drawn alike.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public static final class Cell {
        /**
         * Nine shared instances, so cells can be compared with ==; of() throws for a row or column
         * outside 0..2.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * onPatternCellAdded and onPatternDetected receive the view's live mPattern list, which the
     * next down event clears.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Must change together with mPatternDrawLookup; addCellToPattern and clearPattern are the only
     * places that change either.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private OnPatternListener mOnPatternListener;
    /**
     * Reset to Correct by clearPattern and when a new stroke starts on a cell.
     */
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mPatternInProgress = false;
    private boolean mEnableHapticFeedback = true;
    private boolean mLightMode = true;
    private boolean mAppPage;
    /**
     * Finger position used for the trailing segment; -1 until the first touch.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    /**
     * Size of one grid cell, set in onSizeChanged from the padded content area.
     */
    private float mSquareWidth;
    private float mSquareHeight;
    private float mDotRadius;
    private float mDotRadiusSelected;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults in dp, e.g. at density 3 the radii are 15px and 27px; setDistancePoints
        // replaces both.
        mDotRadius = 5 * density;
        mDotRadiusSelected = 9 * density;
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(3 * density);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    /**
     * Light mode draws dark dots for a light background.
     */
    public void setLightMode(boolean lightMode) {
        mLightMode = lightMode;
        invalidate();
    }

    public void setAppPage(boolean isAppPage) {
        mAppPage = isAppPage;
        invalidate();
    }

    /**
     * Sizes the dots from the dot bitmap size the host would have drawn.
     */
    public void setDistancePoints(int bitmapWidth, int bitmapHeight) {
        // Example: a 60x54 bitmap gives a selected radius of 27 and a plain radius of 13.5.
        mDotRadiusSelected = Math.min(bitmapWidth, bitmapHeight) / 2f;
        mDotRadius = mDotRadiusSelected / 2f;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Clears silently: no listener call, and mPatternInProgress is left as it is.
     */
    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mPatternDrawLookup) {
            Arrays.fill(row, false);
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void disableInput() {
        // While disabled, onTouchEvent returns false and leaves the current pattern untouched.
        mInputEnabled = false;
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public boolean isInputEnabled() {
        return mInputEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: width 300 with no padding gives 100-pixel cells.
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float getCenterXForColumn(int column) {
        // Example: with 100-pixel cells and no padding, column 2 is centred at 250.
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    private int getRowHit(float y) {
        float hitSize = mSquareHeight * HIT_FACTOR;
        // Example: 100-pixel rows and no padding give a 60-pixel band from 20 to 80 in each row; y
        // = 100 falls between bands and returns -1.
        float offset = getPaddingTop() + (mSquareHeight - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitTop = offset + mSquareHeight * i;
            if (y >= hitTop && y <= hitTop + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private int getColumnHit(float x) {
        float hitSize = mSquareWidth * HIT_FACTOR;
        float offset = getPaddingLeft() + (mSquareWidth - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitLeft = offset + mSquareWidth * i;
            if (x >= hitLeft && x <= hitLeft + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private Cell checkForNewHit(float x, float y) {
        int rowHit = getRowHit(y);
        int columnHit = getColumnHit(x);
        // A cell already in the pattern yields null, so passing back over it adds nothing.
        if (rowHit < 0 || columnHit < 0 || mPatternDrawLookup[rowHit][columnHit]) {
            return null;
        }
        return Cell.of(rowHit, columnHit);
    }

    /**
     * Adds the cell under the finger, and a skipped cell on the straight line to it first.
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A jump of two in a row or column, with the other offset 0 or 2, skips exactly one
            // cell. Example: from (0,0) to (2,2) the midpoint is (1,1); from (0,0) to (0,2) it is
            // (0,1). A knight-style move such as (0,0) to (1,2) has a step of 1 and adds no
            // midpoint.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int midRow = last.row + Integer.signum(dRow) * (Math.abs(dRow) == 2 ? 1 : 0);
                int midColumn = last.column + Integer.signum(dColumn) * (Math.abs(dColumn) == 2 ? 1 : 0);
                // The midpoint is added only if it isn't used yet; otherwise the stroke crosses an
                // existing cell without repeating it.
                if (!mPatternDrawLookup[midRow][midColumn]) {
                    addCellToPattern(Cell.of(midRow, midColumn));
                }
            }
        }
        addCellToPattern(cell);
        if (mEnableHapticFeedback) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the view's own flag the only gate on the vibration.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCellToPattern(Cell newCell) {
        mPatternDrawLookup[newCell.row][newCell.column] = true;
        mPattern.add(newCell);
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed when input or the view is disabled.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every down starts a fresh pattern.
                clearPattern();
                float x = event.getX();
                float y = event.getY();
                Cell hitCell = detectAndAddHit(x, y);
                // The stroke starts only if the down lands on a cell; otherwise handleMove starts
                // it when the finger first reaches one.
                if (hitCell != null) {
                    mPatternInProgress = true;
                    mPatternDisplayMode = DisplayMode.Correct;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                } else if (mOnPatternListener != null) {
                    mPatternInProgress = false;
                    mOnPatternListener.onPatternCleared();
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched samples are replayed in order so a fast swipe still hits cells crossed
                // between frames.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cells reports nothing; a non-empty pattern stays drawn for the
                // host to mark as Wrong or clear.
                if (!mPattern.isEmpty()) {
                    // Ending the stroke drops the trailing segment to the finger.
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(mPattern);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel only clears and notifies when a stroke was active.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    clearPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                // Other actions, such as extra pointers, are not handled.
                return false;
        }
    }

    private void handleMove(float x, float y) {
        // Size before the hit test tells whether this move added the stroke's first cell, the only
        // case that fires onPatternStart.
        int patternSizePreHitDetect = mPattern.size();
        Cell hitCell = detectAndAddHit(x, y);
        if (hitCell != null && patternSizePreHitDetect == 0) {
            mPatternInProgress = true;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        mInProgressX = x;
        mInProgressY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pathColor = mPatternDisplayMode == DisplayMode.Wrong ? PATH_COLOR_WRONG : PATH_COLOR_CORRECT;
        int dotColor = mLightMode ? DOT_COLOR_LIGHT : DOT_COLOR_DARK;
        if (!mPattern.isEmpty()) {
            // The path is rebuilt from the cell centres on every draw; rewind keeps its allocated
            // storage.
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float cx = getCenterXForColumn(cell.column);
                float cy = getCenterYForRow(cell.row);
                if (i == 0) {
                    mPath.moveTo(cx, cy);
                } else {
                    mPath.lineTo(cx, cy);
                }
            }
            if (mPatternInProgress) {
                // While the stroke is active the path continues from the last cell to the finger.
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            mPathPaint.setColor(pathColor);
            canvas.drawPath(mPath, mPathPaint);
        }
        // Dots are drawn after the path so they sit on top of its lines; used dots take the path
        // colour and the larger radius.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                boolean selected = mPatternDrawLookup[i][j];
                mDotPaint.setColor(selected ? pathColor : dotColor);
                canvas.drawCircle(getCenterXForColumn(j), getCenterYForRow(i), selected ? mDotRadiusSelected : mDotRadius, mDotPaint);
            }
        }
    }
}
