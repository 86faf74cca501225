/*
 * Callback that NotificationActivity registers through setNotification, telling it to reload its
 * lists.
 */
package com.draveza.quizinga;

public interface NotificationInterface {

	public void isNotificationAndTopicsFired();
	
}
