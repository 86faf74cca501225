// Stand-in for Google's GCM client library GCMBroadcastReceiver: the receiver the app's manifest
// declares for GCM's RECEIVE and REGISTRATION broadcasts; it hands each one on to the app's
// <package>.GCMIntentService, which GCMBaseIntentService dispatches.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
