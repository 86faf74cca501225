// Stand-in for ProgressWheel (com.todddavies.components.progressbar): a round progress view.
// It draws a rim (a ring in the rim colour) and over it the bar: the progress arc, clockwise from
// 12 o'clock, progress out of 360 (a negative progress runs anticlockwise); while spinning
// (spin() until stopSpinning()), a short arc turning round the rim instead.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

	private static final int SPIN_ARC = 60;
	private static final int SPIN_STEP = 6;
	private static final long FRAME_MS = 16;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private int spinAngle;
	private boolean spinning;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 6 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(Color.rgb(221, 221, 221));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setColor(Color.rgb(0, 150, 220));
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		progress = 0;
		invalidate();
	}

	public void setProgress(int progress) {
		spinning = false;
		this.progress = progress;
		invalidate();
	}

	public void setRimColor(int color) {
		rimPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = rimPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(bounds, spinAngle - 90, SPIN_ARC, false, barPaint);
			spinAngle = (spinAngle + SPIN_STEP) % 360;
			postInvalidateDelayed(FRAME_MS);
		} else {
			canvas.drawArc(bounds, -90, progress, false, barPaint);
		}
	}
}
