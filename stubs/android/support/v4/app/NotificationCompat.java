// Stand-in for the Android support library's android.support.v4.app.NotificationCompat: builds a platform Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }
		public Builder setSmallIcon(int icon) { mBuilder.setSmallIcon(icon); return this; }
		public Builder setLargeIcon(Bitmap icon) { mBuilder.setLargeIcon(icon); return this; }
		public Builder setTicker(CharSequence text) { mBuilder.setTicker(text); return this; }
		public Builder setWhen(long when) { mBuilder.setWhen(when); return this; }
		public Builder setAutoCancel(boolean autoCancel) { mBuilder.setAutoCancel(autoCancel); return this; }
		public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }
		/**
		 * A null style throws NullPointerException here; the library accepts null and clears the
		 * style.
		 */
		public Builder setStyle(Style style) { mBuilder.setStyle(style.mStyle); return this; }

		// As set up, with no channel: the support library makes none.
		public Notification build() {
			return mBuilder.build();
		}
	}

	public static abstract class Style {
		Notification.Style mStyle;
	}

	public static class BigTextStyle extends Style {
		public BigTextStyle() {
			mStyle = new Notification.BigTextStyle();
		}

		public BigTextStyle bigText(CharSequence text) {
			((Notification.BigTextStyle) mStyle).bigText(text);
			return this;
		}
	}
}
