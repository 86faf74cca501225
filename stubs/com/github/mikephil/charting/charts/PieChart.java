// Stand-in for MPAndroidChart's charts.PieChart: a view drawing its PieData as a pie. Each slice
// takes its data set's colour, slices are separated by the set's slice space (degrees), the
// first starts at the rotation angle (degrees clockwise from 3 o'clock). Optional: the hole (its
// radius in percent of the pie's, in the hole colour), the centre text in the hole (the total of
// the values, at the centre text size in dp), slice labels (x values) and values (or percents),
// the legend (colour and label per slice, under the pie), the description (bottom right), slices
// pulled out by highlightValues, and turning the pie by dragging when rotation is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {

	private PieData data;
	private float holeRadius = 50f;
	private int holeColor = Color.WHITE;
	/**
	 * An empty default draws no description here, unlike MPAndroidChart, whose default description
	 * text is "Description".
	 */
	private String description = "";
	private boolean drawYValues = true;
	private boolean drawXValues = true;
	private boolean drawCenterText = true;
	private boolean drawHole = true;
	private boolean drawLegend = true;
	private float rotationAngle = 270f;
	private boolean rotationEnabled = true;
	private boolean usePercentValues;
	private float centerTextSize = 12f;
	private int[] highlighted;
	private float touchAngle;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		text.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	public void setHoleColor(int color) {
		holeColor = color;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
	}

	public void setDrawXValues(boolean enabled) {
		drawXValues = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setDrawLegend(boolean enabled) {
		drawLegend = enabled;
	}

	public void setRotationAngle(float degrees) {
		rotationAngle = degrees;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setCenterTextSize(float dp) {
		centerTextSize = dp;
	}

	/** Pulls the slices at these indices out of the pie; null pulls none. */
	public void highlightValues(int[] indices) {
		highlighted = indices;
		invalidate();
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || data.getDataSet() == null) {
			return;
		}
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getEntries();
		List<String> labels = data.getXVals();
		float total = set.getYValueSum();
		text.setTextSize(dp(12));
		float legendHeight = drawLegend ? entries.size() * dp(16) + dp(4) : 0;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
		float pull = dp(8);
		float radius = Math.min(width, height) / 2 - pull;
		if (radius <= 0 || total <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;

		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float sweep = entries.get(i).getVal() / total * 360f;
			float space = Math.min(set.getSliceSpace(), sweep);
			double middle = Math.toRadians(angle + sweep / 2);
			float offset = isHighlighted(i) ? pull : 0;
			float x = cx + (float) Math.cos(middle) * offset;
			float y = cy + (float) Math.sin(middle) * offset;
			box.set(x - radius, y - radius, x + radius, y + radius);
			paint.setColor(set.getColor(i));
			canvas.drawArc(box, angle + space / 2, sweep - space, true, paint);
			angle += sweep;
		}

		if (drawHole) {
			paint.setColor(holeColor);
			canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
		}

		// Labels and values sit halfway across the ring (or at 70% of a full pie).
		float textRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.7f;
		text.setColor(Color.WHITE);
		angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float value = entries.get(i).getVal();
			float sweep = value / total * 360f;
			double middle = Math.toRadians(angle + sweep / 2);
			float x = cx + (float) Math.cos(middle) * textRadius;
			float y = cy + (float) Math.sin(middle) * textRadius;
			if (drawXValues && i < labels.size()) {
				canvas.drawText(labels.get(i), x, y, text);
				y += text.getTextSize();
			}
			if (drawYValues) {
				canvas.drawText(usePercentValues ? format(value / total * 100f) + " %"
						: format(value), x, y, text);
			}
			angle += sweep;
		}

		if (drawCenterText && drawHole) {
			text.setTextSize(dp(centerTextSize));
			text.setColor(isDark(holeColor) ? Color.WHITE : Color.BLACK);
			canvas.drawText(format(total), cx, cy - (text.ascent() + text.descent()) / 2, text);
		}

		text.setTextSize(dp(12));
		text.setColor(Color.DKGRAY);
		if (drawLegend) {
			float y = getPaddingTop() + height + dp(4);
			text.setTextAlign(Paint.Align.LEFT);
			for (int i = 0; i < entries.size(); i++) {
				paint.setColor(set.getColor(i));
				float left = getPaddingLeft();
				canvas.drawRect(left, y, left + dp(12), y + dp(12), paint);
				String label = i < labels.size() ? labels.get(i) : set.getLabel();
				canvas.drawText(label, left + dp(16), y + dp(11), text);
				y += dp(16);
			}
			text.setTextAlign(Paint.Align.CENTER);
		}
		if (description != null && !description.isEmpty()) {
			text.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom() - text.descent(), text);
			text.setTextAlign(Paint.Align.CENTER);
		}
	}

	private boolean isHighlighted(int index) {
		if (highlighted != null) {
			for (int i : highlighted) {
				if (i == index) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isDark(int color) {
		return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
	}

	private static String format(float value) {
		return value == Math.round(value) ? String.valueOf(Math.round(value))
				: String.format("%.1f", value);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!rotationEnabled || data == null) {
			return super.onTouchEvent(event);
		}
		float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
				event.getX() - getWidth() / 2f));
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			rotationAngle += angle - touchAngle;
			invalidate();
		}
		touchAngle = angle;
		return true;
	}
}
