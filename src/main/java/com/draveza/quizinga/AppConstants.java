package com.draveza.quizinga;

public class AppConstants {

	/** GCM sender (project number) the app registers with. */
	public static final String SENDER_ID = "000000000000";

	/** GCM registration id, set by GCMIntentService.onRegistered and sent on login. */
	public static String gcmKey = "";

	/** Facebook id of the signed-in user, set by Login. */
	public static String FBID;

	/** Milliseconds a random game waits for its players before the alert is shown. */
	public static final int DELAYTIME = 30000;

	public static final String alertmsg = "Server is busy right now ...please try again!!";
}
