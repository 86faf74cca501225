// Stand-in for Google's GCM client library GCMRegistrar: register answers at once, as GCM's
// servers would, with a REGISTRATION broadcast to this package carrying a "registration_id" made
// for this install (kept in the app's preferences, so it stays the same until the data is cleared).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		SharedPreferences preferences = context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
		String registrationId = preferences.getString("registration_id", null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			preferences.edit().putString("registration_id", registrationId).commit();
		}
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setPackage(context.getPackageName()).putExtra("registration_id", registrationId));
	}
}
