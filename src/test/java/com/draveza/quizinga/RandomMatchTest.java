/*
 * Plays one random match between the app and a second phone that talks to the game server
 * directly, from choosing a topic through six ordinary questions, a bet round and a risk question,
 * to the result screen. The second phone answers even questions right and odd ones wrong, and the
 * test checks that the app shows its running score in green or red. Both players then bet, answer
 * the seventh question right, and the final score adds the app's bet and the bonuses.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomMatchTest {

	private static final String TOPIC = "World Capitals";
	/**
	 * Buttons in answer order a to d, so "abcd".indexOf of an answer letter picks its button.
	 */
	private static final int[] OPTIONS = { R.id.btnOPT1, R.id.btnOPT2, R.id.btnOPT3, R.id.btnOPT4 };

	/**
	 * Set by the test before play and appAnswer use them; room is the id the server gave the
	 * match.
	 */
	private SecondPhone ben;
	private RandomGame_activityNew game;
	private String room;

	@Test
	public void twoPlayersOfATopicSeeEachOthersAnswersThroughBetAndRiskRoundToTheResult() throws Exception {
		HomeActivity home = Phone.home();
		ben = new SecondPhone("100002", "Ben Okafor");
		Phone.click(home, R.id.btnAllTopics);
		topicRow(Phone.follow(CategoryActivity.class)).performClick();
		// The Find a match button of the dialog that tapping the topic row opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_Findamatch_buttom).performClick();
		// The second phone asks for a match on the same topic so the server can pair the two
		// players.
		ben.emit("startgame", ben.with("subTopic", TOPIC, "FBPIC", "undefined"));
		Phone.follow(FindMatchActivity.class);
		// The server's match event as the second phone receives it, holding the room id and the
		// question list both players share.
		JSONObject match = (JSONObject) ben.next("random");
		room = match.getString("roomI");
		JSONArray questions = match.getJSONArray("Questions");
		Singeltonsocket socket = Singeltonsocket.getInstance();
		// The app's socket must hold the match before the clock moves on, or FindMatchActivity's
		// check after 10 s finds nothing.
		Phone.waitUntil("the app's match", () -> socket.randomtlist().has("Questions"));
		// FindMatchActivity looks for the match after 10 s and opens the game 2 s after it knows it.
		Phone.pass(Duration.ofSeconds(10));
		// peek leaves the intent queued, so follow can still take the game's intent.
		Phone.waitUntil("the game to be started", () -> {
			Phone.pass(Duration.ofSeconds(1));
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		game = Phone.follow(RandomGame_activityNew.class);

		int appScore = 0;
		int benScore = 0;
		// Worked example: if question 0's answer is "b", the second phone also answers "b" and its
		// score becomes 15. If question 1's answer is "d", index 3 plus 1 mod 4 gives "a", a wrong
		// answer, so the score stays 15. After six questions it is 45.
		for (int q = 0; q < 6; q++) {
			String right = questions.getJSONObject(q).getString("ANS");
			String benAnswer = q % 2 == 0 ? right : "abcd".charAt(("abcd".indexOf(right) + 1) % 4) + "";
			benScore += q % 2 == 0 ? 15 : 0;
			// The app always answers right, and the cumScore its answer carries is the app's own
			// running score.
			appScore = play(q, right, benAnswer, "5", benScore).getInt("cumScore");
			assertEquals("Ben's score after question " + q, benScore + "", text(game, R.id.tvsPlayer2));
			assertEquals(q % 2 == 0 ? Color.GREEN : Color.RED, ((TextView) game.findViewById(R.id.tvsPlayer2)).getCurrentTextColor());
			// Two seconds of app time bring up the next question.
			Phone.pass(Duration.ofSeconds(2));
		}
		assertEquals("the app's own score as it sent it", appScore + "", text(game, R.id.tvsPlayer1));

		// Ben bets first, so the last bet the app hears of is its own.
		ben.emit("sendUserResp", ben.with("roomI", room, "resAns", "b", "resTime", "9", "QID", "5", "cumScore", benScore + ""));
		// By these checks a bet answer of "b" shows as a bet of 50, and the app's "d" as a bet of
		// 200.
		Phone.waitUntil("Ben's bet", () -> text(game, R.id.betp2).equals("50"));
		Phone.click(game, R.id.btnOPT4);
		assertEquals("the toast shows the amount bet", "200", ShadowToast.getTextOfLatestToast());
		assertEquals("d", appAnswer("5").getString("resAns"));
		// 13 s of app time end the bet round and bring the risk question.
		Phone.pass(Duration.ofSeconds(13));

		String right = questions.getJSONObject(6).getString("ANS");
		play(6, right, right, "3", benScore);
		assertEquals("the app's right risk answer adds its own bet", appScore + 200 + "", text(game, R.id.tvsPlayer1));
		assertEquals("Ben's right risk answer adds Ben's bet", benScore + 50 + "", text(game, R.id.tvsPlayer2));
		Phone.pass(Duration.ofSeconds(2));

		// The risk question is the last, so the socket's random game must already be cleared.
		assertEquals("the finished random game is emptied", 0, socket.randomtlist().length());
		Phone.follow(BetResultScreen.class);
		Phone.pass(Duration.ofSeconds(3));
		GameResultActivity result = Phone.follow(GameResultActivity.class);
		// Example: if the app's score after six questions were 90, the result would be 90 + 200 +
		// 30 = 320.
		assertEquals("with the finish bonus and a victory bonus of 10 a player", appScore + 200 + 30 + "",
				text(result, R.id.scor));
		ben.close();
	}

	/**
	 * Only rows that are laid out are searched, so the topic must appear on the first screen of
	 * the list.
	 */
	private static View topicRow(CategoryActivity topics) {
		ListView list = topics.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.textView1)).getText().toString().equals(TOPIC)) {
				return row;
			}
		}
		throw new AssertionError(TOPIC + " is not listed");
	}

	/** The app taps its answer, Ben's phone sees it, Ben answers, and the app shows Ben's answer. */
	private JSONObject play(int q, String appAnswer, String benAnswer, String benTime, int benScore) throws Exception {
		// Order matters: the app answers, the second phone receives that answer, and only then
		// does it send its own.
		Phone.click(game, OPTIONS["abcd".indexOf(appAnswer)]);
		JSONObject seen = appAnswer(q + "");
		assertEquals(appAnswer, seen.getString("resAns"));
		ben.emit("sendUserResp", ben.with("roomI", room, "resAns", benAnswer, "resTime", benTime, "QID", q + "",
				"cumScore", benScore + ""));
		Phone.waitUntil("the app to show Ben's answer " + q,
				() -> "1".equals(game.findViewById(R.id.ivStatePlayer2).getTag()));
		return seen;
	}

	/** The next of the app's answers that Ben's phone receives. */
	private JSONObject appAnswer(String qid) throws Exception {
		JSONObject answer;
		do {
			// The second phone may also receive answers from other ids, and those are skipped
			// until one from the app's user arrives.
			answer = (JSONObject) ben.next("Questionresponse");
		} while (!answer.getString("FBID").equals("100001"));
		// An answer for any other question fails here, which catches answers that arrive out of
		// order.
		assertEquals(qid, answer.getString("QID"));
		return answer;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
