/*
 * Setters only store values and return the builder so calls can be chained; nothing is built until
 * show(), which reads the stored values at that moment and creates a new Dialog on each call.
 * Later setter calls do not change a dialog already shown.
 */
package com.draterex.android_sdk;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abhi.gif.lib.AnimatedGifImageView;

/**
 * Builds the SDK's dialogs: an image or GIF, a title, a detailed message and two buttons; each
 * button runs its listener (if any) and closes the dialog.
 */
public class AlertBuilder {

	private final Context mContext;
	private String mTitle;
	private String mDetailedMessage;
	/**
	 * 0 means no image; when a GIF is also set, the GIF is shown instead.
	 */
	private int mImageResId;
	private int mGifResId;
	private String mPositiveText;
	private View.OnClickListener mPositiveListener;
	private String mNegativeText;
	private View.OnClickListener mNegativeListener;
	/**
	 * Applied to the dialog in show(); true lets the back key close it.
	 */
	private boolean mCancelable = true;

	public AlertBuilder(Context context) {
		mContext = context;
	}

	public AlertBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	public AlertBuilder setDetailedMessage(String message) {
		mDetailedMessage = message;
		return this;
	}

	public AlertBuilder setImageResource(int resId) {
		mImageResId = resId;
		return this;
	}

	/**
	 * resId is a GIF in res/raw.
	 */
	public AlertBuilder setGifResource(int resId) {
		mGifResId = resId;
		return this;
	}

	public AlertBuilder setPositiveButton(String text, View.OnClickListener listener) {
		mPositiveText = text;
		mPositiveListener = listener;
		return this;
	}

	public AlertBuilder setNegativeButton(String text, View.OnClickListener listener) {
		mNegativeText = text;
		mNegativeListener = listener;
		return this;
	}

	public AlertBuilder setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		return this;
	}

	public Dialog show() {
		final Dialog dialog = new Dialog(mContext);
		// Must come before setContentView below, since Android only accepts window features before
		// content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp converted to pixels for this screen, e.g. 32 px at density 2.0; it is reused for
		// the message and GIF sizes.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				mContext.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		if (mGifResId != 0) {
			AnimatedGifImageView gif = new AnimatedGifImageView(mContext, null);
			gif.setAnimatedGif(mGifResId, AnimatedGifImageView.TYPE.FIT_CENTER);
			// The GIF is ten paddings tall, 160dp, e.g. 320 px at density 2.0.
			layout.addView(gif, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 10));
		} else if (mImageResId != 0) {
			ImageView image = new ImageView(mContext);
			image.setImageResource(mImageResId);
			layout.addView(image);
		}
		TextView title = new TextView(mContext);
		title.setText(mTitle);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(title);
		TextView message = new TextView(mContext);
		message.setText(mDetailedMessage);
		message.setPadding(0, padding / 2, 0, padding / 2);
		layout.addView(message);
		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setGravity(Gravity.END);
		// Both buttons are added whether or not their text was set; the negative one goes first so
		// it sits to the left, and END gravity pushes the pair to the trailing edge.
		addButton(dialog, buttons, mNegativeText, mNegativeListener);
		addButton(dialog, buttons, mPositiveText, mPositiveListener);
		layout.addView(buttons);

		dialog.setContentView(layout);
		dialog.setCancelable(mCancelable);
		dialog.show();
		return dialog;
	}

	private void addButton(final Dialog dialog, LinearLayout buttons, String text, final View.OnClickListener listener) {
		Button button = new Button(mContext);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it can still read the dialog's views; the
				// dialog closes even when no listener was given.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		buttons.addView(button);
	}
}
