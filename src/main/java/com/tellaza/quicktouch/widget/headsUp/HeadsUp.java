package com.tellaza.quicktouch.widget.headsUp;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;

/**
 * What a heads-up shows (its custom view) and does when tapped; {@link HeadsUpManager} shows it.
 * Title, text and icon are what a notification would show: the custom view shows them here.
 */
public class HeadsUp {

	int defaults;
	PendingIntent contentIntent;
	View customView;

	/** What the heads-up shows. */
	public void setCustomView(View customView) {
		this.customView = customView;
	}

	/** Builds a {@link HeadsUp} in the way a notification is built. */
	public static class Builder {

		private final HeadsUp headsUp;

		public Builder(Context context) {
			headsUp = new HeadsUp();
		}

		public Builder setContentTitle(CharSequence title) {
			return this;
		}

		public Builder setContentText(CharSequence text) {
			return this;
		}

		public Builder setSmallIcon(int icon) {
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
