/*
 * Checks leaderboard pages against scores that a SecondPhone reports for three players before the
 * first case. Pages are picked by tab: city, country and world. Cases run in name order, so the
 * early-ranking case runs before any topic's boards have come. The static played flag makes
 * othersPlayed report only once, and the later cases read the same server data. boards waits both
 * for the intent a button starts and for the world board to change from its value before the
 * click. page taps a tab and reads the fragment the ViewPager registered for that position.
 */
package com.draveza.quizinga;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LeaderboardTest {

	/**
	 * Tab ids in page order; the expected rows show index 0 as the user's city, 1 as the country
	 * and 2 as the world.
	 */
	private static final int[] TABS = { R.id.option1, R.id.option2, R.id.option3 };
	/**
	 * Static, so the cases after the first skip the reporting.
	 */
	private static boolean played;
	private final Singeltonsocket socket = Singeltonsocket.getInstance();

	/** Other players' games end, reported as their apps report them; the app's user is in city Hyderabad, India. */
	@Before
	public void othersPlayed() throws Exception {
		if (played) {
			return;
		}
		Phone.startStandIns();
		SecondPhone phone = new SecondPhone("100002", "Ben Okafor");
		// The seven results add up to these overall totals: 100002 has 40 + 20 = 60, 100003 has 90
		// + 30 = 120, and 100004 has 60 + 80 + 50 = 190.
		result(phone, "100002", "Ben Okafor", "Hyderabad", "India", "Football", 40);
		result(phone, "100002", "Ben Okafor", "Hyderabad", "India", "Movies", 20);
		result(phone, "100003", "Chen Wei", "Delhi", "India", "Football", 90);
		result(phone, "100003", "Chen Wei", "Delhi", "India", "Science", 30);
		result(phone, "100004", "Dara Singh", "Berlin", "Germany", "Football", 60);
		result(phone, "100004", "Dara Singh", "Berlin", "Germany", "Science", 80);
		result(phone, "100004", "Dara Singh", "Berlin", "Germany", "Movies", 50);
		phone.close();
		played = true;
	}

	/** Runs first, while no topic's boards have come; here they are asked for three seconds after the screen opens. */
	@Test
	public void aRankingOpenedBeforeItsBoardsCameWaitsForThemWithTheMainThreadFree() throws Exception {
		Phone.home();
		// The request is for Science with the user's city and country.
		JSONObject request = new JSONObject().put("FBID", "100001").put("subTopic", "Science").put("city", "Hyderabad")
				.put("country", "India");
		new Thread(() -> {
			Phone.sleep(3000);
			socket.emit("STLB", request);
		}).start();
		long opening = System.currentTimeMillis();
		// This case does not go through boards; the screen opens straight from its intent with
		// type ViewRanking.
		LBoard_Activity early = Robolectric.buildActivity(LBoard_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), LBoard_Activity.class).putExtra("Type", "ViewRanking")).setup().get();
		// held is the larger of setup()'s own time and the longest main-thread hold until the
		// first page has a view; both must stay under 2000 ms.
		long held = Math.max(System.currentTimeMillis() - opening,
				Phone.longestHold("the first page", () -> firstPage(early) != null));
		assertTrue("the main thread was held " + held + " ms", held < 2000);
		// Science in India has only the Delhi player's 30, so the country page has one row.
		assertEquals(asList("1 | Chen Wei | 30"), page(early, 1));
	}

	@Test
	public void boardsRankThePlayedScoresNearbyInTheCountryAndWorldwideOverallAndForATopic() {
		HomeActivity home = Phone.home();
		// The overall boards run as follows. The city page shows only the Hyderabad player's 60.
		// The country page adds the Delhi player's 120 above it. The world page puts the Berlin
		// player's 190 on top.
		LBoard_Activity overall = boards(home.findViewById(R.id.btnLeaderboard), null, socket::getWorldwide);
		assertEquals(asList("1 | Ben Okafor | 60"), page(overall, 0));
		assertEquals(asList("1 | Chen Wei | 120", "2 | Ben Okafor | 60"), page(overall, 1));
		assertEquals(asList("1 | Dara Singh | 190", "2 | Chen Wei | 120", "3 | Ben Okafor | 60"), page(overall, 2));

		Phone.click(home, R.id.btnAllTopics);
		// Football alone ranks the scores 40, 90 and 60 the same way across the three pages.
		LBoard_Activity football = ranking(Phone.follow(CategoryActivity.class), "Football");
		assertEquals(asList("1 | Ben Okafor | 40"), page(football, 0));
		assertEquals(asList("1 | Chen Wei | 90", "2 | Ben Okafor | 40"), page(football, 1));
		assertEquals(asList("1 | Chen Wei | 90", "2 | Dara Singh | 60", "3 | Ben Okafor | 40"), page(football, 2));
	}

	@Test
	public void popularAndFavouriteRankingsShowTheTopicsBoardsOfTheUsersCountry() {
		HomeActivity home = Phone.home();
		Phone.click(home, R.id.btnPopular);
		// Both screens open page 1, the country board. Movies in India has only a 20, and Science
		// only a 30.
		assertEquals(asList("1 | Ben Okafor | 20"), page(ranking(Phone.follow(PopularActivity.class), "Movies"), 1));
		Phone.click(home, R.id.btnFavourites);
		assertEquals(asList("1 | Chen Wei | 30"), page(ranking(Phone.follow(FavouriteTopicActivity.class), "Science"), 1));
	}

	private static void result(SecondPhone phone, String id, String name, String city, String country, String topic,
			int score) throws Exception {
		// Each game is reported with an empty room and the score as a string.
		phone.emit("randomquizEndResult", new JSONObject().put("FBID", id).put("roomI", "").put("subTopic", topic)
				.put("score", String.valueOf(score)).put("FBNAME", name).put("FBPIC", "undefined").put("FBCITY", city)
				.put("FBCOUNTRY", country).put("fastest", 0).put("onARoll", 0).put("masterMind", 0));
	}

	/** Taps the topic's row and its dialog's "View ranking". */
	private LBoard_Activity ranking(ListActivity topics, String topic) {
		// The row is found by its text, so the topic's place in the list does not matter; the
		// boards then wait on the subtopic world board.
		assertTrue(ListRows.showing(topics.getListView(), R.id.textView1, topic).performClick());
		return boards(ShadowDialog.getLatestDialog().findViewById(R.id.textview_ViewRanking_buttom), "ViewRanking",
				socket::getsubtopicWorldwide);
	}

	/** Taps the button and opens the leaderboard it starts once the server's boards have come (the world board comes last). */
	private static LBoard_Activity boards(View button, String type, Supplier<JSONObject> world) {
		// The world board is read before the click, so the later wait can tell when the server's
		// answer has replaced it.
		String before = world.get().toString();
		assertTrue(button.performClick());
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled.
		Phone.waitUntil("the leaderboard to be started", () -> (next[0] = Phone.nextStarted()) != null);
		assertEquals(LBoard_Activity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(type, next[0].getStringExtra("Type"));
		Phone.waitUntil("the server's boards", () -> !world.get().toString().equals(before));
		// The leaderboard is opened from the captured intent only after both waits.
		return Phone.open(LBoard_Activity.class, next[0]);
	}

	private static View firstPage(LBoard_Activity boards) {
		// The tag follows the pager adapter's "android:switcher:<pager id>:<position>" naming. It
		// returns null until page 0's fragment and its view exist.
		Fragment page = boards.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		return page == null ? null : page.getView();
	}

	/** Taps the page's tab and reads its rows: rank | name | score. */
	private static List<String> page(LBoard_Activity boards, int page) {
		// The tab is tapped only once viewPager is set, and the page is read only once its
		// fragment has a view.
		Phone.waitUntil("the pages", () -> boards.viewPager != null);
		Phone.click(boards, TABS[page]);
		Fragment[] shown = new Fragment[1];
		Phone.waitUntil("page " + page, () -> (shown[0] = boards.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page)) != null && shown[0].getView() != null);
		return ListRows.of((ListView) shown[0].getView().findViewById(android.R.id.list), R.id.rank, R.id.fbname, R.id.score);
	}
}
