package com.draveza.quizinga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.draveza.quizinga.util.Constants;
import com.draveza.quizinga.util.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub: opens the topic lists, the overall leaderboard, the notifications and the blocked
 * friends, and plays the menu music that the other screens keep or stop.
 */
public class HomeActivity extends Activity {

	/** The menu music (PlayAudio choice 1); other screens stop it when the app is left. */
	public static Intent objIntent;

	/** Shown while the overall leaderboard loads; LBoard_Activity hides it. */
	public static RelativeLayout progress_lay;

	/** Which list was opened last: 1 all topics, 2 popular, 3 favourites, 4 new. */
	public static int clickvalue;

	Singeltonsocket tmp = Singeltonsocket.getInstance();

	/** Set to 1 when another screen of the app is opened, so the music keeps playing. */
	int nextactv = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		FontHelper.applyFont(getApplicationContext(), findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
		tmp.setcontext(this);

		objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 1);

		progress_lay = (RelativeLayout) findViewById(R.id.progress_lay);
		progress_lay.setVisibility(View.GONE);

		openList(R.id.btnAllTopics, 1, CategoryActivity.class);
		openList(R.id.btnPopular, 2, PopularActivity.class);
		openList(R.id.btnFavourites, 3, FavouriteTopicActivity.class);
		openList(R.id.btnNew, 4, NewActivity.class);

		findViewById(R.id.btnLeaderboard).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextactv = 1;
				JSONObject g1 = new JSONObject();
				try {
					g1.put("FBID", tmp.getid());
					g1.put("city", tmp.getcity());
					g1.put("country", tmp.getcountry());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tmp.emit("APPLB", g1);
				progress_lay.setVisibility(View.VISIBLE);
				// No "Type" extra: the leaderboard shows the overall boards.
				startActivity(new Intent(HomeActivity.this, LBoard_Activity.class));
			}
		});
		findViewById(R.id.btnNotifications).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextactv = 1;
				startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
			}
		});
		findViewById(R.id.btnBlocked).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextactv = 1;
				startActivity(new Intent(HomeActivity.this, BlockUserActivity.class));
			}
		});
	}

	/**
	 * A list button remembers which list it opened, for GameResultActivity's "new game".
	 */
	private void openList(int buttonId, final int value, final Class<?> list) {
		findViewById(buttonId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextactv = 1;
				clickvalue = value;
				startActivity(new Intent(HomeActivity.this, list));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop the menu music unless another screen of the app was opened
		if (nextactv == 0) {
			stopService(objIntent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (nextactv == 0) {
			stopService(objIntent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (nextactv == 0) {
			stopService(objIntent);
		}
	}

	@Override
	protected void onResume() {
		// Back on the hub: leaving from here stops the music again.
		nextactv = 0;
		startService(objIntent);
		// Ask for the challenges and results now, so NotificationActivity finds them when opened.
		JSONObject job = new JSONObject();
		try {
			job.put("FBID", tmp.getid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tmp.emit(Constants.STATUS_NOTIFICATIONS, job);
		super.onResume();
	}
}
