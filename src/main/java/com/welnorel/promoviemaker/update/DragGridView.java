package com.welnorel.promoviemaker.update;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A long press picks a photo up; while the finger moves it takes the place of the cell under the
 * finger, so the adapter's list follows the order shown.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		dragPosition = position;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				((DragGridAdapter) getAdapter()).move(dragPosition, position);
				dragPosition = position;
			}
		} else if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			dragPosition = INVALID_POSITION;
		}
		return true;
	}
}
