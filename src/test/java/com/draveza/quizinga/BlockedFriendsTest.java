package com.draveza.quizinga;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BlockedFriendsTest {

	@Test
	public void blockedFriendsAreListedSearchedAndUnblockedWhenPicked() {
		HomeActivity home = Phone.home();
		Phone.click(home, R.id.btnBlocked);
		BlockUserActivity blocked = Phone.follow(BlockUserActivity.class);
		ListView list = blocked.getListView();
		assertEquals(asList("Farid Haddad"), names(list));

		Phone.click(blocked, R.id.llDummy);
		EditText search = (EditText) blocked.findViewById(R.id.et);
		search.setText("fARID");
		assertEquals(asList("Farid Haddad"), names(list));
		search.setText("ben");
		assertEquals(emptyList(), names(list));
		search.setText("(");
		assertEquals(emptyList(), names(list));
		Phone.click(blocked, R.id.tvCancel);
		assertEquals(asList("Farid Haddad"), names(list));

		Phone.click(blocked, R.id.btnUnblock);
		AlertDialog nonePicked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please select atleast one friend to unblock.", shadowOf(nonePicked).getMessage());

		ListRows.showing(list, R.id.textView_name, "Farid Haddad").findViewById(R.id.checkBox).performClick();
		Phone.click(blocked, R.id.btnUnblock);
		assertSame(nonePicked, ShadowAlertDialog.getLatestAlertDialog());
		Phone.waitUntil("the server's new block list",
				() -> !Singeltonsocket.getInstance().getBlockedList().toString().contains("100006"));
		Phone.pass(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, blocked.findViewById(R.id.emptystring).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	private static List<String> names(ListView list) {
		return ListRows.of(list, R.id.textView_name);
	}
}
