package com.draveza.quizinga;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.facebook.PictureHost;

import gameserver.GameServer;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Drives the app as a person with a phone would: the stand-ins of stubs/ run in this JVM, the
 * screens open as the app starts them, and time passes on the main looper while the server's
 * answers arrive on the socket's own threads.
 */
public class Phone {

	private static boolean signedIn;

	public static void startStandIns() {
		GameServer.start();
		PictureHost.start();
	}

	/** Runs the main looper and lets real time pass until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(50);
		}
	}

	/** Runs the main looper until the condition holds, and tells the longest that one run held it, in ms. */
	public static long longestHold(String what, BooleanSupplier condition) {
		long held = 0;
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			long before = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			held = Math.max(held, System.currentTimeMillis() - before);
			sleep(20);
		}
		return held;
	}

	/** Lets the app's own clock run on by the given time, a second at a time. */
	public static void pass(Duration time) {
		for (long ms = time.toMillis(); ms > 0; ms -= 1000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 1000)));
			sleep(20);
		}
	}

	/** Lets the app's clock run a tenth of a second at a time until the condition holds. */
	public static void appTime(String what, BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out waiting for " + what, i < 300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Lets the app's clock run a second at a time until it starts a screen, and returns its intent. */
	public static Intent nextStartedInTime() {
		Intent[] next = new Intent[1];
		waitUntil("a screen to be started", () -> {
			pass(Duration.ofSeconds(1));
			return (next[0] = nextStarted()) != null;
		});
		return next[0];
	}

	/** Opens the screen the app asked for last, waiting for it, and checks it is the expected one. */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent[] next = new Intent[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> (next[0] = nextStartedOf(expected)) != null);
		return open(expected, next[0]);
	}

	private static Intent nextStartedOf(Class<?> expected) {
		Intent intent;
		while ((intent = nextStarted()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
				return intent;
			}
		}
		return null;
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the app from its launcher entry, signs in through the stand-ins and returns the home screen. */
	public static HomeActivity signIn() {
		startStandIns();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("the manifest names a launcher activity", launch);
		// The phone was last located in Hyderabad, India.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(17.385);
		here.setLongitude(78.487);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActivityController<Login> login = Robolectric.buildActivity(Login.class, launch).create();
		// GCM answers the start's registration before the sign-in sends its key.
		runGcmService();
		waitUntil("the GCM registration", () -> !AppConstants.gcmKey.isEmpty());
		login.start().postCreate(null).resume().visible();
		HomeActivity home = follow(HomeActivity.class);
		signedIn = true;
		return home;
	}

	/** Signs in once per JVM (each test class gets its own JVM); later tests open the home screen again. */
	public static HomeActivity home() {
		if (!signedIn) {
			return signIn();
		}
		return open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/**
	 * Delivers the broadcasts sent to the app and, as Android would, starts its GCM service with the
	 * intent that GCM's receiver handed on.
	 */
	public static void runGcmService() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("an intent for the GCM service", intent);
		} while (!GCMIntentService.class.getName().equals(intent.getComponent().getClassName()));
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	public static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("view " + id + " on " + screen.getClass().getSimpleName(), view);
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's Geocoder (robolectric.properties names it): every place is in Hyderabad, India. */
	@Implements(Geocoder.class)
	public static class Geocoding {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setLocality("Hyderabad");
			address.setCountryName("India");
			return List.of(address);
		}
	}
}
