/*
 * Shows the end-of-game results: it ranks the players' scores held by the shared socket singleton,
 * adds finish and victory bonuses, and lists every player with a name, adjusted score and profile
 * picture. The user's own score breakdown is drawn as a pie chart, and badges counted in the
 * intent extras are laid out in up to three slots. Buttons lead home, to a new game picked by the
 * home screen's selection, to a rematch challenge sent over the socket, or to sharing a screenshot
 * through the Facebook SDK or an installed app. onCreate must finish sorting and scoring before
 * the adapter and chart read the shared fields. The startserv flag tells the lifecycle callbacks
 * whether to stop the background audio services when the screen goes away.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.ProfilePictureView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.draveza.quizinga.DataObj.PlayerDo;
import com.draveza.quizinga.util.FontHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "CutPasteId" })
public class GameResultActivity extends ListActivity {
	JSONObject list1;

	TextView tvtitle, tvscore, tvfinishbonus, tvvictorybonus;
	Button btn, btn1;
	String mode;
	int oplist;
	String fbid1, sl, roomI, score;
	String bmp1r;

	JSONArray Resultpics, Resultcscore, Resultnames, idlist;

	LinearLayout la;
	Singeltonsocket objSocket;

	// pscores, pnames and ppics are kept in step: after the sort in onCreate, index i of each
	// belongs to the same player, and the adapter reads all three by row position.
	ArrayList<String> pscores = new ArrayList<String>();
	ArrayList<String> Rest = new ArrayList<String>();
	ArrayList<String> Resa = new ArrayList<String>();
	ArrayList<String> pnames = new ArrayList<String>();

	ArrayList<String> ppics = new ArrayList<String>();

	// Stays 0 until publish permission has been requested once, then becomes 1, so
	// requestPermissions asks at most once per activity instance.
	int permission = 0;
	// Raw scores from the socket, used to find maxScore and to size the victory bonus (10 per
	// player).
	ArrayList<String> objpscores = new ArrayList<String>();

	// maxScore and pos are the highest raw score and its index, found before sorting; a strict
	// compare keeps the first index on ties.
	int maxScore = 0;
	// Every player earns finishBonus 10; victoryBonus stays 0 unless the user ranks first.
	int pos = 0, finishBonus = 10, victoryBonus = 0;
	Boolean isVictoryBonus = false;
	// The user's final score as text, bonuses included; it is set only when a ranked player's name
	// matches the user's name.
	String userScore = "";

	// Set to 1 when the user confirms quitting from the back-press dialog.
	public static int toHome = 0;

	// playerDos and subTopic are optional extras; Try Again sends a challenge only when both are
	// present and non-empty.
	private ArrayList<PlayerDo> playerDos;
	private String subTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.result);

		la = (LinearLayout) findViewById(R.id.activity_root);
		FontHelper.applyFont(getApplicationContext(),
				findViewById(R.id.activity_root),
				"QuattrocentoSans-Regular.ttf");
		
		objSocket = Singeltonsocket.getInstance();

		objpscores = objSocket.getAllscores();

		TextView tvf = (TextView) findViewById(R.id.tvfinger);
		TextView tvo = (TextView) findViewById(R.id.tvonroll);
		TextView tvm = (TextView) findViewById(R.id.tvmmind);
		// A mode of "autobot" makes Try Again show a message instead of sending a challenge;
		// getExtras() must not be null here.
		mode = getIntent().getExtras().getString("Mode");

		btn = (Button) findViewById(R.id.button1);
		btn1 = (Button) findViewById(R.id.share);

		tvtitle = (TextView) findViewById(R.id.textView_blocked_friends);
		LinearLayout layffinger = (LinearLayout) findViewById(R.id.layffinger);
		LinearLayout layonroll = (LinearLayout) findViewById(R.id.layonroll);
		LinearLayout layomind = (LinearLayout) findViewById(R.id.layomind);
		TextView txf = (TextView) findViewById(R.id.txfinger);
		TextView txo = (TextView) findViewById(R.id.txonroll);
		TextView txm = (TextView) findViewById(R.id.txmastermind);
		Button bf = (Button) findViewById(R.id.btnfinger);
		Button bo = (Button) findViewById(R.id.btnonarol);
		Button bm = (Button) findViewById(R.id.btnmastermind);
		// count is the number of badge kinds earned (0 to 3) and picks the layout below; flag
		// records whether Fastest Finger is among them, so a second badge knows which slot is
		// free. count is reused later for the number of pie slices.
		int count = 0;
		int flag = 0;
		if (getIntent().getExtras().getInt("fcount") > 0) {
			flag = 1;
			count++;
		}
		if (getIntent().getExtras().getInt("oncount") > 0)
			count++;
		if (getIntent().getExtras().getInt("mcount") > 0)
			count++;

		// One badge of any kind goes into the middle slot by relabeling its views. Two badges fill
		// the left and right slots: Fastest Finger always left, Master Mind always right, and On a
		// Roll takes whichever is free. Example: oncount 2 and mcount 1 give count 2 and flag 0,
		// so On a Roll goes left and Master Mind right. With three, only the counts are set; with
		// zero, no slot is shown.
		switch (count) {
		case 1:
			if (getIntent().getExtras().getInt("fcount") > 0) {
				tvo.setText("x " + getIntent().getExtras().getInt("fcount"));
				txo.setText("Fastest Finger");
				bo.setBackgroundResource(R.drawable.ffinger);
				layonroll.setVisibility(View.VISIBLE);
			}
			if (getIntent().getExtras().getInt("oncount") > 0) {
				tvo.setText("x " + getIntent().getExtras().getInt("oncount"));
				txo.setText("On a Roll");
				bo.setBackgroundResource(R.drawable.onaroll);
				layonroll.setVisibility(View.VISIBLE);
			}

			if (getIntent().getExtras().getInt("mcount") > 0) {
				tvo.setText("x " + getIntent().getExtras().getInt("mcount"));
				bo.setBackgroundResource(R.drawable.mmindsample);
				txo.setText("Master Mind");
				layonroll.setVisibility(View.VISIBLE);
			}
			break;

		case 2:
			if (getIntent().getExtras().getInt("fcount") > 0) {
				tvf.setText("x " + getIntent().getExtras().getInt("fcount"));
				txf.setText("Fastest Finger");
				bf.setBackgroundResource(R.drawable.ffinger);
				layffinger.setVisibility(View.VISIBLE);
			}
			if (getIntent().getExtras().getInt("oncount") > 0) {
				if (flag == 1) {
					tvm.setText("x " + getIntent().getExtras().getInt("oncount"));
					txm.setText("On a Roll");
					bm.setBackgroundResource(R.drawable.onaroll);
					layomind.setVisibility(View.VISIBLE);
				} else {
					tvf.setText("x " + getIntent().getExtras().getInt("oncount"));
					txf.setText("On a Roll");
					bf.setBackgroundResource(R.drawable.onaroll);
					layffinger.setVisibility(View.VISIBLE);
				}
			}

			if (getIntent().getExtras().getInt("mcount") > 0) {
				tvm.setText("x " + getIntent().getExtras().getInt("mcount"));
				bm.setBackgroundResource(R.drawable.mmindsample);
				txm.setText("Master Mind");
				layomind.setVisibility(View.VISIBLE);
			}

			break;

		case 3:
			layffinger.setVisibility(View.VISIBLE);
			layonroll.setVisibility(View.VISIBLE);
			layomind.setVisibility(View.VISIBLE);
			tvf.setText("x " + getIntent().getExtras().getInt("fcount"));
			tvo.setText("x " + getIntent().getExtras().getInt("oncount"));
			tvm.setText("x " + getIntent().getExtras().getInt("mcount"));
			break;
		}

		// A score that isn't a number throws NumberFormatException here, and the screen fails to
		// open.
		for (int s = 0; s < objpscores.size(); s++) {
			if (Integer.valueOf(objpscores.get(s)) > maxScore) {
				maxScore = Integer.valueOf(objpscores.get(s));
				pos = s;
			}

		}
		
		// Unchecked cast: the extra must be a serialized ArrayList of PlayerDo.
		if (getIntent().hasExtra("PlayersData")) {
			playerDos = (ArrayList<PlayerDo>) getIntent().getSerializableExtra(
					"PlayersData");
		}

		if (getIntent().hasExtra("subTopic")) {
			subTopic = getIntent().getStringExtra("subTopic");
		}

		// Back goes to HomeActivity with CLEAR_TOP, removing activities above an existing home
		// instance; startserv stays 0, so onPause stops the game audio.
		final Intent intentb = new Intent(GameResultActivity.this,
				HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Button back = (Button) findViewById(R.id.button1);

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(intentb);
			}
		});
		Button share = (Button) findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Set before the dialog opens so that onPause and onStop keep the audio playing
				// while the user is in another app.
				startserv=1;
				checkforPackage();
			}
		});
		Button newgame = (Button) findViewById(R.id.button2_new_game);
		newgame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startserv=1;
				// Starts PlayAudio with choice 1, then opens the list screen that matches
				// HomeActivity.clickvalue; any other value only finishes this screen.
				Intent objIntent1 = new Intent(GameResultActivity.this,PlayAudio.class);
				objIntent1.putExtra("choice", 1);
				startService(objIntent1);
				switch (HomeActivity.clickvalue) {
				case 1:
					Intent intent1 = new Intent(getApplicationContext(),
							CategoryActivity.class);
					startActivity(intent1);
					break;
				case 2:
					Intent intent1a = new Intent(getApplicationContext(),
							PopularActivity.class);
					startActivity(intent1a);
					break;
				case 3:
					Intent intent2 = new Intent(getApplicationContext(),
							FavouriteTopicActivity.class);
					startActivity(intent2);
					break;
				case 4:
					Intent intent3 = new Intent(getApplicationContext(),
							NewActivity.class);
					startActivity(intent3);
					break;

				}

				finish();
			}
		});
		Button trygame = (Button) findViewById(R.id.button1_try_again);
		trygame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				startserv=1;
				if(mode.equalsIgnoreCase("autobot")){
					// The screen isn't left here, so startserv goes back to 0 and leaving later
					// still stops the audio.
					startserv=0;
					new AlertDialog.Builder(GameResultActivity.this)
					.setMessage("Everyone has declined your challenge\nPlease try a new game")
					.setPositiveButton("ok",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
								}
							}).show();
				} 
				else if(playerDos != null && playerDos.size()>0 && subTopic != null && subTopic.length()>0){
					try {
						JSONObject object = new JSONObject();
						object.put("FBID", objSocket.getid());
						object.put("FBPIC",objSocket.getUserPicPath());
						object.put("FBNAME", objSocket.getUserName());
						object.put("FBCOUNTRY",objSocket.getcoun());
						object.put("FBCITY", objSocket.getcity());
						
						object.put("subTopic",subTopic);
			            
						// challengedFBIDs lists every other player; the user's own FBID is left
						// out by a case-insensitive compare.
						JSONArray plist = new JSONArray();
						for(PlayerDo playerDo : playerDos){
							if(!playerDo.FBID.equalsIgnoreCase(objSocket.getid()))
			                    plist.put(playerDo.FBID);
			            }
			            
						object.put("challengedFBIDs",plist);
			            
			            // The challenge is emitted first, and the splash screen gets the same JSON
			            // as text under "details".
			            objSocket.emit("challenge", object);
			            
			            Intent intent = new Intent(GameResultActivity.this,ChallengeSplashActivity.class);
			            intent.putExtra("selTopic", subTopic);
			            intent.putExtra("details", object.toString());
			            startActivity(intent);
			            finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	

				
			}
		});

		fbid1 = getIntent().getExtras().getString("ID");
		roomI = getIntent().getExtras().getString("rinfo");

		score = getIntent().getExtras().getString("scoreq1");

		// The sort below reorders these lists in place.
		pscores = objSocket.getAllscores();
		pnames = objSocket.getPnames();
		ppics = objSocket.getPFbids();

		int i, j;

		// Exchange sort into descending order; each swap of two scores also swaps the names and
		// pics at the same indexes, so the three lists stay aligned. Example: [20, 50, 30] becomes
		// [50, 20, 30] when i is 0, then [50, 30, 20] when i is 1. Equal scores aren't swapped.
		for (i = 0; i < pscores.size(); i++) {
			for (j = i + 1; j < pscores.size(); j++) {
				if (Integer.parseInt(pscores.get(i)) < Integer.parseInt(pscores
						.get(j))) {
					String k = pscores.get(i);
					pscores.set(i, pscores.get(j));
					pscores.set(j, k);
					String nam = pnames.get(i);
					pnames.set(i, pnames.get(j));
					pnames.set(j, nam);

					String id = ppics.get(i);
					ppics.set(i, ppics.get(j));
					ppics.set(j, id);

				}

			}

		}
		// Each player gets +10; the top-ranked player also gets 10 per player. highestVal is set
		// only when the user ranks first, to the raw top score read before index 0 is overwritten,
		// so lower players tied with the user get the same bonus. Example: raw [50, 50, 30] with
		// the user first gives 90, 90, 40, userScore "90" and victoryBonus 30.
		String highestVal = null;
		int newScore = 0;
		for (i = 0; i < pscores.size(); i++) {
			newScore = Integer.parseInt(pscores.get(i)) + 10;
			if (i == 0) {
				newScore = newScore + (pscores.size() * 10);
				// The user's row is found by a case-insensitive name match; if several rows match,
				// the last match sets userScore.
				if(pnames.get(i).equalsIgnoreCase(objSocket.getUserName())){
				highestVal = pscores.get(0);
				isVictoryBonus = true;
				victoryBonus = objpscores.size() * 10;
				userScore = String.valueOf(newScore);
				}
			} 
				else if (i > 0) { 
				if (pscores.get(i).equalsIgnoreCase(highestVal)) {
					newScore = newScore + (pscores.size() * 10); // bonus victory
				}
				if(pnames.get(i).equalsIgnoreCase(objSocket.getUserName())){
					userScore = String.valueOf(newScore); // final score
				}
			}
				

			// From here on pscores holds final totals, not raw scores.
			pscores.set(i, Integer.toString(newScore));

		}

		try {
			// pscores.toString() yields text like "[90, 90, 40]", which parses as JSON numbers.
			// Names are quoted with JSONObject.quote because ArrayList.toString neither quotes nor
			// escapes, so a name with a space or comma would not parse. The trailing comma is then
			// removed.
			Resultcscore = new JSONArray(pscores.toString());
			StringBuffer buf = new StringBuffer();
			buf.append("[");
			for (String p : pnames) {
				buf.append(JSONObject.quote(p)).append(",");
			}
			buf.deleteCharAt(buf.lastIndexOf(","));
			buf.append("]");
			Resultnames = new JSONArray(buf.toString());
			Resultpics = new JSONArray(ppics.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		tvscore = (TextView) findViewById(R.id.tv2);
		tvfinishbonus = (TextView) findViewById(R.id.tv3);
		// Recovers the raw score by taking off both bonuses. Example: 90 - (30 + 10) = 50 with a
		// victory; 60 - (0 + 10) = 50 without one.
		int uscore = Integer.parseInt(userScore) - (victoryBonus + finishBonus);

		// Without a victory bonus, tv2 and tv3 carry Score and Finish Bonus, layout11 is hidden,
		// and the chart gets two slices.
		if (!isVictoryBonus) { // no victory bonus
			count = 2;
			LinearLayout l = (LinearLayout) findViewById(R.id.layout11);
			l.setVisibility(LinearLayout.INVISIBLE);

			View view = findViewById(R.id.view3);
			view.setBackgroundResource(R.drawable.round_score); 
			
			tvscore.setText("Score " + String.valueOf(uscore));

			tvfinishbonus.setText("Finish Bonus 10");

		}

		else {
			// With a victory bonus, all three rows tv1 to tv3 are used and the chart gets three
			// slices.
			count = 3;
			tvscore = (TextView) findViewById(R.id.tv1);
			tvscore.setText("Score " + String.valueOf(uscore));
			tvvictorybonus = (TextView) findViewById(R.id.tv2);
			tvvictorybonus.setText("Victory Bonus "
					+ victoryBonus);
			tvfinishbonus = (TextView) findViewById(R.id.tv3);
			tvfinishbonus.setText("Finish Bonus 10");

		}

		ListView listView = (ListView) findViewById(android.R.id.list);
		CustomResultlistBaseAdapter adapter = new CustomResultlistBaseAdapter();

		listView.setAdapter(adapter);

		// count is always 2 or 3 at this point.
		piechart(count);

		// Cleared only after the lists have been read into this activity's fields.
		objSocket.setPnames(null);
		objSocket.setPpics(null);
		objSocket.setsubtopic(null);
	}

	private PieChart mChart;

	// Sets up a donut chart with no value or label text and no touch rotation, showing raw values
	// instead of percentages; setData then fills the slices.
	private void piechart(int count) {
		mChart = (PieChart) findViewById(R.id.chart1);

		mChart.setHoleColor(Color.BLACK);
		mChart.setHoleRadius(80);
		mChart.setDescription("");

		mChart.setDrawYValues(false);
		mChart.setDrawXValues(false);
		mChart.setDrawCenterText(true);
		mChart.setDrawHoleEnabled(true);
		mChart.setRotationAngle(0);

		// disable rotation of the chart by touch
		mChart.setRotationEnabled(false);

		mChart.setUsePercentValues(false);

		setData(count);

	}

	// Slices are added in the order Score, Victory Bonus (only when isVictoryBonus), Finish Bonus,
	// with colors in the same order. onCreate passes 3 exactly when isVictoryBonus is true, so
	// entries, labels and colors have equal length; the count 0 branch is not reached from
	// onCreate.
	private void setData(int count) {

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		String[] mScores = null;
		ArrayList<Integer> colors = new ArrayList<Integer>();

		if (count == 3) {
			mScores = new String[] { "Score", "Victory Bonus", "Finish Bonus" };
			colors.add(Color.rgb(254, 191, 1));
			colors.add(Color.rgb(126, 220, 2));
			colors.add(Color.rgb(0, 186, 230));

		} else if (count == 2) {
			colors.add(Color.rgb(254, 191, 1));
			colors.add(Color.rgb(0, 186, 230));
			mScores = new String[] { "Score", "Finish Bonus" };
		}

		if (count == 0) {
			String[] scores = { "Finish Bonus" };
			yVals1.add(new Entry(finishBonus, 0));
			xVals.add(scores[0 % scores.length]);
			colors.add(Color.rgb(0, 186, 230));

		} else {

			// The Score slice takes maxScore, the highest raw score found before sorting.
			yVals1.add(new Entry(maxScore, 0));

			if (isVictoryBonus)
				yVals1.add(new Entry(victoryBonus, 0));

			yVals1.add(new Entry(finishBonus, 0));

			// One label per slice; the modulo keeps the index inside mScores.
			for (int i = 0; i < count; i++) {
				xVals.add(mScores[i % mScores.length]);

			}
		}

		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(5f);

		set1.setColors(colors);
		PieData data = new PieData(xVals, set1);
		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		// The chart's center shows userScore, the total including bonuses.
		TextView tv = (TextView) findViewById(R.id.scor);
		tv.setText(userScore);

		mChart.setCenterTextSize(18.0f);
		mChart.setHoleColor(Color.rgb(36, 50, 64));
		mChart.setDrawLegend(false);
		mChart.invalidate();
	}

	// One row per entry in pscores: name and total come from the JSON arrays and the profile id
	// from ppics, all in the same sorted order.
	public class CustomResultlistBaseAdapter extends BaseAdapter {
		

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.result_cell1, parent,
						false);

			}

			FontHelper.applyFont(getApplicationContext(), convertView,
					"QuattrocentoSans-Regular.ttf");

			// Only the first five ranks get a background color; from position 5 on none is set, so
			// a recycled row keeps its earlier background.
			switch (position) {

			case 0:
				convertView.setBackgroundResource(R.color.list1);
				break;
			case 1:
				convertView.setBackgroundResource(R.color.list2);
				break;
			case 2:
				convertView.setBackgroundResource(R.color.list3);
				break;
			case 3:
				convertView.setBackgroundResource(R.color.list4);
				break;
			case 4:
				convertView.setBackgroundResource(R.color.list5);
				break;

			}

			TextView playername = (TextView) convertView
					.findViewById(R.id.textView1_player_name_result);

			TextView playerscore = (TextView) convertView
					.findViewById(R.id.textView1_score);
			ProfilePictureView playerimage = (ProfilePictureView) convertView
					.findViewById(R.id.player_result_Image);

			int scro;

			try {

				String pname1 = Resultnames.get(position).toString();

				String score = Resultcscore.get(position).toString();

				// The stored total passes through adjustScores and is clamped at 0; a value that
				// isn't an integer shows as 0.
				scro = 0;//indicates to display zero if no score
				if (isInteger(score)) {
					scro = Integer.parseInt(score);
					scro = adjustScores(scro);

				}
				
				if(scro<=0)
					scro = 0;

				playerscore.setText("" + scro);
				playername.setText(pname1);

				playerimage.setPresetSize(ProfilePictureView.SMALL);
				playerimage.setDrawingCacheEnabled(true);
				// ppics holds the ids from getPFbids, and ProfilePictureView loads the picture for
				// that profile id.
				playerimage.setProfileId(ppics.get(position));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;

		}

		@Override
		public int getCount() {
			// No rows when pscores is null or empty.
			if (pscores != null && pscores.size() > 0)
				return pscores.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {

			// getItem and getItemId both return the position itself.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

	}



	// The publish permission requested from the Facebook session before uploading.
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	public void checkforPackage() {
		// Shows the share dialog and reveals one row per known app among those that handle
		// ACTION_SEND for images. A substring match is used, so any package name containing the
		// text counts. With no such app, the dialog is dismissed at once. Only Cancel resets
		// startserv.
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		d.setContentView(R.layout.sharedialog);
		d.show();
		TextView bcancel = (TextView) d.findViewById(R.id.textDialogcancel);
		TextView bfb = (TextView) d.findViewById(R.id.textDialogfb);
		TextView bwats = (TextView) d.findViewById(R.id.textDialogwhatsapp);
		TextView bpin = (TextView) d.findViewById(R.id.textDialogpin);
		TextView bemail = (TextView) d.findViewById(R.id.textDialogemail);
		TextView btwitter = (TextView) d.findViewById(R.id.textDialogtwitter);

		RelativeLayout r1 = (RelativeLayout) d.findViewById(R.id.relfb);
		RelativeLayout r2 = (RelativeLayout) d.findViewById(R.id.relemail);
		RelativeLayout r3 = (RelativeLayout) d.findViewById(R.id.relwats);
		RelativeLayout r4 = (RelativeLayout) d.findViewById(R.id.relpin);
		RelativeLayout r5 = (RelativeLayout) d.findViewById(R.id.reltwit);
		RelativeLayout layout = (RelativeLayout) d.findViewById(R.id.relcancel);

		bcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen is not left, so leaving it later stops the audio again.
				startserv=0;
				d.dismiss();
			}
		});
		bfb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postImage();
				d.dismiss();
			}
		});
		bwats.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postToSocialNetwork(1);
				d.dismiss();
			}
		});
		bpin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postToSocialNetwork(3);
				d.dismiss();
			}
		});
		bemail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postToSocialNetwork(2);
				d.dismiss();
			}
		});
		btwitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postToSocialNetwork(4);
				d.dismiss();
			}
		});

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);

		if (!resInfos.isEmpty()) {
			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				Log.i("Package Name", packageName);
				if (packageName.contains("com.whatsapp")) {
					r3.setVisibility(View.VISIBLE);
				} else if (packageName.contains("com.android.email")) {
					r2.setVisibility(View.VISIBLE);
				} else if (packageName.contains("com.pinterest")) {
					r4.setVisibility(View.VISIBLE);
				} else if (packageName.contains("com.twitter.android")) {
					r5.setVisibility(View.VISIBLE);
				} else if (packageName.contains("com.facebook.katana")) {
					r1.setVisibility(View.VISIBLE);

				}
			}

		}

		else
			d.dismiss();

	}

	/* Social sharing through other social networking apps */

	public void postToSocialNetwork(int option) {

		// Buttons are hidden and the title is switched to the brand text before the screenshot, so
		// the shared image shows results without controls; both are restored at the end.
		btn.setVisibility(View.INVISIBLE);
		btn1.setVisibility(View.INVISIBLE);
		tvtitle.setText("Quizinga");
		Typeface font = Typeface.createFromAsset(getAssets(), "Lobster.ttf");
		tvtitle.setTypeface(font);
		tvtitle.setTextSize(28);
		String name = "";
		// Options 1 to 4 pick a package substring; any other value leaves name empty, and since
		// every string contains "", every image share target would match.
		switch (option) {
		case 1:
			name = "com.whatsapp"; // for Whatsapp
			break;
		case 2:
			name = "com.android.email"; // for email
			break;
		case 3:
			name = "com.pinterest"; // for pinterest
			break;
		case 4:
			name = "com.twitter.android"; // for Twitter
			break;
		}

		Bitmap img = takeScreenShot(this); // takes screenshot

		// The screenshot is written to quizinga.png in the public Pictures folder, replacing any
		// earlier file; PNG is lossless, so the quality 80 is ignored. An IOException is only
		// logged, and sharing still goes ahead.
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = new File(path, "quizinga.png");

		FileOutputStream fileOutPutStream;
		try {
			fileOutPutStream = new FileOutputStream(imageFile);
			img.compress(Bitmap.CompressFormat.PNG, 80, fileOutPutStream);
			fileOutPutStream.flush();
			fileOutPutStream.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

		final Uri screenshotUri = Uri.parse("file://"
				+ imageFile.getAbsolutePath());

		List<Intent> targetShareIntents = new ArrayList<Intent>();

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(
				shareIntent, 0);
		if (!resInfos.isEmpty()) {

			for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				Log.i("Package Name", packageName);

				// One explicit intent is built per matching activity, carrying the screenshot and
				// the text share string 1 + userScore + " " + share string 2 as title and body.
				if (packageName.contains(name)) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName,
							resInfo.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("image/png");

					intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
					intent.putExtra(Intent.EXTRA_TITLE, objSocket
							.getfacebookResultShareString1()
							+ userScore
							+ " "
							+ objSocket.getFacebookResultShareString2());
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					intent.putExtra(Intent.EXTRA_TEXT, objSocket
							.getfacebookResultShareString1()
							+ userScore
							+ " "
							+ objSocket.getFacebookResultShareString2());
					intent.setPackage(packageName);
					targetShareIntents.add(intent);

				}
			}

			// The chooser uses the first intent as its main target and the rest as initial
			// intents; with no match, nothing is started.
			if (!targetShareIntents.isEmpty()) {
				Intent chooserIntent = Intent
						.createChooser(targetShareIntents.remove(0),
								"Choose app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetShareIntents
								.toArray(new Parcelable[targetShareIntents
										.size()]));
				startActivity(chooserIntent);
			}
		}
		// end share

		btn.setVisibility(View.VISIBLE);
		btn1.setVisibility(View.VISIBLE);
		tvtitle.setText("Results");
		Typeface font1 = Typeface.createFromAsset(getAssets(),
				"QuattrocentoSans-Regular.ttf");
		tvtitle.setTypeface(font1);
		tvtitle.setTextSize(32);

	}

	/* Share through Facebook */

	public void postImage() {

		// The same hide-and-restore around the screenshot as in postToSocialNetwork.
		btn.setVisibility(View.INVISIBLE);
		btn1.setVisibility(View.INVISIBLE);
		tvtitle.setText("Quizinga");
		Typeface font = Typeface.createFromAsset(getAssets(), "Lobster.ttf");
		tvtitle.setTypeface(font);
		tvtitle.setTextSize(28);

		// With publish permission, the photo is uploaded at once. Without it, permission is
		// requested first and the upload is sent once it is granted.
		if (checkPermissions()) {
			Bitmap img = takeScreenShot(this);

			// The photo goes up through the active session; the callback shows a success or
			// failure toast depending on whether the response has an error.
			Request uploadRequest = Request.newUploadPhotoRequest(
					Session.getActiveSession(), img, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							Toast.makeText(GameResultActivity.this,
									response.getError() == null ? "Photo uploaded successfully" : "Photo upload failed",
									Toast.LENGTH_LONG).show();
						}
					});

			try {
				// The caption uses the same share text; an exception while setting it is only
				// logged, and the upload is still sent.
				Bundle params = uploadRequest.getParameters();

				params.putString("caption", objSocket
						.getfacebookResultShareString1()
						+ userScore
						+ " "
						+ objSocket.getFacebookResultShareString2());
				uploadRequest.setParameters(params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			uploadRequest.executeAsync();
		} else {
			// Permission is requested at most once, and the upload is handed to uploadOnceGranted
			// instead of being sent now.
			requestPermissions();
			Bitmap img = takeScreenShot(this);

			Request uploadRequest = Request.newUploadPhotoRequest(
					Session.getActiveSession(), img, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							Toast.makeText(GameResultActivity.this,
									response.getError() == null ? "Photo uploaded successfully" : "Photo upload failed",
									Toast.LENGTH_LONG).show();
						}
					});

			try {
				Bundle params = uploadRequest.getParameters();

				params.putString("caption", objSocket
						.getfacebookResultShareString1()
						+ userScore
						+ " "
						+ objSocket.getFacebookResultShareString2());
				uploadRequest.setParameters(params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			uploadOnceGranted(uploadRequest);
		} 
		// end share

		btn.setVisibility(View.VISIBLE);
		btn1.setVisibility(View.VISIBLE);
		tvtitle.setText("Results");
		Typeface font1 = Typeface.createFromAsset(getAssets(),
				"QuattrocentoSans-Regular.ttf");
		tvtitle.setTypeface(font1);
		tvtitle.setTextSize(32);

	}

	// True only when there is an active session that already holds publish_actions; with no
	// session it is false.
	public boolean checkPermissions() {
		Session s = Session.getActiveSession();
		if (s != null) {
			return s.getPermissions().contains("publish_actions");
		} else
			return false;
	}

	// Asks only when a session exists and no earlier request was made by this instance.
	public void requestPermissions() {
		Session s = Session.getActiveSession();
		if (s != null && permission == 0) {
			permission = 1;
			s.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					this, PERMISSIONS));
		}
	}

	// The upload waits for the session's answer to the publish permission asked for, and is sent
	// if it was granted. Both result screens share it.
	static void uploadOnceGranted(final Request upload) {
		// The callback removes itself on the session's first status change, so it runs once; the
		// upload is sent only if publish_actions is held by then, otherwise it is dropped.
		Session.getActiveSession().addCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				session.removeCallback(this);
				if (session.getPermissions().contains("publish_actions")) {
					upload.executeAsync();
				}
			}
		});
	}

	// Applies only while Game_activityNew.BETSCREEN_CLICKEDORNOT is false, otherwise the score is
	// returned unchanged. Scores of 30 or more lose 20, 0 stays 0, and anything else becomes 10.
	// Example: 90 gives 70, 25 gives 10, -5 gives 10.
	public int adjustScores(int score) {
		int res = score;
		if (Game_activityNew.BETSCREEN_CLICKEDORNOT == false) {
			
			if (score >= 30)
				res = score - 20;
			
			else if (score == 0)
				res = score;
			else
			res = 10;
			

			if (res <= 0)
				res = 0;
		}
		return res;
	}

	// True exactly when Integer.parseInt succeeds; null and out-of-range values give false.
	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try {
			Integer.parseInt(s);
			isValidInteger = true;
		} catch (NumberFormatException ex) {
		}
		return isValidInteger;
	}

	@SuppressLint("NewApi")
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	// Crops to a circle in a 30dp square. Example: at density 2 the target is 60x60, with the
	// circle centered at (29.5, 30) and a radius of 29.5. The whole source is scaled into the
	// square, so a non-square image is stretched.
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		int targetWidth = (int) (30 * density);
		int targetHeight = (int) (30 * density);
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight) / 2,
				(Math.min(((float) targetWidth - 1), ((float) targetHeight)) / 2),
				Path.Direction.CCW);
		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		canvas.drawBitmap(sourceBitmap,
				new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap
						.getHeight()), new Rect(0, 0, targetWidth,
						targetHeight), null);
		return targetBitmap;
	}

	// screenshot
	private static Bitmap takeScreenShot(Activity activity) {
		// Captures the whole window through the decor view's drawing cache, then scales it to the
		// display size.
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// Get the status bar height
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// Get current screen height and width
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		// Scale the capture to the screen size
		Bitmap b = Bitmap.createScaledBitmap(b1, width, height, false);
		view.destroyDrawingCache();

		return b;
	}
	
	// 0 means leaving this screen stops the audio services; buttons that open another screen or
	// the share dialog set it to 1, and Cancel or the autobot message set it back to 0.
	private int startserv=0;
	
	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onStop stop Game_activityNew's audio service, while onDestroy stops
		// HomeActivity's.
		if (startserv==0) {
			if (Game_activityNew.objIntent != null) {
				stopService(Game_activityNew.objIntent);
			}
				
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (startserv==0) {
			if (HomeActivity.objIntent != null) {
				stopService(HomeActivity.objIntent);
			}
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (startserv==0) {
			if (Game_activityNew.objIntent != null) {
				stopService(Game_activityNew.objIntent);
			}
			
		}
	}
	@Override
	public void onBackPressed() {
		// Game audio stops as soon as Back is pressed, before the dialog appears; OK sets toHome,
		// opens HomeActivity and finishes, while Cancel only closes the dialog.
		stopService(Game_activityNew.objIntent);

		new AlertDialog.Builder(GameResultActivity.this)
				.setMessage("Do you want to quit this Game?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(GameResultActivity.this,
								HomeActivity.class);
						toHome = 1;
						if (Game_activityNew.objIntent != null) {
							stopService(Game_activityNew.objIntent);
						}
						startActivity(intent);
						finish();

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();

	}

}
