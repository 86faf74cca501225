// Stand-in for Google Analytics v2's Tracker (com.google.analytics.tracking.android): keeps the
// screen name and session flag and logs each hit (tag "Tracker") instead of sending it.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String TAG = "Tracker";

	private final String trackingId;
	private boolean startSession;
	private String appScreen;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setStartSession(boolean startSession) {
		this.startSession = startSession;
	}

	public void setAppScreen(String appScreen) {
		this.appScreen = appScreen;
	}

	public void trackEvent(String category, String action, String label, Long value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackView() {
		hit("view " + appScreen);
	}

	private void hit(String what) {
		Log.i(TAG, trackingId + (startSession ? " (session start) " : " ") + what);
		startSession = false;
	}
}
