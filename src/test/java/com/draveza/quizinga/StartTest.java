/*
 * Runs one whole sign-in through Phone.signIn and checks what it leaves behind: Singeltonsocket
 * holds the user's id, name, city, country and a "true" server answer, the GCM key is non-empty
 * and matches what GameServer stored, and the home screen started PlayAudio with choice 1.
 */
package com.draveza.quizinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loginRegistersWithGcmLocatesThePhoneSignsInThroughFacebookAndOpensHomeWithItsMusic() throws Exception {
		HomeActivity home = Phone.signIn();
		Singeltonsocket socket = Singeltonsocket.getInstance();
		// 100001 is GraphData's signed-in id when the facebook.user property is unset, so this
		// expects the default user.
		assertEquals("100001", socket.getid());
		assertEquals("Asha Rao", socket.getUserName());
		assertEquals("true", socket.getResponse().getString("res"));
		assertEquals("Hyderabad", socket.getcity());
		assertEquals("India", socket.getcountry());
		assertNotEquals("", AppConstants.gcmKey);
		assertEquals(AppConstants.gcmKey, GameServer.user("100001").get("gcmKey"));
		Intent music = shadowOf(home).getNextStartedService();
		assertEquals(PlayAudio.class.getName(), music.getComponent().getClassName());
		assertEquals(1, music.getIntExtra("choice", 0));
	}
}
