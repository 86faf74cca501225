package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	private final ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
	private ServiceController<PlayAudio> audio;
	private int startId;

	@Test
	public void menusPlayTheIntroMatchingThePreGameTrackGamesTheThemeAndLeavingTheAppStopsIt() {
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
		assertEquals(R.raw.quizingapregame, plays());
		Phone.waitUntil("the server's match", () -> "autobot".equals(Singeltonsocket.getInstance().getEventName()));
		Phone.pass(Duration.ofSeconds(10));
		Phone.waitUntil("the game to be started", () -> {
			Phone.pass(Duration.ofMillis(200));
			return system.peekNextStartedActivity() != null;
		});
		Phone.follow(Game_activityNew.class);
		assertEquals(R.raw.quizingatheme, plays());

		ActivityController<HomeActivity> back = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(R.raw.quizingathemeintro, plays());
		Phone.click(back.get(), R.id.btnBlocked);
		back.pause();
		assertNull(system.getNextStoppedService());
		back.resume();
		plays();
		back.pause();
		assertEquals(PlayAudio.class.getName(), system.getNextStoppedService().getComponent().getClassName());
		audio.destroy();
		assertNull(PlayAudio.objPlayer);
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
