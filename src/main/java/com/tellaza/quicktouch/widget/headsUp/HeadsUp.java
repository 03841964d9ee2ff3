package com.tellaza.quicktouch.widget.headsUp;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;

/**
 * What a heads-up shows (its custom view, or the title, text and icon) and does when tapped;
 * {@link HeadsUpManager} shows it.
 */
public class HeadsUp {

	final Context context;
	CharSequence contentTitle;
	CharSequence contentText;
	int smallIcon;
	int defaults;
	PendingIntent contentIntent;
	View customView;

	private HeadsUp(Context context) {
		this.context = context;
	}

	/** Shown instead of the title and text. */
	public void setCustomView(View customView) {
		this.customView = customView;
	}

	/** Builds a {@link HeadsUp} in the way a notification is built. */
	public static class Builder {

		private final HeadsUp headsUp;

		public Builder(Context context) {
			headsUp = new HeadsUp(context);
		}

		public Builder setContentTitle(CharSequence title) {
			headsUp.contentTitle = title;
			return this;
		}

		public Builder setContentText(CharSequence text) {
			headsUp.contentText = text;
			return this;
		}

		public Builder setSmallIcon(int icon) {
			headsUp.smallIcon = icon;
			return this;
		}

		/** Notification.DEFAULT_* flags; of them only DEFAULT_VIBRATE has an effect here. */
		public Builder setDefaults(int defaults) {
			headsUp.defaults = defaults;
			return this;
		}

		/** Sent when the heads-up itself is tapped. */
		public Builder setContentIntent(PendingIntent intent) {
			headsUp.contentIntent = intent;
			return this;
		}

		public HeadsUp buildHeadUp() {
			return headsUp;
		}
	}
}
