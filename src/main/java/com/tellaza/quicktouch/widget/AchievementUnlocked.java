package com.tellaza.quicktouch.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Popup banner over other apps (icon, title, subtitle) that grows in, stays for its duration,
 * shrinks away and is removed; a tap reports a click and closes it.
 */
public class AchievementUnlocked {

	/**
	 * Told of each stage. The flag is true when an expanding or shrinking starts and false when it
	 * ends; it is always true for the other stages.
	 */
	public interface achievementListener {
		void onAchievementShrinking(AchievementUnlocked achievementUnlocked, boolean flag);

		void onAchievementExpanding(AchievementUnlocked achievementUnlocked, boolean flag);

		void onAchievementBeingDestroyed(AchievementUnlocked achievementUnlocked, boolean flag);

		void onAchievementBeingCreated(AchievementUnlocked achievementUnlocked, boolean flag);

		void onAchievementClicked(AchievementUnlocked achievementUnlocked, boolean flag);
	}

	private static final long ANIMATION_MILLIS = 300;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final float density;
	private String title;
	private String subTitle;
	private int backgroundColor = 0xFF333333;
	private int titleColor = 0xFFFFFFFF;
	private Drawable icon;
	private int duration = 3000;
	private boolean alignTop = true;
	private boolean rounded;
	private View view;
	private WindowManager windowManager;
	private achievementListener listener;
	private boolean shrinking;

	private final Runnable shrink = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public AchievementUnlocked(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	public AchievementUnlocked setTitle(String title) {
		this.title = title;
		return this;
	}

	public AchievementUnlocked setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		return this;
	}

	public AchievementUnlocked setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	/** Colour of the title; the subtitle takes it at 80% opacity. */
	public AchievementUnlocked setTitleColor(int titleColor) {
		this.titleColor = titleColor;
		return this;
	}

	/** The icon at the left; null shows none. */
	public AchievementUnlocked setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	/** Milliseconds the banner stays between growing in and shrinking away. */
	public AchievementUnlocked setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	/** True shows it at the top of the screen, false at the bottom. */
	public AchievementUnlocked alignTop(boolean alignTop) {
		this.alignTop = alignTop;
		return this;
	}

	/** Only the normal size is made: every caller passes false. */
	public AchievementUnlocked isLarge(boolean large) {
		return this;
	}

	/** Rounded ends instead of square corners. */
	public AchievementUnlocked isRounded(boolean rounded) {
		this.rounded = rounded;
		return this;
	}

	public void setAchievementListener(achievementListener listener) {
		this.listener = listener;
	}

	/** Makes the banner's views from the values set so far. */
	public AchievementUnlocked build() {
		int pad = dp(12);
		LinearLayout banner = new LinearLayout(context);
		banner.setGravity(Gravity.CENTER_VERTICAL);
		banner.setPadding(pad, pad, pad + (rounded ? pad : 0), pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setCornerRadius(rounded ? dp(40) : 0);
		banner.setBackgroundDrawable(background);
		if (icon != null) {
			ImageView iconView = new ImageView(context);
			iconView.setImageDrawable(icon);
			int size = dp(40);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = pad;
			banner.addView(iconView, lp);
		}
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(titleColor);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(titleView);
		if (!TextUtils.isEmpty(subTitle)) {
			TextView subTitleView = new TextView(context);
			subTitleView.setText(subTitle);
			subTitleView.setTextColor((titleColor & 0x00FFFFFF) | 0xCC000000);
			subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			subTitleView.setMaxLines(2);
			subTitleView.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(subTitleView);
		}
		banner.addView(texts);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAchievementClicked(AchievementUnlocked.this, true);
				}
				dismiss();
			}
		});
		view = banner;
		return this;
	}

	/** Adds the banner as a system window and grows it in; it shrinks away after the duration. */
	public void show() {
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = (alignTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
		params.y = dp(alignTop ? 24 : 48);
		view.setScaleX(0f);
		view.setAlpha(0f);
		windowManager.addView(view, params);
		if (listener != null) {
			listener.onAchievementBeingCreated(this, true);
			listener.onAchievementExpanding(this, true);
		}
		view.animate().scaleX(1f).alpha(1f).setDuration(ANIMATION_MILLIS).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAchievementExpanding(AchievementUnlocked.this, false);
				}
				handler.postDelayed(shrink, duration);
			}
		}).start();
	}

	/** Shrinks the banner away and removes its window. */
	private void dismiss() {
		if (shrinking) {
			return;
		}
		shrinking = true;
		handler.removeCallbacks(shrink);
		if (listener != null) {
			listener.onAchievementShrinking(this, true);
		}
		// The growing in, if still running, ends here without its end callbacks.
		view.animate().setListener(null).cancel();
		view.animate().scaleX(0f).alpha(0f).setDuration(ANIMATION_MILLIS).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAchievementShrinking(AchievementUnlocked.this, false);
					listener.onAchievementBeingDestroyed(AchievementUnlocked.this, true);
				}
				windowManager.removeView(view);
			}
		}).start();
	}

	private int dp(int value) {
		return (int) (value * density + 0.5f);
	}
}
