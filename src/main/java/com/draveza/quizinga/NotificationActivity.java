/*
 * Shows two tabbed lists, challenges received and challenge results, read from JSON held by the
 * Singeltonsocket singleton, and keeps them current while the screen is open. onCreate builds both
 * lists and their count badges, registers this activity with the singleton through setNotification
 * and starts a poller that emits a STATUS_NOTIFICATIONS request every 10 seconds. The singleton
 * then calls isNotificationAndTopicsFired, which reloads only the tab that is selected. The
 * isAppOpen flag decides whether those callbacks are handled, and nextactv decides whether leaving
 * the screen stops the service named by HomeActivity.objIntent.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.draveza.quizinga.util.Constants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ResourceAsColor" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationActivity extends Activity implements
		NotificationInterface {
	private Button challenges, results;
	private ListView lvChallenges, lvResults;
	// Static, so every instance shares one reference, the one set by the latest onCreate; the same
	// holds for ccount and rcount.
	public static TextView tvemp;
	private JSONObject challengesObj, resultsObj;
	private JSONArray challengedByList, challengedList;
	private ChallengesAdapter challengesAdapter;
	private ResultsAdapter resultsAdapter;
	public static Button ccount, rcount;

	private TextView tvemp1;
	private Singeltonsocket tmp = Singeltonsocket.getInstance();

	private boolean isAppOpen;
	private ScheduledExecutorService scheduler;
	// True while the Results tab is selected; it chooses which list a server callback refreshes.
	protected boolean isResults;

	// Counts taken once in onCreate; a refreshed list of a different length makes its badge blink.
	private int resultsLength, challengesLength;
	private Animation anim;
	// Set to 1 only by onBackPressed; while it is 0, onPause, onStop and onDestroy stop the
	// HomeActivity.objIntent service.
	int nextactv = 0;

	// This is the object of the singleton class
	static Singeltonsocket objSockSingeltonsocket = Singeltonsocket
			.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_layout);

		isAppOpen = true;
		challenges = (Button) findViewById(R.id.buttonb);
		results = (Button) findViewById(R.id.buttonc);
		lvChallenges = (ListView) findViewById(R.id.lvChallenges);
		lvResults = (ListView) findViewById(R.id.lvResults);
		ccount = (Button) findViewById(R.id.btnchallengecount);
		rcount = (Button) findViewById(R.id.btnresultcount);
		challenges.setBackgroundResource(R.drawable.leftfocus);
		results.setBackgroundResource(R.drawable.right);
		challenges.setTextColor(Color.WHITE);
		results.setTextColor(getResources().getColor(R.color.bluecolor));
		tvemp = (TextView) findViewById(R.id.emptystring);
		tvemp1 = (TextView) findViewById(R.id.emptystring1);
		// A missing "challengedByList" key leaves that list null and the results are still read;
		// either list left null is treated as empty below.
		challengesObj = tmp.challengedbylist();
		resultsObj = tmp.challengedlist();

		try {
			challengedByList = challengesObj.optJSONArray("challengedByList");
			challengedList = resultsObj.getJSONArray("challengedList");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// onResume registers again, so the singleton keeps calling this instance after the screen
		// returns.
		objSockSingeltonsocket.setNotification(this);

		challenges.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isResults = false;
				// Acts only when the tab's list is not on screen; an empty list is GONE, so
				// clicking an empty selected tab repeats the same steps with the same result.
				if (!lvChallenges.isShown()) {
					tvemp1.setVisibility(View.GONE);
					if (challengedByList == null
							|| challengedByList.length() == 0) {
						tvemp.setVisibility(View.VISIBLE);
						lvChallenges.setVisibility(View.GONE);
					} else {
						lvChallenges.setVisibility(View.VISIBLE);
					}
					lvResults.setVisibility(View.GONE);
					challenges.setBackgroundResource(R.drawable.leftfocus);
					results.setBackgroundResource(R.drawable.right);
					challenges.setTextColor(Color.WHITE);
					results.setTextColor(getResources().getColor(
							R.color.bluecolor));
				}

			}
		});
		results.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isResults = true;
				if (!lvResults.isShown()) {
					
					tvemp.setVisibility(View.GONE);
					if (challengedList == null || challengedList.length() == 0) 
					{
						tvemp1.setVisibility(View.VISIBLE);
						lvResults.setVisibility(View.GONE);
					} else 
					{
						lvResults.setVisibility(View.VISIBLE);
					}
					
					lvChallenges.setVisibility(View.GONE);
					challenges.setBackgroundResource(R.drawable.left);
					results.setBackgroundResource(R.drawable.rightfocus);
					challenges.setTextColor(getResources().getColor(
							R.color.bluecolor));
					results.setTextColor(Color.WHITE);
					
				}

			}
		});

		// Challenges is the starting tab, so its list or its empty text is shown now, and the
		// count badge is made visible only when there are items.
		if (challengedByList != null && challengedByList.length() > 0) {
			tvemp.setVisibility(View.GONE);
			ccount.setVisibility(View.VISIBLE);
			challengesAdapter = new ChallengesAdapter(
					NotificationActivity.this, challengedByList);

			lvChallenges.setAdapter(challengesAdapter);
			challengesLength = challengedByList.length();
			ccount.setText("" + challengedByList.length());
		} else {
			tvemp.setVisibility(View.VISIBLE);
			lvChallenges.setVisibility(View.GONE);
		}

		if (challengedList != null && challengedList.length() > 0) {
			tvemp1.setVisibility(View.GONE);
			rcount.setVisibility(View.VISIBLE);
			resultsAdapter = new ResultsAdapter(NotificationActivity.this,
					challengedList);
			lvResults.setAdapter(resultsAdapter);
			rcount.setText("" + challengedList.length());
			resultsLength = challengedList.length();
		} else {
			lvResults.setVisibility(View.GONE);
		}
		// The results empty text stays hidden even with no results, because the Challenges tab
		// starts selected.
		tvemp1.setVisibility(View.GONE);

		// Shuts down any earlier poller so two never run at once.
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		startScheduler();
	}

	/**
	 * Periodically sends the request to the server for getting the
	 * notifications and topics
	 * 
	 */
	private void startScheduler() {
		// One thread runs the task at once and then every 10 seconds until shutdownNow is called
		// by a lifecycle method or a back press.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new Runnable() {
			public void run() {

				try {

					JSONObject job = new JSONObject();

					// TextUtils.isEmpty is true for null, so this branch runs only when the stored
					// id is null; it stores AppConstants.FBID before sending it.
					if (TextUtils.isEmpty(objSockSingeltonsocket.getid())
							&& objSockSingeltonsocket.getid() == null) {
						objSockSingeltonsocket.setid(AppConstants.FBID);
						job.put("FBID", objSockSingeltonsocket.getid());
						System.out.println("objSockSingeltonsocket.getid()"
								+ AppConstants.FBID);
					} else {
						job.put("FBID", objSockSingeltonsocket.getid());
						System.out.println("objSockSingeltonsocket.getid()"
								+ objSockSingeltonsocket.getid());
					}
					// Catching every exception matters here: an exception escaping a
					// scheduleAtFixedRate task would cancel all later runs.
					objSockSingeltonsocket.emit(
							Constants.STATUS_NOTIFICATIONS, job);

				} catch (Exception e) {

				}
			}

		}, 0, 10, TimeUnit.SECONDS);
	}

	/**
	 * This method stops or starts the server timer based on the status which
	 * you pass
	 * 
	 * @param startOrStop
	 * 
	 */
	private void stopOrStartServerTimerForTopicsAndNotifications(String startOrStop) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", startOrStop);
			jsonObject.put("FBID", objSockSingeltonsocket.getid());
			objSockSingeltonsocket.emit(Constants.STATUS_NOTIFICATIONS,
					jsonObject);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The poller stops whenever the screen leaves the foreground; onResume starts a new one.
		isAppOpen = false;
		if (scheduler != null) {
			scheduler.shutdownNow();
		}

		if (nextactv == 0) {
			stopService(HomeActivity.objIntent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAppOpen = false;
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		if (nextactv == 0) {
			if (HomeActivity.objIntent != null) {
				stopService(HomeActivity.objIntent);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isAppOpen = false;
		if (scheduler != null) {
			scheduler.shutdownNow();
		}

		if (nextactv == 0) {
			if (HomeActivity.objIntent != null) {
				stopService(HomeActivity.objIntent);
			}
		}
	}

	@Override
	protected void onResume() {
		objSockSingeltonsocket.setNotification(this);
		isAppOpen = true;
		// This also replaces the poller onCreate started just before the first onResume.
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		startScheduler();

		Intent objIntent = new Intent(NotificationActivity.this,
				PlayAudio.class);
		// Choice 1 makes PlayAudio stop its current background track and loop the intro theme.
		objIntent.putExtra("choice", 1);
		startService(objIntent);

		super.onResume();

	}

	@Override
	public void onBackPressed() {
		// Marks a back press, so the onPause, onStop and onDestroy that follow leave the
		// HomeActivity.objIntent service running.
		nextactv = 1;
		isAppOpen = false;
		if (scheduler != null) {
			scheduler.shutdownNow();
		}

		super.onBackPressed();

	}

	private void blink(final TextView textView) {

		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				int timeToBlink = 1000; // in ms
				try {
					Thread.sleep(timeToBlink);
				} catch (Exception e) {
				}
				handler.post(new Runnable() {
					public void run() {
						if (textView.getVisibility() == View.VISIBLE) {
							textView.setVisibility(View.INVISIBLE);
						} else {
							textView.setVisibility(View.VISIBLE);
						}
						blink(textView);
					}
				});
			}
		}).start();
	}

	@Override
	public void isNotificationAndTopicsFired() {

		// Callbacks that arrive after onPause, onStop or a back press are ignored.
		if (isAppOpen) {
			try {
				// runOnUiThread moves the view changes to the main thread, whichever thread the
				// singleton calls from.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Only the selected tab is reloaded; the other tab keeps its old list and
						// badge until it is selected and a later callback arrives.
						if (!isResults) {
							challengesObj = tmp.challengedbylist();
							try {
								// If reading fails, the previous list is kept; if the new list is
								// empty, nothing on screen changes.
								challengedByList = challengesObj
										.getJSONArray("challengedByList");
							} catch (Exception e) {
							}
							if (challengedByList != null && challengedByList.length() != 0) {
								if (lvChallenges != null) {
									tvemp.setVisibility(View.GONE);
									ccount.setVisibility(View.VISIBLE);
									lvChallenges.setVisibility(View.VISIBLE);
									challengesAdapter = new ChallengesAdapter(
											NotificationActivity.this,
											challengedByList);

									lvChallenges.setAdapter(challengesAdapter);
									challengesAdapter.notifyDataSetChanged();
								}

								NotificationActivity.ccount.setText(""
										+ challengedByList.length());
								// Compared with the count from onCreate, not the last refresh:
								// opened with 3 challenges, a reply holding 4 shows 4 and starts
								// blinking, and later replies with 4 restart the blink.
								if (challengesLength != challengedByList
										.length()) {
									blinkText(ccount);
								}

							}
						} else {
							resultsObj = tmp.challengedlist();
							try {
								// A JSONException keeps the previous results list, and an empty
								// list leaves the views as they were.
								challengedList = resultsObj
										.getJSONArray("challengedList");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (challengedList != null
									&& challengedList.length() != 0) {
								if (resultsLength != challengedList.length()) {
									blinkText(rcount)
											;
								}
								if (lvResults != null) {
									tvemp1.setVisibility(View.GONE);
									rcount.setVisibility(View.VISIBLE);
									lvResults.setVisibility(View.VISIBLE);
									resultsAdapter = new ResultsAdapter(
											NotificationActivity.this,
											challengedList);
									lvResults.setAdapter(resultsAdapter);
									resultsAdapter.notifyDataSetChanged();
								}

								rcount.setText("" + challengedList.length());

							}
						}
					}
				});

			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	private void blinkText(TextView myText) {
		// Fades the view from invisible to fully visible over 500 ms and back, without end; each
		// call replaces the stored animation and starts it again.
		anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500); // You can manage the blinking time with this
								// parameter
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		myText.startAnimation(anim);
	}

}
