/*
 * Drives the challenge flow through the app's screens: picking friends on the add-players grid,
 * the splash that waits for the server's room, the game rounds and the results list. A SecondPhone
 * object emits and reads server events as user 100002 alongside the app's user. The other test
 * classes share the static helpers openChallenge, shown, picked and pick. openChallenge must run
 * first to reach the grid. The other three address rows by their index among the grid's child
 * views, so while a search is active an index names a different friend.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	@Test
	public void challengePicksFriendsPlaysAndShowsEveryPlayersStatus() throws Exception {
		// The second phone exists before the challenge is sent, so it can later read the room id
		// from its incompletedchallenges event and report its own result.
		SecondPhone ben = new SecondPhone("100002", "Ben Okafor");
		AddPlayers_activity add = openChallenge(0);
		GridView grid = (GridView) add.findViewById(android.R.id.list);
		// The order matters: picks 0 and 1 below become the ids 100002 and 100003 checked in the
		// splash's details.
		assertEquals(Arrays.asList("Ben Okafor", "Chen Wei", "Dara Singh", "Farid Haddad"), shown(grid));
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView picture = (ImageView) grid.getChildAt(i).findViewById(R.id.friend_Image);
			// Each friend picture must be a bitmap cut from a 200 by 200 rectangle, as the bitmap
			// shadow's description records.
			assertTrue(shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription()
					.contains("taken from Rect(0, 0 - 200, 200)"));
		}

		// The search field is reached through llDummy; the filter "ar" leaves the two of four
		// names that contain it.
		add.findViewById(R.id.llDummy).performClick();
		((EditText) add.findViewById(R.id.et)).setText("ar");
		assertEquals(Arrays.asList("Dara Singh", "Farid Haddad"), shown(grid));
		// ivCancel drops the filter, and all four friends come back.
		Phone.click(add, R.id.ivCancel);
		assertEquals(4, shown(grid).size());

		// Pressing next with nobody picked only shows an alert; no activity is started.
		Phone.click(add, R.id.imagebutton_playernext);
		assertEquals("Please add players if you want to play with them else find a match",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(Phone.nextStarted());

		pick(grid, 0);
		pick(grid, 1);
		// Two ticked boxes make the count 2.
		assertEquals("2", ((TextView) add.findViewById(R.id.playercount)).getText().toString());
		// A search keeps the count, and the rows it shows in the picked rows' views are not picked.
		add.findViewById(R.id.llDummy).performClick();
		((EditText) add.findViewById(R.id.et)).setText("ar");
		assertEquals(Arrays.asList("Dara Singh", "Farid Haddad"), shown(grid));
		assertEquals("2", ((TextView) add.findViewById(R.id.playercount)).getText().toString());
		assertEquals(Arrays.asList(false, false), picked(grid));
		Phone.click(add, R.id.ivCancel);
		// Once the filter is cleared, the first two boxes read checked again, so picks survive a
		// search.
		assertEquals(Arrays.asList(true, true, false, false), picked(grid));
		Phone.click(add, R.id.imagebutton_playernext);
		// The splash's details extra is the JSON of the challenge: the user's country and the
		// picked ids in pick order.
		ChallengeSplashActivity splash = Phone.follow(ChallengeSplashActivity.class);
		JSONObject details = new JSONObject(splash.getIntent().getStringExtra("details"));
		assertEquals("India", details.getString("FBCOUNTRY"));
		assertEquals("[\"100002\",\"100003\"]", details.getJSONArray("challengedFBIDs").toString());

		// The start button and the splash's own timer both look for the game; it starts once.
		Phone.click(splash, R.id.btnStartChallenge);
		// 17 seconds let the splash's timer fire as well, and the assertNull after following the
		// game proves no second activity was started.
		Phone.pass(Duration.ofSeconds(17));
		Game_activityNew game = Phone.follow(Game_activityNew.class);
		assertNull(Phone.nextStarted());
		// The room id is the _id of the first incomplete challenge the other phone receives.
		String room = ((JSONArray) ben.next("incompletedchallenges")).getJSONObject(0).getString("_id");
		// The other player reports rejected with score 0, and its ChallengeResult is read before
		// any round is played.
		ben.emit("challengequizEndResult", new JSONObject().put("FBID", "100002").put("roomI", room)
				.put("score", 0).put("Quizstatus", "rejected"));
		ben.next("ChallengeResult");
		// Each round taps the first option, then lets 3 seconds pass; index 6 gets 14 seconds
		// instead.
		for (int round = 0; round < 8; round++) {
			// the seventh round is the bet screen, which runs its full clock
			Phone.click(game, R.id.btnOPT1);
			Phone.pass(Duration.ofSeconds(round == 6 ? 14 : 3));
		}

		ChallengeGameResultActivity result = Phone.follow(ChallengeGameResultActivity.class);
		List<String> statuses = new ArrayList<String>();
		ListAdapter rows = result.getListView().getAdapter();
		// Rows are built through the adapter, so every row is read, not just those laid out on
		// screen.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, result.getListView());
			statuses.add(((TextView) row.findViewById(R.id.textView1_player_name_result)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvStatus)).getText());
		}
		// The user is completed, the player who reported rejected shows as rejected, and the
		// friend who never played appears by id as pending.
		assertEquals(Arrays.asList("Asha Rao completed", "Ben Okafor rejected", "100003 pending"), statuses);

		// The result carries the player's city and country, which place her on those boards.
		ben.emit("STLB", new JSONObject().put("FBID", "100002").put("subTopic", "World Capitals")
				.put("city", "Hyderabad").put("country", "India"));
		// The city board and the country board must both list the user.
		assertTrue(ben.next("STLBCityResult").toString().contains("Asha Rao"));
		assertTrue(ben.next("STLBCountryResult").toString().contains("Asha Rao"));
	}

	@Test
	public void quittingALiveChallengeCountsAsCompletedWithNoScore() throws Exception {
		SecondPhone ben = new SecondPhone("100002", "Ben Okafor");
		// Uses the second topic row and picks a single friend.
		AddPlayers_activity add = openChallenge(1);
		pick((GridView) add.findViewById(android.R.id.list), 0);
		Phone.click(add, R.id.imagebutton_playernext);
		Phone.follow(ChallengeSplashActivity.class);
		String room = ((JSONArray) ben.next("incompletedchallenges")).getJSONObject(0).getString("_id");
		// The other player accepts through popupAccept, and its StartOnline answer must be "true"
		// before the clock moves on.
		ben.emit("popupAccept", new JSONObject().put("FBID", "100002").put("roomI", room).put("FBNAME", "Ben Okafor"));
		assertEquals("true", ben.next("StartOnline"));

		// In this live case the game that follows the splash is RandomGame_activityNew.
		Phone.pass(Duration.ofSeconds(17));
		RandomGame_activityNew game = Phone.follow(RandomGame_activityNew.class);
		// Back raises a confirm dialog, and its positive button quits the game.
		game.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Singeltonsocket socket = Singeltonsocket.getInstance();
		// The home screen is expected only after the socket's challenge result holds the
		// challengeResult key; its "from" extra is "Game".
		Phone.waitUntil("the result", () -> socket.getchallengeResult().has("challengeResult"));
		assertEquals("Game", Phone.follow(HomeActivity.class).getIntent().getStringExtra("from"));

		ben.emit("getPlayerObjForViewResults", new JSONObject().put("roomI", room).put("FBID", "100002"));
		// Entry 0 of the room's PlayerInfo is the user, recorded as completed with score "0".
		JSONObject asha = ((JSONArray) ben.next("playerObj")).getJSONObject(0).getJSONArray("PlayerInfo").getJSONObject(0);
		assertEquals("Asha Rao completed 0", asha.getString("FBNAME") + " " + asha.getString("Quizstatus") + " " + asha.getString("score"));
		ben.emit("STLB", new JSONObject().put("FBID", "100002").put("subTopic", "Football")
				.put("city", "Hyderabad").put("country", "India"));
		assertTrue(ben.next("STLBCityResult").toString().contains("Asha Rao"));
		assertTrue(ben.next("STLBCountryResult").toString().contains("Asha Rao"));
	}

	/**
	 * The first friend picked declined before the game and counts as playing, and the second has not
	 * played, so every round runs out its clock and ends once on its 0 tick, the risk round too.
	 */
	@Test
	public void aChallengeWithAFriendWhoHasNotPlayedRunsThroughItsRiskRound() throws Exception {
		SecondPhone ben = new SecondPhone("100002", "Ben Okafor");
		AddPlayers_activity add = openChallenge(0);
		GridView grid = (GridView) add.findViewById(android.R.id.list);
		pick(grid, 0);
		pick(grid, 1);
		Phone.click(add, R.id.imagebutton_playernext);
		ChallengeSplashActivity splash = Phone.follow(ChallengeSplashActivity.class);
		String room = ((JSONArray) ben.next("incompletedchallenges")).getJSONObject(0).getString("_id");
		ben.emit("challengequizEndResult", new JSONObject().put("FBID", "100002").put("roomI", room)
				.put("score", 0).put("Quizstatus", "rejected"));
		ben.next("ChallengeResult");
		Phone.click(splash, R.id.btnStartChallenge);
		Phone.pass(Duration.ofSeconds(17));
		Game_activityNew game = Phone.follow(Game_activityNew.class);
		TextView question = game.findViewById(R.id.tvQuestion);
		// The list starts with "", so round 0 waits for any question text and each later round
		// waits for a text different from the one before.
		List<String> asked = new ArrayList<String>(Arrays.asList(""));
		// six questions, the bet screen and the risk round, each answered with the second option
		for (int round = 0; round < 8; round++) {
			String last = asked.get(round);
			Phone.appTime("round " + round, () -> !question.getText().toString().equals(last));
			asked.add(question.getText().toString());
			// The second option is tapped only after the new text appears, so each tap answers the
			// round just shown.
			Phone.click(game, R.id.btnOPT2);
		}
		assertEquals(Arrays.asList("", "What is the capital of Australia?", "What is the capital of Canada?",
				"What is the capital of Japan?", "What is the capital of Brazil?", "What is the capital of Kenya?",
				"What is the capital of Turkey?", "Choose the number of points you want to risk on this round",
				"What is the capital of New Zealand?"), asked);
		// Fifteen seconds let the risk round's clock run out before the result screen is followed.
		Phone.pass(Duration.ofSeconds(15));
		Phone.follow(ChallengeGameResultActivity.class);
	}

	/** The splash waits for the server's room off the main thread; here the challenge goes out three seconds after it opens. */
	@Test
	public void aSplashOpenedBeforeItsRoomCameWaitsForItWithTheMainThreadFree() throws Exception {
		Phone.home();
		Singeltonsocket socket = Singeltonsocket.getInstance();
		JSONObject details = new JSONObject().put("FBID", "100001").put("FBPIC", "undefined").put("FBNAME", "Asha Rao")
				.put("FBCOUNTRY", "India").put("FBCITY", "Hyderabad").put("subTopic", "Football")
				.put("challengedFBIDs", new JSONArray().put("100003"));
		// The challenge is emitted from a separate thread after 3000 ms, so the splash opens
		// before its room exists.
		new Thread(() -> {
			Phone.sleep(3000);
			socket.emit("challenge", details);
		}).start();
		long opening = System.currentTimeMillis();
		ChallengeSplashActivity splash = Robolectric.buildActivity(ChallengeSplashActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChallengeSplashActivity.class).putExtra("selTopic", "Football")
						.putExtra("details", details.toString())).setup().get();
		// held is the larger of two figures: the time setup() took, and the longest main-thread
		// hold measured until the start button gets a click listener. Both must stay under 2000
		// ms.
		long held = Math.max(System.currentTimeMillis() - opening, Phone.longestHold("the room on the splash",
				() -> splash.findViewById(R.id.btnStartChallenge).hasOnClickListeners()));
		assertTrue("the main thread was held " + held + " ms", held < 2000);
		Phone.pass(Duration.ofSeconds(17));
		Intent game = Phone.follow(Game_activityNew.class).getIntent();
		// The game started from the splash carries type "Challenge" and a room id.
		assertEquals("Challenge", game.getStringExtra("Type"));
		assertNotNull(game.getStringExtra("roomI"));
	}

	/** Home, All Topics, the topic's row, Challenge: the friends to pick from, once they are listed. */
	static AddPlayers_activity openChallenge(int topic) {
		HomeActivity home = Phone.home();
		Phone.click(home, R.id.btnAllTopics);
		CategoryActivity topics = Phone.follow(CategoryActivity.class);
		// topic indexes the category list's child views, so 0 is the first row laid out.
		topics.getListView().getChildAt(topic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_Challenge_buttom).performClick();
		Singeltonsocket socket = Singeltonsocket.getInstance();
		// The blocked-by list has to reach the socket before the add-players screen is followed.
		// The grid's adapter has to be set before the method returns.
		Phone.waitUntil("the blocked-by list", () -> socket.getBlockedByList().has("blockedByList"));
		AddPlayers_activity add = Phone.follow(AddPlayers_activity.class);
		Phone.waitUntil("the friends", () -> ((GridView) add.findViewById(android.R.id.list)).getAdapter() != null);
		return add;
	}

	static List<String> shown(GridView grid) {
		// One second passes first; then only the children the grid has laid out are read, in
		// display order.
		Phone.pass(Duration.ofSeconds(1));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.textView_add_friend)).getText().toString());
		}
		return names;
	}

	/**
	 * Reads each child's checkbox in the same order shown returns names, so the two lists line up
	 * by index.
	 */
	static List<Boolean> picked(GridView grid) {
		List<Boolean> boxes = new ArrayList<Boolean>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			boxes.add(((CheckBox) grid.getChildAt(i).findViewById(R.id.checkBox_add_firends)).isChecked());
		}
		return boxes;
	}

	static void pick(GridView grid, int position) {
		// position counts the grid's current child views, not the friends list, so after a search
		// it names whatever row is shown there.
		grid.getChildAt(position).findViewById(R.id.checkBox_add_firends).performClick();
	}
}
