/*
 * Draws an elevation profile: a vertical axis labelled with the lowest and highest sample, and a
 * closed path that joins the samples, spaced evenly across the width, and is filled and outlined.
 * setElevationData stores the array, and draw reads it on every pass. Nothing is drawn while the
 * array is null.
 */
package com.briberex.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CustomElevationView extends View {

	private final Paint fillPaint;
	private final Paint paint;
	private final Paint strokePaint;
	private float[] elevations;

	public CustomElevationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setTextSize(28);
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);

		fillPaint = new Paint();
		fillPaint.setColor(Color.argb(32, 30, 136, 229));
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (elevations != null) {

			// Both extremes start at the first sample, so the array must be non-empty. A value
			// below min can never also be above max, which is why the else-if is enough.
			float max = elevations[0];
			float min = elevations[0];

			for (float e : elevations) {
				if (e < min) {
					min = e;
				} else if (e > max) {
					max = e;
				}
			}
			// The casts truncate toward zero, so a maximum of 12.9 is labelled "12".
			String minString = String.valueOf((int) min);
			String maxString = String.valueOf((int) max);

			Rect b = new Rect();
			paint.getTextBounds(minString, 0, minString.length(), b);
			int minLength = b.width();
			paint.getTextBounds(maxString, 0, maxString.length(), b);
			int maxLength = b.width();

			int width = Math.max(minLength, maxLength);

			// The axis sits right of the widest label with a 5 px gap. For example, labels 40 and
			// 52 px wide with left padding 10 put the axis at x = 67.
			int left = getPaddingLeft() + width + 5;

			// draw axis and labels
			int w = getWidth();
			int h = getHeight();

			canvas.drawLine(left, getPaddingTop(), left, h - getPaddingBottom(), paint);

			canvas.drawText(minString, getPaddingLeft(), h - getPaddingBottom(), paint);
			// After the second getTextBounds call, b holds the bounds of maxString, so its height
			// moves the baseline down and the top label fits below the padding.
			canvas.drawText(maxString, getPaddingLeft(), getPaddingTop() + b.height(), paint);

			// From here, w and h are the plot area's size inside the padding, to the right of the
			// axis.
			w = w - left - getPaddingRight();
			h = h - getPaddingBottom() - getPaddingTop();

			// draw elevations
			Path p = new Path();

			// A flat profile has no range, so it is drawn at half height.
			if (max == min) {
				// Widening the range by 1 on each side keeps max - min from being zero in the
				// divisions below.
				min -= 1;
				max += 1;
			}

			// y = top + h - (e - min) / (max - min) * h. With min 100, max 200, h 300 and top
			// padding 10, a sample of 150 lands at y = 160.
			p.moveTo(left, h - (elevations[0] - min) / (max - min) * h + getPaddingTop());

			for (int i = 1; i < elevations.length; i++) {
				float y = h - (elevations[i] - min) / (max - min) * h + getPaddingTop();
				// x = i / (n - 1) * w + left, so the last sample reaches the right edge. With a
				// single sample the loop never runs, so no division by zero occurs.
				p.lineTo((float) i / (elevations.length - 1) * w + left, y);
			}

			// These steps drop to the bottom edge, run back to the axis and return to the start,
			// which closes the shape so the fill covers the area under the curve.
			p.lineTo(w + left, getHeight() - getPaddingBottom());
			p.lineTo(left, getHeight() - getPaddingBottom());
			p.lineTo(left, h - (elevations[0] - min) / (max - min) * h + getPaddingTop());

			canvas.drawPath(p, fillPaint);
			canvas.drawPath(p, strokePaint);
		}

	}

	public void setElevationData(float[] elevation) {
		this.elevations = elevation;
	}
}
