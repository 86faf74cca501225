/*
 * Checks which track the PlayAudio service plays as screens open and close. plays takes the next
 * start request aimed at PlayAudio, hands it to a service controller, and reports the looping
 * track. setMediaInfoProvider gives every track a length, so the shadow players can prepare and
 * play. Stops are read from the application shadow's stopped-service queue. Direct startCommand
 * calls check that repeated commands keep the music playing and release answer sounds.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	private final ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * A case that calls plays must build this first, since plays hands requests to it.
	 */
	private ServiceController<PlayAudio> audio;
	/**
	 * Each request handed over gets the next start id.
	 */
	private int startId;

	@Test
	public void menusPlayTheIntroMatchingThePreGameTrackGamesTheThemeAndLeavingTheAppStopsIt() {
		// Every track is given a length of 60000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(track -> new MediaInfo(60000, 0));
		audio = Robolectric.buildService(PlayAudio.class).create();
		HomeActivity home = Phone.home();
		assertEquals(R.raw.quizingathemeintro, plays());
		Phone.click(home, R.id.btnAllTopics);
		CategoryActivity topics = Phone.follow(CategoryActivity.class);
		assertEquals(R.raw.quizingathemeintro, plays());

		assertTrue(ListRows.showing(topics.getListView(), R.id.textView1, "Football").performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textview_Findamatch_buttom).performClick());
		Phone.follow(FindMatchActivity.class);
		// The find-match screen switches to the pre-game track.
		assertEquals(R.raw.quizingapregame, plays());
		Phone.waitUntil("the server's match", () -> "autobot".equals(Singeltonsocket.getInstance().getEventName()));
		// The game is started only once the server's match has come, so the clock is then advanced
		// in 200 ms steps until an activity start appears.
		Phone.pass(Duration.ofSeconds(10));
		Phone.waitUntil("the game to be started", () -> {
			Phone.pass(Duration.ofMillis(200));
			return system.peekNextStartedActivity() != null;
		});
		Phone.follow(Game_activityNew.class);
		assertEquals(R.raw.quizingatheme, plays());

		// A fresh home screen brings the intro back.
		ActivityController<HomeActivity> back = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(R.raw.quizingathemeintro, plays());
		// After btnBlocked is tapped, pausing the screen requests no stop.
		Phone.click(back.get(), R.id.btnBlocked);
		back.pause();
		assertNull(system.getNextStoppedService());
		back.resume();
		// This takes the music request the resume made, so the next pause is checked on its own.
		plays();
		back.pause();
		// This time the pause stops PlayAudio, and destroying the service leaves objPlayer null.
		assertEquals(PlayAudio.class.getName(), system.getNextStoppedService().getComponent().getClassName());
		audio.destroy();
		assertNull(PlayAudio.objPlayer);
	}

	@Test
	public void aTopicsScreenLeftAfterItsDialogWasCancelledStopsTheMusic() {
		Phone.home();
		ActivityController<CategoryActivity> topics = Robolectric.buildActivity(CategoryActivity.class).setup();
		Phone.waitUntil("the topics", () -> topics.get().getListView().getChildCount() > 0);
		assertTrue(ListRows.showing(topics.get().getListView(), R.id.textView1, "Football").performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textview_Cancel_buttom).performClick());
		// Clearing the started services leaves only the stop for the check that follows the pause.
		system.clearStartedServices();
		topics.pause();
		assertEquals(PlayAudio.class.getName(), system.getNextStoppedService().getComponent().getClassName());
	}

	/** The music service as a real player behaves: a released player throws when it is stopped. */
	@Test
	public void musicStartsAgainAfterAStopAndEachAnswerSoundReleasesTheLast() {
		ShadowMediaPlayer.setMediaInfoProvider(track -> new MediaInfo(60000, 0));
		audio = Robolectric.buildService(PlayAudio.class).create();
		audio.withIntent(new Intent().putExtra("choice", 1)).startCommand(0, 1);
		// With EMULATE the shadow throws on calls made in the wrong state, as a real player does.
		// A command with no choice, followed by choice 3, must therefore still end with the theme
		// playing.
		shadowOf(PlayAudio.objPlayer).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		audio.withIntent(new Intent()).startCommand(0, 2);
		audio.withIntent(new Intent().putExtra("choice", 3)).startCommand(0, 3);
		assertTrue(PlayAudio.objPlayer.isPlaying());
		assertEquals(R.raw.quizingatheme, shadowOf(PlayAudio.objPlayer).getSourceResId());

		audio.withIntent(new Intent().putExtra("choice", 4)).startCommand(0, 4);
		// Choices 4 and 5 each create objPlayer1. Once the second exists the first must be in END,
		// and destroy must release the second.
		MediaPlayer correct = audio.get().objPlayer1;
		audio.withIntent(new Intent().putExtra("choice", 5)).startCommand(0, 5);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(correct).getState());
		MediaPlayer wrong = audio.get().objPlayer1;
		audio.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(wrong).getState());
	}

	/** Hands the app's next music request to the service, as the system would, and tells the track it plays. */
	private int plays() {
		Intent request;
		do {
			request = system.getNextStartedService();
		} while (!request.getComponent().getClassName().equals(PlayAudio.class.getName()));
		audio.withIntent(request).startCommand(0, ++startId);
		assertTrue(PlayAudio.objPlayer.isPlaying());
		assertTrue(PlayAudio.objPlayer.isLooping());
		return shadowOf(PlayAudio.objPlayer).getSourceResId();
	}
}
