// Stand-in for the analytics service's tracker (not served by any registry): records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics service's tracker: the app reports when its screens start and stop,
 * and this stand-in sends nothing anywhere.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * Sends nothing, unlike the real tracker, which can report the screen.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
