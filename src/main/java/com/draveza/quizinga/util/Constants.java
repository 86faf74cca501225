package com.draveza.quizinga.util;

public class Constants {

	/** Event that asks the server for the challenges and results lists. */
	public static final String STATUS_NOTIFICATIONS = "notificationStatus";
}
