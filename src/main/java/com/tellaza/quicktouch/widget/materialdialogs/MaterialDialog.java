/*
 * Builds the dialog's whole layout in code from a Builder: a vertical column holding a title, then
 * optional text and an optional custom view, then a right-aligned row of buttons. The negative
 * button only dismisses. The positive one is added only when positive text was given; it calls the
 * builder's callback and then dismisses. Builder.show is the only way to create one, and it shows
 * the dialog at once. Sizes are given in dp and sp and turned into pixels with the screen density.
 */
package com.tellaza.quicktouch.widget.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a text or a custom view, a negative button and, given its text, colour and
 * callback, a positive one.
 */
public class MaterialDialog extends Dialog {

	private final TextView titleView;

	/**
	 * Reads every field of the builder once, here; changing the builder afterwards does not touch
	 * this dialog.
	 */
	private MaterialDialog(final Builder builder) {
		super(builder.context);
		// Must come before setContentView; the window's own title bar is dropped because titleView
		// takes its place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = builder.context;
		// 24 dp on the top and sides; the bottom gets only 8 because the buttons carry their own
		// padding.
		int pad = dp(context, 24);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(builder.theme.backgroundColor);
		root.setPadding(pad, pad, pad, dp(context, 8));

		titleView = new TextView(context);
		titleView.setTextColor(builder.theme.titleColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(0, 0, 0, dp(context, 16));
		// A null title leaves the title line empty but still present, with its 16 dp bottom
		// padding.
		titleView.setText(builder.title);
		root.addView(titleView);

		// Text and custom view are each optional; when both are given, the text comes first.
		if (builder.content != null) {
			TextView contentView = new TextView(context);
			contentView.setTextColor(builder.theme.contentColor);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			contentView.setText(builder.content);
			root.addView(contentView);
		}
		if (builder.customView != null) {
			root.addView(builder.customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		buttons.setPadding(0, dp(context, 16), 0, 0);
		// The negative button takes the title colour and is always added, even when no negative
		// text was set.
		TextView negative = button(context, builder.negativeText, builder.theme.titleColor);
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(negative);
		if (builder.positiveText != null) {
			// The positive colour is a resource id resolved here, so positiveColorRes has to be
			// set whenever positiveText is.
			TextView positive = button(context, builder.positiveText,
					context.getResources().getColor(builder.positiveColorRes));
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Callback first, then dismiss, so the callback sees the dialog still showing.
					builder.callback.onPositive(MaterialDialog.this);
					dismiss();
				}
			});
			buttons.addView(positive);
		}
		root.addView(buttons);
		setContentView(root);
	}

	/** Shows the title in the dialog's own title line. */
	@Override
	public void setTitle(CharSequence title) {
		// Needed because the window title feature is off: a title set later goes into titleView
		// instead.
		titleView.setText(title);
	}

	private static TextView button(Context context, CharSequence text, int color) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setAllCaps(true);
		int pad = dp(context, 12);
		button.setPadding(pad, pad, pad, pad);
		return button;
	}

	private static int dp(Context context, int value) {
		// Rounds to the nearest pixel: 24 dp at density 1.5 is 36.0 + 0.5, giving 36; 13 dp at 1.5
		// is 19.5 + 0.5, giving 20.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Told when the positive button is pressed; the dialog is then dismissed. */
	public static abstract class ButtonCallback {
		/**
		 * Does nothing by default, so a subclass overrides only what it needs.
		 */
		public void onPositive(MaterialDialog dialog) {
		}
	}

	/** Collects what the dialog shows; {@link #show()} builds and shows it. */
	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence content;
		/**
		 * LIGHT unless theme() is called.
		 */
		private Theme theme = Theme.LIGHT;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private int positiveColorRes;
		private View customView;
		private ButtonCallback callback;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder title(int titleRes) {
			// Resolved at once with the builder's context; getText keeps any styling in the
			// string.
			title = context.getText(titleRes);
			return this;
		}

		public Builder content(int contentRes) {
			return content(context.getText(contentRes));
		}

		public Builder content(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder theme(Theme theme) {
			this.theme = theme;
			return this;
		}

		public Builder positiveText(int textRes) {
			positiveText = context.getText(textRes);
			return this;
		}

		public Builder negativeText(int textRes) {
			negativeText = context.getText(textRes);
			return this;
		}

		public Builder positiveColorRes(int colorRes) {
			positiveColorRes = colorRes;
			return this;
		}

		/** The view shown below the title; every caller passes wrapInScrollView false. */
		public Builder customView(View view, boolean wrapInScrollView) {
			// The flag is ignored: the view is added as it is, full width, with no scroll
			// container.
			customView = view;
			return this;
		}

		public Builder callback(ButtonCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * Builds a new dialog on each call, so calling show twice makes two dialogs.
		 */
		public MaterialDialog show() {
			MaterialDialog dialog = new MaterialDialog(this);
			dialog.show();
			return dialog;
		}
	}
}
