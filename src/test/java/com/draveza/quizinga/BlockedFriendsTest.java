/*
 * A Robolectric test of the blocked-friends screen against the server's list for user 100001,
 * whose one blocked friend is Farid Haddad. It first builds a screen before any sign-in and checks
 * that building it returns within 5 s and that the list fills in later. Then it opens the screen
 * from Home and checks the search, the cancel, the alert for an empty pick and the unblock. After
 * the unblock the list is hidden and the empty text shows.
 */
package com.draveza.quizinga;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BlockedFriendsTest {

	@Test
	public void blockedFriendsAreListedSearchedAndUnblockedWhenPicked() throws Exception {
		// A screen opened before the server sent the blocked list, as after a restart of the app,
		// waits for it with the main thread free. Were the main thread held, a sign-in from
		// another thread would free it after 5 s.
		Phone.startStandIns();
		// Set once the early screen is built, so the delayed sign-in is skipped when the main
		// thread was not held.
		AtomicBoolean opened = new AtomicBoolean();
		Singeltonsocket socket = Singeltonsocket.getInstance();
		JSONObject login = new JSONObject().put("FBID", "100001").put("FBNAME", "Asha Rao").put("FBPIC", "undefined");
		// Signs in from another thread after 5 s, only if setup has not yet returned.
		new Thread(() -> {
			Phone.sleep(5000);
			if (!opened.get()) {
				socket.setid("100001");
				socket.run();
				socket.emit("login", login);
			}
		}).start();
		long start = System.currentTimeMillis();
		ActivityController<BlockUserActivity> early = Robolectric.buildActivity(BlockUserActivity.class).setup();
		opened.set(true);
		// A setup that took 5 s or more would mean the screen waited for the list on the main
		// thread.
		assertTrue("the screen waited for the list on the main thread", System.currentTimeMillis() - start < 5000);
		HomeActivity home = Phone.home();
		// Each poll moves app time on by 200 ms until the early screen has an adapter.
		Phone.waitUntil("the list on the early screen", () -> {
			Phone.pass(Duration.ofMillis(200));
			return early.get().getListAdapter() != null;
		});
		assertEquals(asList("Farid Haddad"), names(early.get().getListView()));

		Phone.click(home, R.id.btnBlocked);
		BlockUserActivity blocked = Phone.follow(BlockUserActivity.class);
		ListView list = blocked.getListView();
		assertEquals(asList("Farid Haddad"), names(list));

		Phone.click(blocked, R.id.llDummy);
		EditText search = (EditText) blocked.findViewById(R.id.et);
		// The search ignores case: "fARID" still finds Farid Haddad.
		search.setText("fARID");
		assertEquals(asList("Farid Haddad"), names(list));
		search.setText("ben");
		assertEquals(emptyList(), names(list));
		// A lone "(" must give no rows and must not end the test with an exception.
		search.setText("(");
		assertEquals(emptyList(), names(list));
		Phone.click(blocked, R.id.tvCancel);
		assertEquals(asList("Farid Haddad"), names(list));

		// With nothing checked, Unblock shows this alert.
		Phone.click(blocked, R.id.btnUnblock);
		AlertDialog nonePicked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please select atleast one friend to unblock.", shadowOf(nonePicked).getMessage());

		ListRows.showing(list, R.id.textView_name, "Farid Haddad").findViewById(R.id.checkBox).performClick();
		Phone.click(blocked, R.id.btnUnblock);
		// A checked friend opens no new alert: the latest alert is still the earlier one.
		assertSame(nonePicked, ShadowAlertDialog.getLatestAlertDialog());
		// The unblock is done once the server's new list no longer contains 100006.
		Phone.waitUntil("the server's new block list",
				() -> !Singeltonsocket.getInstance().getBlockedList().toString().contains("100006"));
		// Three more seconds pass before the screen is checked again.
		Phone.pass(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, blocked.findViewById(R.id.emptystring).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	private static List<String> names(ListView list) {
		return ListRows.of(list, R.id.textView_name);
	}
}
