/*
 * Arranges its children in a three-column grid of square cells and lets a touch drag one cell onto
 * another to reorder them. onMeasure gives each child a third of the width and makes the height a
 * whole number of rows. onLayout places child i at column i % 3, row i / 3. onTouchEvent uses
 * indexAt to turn touch points into child indices and keeps the dragged index in a field from
 * press to release. On a drop over another child it removes the child and re-adds it, so the next
 * layout moves every cell to its new slot.
 */
package top.rentanix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out as square cells, COLUMNS to a row across its width. A child pressed and
 * dragged follows the finger; released over another cell it moves to that index and the
 * OnRearrangeListener is told.
 */
public class DraggableGridView extends ViewGroup {
	private static final int COLUMNS = 3;
	private OnRearrangeListener onRearrangeListener;
	/**
	 * -1 means no drag is under way; ACTION_DOWN sets it and release or cancel clears it.
	 */
	private int dragged = -1;
	private float downX, downY;

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		onRearrangeListener = listener;
	}

	private int cellSize() {
		return getWidth() / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / COLUMNS;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
		// Rounds up, so 4 children give (4 + 2) / 3 = 2 rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize();
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % COLUMNS) * cell, top = (i / COLUMNS) * cell;
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}

	/** Index of the cell under (x, y), or -1 when no child stands there. */
	private int indexAt(float x, float y) {
		int cell = cellSize();
		// A touch right of three full cells lies outside the grid, even where a leftover width
		// remainder still falls inside the view.
		if (cell <= 0 || x < 0 || y < 0 || x >= cell * COLUMNS)
			return -1;
		// With cell 100, the point (250, 120) is row 1, column 2, so index 1 * 3 + 2 = 5.
		int index = (int) (y / cell) * COLUMNS + (int) (x / cell);
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = indexAt(event.getX(), event.getY());
			downX = event.getX();
			downY = event.getY();
			// Returning false over an empty spot declines the gesture, so no move or up events
			// follow for it.
			return dragged != -1;
		case MotionEvent.ACTION_MOVE:
			if (dragged != -1) {
				getChildAt(dragged).setTranslationX(event.getX() - downX);
				getChildAt(dragged).setTranslationY(event.getY() - downY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragged != -1) {
				View child = getChildAt(dragged);
				child.setTranslationX(0);
				child.setTranslationY(0);
				// A cancel never reorders; only a release over a child counts as a drop.
				int target = event.getAction() == MotionEvent.ACTION_UP
						? indexAt(event.getX(), event.getY()) : -1;
				if (target != -1 && target != dragged) {
					// Removal shifts later children down by one, and the insert at target then
					// leaves the child at index target in the new order.
					removeViewAt(dragged);
					addView(child, target);
					if (onRearrangeListener != null)
						onRearrangeListener.onRearrange(dragged, target);
				}
				dragged = -1;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
