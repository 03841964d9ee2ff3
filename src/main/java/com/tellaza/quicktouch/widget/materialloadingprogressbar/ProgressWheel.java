/*
 * Draws a 100-degree arc with round caps whose start angle follows the uptime clock, turning a
 * full circle every second. While the view is shown it asks to be drawn again about every 16 ms.
 * The loop starts and stops with visibility: drawing stops asking once the view is not shown, and
 * becoming visible invalidates to start it again.
 */
package com.tellaza.quicktouch.widget.materialloadingprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: an arc that turns once a second while the view is shown.
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF5588FF);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Prefers 40 dp square; a parent's exact size takes over through resolveSize.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets the oval by the stroke width so the stroke, centred on the oval, stays inside the
		// view.
		float inset = paint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		oval.set(inset, inset, size - inset, size - inset);
		// E.g. 12250 ms of uptime leaves 250 ms, a quarter turn, so 90 degrees; at 0 ms the arc
		// starts at the top (-90), at 250 ms at three o'clock (0).
		float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
		canvas.drawArc(oval, angle - 90f, 100f, false, paint);
		// isShown is false once this view or any parent is hidden or detached, and that ends the
		// redraw loop.
		if (isShown()) {
			postInvalidateDelayed(16);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			invalidate();
		}
	}
}
