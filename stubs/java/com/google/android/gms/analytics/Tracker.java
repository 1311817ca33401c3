// Stand-in for com.google.android.gms.analytics.Tracker (the Google Analytics service, not served):
// keeps the screen name and takes hits, sends nothing. Only the members the app calls.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Sends hits for one analytics property. Here a hit goes nowhere.
 */
public class Tracker {

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	/**
	 * The screen the following hits belong to.
	 */
	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	/**
	 * Takes a hit built by one of the HitBuilders. There is no service to send it to.
	 */
	public void send(Map<String, String> params) {
	}
}
