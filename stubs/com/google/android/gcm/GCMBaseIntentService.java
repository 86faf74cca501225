// Stand-in for Google's GCM client library GCMBaseIntentService: an IntentService that hands the
// push intents it receives to its subclass:
//   com.google.android.c2dm.intent.REGISTRATION with "registration_id" -> onRegistered,
//     with "unregistered" -> onUnregistered, with "error" -> onError;
//   com.google.android.c2dm.intent.RECEIVE -> onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (error != null) {
				// Every error reaches onError at once, with no retry, unlike GCM's library, which
				// hands SERVICE_NOT_AVAILABLE to onRecoverableError and retries.
				onError(context, error);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			// Deleted-messages notices reach onMessage too, unlike GCM's library, which sends them
			// to onDeletedMessages.
			onMessage(context, intent);
		} else {
			Log.w(TAG, "Unknown intent: " + action);
		}
	}
}
