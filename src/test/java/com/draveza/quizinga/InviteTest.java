/*
 * A user with no friends opens a challenge and gets a dialog. btn1 leads to an invite dialog whose
 * entries send an app request, an email, a share to one package and an SMS, each checked against
 * fixed texts; btn2 finishes the add-players screen. Every tap goes through tap, which idles the
 * main looper after the click, so posted work such as the next dialog or toast runs before the
 * check.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.GraphData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@BeforeClass
	public static void signInAsAUserWithNoFriends() {
		// Every case in this class signs in as user 100008.
		System.setProperty("facebook.user", "100008");
	}

	@Test
	public void withNoFriendsToChallengeTheInviteSendsTheServersTexts() {
		ChallengeTest.openChallenge(0);
		tap(ShadowDialog.getLatestDialog(), R.id.btn1);
		Dialog invite = ShadowDialog.getLatestDialog();

		// The first request dialog is closed with button2 and shows "Request cancelled". Only the
		// second, confirmed with button1, records a request, so exactly one is in appRequests.
		tap(invite, R.id.textDialogfb);
		tap(ShadowDialog.getLatestDialog(), android.R.id.button2);
		assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
		tap(invite, R.id.textDialogfb);
		tap(ShadowDialog.getLatestDialog(), android.R.id.button1);
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		assertEquals(1, GraphData.appRequests().size());
		GraphData.AppRequest request = GraphData.appRequests().get(0);
		assertEquals("100008 Quizinga", request.from + " " + request.title);
		assertEquals("Hey guys i would like to invite you to try this app.It's awesome!!!!", request.message);

		// The email entry starts a mailto intent with its own subject and body texts.
		tap(invite, R.id.textDialogemail);
		Intent email = Phone.nextStarted();
		assertEquals("mailto:your_email", email.getDataString());
		assertEquals("Join me on Quizinga", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I am playing Quizinga, a live quiz game. Install it and challenge me!",
				email.getStringExtra(Intent.EXTRA_TEXT));

		// While the com.whatsapp package is not installed the tap starts nothing. Once the package
		// manager shadow has it, the started intent wraps a share intent aimed at that package.
		tap(invite, R.id.textDialogwhatsapp);
		assertNull(Phone.nextStarted());
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
		tap(invite, R.id.textDialogwhatsapp);
		Intent share = Phone.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", share.getPackage());
		assertEquals("Let's play Quizinga! Install it and challenge me to a quiz.", share.getStringExtra(Intent.EXTRA_TEXT));

		// The SMS entry starts an intent of the mms-sms type with its text in the sms_body extra.
		tap(invite, R.id.textDialogsms);
		Intent sms = Phone.nextStarted();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Play Quizinga with me: install it and challenge me to a quiz.", sms.getStringExtra("sms_body"));
	}

	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Without idling, a dialog or toast the click posts would not exist yet when the next line
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cancellingTheInviteLeavesTheChallenge() {
		AddPlayers_activity add = ChallengeTest.openChallenge(0);
		tap(ShadowDialog.getLatestDialog(), R.id.btn2);
		assertTrue(add.isFinishing());
	}
}
