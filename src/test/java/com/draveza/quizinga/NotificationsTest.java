/*
 * Checks the notifications screen against a second player on the same server. The cases are: a
 * challenge arriving while the screen is open and being played through, friends added in accept
 * mode and a decline from a row, and a finished challenge reaching the results tab. open taps the
 * home button and follows the screen. result builds a completed challenge result. statusOf reads a
 * player's status from the socket's last challenge result, and text reads a view's text.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cases run by name; the last leaves a played challenge on the results tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * Answer letters index this array by subtracting 'a': for example "c" gives 2, which is
	 * btnOPT3.
	 */
	private static final int[] OPTIONS = { R.id.btnOPT1, R.id.btnOPT2, R.id.btnOPT3, R.id.btnOPT4 };

	private final Singeltonsocket socket = Singeltonsocket.getInstance();

	@Test
	public void whileTheScreenIsOpenAChallengeShowsWithItsBadgeAndAcceptPlaysItAgainstTheSendersAnswers() throws Exception {
		HomeActivity home = Phone.home();
		// The user starts with no open challenges, so the badge is hidden before the challenge
		// arrives.
		Phone.waitUntil("no open challenges", () -> socket.challengedbylist().optJSONArray("challengedByList") != null
				&& socket.challengedbylist().optJSONArray("challengedByList").length() == 0);
		NotificationActivity screen = open(home);
		assertEquals(View.GONE, NotificationActivity.ccount.getVisibility());

		SecondPhone ben = new SecondPhone("100002", "Ben Okafor");
		// The second phone challenges user 100001 in Football and gets back the room id.
		String room = ben.challenge("Football", "100001");
		ListView list = screen.findViewById(R.id.lvChallenges);
		// The row must appear on the screen already open; the badge then shows 1.
		Phone.waitUntil("the challenge on the open screen", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, NotificationActivity.ccount.getVisibility());
		assertEquals("1", NotificationActivity.ccount.getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Challenged by Ben Okafor", text(row, R.id.textView3));

		// Ben plays his challenge at once: every answer right, each with 5 s left; his last answer is
		// also his bet.
		ben.emit("startOnlineChallenge", new JSONObject().put("roomI", room).put("challengedFBIDs", new JSONArray().put("100001")));
		JSONArray set = ((JSONObject) ben.next("challengeQuestionSet")).getJSONArray("Questions");
		JSONArray bensAnswers = new JSONArray();
		// The first seven answers cover the six questions and the risk round.
		for (int q = 0; q < 7; q++) {
			bensAnswers.put(set.getJSONObject(q).getString("ANS"));
		}
		// The second player reports score 15 along with all seven answers, each taking 5 seconds.
		ben.emit("challengequizEndResult", result("100002", room, 15).put("resAns", bensAnswers)
				.put("resTime", new JSONArray("[5,5,5,5,5,5,5]")));
		ben.next("ChallengeResult");

		row.findViewById(R.id.btnAccept).performClick();
		// Accepting stores the room on the socket and leaves the start-online state "false".
		Phone.waitUntil("the accepted room", () -> room.equals(socket.randomtlist().optString("roomI")));
		assertEquals("false", socket.getStartOnlineState());
		Phone.follow(ChallengeSplashActivity.class);
		// The splash then starts the game with the accepted room.
		Intent next = Phone.nextStartedInTime();
		assertEquals(Game_activityNew.class.getName(), next.getComponent().getClassName());
		assertEquals(room, next.getStringExtra("roomI"));
		Game_activityNew game = Phone.open(Game_activityNew.class, next);
		JSONArray questions = socket.autobotlist().getJSONArray("Questions");
		TextView question = game.findViewById(R.id.tvQuestion);
		TextView mine = game.findViewById(R.id.tvsPlayer1);
		int score = 0;
		for (int q = 0; q < 7; q++) {
			String asked = questions.getJSONObject(q).getString("QUESTION");
			Phone.appTime(asked, () -> question.getText().toString().equals(asked));
			// The seconds left are read before the tap, because the score uses them.
			int left = Integer.parseInt(((TextView) game.findViewById(R.id.tvTimer)).getText().toString());
			Phone.click(game, OPTIONS[questions.getJSONObject(q).getString("ANS").charAt(0) - 'a']);
			// Each of the six questions adds 10 plus the seconds left, for example 10 + 7 = 17.
			// The risk round adds 50, the bet picked with btnOPT2 on the bet screen that follows
			// question index 5.
			score += q == 6 ? 50 : 10 + left;
			assertEquals(score + "", mine.getText().toString());
			if (q == 5) {
				Phone.appTime("the bet screen", () -> question.getText().toString().startsWith("Choose the number of points"));
				Phone.click(game, R.id.btnOPT2);
			}
		}
		Phone.appTime("the end of the game", game::isFinishing);
		// Ben's slot: 15 for each of his six answers, then the bet he won on the risk round.
		int bet = new int[] { 20, 50, 100, 200 }[bensAnswers.getString(6).charAt(0) - 'a'];
		assertEquals(6 * 15 + bet + "", ((TextView) game.findViewById(R.id.tvsPlayer2)).getText().toString());

		ListActivity result = Phone.follow(ChallengeGameResultActivity.class);
		// The challenger's row, with 15, comes before the user's.
		assertEquals(Arrays.asList("Ben Okafor | 15", "Asha Rao | " + score),
				ListRows.of(result.getListView(), R.id.textView1_player_name_result, R.id.textView1_score));
		ben.emit("getPlayerObjForViewResults", new JSONObject().put("roomI", room).put("FBID", "100002"));
		// In this room, PlayerInfo entry 1 is the user.
		JSONObject asha = ((JSONArray) ben.next("playerObj")).getJSONObject(0).getJSONArray("PlayerInfo").getJSONObject(1);
		assertEquals("Asha Rao completed " + score, asha.getString("FBNAME") + " " + asha.getString("Quizstatus") + " " + asha.getString("score"));
	}

	@Test
	public void aChallengeRowAddsFriendsInAcceptModeAndDeclineIsRecordedAndDropsTheRow() throws Exception {
		HomeActivity home = Phone.home();
		String room = new SecondPhone("100002", "Ben Okafor").challenge("Movies", "100001");
		// The challenge has to reach the socket before the screen opens, so the adapter already
		// has the row.
		Phone.waitUntil("the challenge at the phone", () -> socket.challengedbylist().toString().contains(room));
		NotificationActivity screen = open(home);
		ListView list = screen.findViewById(R.id.lvChallenges);
		ListAdapter rows = list.getAdapter();
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, list);

		row.findViewById(R.id.btnAddFriends).performClick();
		AddPlayers_activity add = Phone.follow(AddPlayers_activity.class);
		assertEquals(room, add.getIntent().getStringExtra("roomI"));
		assertEquals("Movies", add.getIntent().getStringExtra("subTopic"));
		// Accept mode carries the room, the topic and the ids with the challenger first; the count
		// starts at 1.
		assertEquals("[\"100002\",\"100001\"]", add.getIntent().getStringExtra("challengedFBIDs"));
		assertEquals("1", ((TextView) add.findViewById(R.id.playercount)).getText().toString());

		row.findViewById(R.id.btnDecline).performClick();
		assertEquals("Declined", ShadowToast.getTextOfLatestToast());
		// Decline empties the same adapter, and the server later records the user as rejected.
		assertEquals(0, rows.getCount());
		Phone.waitUntil("the server's record of the decline", () -> "rejected".equals(statusOf("100001")));
	}

	@Test
	public void theResultsTabGetsAFinishedChallengeByItsPollAndItsRowOpensTheRoomsResult() throws Exception {
		HomeActivity home = Phone.home();
		SecondPhone chen = new SecondPhone("100003", "Chen Wei");
		String room = chen.challenge("Science", "100001");
		// The challenger finishes first, so the room waits only on the user.
		chen.emit("challengequizEndResult", result("100003", room, 5));
		chen.next("ChallengeResult");
		NotificationActivity screen = open(home);
		Phone.click(screen, R.id.buttonc);
		ListView list = screen.findViewById(R.id.lvResults);
		// The results list stays hidden while it has no row.
		assertEquals(View.GONE, list.getVisibility());

		socket.emit("challengequizEndResult", result("100001", room, 3));
		// The wait ends when the server's answer to the user's result lists the challenger.
		Phone.waitUntil("the answer to the user's result", () -> socket.getchallengeResult().toString().contains("100003"));
		// What the game's own result screen takes after a played game.
		socket.emptyChallengeResult();
		// The row comes from a later poll, not from the answer just received.
		Phone.waitUntil("the next poll's result row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("1", NotificationActivity.rcount.getText().toString());

		// Tapping the row's textView1 asks for the room's players, and the result screen follows
		// once they have come.
		list.getAdapter().getView(0, null, list).findViewById(R.id.textView1).performClick();
		Phone.waitUntil("the room's players", () -> socket.getchallengeResult().has("challengeResult"));
		ListActivity result = Phone.follow(ChallengeGameResultActivity.class);
		ListAdapter players = result.getListView().getAdapter();
		assertEquals(2, players.getCount());
		// The challenger is listed first, then the user.
		assertEquals("Chen Wei", text(players.getView(0, null, result.getListView()), R.id.textView1_player_name_result));
		assertEquals("Asha Rao", text(players.getView(1, null, result.getListView()), R.id.textView1_player_name_result));
	}

	private static NotificationActivity open(HomeActivity home) {
		Phone.click(home, R.id.btnNotifications);
		return Phone.follow(NotificationActivity.class);
	}

	private static JSONObject result(String fbid, String room, int score) throws Exception {
		return new JSONObject().put("FBID", fbid).put("roomI", room).put("score", score).put("Quizstatus", "completed");
	}

	/** The status of the player in the server's last answer to a challenge result. */
	static String statusOf(String fbid) {
		// Returns null when there is no challengeResult array or when no entry has the id.
		JSONArray players = Singeltonsocket.getInstance().getchallengeResult().optJSONArray("challengeResult");
		for (int i = 0; players != null && i < players.length(); i++) {
			if (fbid.equals(players.optJSONObject(i).optString("FBID"))) {
				return players.optJSONObject(i).optString("Quizstatus");
			}
		}
		return null;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
