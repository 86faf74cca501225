/*
 * Started service that plays the game's sounds, chosen by an integer "choice" extra on each start
 * request. Choices 1 to 3 replace the looping background player, 4 and 5 play a one-shot answer
 * sound on a second player while the background track keeps going, and any other value only stops
 * the background track. onDestroy releases both players.
 */
package com.draveza.quizinga;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class PlayAudio extends Service {
	/**
	 * Static, so the background player outlives a single service instance and is the one stopped
	 * by the next start request.
	 */
	static MediaPlayer objPlayer;
	MediaPlayer objPlayer1;

	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stays 0 when the intent lacks the extra, which falls to the default case.
		int ch = 0;
		try {

			// A null intent, which a sticky restart delivers, throws here; the exception is
			// swallowed and nothing plays.
			if (intent.hasExtra("choice")) {
				ch = intent.getExtras().getInt("choice");
			}
			if (objPlayer != null) {
				// Any choice other than the two answer sounds stops and releases the background
				// track first.
				if (ch != 4 && ch != 5) {

					objPlayer.stop();
					objPlayer.release();
					objPlayer = null;
				}
			}
			// A new answer sound replaces the last one, which is released first.
			if (objPlayer1 != null && (ch == 4 || ch == 5)) {
				objPlayer1.release();
			}

			switch (ch) {
			// intro mp3
			case 1:

				objPlayer = MediaPlayer.create(this, R.raw.quizingathemeintro);
				objPlayer.start();
				// Each background track loops at volume 0.3 on both channels until the next start
				// request or onDestroy.
				objPlayer.setLooping(true);
				objPlayer.setVolume(.3f, .3f);

				break;
			// pre game
			case 2:

				objPlayer = MediaPlayer.create(this, R.raw.quizingapregame);
				objPlayer.start();
				objPlayer.setLooping(true);
				objPlayer.setVolume(.3f, .3f);
				break;
			// actual mp3
			case 3:
				objPlayer = MediaPlayer.create(this, R.raw.quizingatheme);
				objPlayer.start();
				objPlayer.setLooping(true);
				objPlayer.setVolume(.3f, .3f);
				break;

			case 4:
				objPlayer1 = MediaPlayer.create(this, R.raw.correct);
				objPlayer1.start();
				objPlayer1.setLooping(false);

				break;
			case 5:
				objPlayer1 = MediaPlayer.create(this, R.raw.wrong);
				objPlayer1.start();
				objPlayer1.setLooping(false);
				break;

			default:
				if (objPlayer != null) {
					objPlayer.stop();
					objPlayer.release();
					objPlayer = null;
				}

				break;

			}

		} catch (Exception e) {

		}

		// START_STICKY asks the system to recreate the service after it is killed, calling this
		// method again with a null intent.
		return START_STICKY;
	}

	/**
	 * Stops and releases only the background player; the answer-sound player is left alone.
	 */
	public void onStop() {
		Log.d("mediastop", "");
		if (objPlayer != null) {
			Log.d("mediastop", "!null");
			objPlayer.stop();
			objPlayer.release();
			objPlayer = null;
		}
	}

	public void onDestroy() {
		if (objPlayer != null) {

			objPlayer.stop();
			objPlayer.release();
			objPlayer = null;
		}
		if (objPlayer1 != null) {
			objPlayer1.release();
		}
	}

	@Override
	public IBinder onBind(Intent objIndent) {
		return null;
	}

}
