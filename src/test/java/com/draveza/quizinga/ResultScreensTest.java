/*
 * Opens GameResultActivity and ChallengeGameResultActivity directly, with the extras and socket
 * lists that earlier screens would leave. It checks their try again, new game, home and share
 * buttons and their bonus badges. result() writes three players' scores, names and ids into the
 * shared socket before each open, because the screen reads them from there. Each test first calls
 * Phone.home, which signs in once per JVM and otherwise reopens the home screen. The challenge
 * test has a second phone finish a real room on the server, then sends the user's own end result
 * from a background thread a second late to show the screen does not block waiting for it.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draveza.quizinga.DataObj.PlayerDo;
import com.facebook.GraphData;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

	/**
	 * Player ids in list order; the first is the app's own user, whom try again marks as started
	 * and the others as pending.
	 */
	private static final String[] IDS = { "100001", "100002", "100003" };
	/**
	 * The same singleton the screens read, so what result() writes here is what they show.
	 */
	private final Singeltonsocket socket = Singeltonsocket.getInstance();
	private HomeActivity home;

	@Before
	public void signIn() {
		home = Phone.home();
	}

	@Test
	public void tryAgainChallengesTheSamePlayers() throws Exception {
		// Autobot mode carries no PlayersData or subTopic, so try again has no one to challenge:
		// it shows the alert and starts nothing.
		result("autobot", 0, 0, 0).findViewById(R.id.button1_try_again).performClick();
		assertEquals("Everyone has declined your challenge\nPlease try a new game",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(Phone.nextStarted());

		// Random mode carries PlayersData and the Football topic, so try again challenges the same
		// three players on that topic.
		GameResultActivity result = result("random", 0, 0, 0);
		Phone.click(result, R.id.button1_try_again);
		Intent splash = Phone.nextStarted();
		assertEquals(ChallengeSplashActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("Football", splash.getStringExtra("selTopic"));
		assertTrue(result.isFinishing());
		// The room comes back from the server on the socket's thread, so it is polled for.
		Phone.waitUntil("the challenge room", () -> socket.returnroomid().has("roomI"));
		JSONArray players = socket.returnroomid().getJSONArray("ListofUsers");
		assertEquals(3, players.length());
		for (int i = 0; i < 3; i++) {
			assertEquals(IDS[i], players.getJSONObject(i).getString("FBID"));
			assertEquals(i == 0 ? "started" : "pending", players.getJSONObject(i).getString("Quizstatus"));
		}
	}

	@Test
	public void newGameReturnsToTheListLastOpenedAndHomeToHome() {
		// Buttons and lists pair by index: the list button tapped last on home decides where new
		// game returns.
		int[] buttons = { R.id.btnAllTopics, R.id.btnPopular, R.id.btnFavourites, R.id.btnNew };
		Class<?>[] lists = { CategoryActivity.class, PopularActivity.class, FavouriteTopicActivity.class, NewActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			Phone.click(home, buttons[i]);
			// Drains every started intent, so the next one read is the one new game starts.
			while (Phone.nextStarted() != null) {
			}
			GameResultActivity result = result("autobot", 1, 0, 0);
			Phone.click(result, R.id.button2_new_game);
			assertEquals(lists[i].getName(), Phone.nextStarted().getComponent().getClassName());
			assertTrue(result.isFinishing());
		}
		// button1 is the home button; it must start home with CLEAR_TOP so the result screens
		// above are dropped.
		Phone.click(result("autobot", 1, 0, 0), R.id.button1);
		Intent back = Phone.nextStarted();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void shareUploadsTheScreenshotWithItsCaptionOrOpensTheChosenApp() throws Exception {
		for (String app : new String[] { "com.facebook.katana", "com.whatsapp" }) {
			ComponentName share = new ComponentName(app, app + ".Share");
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
		}
		// The caption the screen builds for this result; both share paths must carry the same
		// text.
		String caption = "I just scored 130 points on Quizinga. Can you beat me?";
		GameResultActivity result = result("random", 0, 0, 0);
		Dialog apps = share(result);
		assertEquals(View.VISIBLE, apps.findViewById(R.id.relfb).getVisibility());
		assertEquals(View.VISIBLE, apps.findViewById(R.id.relwats).getVisibility());
		assertEquals(View.GONE, apps.findViewById(R.id.relpin).getVisibility());
		// The upload list carries over between tests, so the count taken before the tap indexes
		// just this upload.
		int uploads = GraphData.uploads().size();
		tap(apps.findViewById(R.id.textDialogfb));
		assertEquals(caption, GraphData.uploads().get(uploads).caption);
		assertNotNull(GraphData.uploads().get(uploads).picture);
		assertEquals("Photo uploaded successfully", ShadowToast.getTextOfLatestToast());

		// The second path uploads nothing; it starts a chooser that wraps a send intent for that
		// package with the caption and a saved screenshot.
		tap(share(result).findViewById(R.id.textDialogwhatsapp));
		Intent chooser = Phone.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent whatsapp = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(caption, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		Uri screenshot = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(screenshot.getPath().endsWith("/quizinga.png") && new File(screenshot.getPath()).length() > 0);
	}

	@Test
	public void challengeResultSharesTheTotalAndGoesHome() throws Exception {
		SecondPhone ben = new SecondPhone("100002", "Ben Okafor");
		// The second phone finishes the room with 90 and waits for ChallengeResult, so the server
		// holds its completed result before the app's arrives.
		String room = ben.challenge("Football", "100001");
		ben.emit("challengequizEndResult", ben.with("FBPIC", "undefined", "roomI", room, "score", "90",
				"Quizstatus", "completed", "sharestatus", "NA", "subTopic", "Football"));
		ben.next("ChallengeResult");
		ben.close();

		// What Game_activityNew sends when the user's challenge game ends; it opens the result at once,
		// and here the server's answer comes a second later.
		JSONObject mine = new JSONObject().put("FBID", "100001").put("FBPIC", "undefined")
				.put("roomI", room).put("score", "150").put("FBNAME", "Asha Rao").put("FBCITY", "Hyderabad")
				.put("FBCOUNTRY", "India").put("sharestatus", "NA").put("resTime", new JSONArray())
				.put("resAns", new JSONArray()).put("Quizstatus", "completed").put("subTopic", "Football");
		// The emit runs after a 1 s sleep, so if setup() returns while the flag is still false,
		// the screen did not wait for the result on the main thread.
		AtomicBoolean sent = new AtomicBoolean();
		new Thread(() -> {
			Phone.sleep(1000);
			sent.set(true);
			socket.emit("challengequizEndResult", mine);
		}).start();
		ActivityController<ChallengeGameResultActivity> screen = Robolectric.buildActivity(ChallengeGameResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChallengeGameResultActivity.class).putExtra("Type", "Challenge")).setup();
		assertFalse("the screen waited for the result on the main thread", sent.get());
		// Each loop runs 200 ms of app time, so the screen's timers can pick up the result.
		Phone.waitUntil("the challenge result on the screen", () -> {
			Phone.pass(Duration.ofMillis(200));
			return screen.get().getListView().getAdapter() != null;
		});
		ChallengeGameResultActivity result = screen.get();
		ListView rows = result.getListView();
		// Two rows, the second player's and the user's, with the user's row at index 1.
		assertEquals(2, rows.getAdapter().getCount());
		View asha = rows.getAdapter().getView(1, null, rows);
		assertEquals("Asha Rao", text(asha, R.id.textView1_player_name_result));
		assertEquals("completed", text(asha, R.id.tvStatus));
		assertEquals("Victory Bonus 20", text(result, R.id.tv2));
		assertEquals("110", text(result, R.id.scor));

		int uploads = GraphData.uploads().size();
		tap(share(result).findViewById(R.id.textDialogfb));
		assertEquals(uploads + 1, GraphData.uploads().size());
		// The caption uses the total shown on the screen, 110, not the 150 the user sent.
		assertEquals("I just scored 110 points on Quizinga. Can you beat me?", GraphData.uploads().get(uploads).caption);

		Phone.click(result, R.id.button1);
		Intent back = Phone.nextStarted();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Home is started without a from extra here.
		assertFalse(back.hasExtra("from"));
	}

	@Test
	public void onARollWithoutFastestFingerTakesTheFastestFingerSlot() {
		// With fcount 0, oncount 2 and mcount 1, the On a Roll badge takes the empty fastest
		// finger slot, showing "x 2", and its own layout is hidden.
		GameResultActivity result = result("autobot", 0, 2, 1);
		assertEquals(View.VISIBLE, result.findViewById(R.id.layffinger).getVisibility());
		assertEquals("On a Roll", text(result, R.id.txfinger));
		assertEquals("x 2", text(result, R.id.tvfinger));
		assertEquals("Master Mind", text(result, R.id.txmastermind));
		assertEquals(View.GONE, result.findViewById(R.id.layonroll).getVisibility());
	}

	/** Opens the result as BetResultScreen does, after a game of Asha Rao (120), Ben Okafor (150) and Chen Wei (90). */
	private GameResultActivity result(String mode, int fcount, int oncount, int mcount) {
		// Scores, names and ids line up by index: 120, 150 and 90 for the three ids in order.
		socket.setAllscores(new ArrayList<>(Arrays.asList("120", "150", "90")));
		socket.setPnames(new ArrayList<>(Arrays.asList("Asha Rao", "Ben Okafor", "Chen Wei")));
		socket.setPFbids(new ArrayList<>(Arrays.asList(IDS)));
		ArrayList<PlayerDo> players = new ArrayList<>();
		for (String id : IDS) {
			PlayerDo player = new PlayerDo();
			player.FBID = id;
			players.add(player);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameResultActivity.class).putExtra("Mode", mode)
				.putExtra("mcount", mcount).putExtra("fcount", fcount).putExtra("oncount", oncount);
		// Only random mode gets subTopic and PlayersData, which is what lets try again find the
		// players.
		if (mode.equals("random")) {
			intent.putExtra("subTopic", "Football").putExtra("PlayersData", players);
		}
		return Phone.open(GameResultActivity.class, intent);
	}

	private static Dialog share(Activity result) {
		Phone.click(result, R.id.share);
		// The share dialog is the latest dialog once the click has run the looper.
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(View view) {
		// Unlike Phone.click this takes any view, such as one inside a dialog, and still idles so
		// toasts and started intents are recorded.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int id) {
		// Going through the decor view lets the same lookup serve both screens and list rows.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
