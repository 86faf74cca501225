/*
 * Robolectric tests that go from Home through All Topics, World Capitals and Find a match into a
 * game against the server's bots, using Phone to click, advance time, wait and follow started
 * activities. The first test answers all seven questions, missing the second on purpose and
 * staking 100 on the last. It then checks the running score, the badge screen's counts and badge,
 * the ranking order and the result screen's totals. The second test leaves the risk round
 * unanswered. Both read the game data from the shared Singeltonsocket.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutobotMatchTest {

	/** The right options of World Capitals, the first topic of All Topics, in the server's order. */
	private static final String ANSWERS = "cbadbcb";
	/**
	 * Answer letter minus 'a' indexes this array: 'c' gives 2, which is btnOPT3.
	 */
	private static final int[] OPTIONS = { R.id.btnOPT1, R.id.btnOPT2, R.id.btnOPT3, R.id.btnOPT4 };
	/**
	 * Indexed by the user's rank: rank 0 expects cngrtsbadge1, rank 4 expects cngrtsbadge5.
	 */
	private static final int[] BADGES = { R.drawable.cngrtsbadge1, R.drawable.cngrtsbadge2,
			R.drawable.cngrtsbadge3, R.drawable.cngrtsbadge4, R.drawable.cngrtsbadge5 };

	@Test
	public void findAMatchPlaysTheServersQuestionsAgainstBotsAndRanksTheUser() throws Exception {
		Game_activityNew game = findAMatch();
		Singeltonsocket socket = Singeltonsocket.getInstance();
		JSONArray questions = socket.autobotlist().getJSONArray("Questions");
		// The bots in PlayerInfo plus the user.
		int players = socket.autobotlist().getJSONArray("PlayerInfo").length() + 1;
		int[] slots = { R.id.llPlayer1, R.id.llPlayer2, R.id.llPlayer3, R.id.llPlayer4, R.id.llPlayer5 };
		for (int i = 0; i < slots.length; i++) {
			// With 3 bots, players is 4: slots 1 to 4 must be visible and slot 5 hidden.
			assertEquals(i < players, game.findViewById(slots[i]).getVisibility() == View.VISIBLE);
		}

		// Each answer comes as the question shows, before any bot's (they answer with 9 s left or less).
		TextView question = game.findViewById(R.id.tvQuestion);
		int score = 0;
		for (int q = 0; q < 7; q++) {
			String asked = questions.getJSONObject(q).getString("QUESTION");
			Phone.appTime(asked, () -> question.getText().toString().equals(asked));
			int right = ANSWERS.charAt(q) - 'a';
			int left = Integer.parseInt(text(game, R.id.tvTimer));
			// Question index 1 gets the option after the right one, so it is wrong: 'b' gives 1,
			// then (1 + 1) % 4 = 2, which is btnOPT3.
			Phone.click(game, OPTIONS[q == 1 ? (right + 1) % 4 : right]);
			// Expected gain: 0 for the wrong answer, 100 for the staked last answer, else 10 plus
			// the seconds left, so 14 s left adds 24.
			score += q == 1 ? 0 : q == 6 ? 100 : 10 + left;
			assertEquals(score + "", text(game, R.id.tvsPlayer1));
			if (q == 5) {
				// After question index 5 comes the bet screen: btnOPT4 reads 200 and btnOPT3
				// stakes the 100 shown in betp1.
				Phone.appTime("the bet screen", () -> question.getText().toString().startsWith("Choose the number of points"));
				assertEquals("200", text(game, R.id.btnOPT4));
				Phone.click(game, R.id.btnOPT3);
				assertEquals("100", text(game, R.id.betp1));
			}
		}
		Phone.appTime("the end of the game", game::isFinishing);
		// The bot data must be emptied to {} once the game has ended.
		assertEquals("{}", socket.autobotlist().toString());

		BetResultScreen badge = Phone.follow(BetResultScreen.class);
		// These counts match the "x 5" and "x 1" lines checked on the result screen below.
		assertEquals(5, badge.getIntent().getIntExtra("fcount", -1));
		assertEquals(1, badge.getIntent().getIntExtra("oncount", -1));
		assertEquals(0, badge.getIntent().getIntExtra("mcount", -1));
		List<String> ids = socket.getPFbids();
		// The user's rank is the index of their FBID in the server's ranked list, and the same
		// index reads their score.
		int rank = ids.indexOf("100001");
		List<Integer> scores = new ArrayList<>();
		for (String s : socket.getAllscores()) {
			scores.add(Integer.parseInt(s));
		}
		assertEquals(players, ids.size());
		assertEquals(score, (int) scores.get(rank));
		// Scores must never rise down the ranking.
		for (int i = 1; i < players; i++) {
			assertTrue(scores.get(i - 1) >= scores.get(i));
		}
		assertEquals(BADGES[rank], shadowOf(badge.findViewById(R.id.badge).getBackground()).getCreatedFromResId());

		Phone.pass(Duration.ofSeconds(3));
		GameResultActivity result = Phone.follow(GameResultActivity.class);
		// For example, a score of 200 with 4 players gives 250 at rank 0, and 210 at any other
		// rank.
		int total = score + 10 + (rank == 0 ? 10 * players : 0);
		// The winner's score line is tv1; any other rank shows it in tv2.
		assertEquals("Score " + score, text(result, rank == 0 ? R.id.tv1 : R.id.tv2));
		assertEquals(total + "", text(result, R.id.scor));
		assertEquals("Fastest Finger", text(result, R.id.txfinger));
		assertEquals("x 5", text(result, R.id.tvfinger));
		assertEquals("On a Roll", text(result, R.id.txmastermind));
		assertEquals("x 1", text(result, R.id.tvmmind));
		ListView ranking = result.getListView();
		assertEquals(players, ranking.getAdapter().getCount());
		View mine = ranking.getAdapter().getView(rank, null, ranking);
		assertEquals("Asha Rao", text(mine, R.id.textView1_player_name_result));
		assertEquals(total + "", text(mine, R.id.textView1_score));
	}

	/** The risk round left unanswered runs out its clock, takes no bet from the player's score and ends the game. */
	@Test
	public void anUnansweredRiskRoundKeepsTheScoreAndEndsTheGame() throws Exception {
		Game_activityNew game = findAMatch();
		JSONArray questions = Singeltonsocket.getInstance().autobotlist().getJSONArray("Questions");
		TextView question = game.findViewById(R.id.tvQuestion);
		// Answers the first six questions correctly, so the bet screen follows.
		for (int q = 0; q < 6; q++) {
			String asked = questions.getJSONObject(q).getString("QUESTION");
			Phone.appTime(asked, () -> question.getText().toString().equals(asked));
			Phone.click(game, OPTIONS[ANSWERS.charAt(q) - 'a']);
		}
		Phone.appTime("the bet screen", () -> question.getText().toString().startsWith("Choose the number of points"));
		Phone.click(game, R.id.btnOPT3);
		String risked = questions.getJSONObject(6).getString("QUESTION");
		Phone.appTime(risked, () -> question.getText().toString().equals(risked));
		// Read once the risk question shows, and compared again after its clock runs out.
		String score = text(game, R.id.tvsPlayer1);
		Phone.appTime("the end of the game", game::isFinishing);
		assertEquals(score, text(game, R.id.tvsPlayer1));
		Phone.follow(BetResultScreen.class);
	}

	/** Home, All Topics, World Capitals, Find a match: the game against the server's bots, once it opens. */
	private static Game_activityNew findAMatch() {
		Phone.click(Phone.home(), R.id.btnAllTopics);
		CategoryActivity topics = Phone.follow(CategoryActivity.class);
		View row = topics.getListView().getChildAt(0);
		assertEquals("World Capitals", text(row, R.id.textView1));
		assertTrue(row.performClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textview_Findamatch_buttom).performClick());
		Phone.follow(FindMatchActivity.class);
		// Ten seconds of app time pass before the bot data is polled.
		Phone.pass(Duration.ofSeconds(10));
		Singeltonsocket socket = Singeltonsocket.getInstance();
		Phone.waitUntil("the bots", () -> socket.autobotlist().has("Questions"));
		// Each poll moves app time on by 1 s, until an activity start is waiting.
		Phone.waitUntil("the game", () -> {
			Phone.pass(Duration.ofSeconds(1));
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		return Phone.follow(Game_activityNew.class);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Activities are read through their decor view, so both overloads share one lookup.
	 */
	private static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}
}
