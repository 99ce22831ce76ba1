/*
 * A square 3x3 pattern-entry view. Touch events are traced into an ordered list of cells, each
 * cell added at most once, and the listener hears about the start, each added cell, detection on
 * lift and clearing on cancel. mPattern keeps the drawing order used for the connecting lines,
 * while mDrawLookup answers "already used" and decides which circles are filled; the two must
 * change together. A new touch-down resets both and sets the display mode back to Correct.
 */
package com.sohu.passport.shiled.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势图案控件，触摸绘制
 */
public class LockPatternView extends View {

	private static final int SIZE = 3;

	/**
	 * 图案中的一个点
	 */
	public static class Cell {
		/**
		 * Shared instances, one per position, so Cell.of always returns the same object and cells
		 * can be compared by reference.
		 */
		private static final Cell[][] sCells = new Cell[SIZE][SIZE];
		static {
			for (int i = 0; i < SIZE; i++) {
				for (int j = 0; j < SIZE; j++) {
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

		/**
		 * row and column must each be between 0 and 2; anything else throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Assigning this public field directly does not redraw the view; setDisplayMode assigns it and
	 * also invalidates.
	 */
	public DisplayMode mPatternDisplayMode = DisplayMode.Correct;

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	/**
	 * Indexed [row][column]. An entry is true exactly when that cell is in mPattern.
	 */
	private final boolean[][] mDrawLookup = new boolean[SIZE][SIZE];
	private OnPatternListener mListener;
	/**
	 * The last traced touch point, which moveTo interpolates from.
	 */
	private float mLastX, mLastY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		mPatternDisplayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		resetPattern();
		if (mListener != null) {
			mListener.onPatternCleared();
		}
	}

	/**
	 * Resets the pattern without notifying the listener. Touch-down uses this and then reports
	 * onPatternStart instead.
	 */
	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < SIZE; i++) {
			for (int j = 0; j < SIZE; j++) {
				mDrawLookup[i][j] = false;
			}
		}
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view is forced square, with a side equal to the smaller measured dimension.
		int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(side, side);
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / (float) SIZE;
	}

	private float center(int index) {
		return (index + 0.5f) * cellSize();
	}

	/** Adds the cell whose circle holds (x, y), once. */
	private void hit(float x, float y) {
		float size = cellSize();
		// Casting to int truncates toward zero, so a point slightly left of or above the view maps
		// to index 0. The circle test below then rejects it, because its distance to the centre is
		// about half a cell.
		int column = (int) (x / size);
		int row = (int) (y / size);
		if (row < 0 || row >= SIZE || column < 0 || column >= SIZE || mDrawLookup[row][column]) {
			return;
		}
		float dx = x - center(column), dy = y - center(row);
		// The hit radius is 0.35 of a cell, slightly wider than the drawn radius of 0.3. For a
		// 100-px cell, a touch within 35 px of the centre counts.
		if (dx * dx + dy * dy > size * size * 0.35f * 0.35f) {
			return;
		}
		mDrawLookup[row][column] = true;
		mPattern.add(Cell.of(row, column));
		if (mListener != null) {
			// The listener gets a copy, so later touches do not change the list it keeps.
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	/** Adds every circle that the line from the last point to (x, y) passes. */
	private void moveTo(float x, float y) {
		float step = cellSize() / 8;
		// Sampling every eighth of a cell, at least 1 px apart, keeps a fast swipe from skipping a
		// circle. For example, with a 120-px cell a 100-px move gives a 15-px step and 7 samples.
		int steps = Math.max(1, (int) Math.ceil(Math.hypot(x - mLastX, y - mLastY) / Math.max(step, 1)));
		for (int i = 1; i <= steps; i++) {
			hit(mLastX + (x - mLastX) * i / steps, mLastY + (y - mLastY) * i / steps);
		}
		mLastX = x;
		mLastY = y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetPattern();
			mLastX = event.getX();
			mLastY = event.getY();
			if (mListener != null) {
				mListener.onPatternStart();
			}
			hit(mLastX, mLastY);
			return true;
		case MotionEvent.ACTION_MOVE:
			// The batched historical points are replayed first, so the cells are added in the
			// order the finger actually passed them.
			for (int i = 0; i < event.getHistorySize(); i++) {
				moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			moveTo(event.getX(), event.getY());
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// The lift point is traced too, so a circle reached only at the very end still counts.
			moveTo(event.getX(), event.getY());
			// A touch that hit no cell produces no detection callback.
			if (!mPattern.isEmpty() && mListener != null) {
				mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = cellSize();
		// Red marks the Wrong mode; any other mode uses the blue colour.
		int selected = mPatternDisplayMode == DisplayMode.Wrong ? Color.RED : Color.parseColor("#0e75cf");
		mPaint.setStrokeWidth(size / 20);
		mPaint.setColor(selected);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine(center(a.column), center(a.row), center(b.column), center(b.row), mPaint);
		}
		for (int i = 0; i < SIZE; i++) {
			for (int j = 0; j < SIZE; j++) {
				// The paint is shared between lines and circles, so style and colour are set again
				// for every circle.
				mPaint.setStyle(mDrawLookup[i][j] ? Paint.Style.FILL : Paint.Style.STROKE);
				mPaint.setColor(mDrawLookup[i][j] ? selected : Color.GRAY);
				canvas.drawCircle(center(j), center(i), size * 0.3f, mPaint);
			}
		}
	}
}
