/*
 * 3x3 pattern-lock view. hitIndex maps a finger position to a cell. detectAndAddHit appends each
 * newly hit cell to mPattern, adds the middle cell skipped on a straight jump, and marks the cell
 * in mDrawLookup. onDraw paints the connecting path, the circle bitmaps and the direction arrows
 * from that state. addCell fires onPatternStart on the first cell of a gesture and
 * onPatternCellAdded on every cell. ACTION_UP reports onPatternDetected; a new DOWN or a CANCEL
 * clears the pattern and fires onPatternCleared. Callers may set DisplayMode.Wrong afterwards,
 * which colours the pattern red until the next gesture starts.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennenex.ngj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 手势密码控件. 手指经过的圆点依次加入图案(跳过的中间点自动补上), 抬起时回调 onPatternDetected.
 * 属性 aspect: square(默认), lock_width, lock_height.
 */
public class LockPatternView extends View {

	/** 图案中的一个点; 同一行列只有一个实例, 所以两个图案可用 List.equals 比较. */
	public static class Cell {
		/**
		 * Created once when the class loads, so of() returns the same object for the same row and
		 * column.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		public final int row;
		public final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * Row and column must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException
		 * from the array.
		 */
		public static Cell of(int row, int column) {
			return sCells[row][column];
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

	private static final int ASPECT_SQUARE = 0, ASPECT_LOCK_WIDTH = 1, ASPECT_LOCK_HEIGHT = 2;

	private final int mAspect;
	/**
	 * Cells of the current gesture in order. Capacity 9 fits the whole grid, because mDrawLookup
	 * stops a cell from being added twice.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * True for each cell already in mPattern. It lets detectAndAddHit reject repeats and lets
	 * onDraw choose the selected circle.
	 */
	private final boolean[][] mDrawLookup = new boolean[3][3];
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private OnPatternListener mListener;
	private boolean mInputEnabled = true;
	private boolean mPatternInProgress = false;
	/**
	 * Last finger position, used for the trailing line segment while a gesture is in progress.
	 */
	private float mInProgressX, mInProgressY;
	private float mSquareWidth, mSquareHeight;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mDst = new RectF();
	private final Bitmap mBtnDefault, mBtnTouched, mCircleDefault, mCircleGreen, mCircleRed, mArrowGreenUp, mArrowRedUp;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		String aspect = a.getString(R.styleable.LockPatternView_aspect);
		a.recycle();
		// A missing or unrecognised attribute value falls back to square.
		mAspect = "lock_width".equals(aspect) ? ASPECT_LOCK_WIDTH
				: "lock_height".equals(aspect) ? ASPECT_LOCK_HEIGHT : ASPECT_SQUARE;

		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);

		mBtnDefault = bitmap(R.drawable.btn_code_lock_default_holo);
		mBtnTouched = bitmap(R.drawable.btn_code_lock_touched_holo);
		mCircleDefault = bitmap(R.drawable.indicator_code_lock_point_area_default_holo);
		mCircleGreen = bitmap(R.drawable.indicator_code_lock_point_area_green_holo);
		mCircleRed = bitmap(R.drawable.indicator_code_lock_point_area_red_holo);
		mArrowGreenUp = bitmap(R.drawable.indicator_code_lock_drag_direction_green_up);
		mArrowRedUp = bitmap(R.drawable.indicator_code_lock_drag_direction_red_up);
	}

	private Bitmap bitmap(int resId) {
		return BitmapFactory.decodeResource(getContext().getResources(), resId);
	}

