// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (the Google Analytics service, not
// served): hands out trackers that send nothing. Only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics service.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * A tracker for the given property id ("UA-...").
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
