/*
 * Custom view that draws a ring gauge sized to the smaller side of the view: a light gray circle,
 * a green arc for the value, and the raw value as text in the middle. setProgress stores the value
 * and invalidates the view, so onDraw repaints with the new value.
 */
package com.jaldario.mc.app.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形刻度盘：灰色圆环上从顶部顺时针画出与数值成比例的弧，中间显示数值。
 * <p>
 * The full circle is MAX; a value above it fills the ring and one below 0 draws no arc, while the
 * text always shows the value itself.
 */
public class CustomRoundProgressBar extends View {

	/** 满刻度 */
	private static final float MAX = 100;

	private float progress;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF oval = new RectF();

	public CustomRoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// The stroke is a twelfth of the smaller side, and the radius keeps one stroke width
		// inside half of that side; for a 240x120 view the stroke is 10 and the radius 60 - 10 =
		// 50.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float radius = Math.min(centerX, centerY) - stroke;
		// A view that has not been laid out has size 0, which gives radius 0, so it draws nothing.
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(centerX, centerY, radius, paint);

		paint.setColor(Color.GREEN);
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// Progress is clamped to 0..MAX before scaling, so 25 sweeps 90 degrees and 150 sweeps the
		// full 360.
		float sweep = 360 * Math.max(0, Math.min(progress, MAX)) / MAX;
		canvas.drawArc(oval, -90, sweep, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is half the radius high, and its baseline sits a sixth of the radius below the
		// centre so the digits appear roughly centred.
		canvas.drawText(String.valueOf(progress), centerX, centerY + radius / 6, paint);
	}
}