	/** 图案转为字符串, 每个点一个数字 row*3+column */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			// Row 1, column 2 gives 5, so the diagonal (0,0),(1,1),(2,2) becomes "048".
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}

	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		for (int i = 0; string != null && i < string.length(); i++) {
			// Each character is read as a digit, so a character outside '0' to '8' gives a row or
			// index that Cell.of rejects with an exception.
			int index = string.charAt(i) - '0';
			result.add(Cell.of(index / 3, index % 3));
		}
		return result;
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mDrawLookup) {
			Arrays.fill(row, false);
		}
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		switch (mAspect) {
		case ASPECT_SQUARE:
			// Square takes the smaller side for both dimensions; lock_width keeps the width and
			// caps the height at it, and lock_height does the reverse.
			width = height = Math.min(width, height);
			break;
		case ASPECT_LOCK_WIDTH:
			height = Math.min(width, height);
			break;
		case ASPECT_LOCK_HEIGHT:
			width = Math.min(width, height);
			break;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each cell gets a third of the padded area: 300 px wide with 15 px padding on each side
		// gives 90 px columns.
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * mSquareWidth;
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * mSquareHeight;
	}

	/** 点在某行/列的命中区(格子中间60%)内时返回该行/列, 否则 -1 */
	private static int hitIndex(float pos, float square) {
		if (pos < 0 || square <= 0) {
			return -1;
		}
		int i = (int) (pos / square);
		// With square 90, pos 100 gives i=1 with centre 135; 35 > 27 returns -1, a gap between
		// cells. Pos 120 is 15 from the centre and returns 1. The i <= 2 test rejects positions
		// beyond the grid.
		return i <= 2 && Math.abs(pos - (i + 0.5f) * square) <= square * 0.3f ? i : -1;
	}

	private Cell detectAndAddHit(float x, float y) {
		int row = hitIndex(y - getPaddingTop(), mSquareHeight);
		int column = hitIndex(x - getPaddingLeft(), mSquareWidth);
		if (row < 0 || column < 0 || mDrawLookup[row][column]) {
			return null;
		}
		if (!mPattern.isEmpty()) {
			// 直线跳过的中间点(行列差都是0或±2)也加入
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = row - last.row, dColumn = column - last.column;
			// The midpoint is a cell only when both differences are even. (0,0) to (2,2) adds
			// (1,1) and (0,0) to (0,2) adds (0,1), but (0,0) to (2,1) adds nothing. Equal cells
			// never reach here because mDrawLookup already rejected them.
			if (dRow % 2 == 0 && dColumn % 2 == 0 && !mDrawLookup[last.row + dRow / 2][last.column + dColumn / 2]) {
				addCell(Cell.of(last.row + dRow / 2, last.column + dColumn / 2));
			}
		}
		Cell cell = Cell.of(row, column);
		addCell(cell);
		return cell;
	}

	private void addCell(Cell cell) {
		// First cell of a gesture: the display mode returns to Correct so an earlier red result
		// stops showing.
		if (!mPatternInProgress) {
			mPatternInProgress = true;
			mDisplayMode = DisplayMode.Correct;
			announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_start));
			if (mListener != null) {
				mListener.onPatternStart();
			}
		}
		mDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cell_added));
		if (mListener != null) {
			// The listener receives the live list, which later cells and clearPattern keep
			// changing.
			mListener.onPatternCellAdded(mPattern);
		}
	}

	private void notifyCleared() {
		announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cleared));
		if (mListener != null) {
			mListener.onPatternCleared();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch discards the previous pattern, including one still shown as Wrong.
			if (!mPattern.isEmpty()) {
				clearPattern();
				notifyCleared();
			}
			mPatternInProgress = false;
			detectAndAddHit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Samples batched into one MOVE are checked in order, so a fast swipe does not skip
			// the cells between them.
			for (int i = 0; i < event.getHistorySize(); i++) {
				detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			detectAndAddHit(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (mPatternInProgress) {
				mPatternInProgress = false;
				announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_detected));
				if (mListener != null) {
					// mPattern stays on screen after this until the next DOWN or clearPattern.
					mListener.onPatternDetected(mPattern);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mPatternInProgress) {
				mPatternInProgress = false;
				clearPattern();
				notifyCleared();
			}
			break;
		default:
			// Other actions, such as a second pointer, are consumed without a redraw.
			return true;
		}
		mInProgressX = event.getX();
		mInProgressY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Red colouring applies only once the gesture has ended; addCell already resets the mode
		// when a new gesture starts.
		boolean wrong = mDisplayMode == DisplayMode.Wrong && !mPatternInProgress;
		float size = Math.min(mSquareWidth, mSquareHeight);
		int count = mPattern.size();

		// 连线
		if (count > 0) {
			mPath.rewind();
			for (int i = 0; i < count; i++) {
				Cell cell = mPattern.get(i);
				if (i == 0) {
					mPath.moveTo(centerX(cell.column), centerY(cell.row));
				} else {
					mPath.lineTo(centerX(cell.column), centerY(cell.row));
				}
			}
			if (mPatternInProgress) {
				mPath.lineTo(mInProgressX, mInProgressY);
			}
			// Half-transparent red or green, with alpha 0x80.
			mPathPaint.setColor(wrong ? 0x80E53935 : 0x8043A047);
			mPathPaint.setStrokeWidth(size * 0.1f);
			canvas.drawPath(mPath, mPathPaint);
		}

		// 圆点: 外圈表示是否选中及对错, 内点表示手指正在画
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean selected = mDrawLookup[i][j];
				Bitmap outer = !selected ? mCircleDefault : wrong ? mCircleRed : mCircleGreen;
				// The touched inner bitmap shows only while the finger is still drawing.
				Bitmap inner = selected && mPatternInProgress ? mBtnTouched : mBtnDefault;
				drawBitmap(canvas, outer, centerX(j), centerY(i), size * 0.7f, size * 0.7f);
				drawBitmap(canvas, inner, centerX(j), centerY(i), size * 0.3f, size * 0.3f);
			}
		}

		// 方向箭头: 画在每个点靠近下一个点的一侧
		for (int i = 0; i + 1 < count; i++) {
			Cell from = mPattern.get(i), to = mPattern.get(i + 1);
			float x = centerX(from.column), y = centerY(from.row);
			// atan2 measures from the +x axis, and 90 degrees are added because the arrow bitmap
			// points up. A next cell directly to the right gives 0 + 90, which rotates the
			// up-arrow clockwise to point right.
			float degrees = (float) Math.toDegrees(Math.atan2(centerY(to.row) - y, centerX(to.column) - x)) + 90f;
			canvas.save();
			canvas.rotate(degrees, x, y);
			// The offset is upward in the rotated frame, so the arrow sits on the side facing the
			// next cell.
			drawBitmap(canvas, wrong ? mArrowRedUp : mArrowGreenUp, x, y - size * 0.25f, size * 0.1f, size * 0.12f);
			canvas.restore();
		}
	}

	private void drawBitmap(Canvas canvas, Bitmap bitmap, float cx, float cy, float w, float h) {
		// The destination box is centred on (cx, cy); a null source rectangle draws the whole
		// bitmap scaled into it.
		mDst.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		canvas.drawBitmap(bitmap, null, mDst, mPaint);
	}
}
