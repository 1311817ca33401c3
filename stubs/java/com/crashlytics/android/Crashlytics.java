// Stand-in for com.crashlytics.android.Crashlytics (the Crashlytics crash reporting service, not
// served): does nothing. Only the members the app calls.
package com.crashlytics.android;

import android.content.Context;

/**
 * Crash reporting. Crashes are left to the platform's own handling.
 */
public class Crashlytics {

	private Crashlytics() {
	}

	/**
	 * Would start crash reporting for the app; there is no service to report to.
	 */
	public static void start(Context context) {
	}
}
