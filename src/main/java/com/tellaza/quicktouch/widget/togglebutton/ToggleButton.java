/*
 * Draws a pill whose colour fades from grey to green and a white knob that slides from left to
 * right, both driven by one position value from 0 to 1. A tap goes through performClick, which
 * flips the state, slides over 200 ms and calls the listener. setToggleOn and setToggleOff change
 * the state the same way but never call the listener. Any new state change cancels a running slide
 * and starts the next one from wherever the knob is.
 */
package com.tellaza.quicktouch.widget.togglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a tap flips it and tells the listener; setToggleOn/Off tell nobody.
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int ON_COLOR = 0xFF4EBB7F;
	private static final int OFF_COLOR = 0xFFDADBDA;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;
	/**
	 * The state set last; it changes at once while position catches up over the slide.
	 */
	private boolean toggleOn;
	/** Knob position, 0 at off and 1 at on. */
	private float position;
	private ValueAnimator animator;
	private OnToggleChanged onToggleChanged;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		this.onToggleChanged = onToggleChanged;
	}

	public void setToggleOn() {
		setToggleOn(true);
	}

	public void setToggleOn(boolean animate) {
		setState(true, animate);
	}

	public void setToggleOff(boolean animate) {
		setState(false, animate);
	}

	@Override
	public boolean performClick() {
		// The listener gets the new state right after the slide starts, not when it ends.
		boolean on = !toggleOn;
		setState(on, true);
		if (onToggleChanged != null) {
			onToggleChanged.onToggle(on);
		}
		return super.performClick();
	}

	private void setState(boolean on, boolean animate) {
		toggleOn = on;
		// Cancelling leaves position where the knob stopped, so a quick second tap slides back
		// from mid-way rather than jumping.
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		float target = on ? 1f : 0f;
		if (!animate) {
			position = target;
			invalidate();
			return;
		}
		// Starts from the current position, and the duration is fixed: a full slide and a half one
		// both take 200 ms.
		animator = ValueAnimator.ofFloat(position, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				position = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Defaults to 50 by 30 dp, truncated to whole pixels; a parent's exact size wins through
		// resolveSize.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = h / 2f;
		rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
		paint.setColor(blend(OFF_COLOR, ON_COLOR, position));
		canvas.drawRoundRect(rect, radius, radius, paint);
		float inset = 2 * density;
		// The knob centre runs from one radius in from the left to one radius in from the right:
		// with w 100 and h 60, radius 30, it goes from 30 to 70, plus the left padding.
		float cx = getPaddingLeft() + radius + (w - 2 * radius) * position;
		paint.setColor(0xFFFFFFFF);
		// 2 dp smaller than half the pill's height, so a rim of track colour shows round the knob.
		canvas.drawCircle(cx, getPaddingTop() + radius, radius - inset, paint);
	}

	/**
	 * Blends each ARGB channel linearly and truncates: at f 0.5 a channel going from 0x00 to 0xFF
	 * gives 127.5, cast to 127.
	 */
	private static int blend(int from, int to, float f) {
		int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * f);
		int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * f);
		int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * f);
		int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * f);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
