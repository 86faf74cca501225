/*
 * Shows a prompt that cannot be cancelled, asking whether to accept a challenge; its subtopic,
 * challenger and room id arrive as intent extras. Yes emits popupAccept over the shared
 * Singeltonsocket and opens ChallengeSplashActivity. No reports a rejected result for the room and
 * closes the screen.
 */
package com.draveza.quizinga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmDialogActivity extends Activity {

	private String subTopic = "";
	private String challengedBy = "";
	private String roomId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		subTopic = getIntent().getExtras().getString("subTopic");
		challengedBy = getIntent().getExtras().getString("challengedBy");
		roomId = getIntent().getExtras().getString("roomId");

		// The dialog is left only by answering it, so the room always gets an answer.
		new AlertDialog.Builder(GcmDialogActivity.this)
				.setTitle("Information")
				.setMessage("Would you like to accept the challenge")
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								declineChallenge(GcmDialogActivity.this, roomId);
							}

						})
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								popupAccept(GcmDialogActivity.this, roomId);
							}

						})
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * Asks the server for the blocked-by list, then packs the user's profile and the subtopic into
	 * a JSON string for AddPlayers_activity; after a JSON error it still starts that screen with
	 * the fields put so far.
	 */
	protected void addMoreFriends(Context cxt) {

		Intent iChallenge = new Intent(cxt, AddPlayers_activity.class);
		JSONObject details = new JSONObject();

		try {
			final Singeltonsocket tmp = Singeltonsocket.getInstance();
			tmp.emit("getBlockedByList",tmp.getid());
			details.put("FBID", tmp.getid());
			details.put("FBPIC", tmp.getUserPicPath());
			details.put("FBNAME", tmp.getUserName());
			details.put("FBCOUNTRY", tmp.getcoun());
			details.put("FBCITY", tmp.getcity());
			details.put("subTopic", subTopic);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		iChallenge.putExtra("details", details.toString());
		iChallenge.putExtra("selTopic", subTopic);
		startActivity(iChallenge);

	}

	private void declineChallenge(Context context, String roomId) {

		JSONObject jsonObject = new JSONObject();

		JSONArray array = new JSONArray();
		// Eight "0" entries fill both resTime and resAns with the same array object, alongside a
		// score of 0 and a Quizstatus of rejected.
		for (int i = 0; i < 8; i++)
			array.put("0");
		try {
			Singeltonsocket tmp = Singeltonsocket.getInstance();
			jsonObject.put("FBID", tmp.getid());
			jsonObject.put("FBPIC", tmp.getUserPic());
			jsonObject.put("roomI", roomId);
			jsonObject.put("score", 0);
			jsonObject.put("FBCOUNTRY", tmp.getcountry());
			jsonObject.put("FBCITY", tmp.getcity());
			jsonObject.put("sharestatus", "NA");
			jsonObject.put("resTime", array);
			jsonObject.put("resAns", array);
			jsonObject.put("Quizstatus", "rejected");

			tmp.emit("challengequizEndResult", jsonObject);

			Toast.makeText(context, "Declined", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Finishes whether or not the emit succeeded, so the screen never stays open after No.
		this.finish();

	}

	/**
	 * Tells the server this user accepted, then opens ChallengeSplashActivity with from set to
	 * PopUp; if anything throws, the error is printed and this screen stays open.
	 */
	private void popupAccept(Context context, String roomId) {

		JSONObject jsonObject = new JSONObject();
		try {
			Singeltonsocket tmp = Singeltonsocket.getInstance();
			jsonObject.put("FBID", tmp.getid());
			jsonObject.put("roomI", roomId);
			jsonObject.put("FBNAME", tmp.getUserName());
			tmp.emit("popupAccept", jsonObject);
			Intent mainIntent = new Intent(context, ChallengeSplashActivity.class);

			mainIntent.putExtra("selTopic", subTopic);
			mainIntent.putExtra("roomId", roomId);
			mainIntent.putExtra("from", "PopUp");
			startActivity(mainIntent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
