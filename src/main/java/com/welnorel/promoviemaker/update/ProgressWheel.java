/*
 * Draws a quarter-circle arc that moves on six degrees per frame and asks for the next frame from
 * onDraw itself, so it keeps turning while the view is drawn; setBarColor changes only the paint
 * colour and redraws.
 */
package com.welnorel.promoviemaker.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An arc spinning round the view's centre, for as long as the view is shown. */
public class ProgressWheel extends View {

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float startAngle;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setBarColor(int barColor) {
		barPaint.setColor(barColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the stroke width keeps the thick line inside the view's edges.
		float inset = barPaint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, startAngle, 90, false, barPaint);
		// Sixty frames make one turn, since 6 × 60 = 360, and the modulo keeps the angle in
		// 0..354.
		startAngle = (startAngle + 6) % 360;
		postInvalidateOnAnimation();
	}
}
