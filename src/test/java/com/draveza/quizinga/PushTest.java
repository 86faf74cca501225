/*
 * Checks what the app does with a challenge push, sent as GCM's receive broadcast, depending on
 * which activity the faked task list puts on top. When one of the app's own screens other than a
 * game is in front, the push opens a dialog screen: Yes joins the room over the shared socket and
 * No reports a decline to the server. When a game or another package is in front, the push becomes
 * a notification whose tap opens Login. The first two tests sign in and have a second phone create
 * a real room first, so the push carries a room the server knows.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String APP = "com.draveza.quizinga";

	@Test
	public void aChallengePushWithTheAppInFrontAsksAndYesAcceptsAndPlaysTheRoomLive() throws Exception {
		Phone.home();
		// The second phone challenges the app's user, 100001, on History. The returned room id
		// travels as the push body and must come back in every later intent.
		String room = new SecondPhone("100002", "Ben Okafor").challenge("History", "100001");
		push(room, new ComponentName(APP, HomeActivity.class.getName()));
		GcmDialogActivity ask = Phone.follow(GcmDialogActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to accept the challenge", shadowOf(dialog).getMessage().toString());

		// Yes must leave the room in the socket's random game and set the online start flag before
		// the splash screen opens.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Singeltonsocket socket = Singeltonsocket.getInstance();
		// The socket fills randomtlist on its own thread, so this polls instead of reading it
		// once.
		Phone.waitUntil("the accepted room", () -> room.equals(socket.randomtlist().optString("roomI")));
		assertEquals("true", socket.getStartOnlineState());
		ChallengeSplashActivity splash = Phone.follow(ChallengeSplashActivity.class);
		assertEquals(room, splash.getIntent().getStringExtra("roomId"));
		assertEquals("History", splash.getIntent().getStringExtra("selTopic"));
		assertTrue(ask.isFinishing());
		// The splash screen starts the game on a timer, so the app clock is advanced a second at a
		// time until any screen starts.
		Intent game = Phone.nextStartedInTime();
		assertEquals(RandomGame_activityNew.class.getName(), game.getComponent().getClassName());
		assertEquals(room, game.getStringExtra("roomI"));
	}

	@Test
	public void noDeclinesThePushedChallengeAtTheServer() throws Exception {
		Phone.home();
		String room = new SecondPhone("100003", "Chen Wei").challenge("History", "100001");
		// A non-home screen of the app on top still counts as the app being in front, so the
		// dialog appears again.
		push(room, new ComponentName(APP, BlockUserActivity.class.getName()));
		GcmDialogActivity ask = Phone.follow(GcmDialogActivity.class);

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.waitUntil("the dialog to close", ask::isFinishing);
		assertEquals("Declined", ShadowToast.getTextOfLatestToast());
		// The decline reaches the server asynchronously, so the server's status for 100001 is
		// polled until it reads "rejected".
		Phone.waitUntil("the server's record of the decline", () -> "rejected".equals(NotificationsTest.statusOf("100001")));
	}

	@Test
	public void aChallengePushDuringAGameOrUnderAnotherAppIsANotificationThatOpensLogin() {
		// There is no sign-in here, and the room ids were never created on the server; only the
		// notification path is checked.
		push("room1", new ComponentName(APP, Game_activityNew.class.getName()));
		push("room2", new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		ShadowNotificationManager notifications = shadowOf(
				RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
		// Each push posts its own notification, so two pushes must give two.
		Phone.waitUntil("two notifications", () -> notifications.size() == 2);
		for (Notification notification : notifications.getAllNotifications()) {
			assertEquals("History", notification.extras.getString(Notification.EXTRA_TEXT));
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(Login.class.getName(), open.getComponent().getClassName());
		}
		// Nothing may open by itself; the user has to tap the notification.
		assertNull(Phone.nextStarted());
	}

	/** Sends a challenge push for the room as GCM's broadcast while the activity is on top. */
	private static void push(String room, ComponentName top) {
		// The app decides by the top activity of the running tasks, so each push replaces the task
		// list with one task topped by the given component.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// subTopic becomes the notification text that the third test checks, and body carries the
		// room id.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(APP).putExtra("subTopic", "History")
				.putExtra("challengedBy", "Ben Okafor").putExtra("gameMode", "challengeKey").putExtra("body", room));
		// The broadcast only reaches GCM's receiver; the push is handled once GCMIntentService is
		// started with the intent that receiver passed on.
		Phone.runGcmService();
	}
}
