/*
 * Reports whether the device has a connected network as an int flag, from the active network of
 * ConnectivityManager.
 */
package com.draveza.quizinga.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	/**
	 * Returns 0 when there is no connected network, else 1.
	 */
	public int checkNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Having no active network at all counts as not connected.
		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			return 0;
		}
		return 1;
	}
}
