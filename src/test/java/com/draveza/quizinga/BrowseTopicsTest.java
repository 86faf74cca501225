/*
 * Robolectric tests of the four topic lists opened from Home, checking the server's topics each
 * list shows. They also check that search finds topics beyond the list's own and ignores case, and
 * that Cancel restores the list. For every list, searching "hist" and picking History opens the
 * topic dialog, whose Challenge button starts AddPlayers_activity with the topic as selTopic.
 */
package com.draveza.quizinga;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTopicsTest {

	/**
	 * The row strings as ListRows.of reads them from textView1 and textView2 of each row.
	 */
	private static final String CAPITALS = "World Capitals | Name the capital city of countries around the globe";
	private static final String FOOTBALL = "Football | Clubs, players and the World Cup";
	private static final String MOVIES = "Movies | Films, directors and famous lines";
	private static final String SCIENCE = "Science | Physics, chemistry, biology and space";
	private static final String HISTORY = "History | Empires, explorers and turning points";

	@Test
	public void topicListsShowTheServersTopicsAndSearchFindsAnyTopicIgnoringCase() {
		HomeActivity home = Phone.home();
		assertEquals(asList(CAPITALS, FOOTBALL, MOVIES, SCIENCE, HISTORY), rows(open(home, R.id.btnAllTopics, CategoryActivity.class)));
		assertEquals(asList(CAPITALS, FOOTBALL, MOVIES), rows(open(home, R.id.btnPopular, PopularActivity.class)));
		assertEquals(asList(FOOTBALL, SCIENCE), rows(open(home, R.id.btnFavourites, FavouriteTopicActivity.class)));
		NewActivity fresh = open(home, R.id.btnNew, NewActivity.class);
		assertEquals(asList(MOVIES, SCIENCE, HISTORY), rows(fresh));

		// "O" on the New list brings in Capitals and Football, which New does not hold, but not
		// Science, whose name has no o although its description does.
		search(fresh, "O");
		assertEquals(asList(CAPITALS, FOOTBALL, MOVIES, HISTORY), rows(fresh));
		// Cancel brings back the New list's own three topics.
		Phone.click(fresh, R.id.tvCancel);
		assertEquals(asList(MOVIES, SCIENCE, HISTORY), rows(fresh));
	}

	@Test
	public void everyTopicListsSearchResultOpensTheTopicDialogWhoseButtonsStartScreens() {
		HomeActivity home = Phone.home();
		List<ListActivity> lists = asList(open(home, R.id.btnAllTopics, CategoryActivity.class),
				open(home, R.id.btnPopular, PopularActivity.class), open(home, R.id.btnFavourites, FavouriteTopicActivity.class),
				open(home, R.id.btnNew, NewActivity.class));
		// All four lists run the same search, pick and Challenge steps.
		for (ListActivity list : lists) {
			search(list, "hist");
			assertTrue(ListRows.showing(list.getListView(), R.id.textView1, "History").performClick());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(dialog.findViewById(R.id.textview_Challenge_buttom).performClick());
			Intent challenge = Phone.nextStarted();
			assertEquals(AddPlayers_activity.class.getName(), challenge.getComponent().getClassName());
			// The chosen topic reaches AddPlayers_activity as the selTopic extra.
			assertEquals("History", challenge.getCharSequenceExtra("selTopic").toString());
		}
	}

	private static <T extends ListActivity> T open(HomeActivity home, int button, Class<T> list) {
		Phone.click(home, button);
		return Phone.follow(list);
	}

	private static void search(ListActivity list, String text) {
		// The dummy layout is clicked before the search box gets its text.
		Phone.click(list, R.id.llDummy);
		((EditText) list.findViewById(R.id.et)).setText(text);
	}

	private static List<String> rows(ListActivity list) {
		return ListRows.of(list.getListView(), R.id.textView1, R.id.textView2);
	}
}
