/*
 * Checks the cap on friends in a challenge. The signed-in user has six friends; four picks are
 * accepted, and a fifth raises an alert. The fifth box stays unchecked and the player count stays
 * at 4.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChallengeLimitTest {

	@BeforeClass
	public static void signInAsAUserWithSixFriends() {
		// This is set once before any case runs, so the whole class runs as user 100007.
		System.setProperty("facebook.user", "100007");
	}

	@Test
	public void aChallengeTakesAtMostFourFriends() {
		AddPlayers_activity add = ChallengeTest.openChallenge(0);
		GridView grid = (GridView) add.findViewById(android.R.id.list);
		assertEquals(6, ChallengeTest.shown(grid).size());
		for (int i = 0; i < 4; i++) {
			ChallengeTest.pick(grid, i);
		}
		ChallengeTest.pick(grid, 4);
		assertEquals("Maximum of  5 players for a challenge",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(((CheckBox) grid.getChildAt(4).findViewById(R.id.checkBox_add_firends)).isChecked());
		assertEquals("4", ((TextView) add.findViewById(R.id.playercount)).getText().toString());
	}
}
