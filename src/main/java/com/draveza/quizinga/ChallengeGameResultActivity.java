/*
 * Shows the results screen at the end of a challenge. It waits for the challenge result JSON on
 * the shared socket object, then lists each player's name, adjusted score, status and profile
 * picture, and draws a pie chart that splits the user's points into score, victory bonus and
 * finish bonus. onCreate passes the player array to checkData, which works out the user's bonuses
 * and hands them through piechart to setData; setData stores totalscore, which both share paths
 * later put into their captions. Sharing captures the window as a bitmap and either uploads it
 * through the Facebook SDK or sends it to an installed app by ACTION_SEND. While the field
 * nextactv is 0, leaving the screen in onPause, onStop or onDestroy sends the user to
 * HomeActivity.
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
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.facebook.widget.ProfilePictureView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.draveza.quizinga.util.ExceptionHandler;
import com.draveza.quizinga.util.FontHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListActivity supplies the android.R.id.list view that the player adapter is set on.
 */
@SuppressLint("NewApi") public class ChallengeGameResultActivity extends ListActivity{
private ListView lv;
private LinearLayout pieChart;
/**
 * Player entries from the "challengeResult" array; each carries the FBID, FBNAME, score and
 * Quizstatus strings read by checkData and the adapter.
 */
private JSONArray playersData;
/**
 * back and share are the same views as btn and btn1 below, since each pair is looked up by the
 * same id.
 */
private Button back,share,newgame,button1_try_again;
private JSONObject challengeResult;
private PieChart mChart;
Button btn;
 /**
  * The Facebook publish permission asked for by requestPermissions.
  */
 private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
 private int permission=0;
 /**
  * Static flag set to 1 when the user confirms quitting from the back dialog; this class only
  * writes it.
  */
 public static  int  toHome1=0;
 Singeltonsocket objSocket;
 /**
  * 0 means the exit is unplanned, and the lifecycle methods then send the user to Home. Each share
  * option, the back button, the back key and the recreate path set it to 1 first.
  */
 int nextactv=0;
Button btn1;
TextView tvtitle;
Boolean isVictoryBonus=false;
String userScore="";
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// requestWindowFeature has to run before setContentView, or the framework throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// install the app's uncaught exception handler
	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));		
	setContentView(R.layout.result);
	FontHelper.applyFont(this.getApplicationContext(), findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");		
	lv = (ListView) findViewById(android.R.id.list);
	share=(Button) findViewById(R.id.share);
	newgame=(Button) findViewById(R.id.button2_new_game);
	button1_try_again=(Button) findViewById(R.id.button1_try_again);
	back=(Button) findViewById(R.id.button1);
	pieChart = (LinearLayout)findViewById(R.id.layout_chart);			

	// When the caller says it came from "Result", the button1 label reads Back instead of the
	// layout's text.
	if(getIntent().hasExtra("from")){
		if(getIntent().getStringExtra("from").equalsIgnoreCase("Result")){
			back.setText("Back");
		}			
	}			
   
	// The new-game, try-again and share buttons and the layanim block start hidden; share is shown
	// again only when checkData finds that every player has completed.
	newgame.setVisibility(View.GONE);
    button1_try_again.setVisibility(View.GONE);
    share.setVisibility(View.GONE);
    LinearLayout lay = (LinearLayout)findViewById(R.id.layanim);
    lay.setVisibility(View.GONE);
     // emptyAutobots and emptyRandom run on every creation, including the one that follows
     // recreate.
     objSocket=Singeltonsocket.getInstance();
     objSocket.emptyAutobots();
	 objSocket.emptyRandom();
			
	// Read once here. Until the socket object holds a "challengeResult" key, it is looked for again
	// every 100 ms with the main thread left free, and the screen is made again once it is here.
	challengeResult = objSocket.getchallengeResult();
	btn=(Button)findViewById(R.id.button1);
	
	btn1=(Button)findViewById(R.id.share);
	tvtitle=(TextView)findViewById(R.id.textView_blocked_friends);
	
	// wait until the socket has delivered the challenge result
	if (challengeResult == null || !challengeResult.has("challengeResult")) {
		// A Handler created in onCreate is bound to the main looper, so the polling runnable runs
		// on the UI thread and may call recreate.
		final Handler wait = new Handler();
		wait.postDelayed(new Runnable() {
			public void run() {
				challengeResult = objSocket.getchallengeResult();
				// Polling stops once the activity is finishing, so a screen the user has left does
				// not rebuild itself.
				if (isFinishing()) {
					return;
				}
				if (challengeResult == null || !challengeResult.has("challengeResult")) {
					wait.postDelayed(this, 100);
				} else {
					// A deliberate exit: the screen is only made again.
					nextactv=1;
					// recreate builds a new instance whose onCreate reads the result again, with
					// nextactv back at 0 in that instance.
					recreate();
				}
			}
		}, 100);
		// Returning here leaves the list, chart, listeners and socket fields untouched until the
		// rebuilt instance runs.
		return;
	}
	// Reached only after a result holding the key has been read into challengeResult, which the
	// rest of onCreate uses.
	objSocket.emptyChallengeResult();
	try {
		// If the key holds something other than an array, the exception is logged and playersData
		// stays null, so neither checkData nor the adapter runs.
		playersData = challengeResult.getJSONArray("challengeResult");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	// With an empty array no chart is drawn and totalscore keeps its default of 0.
	if(playersData!=null&&playersData.length()>0){
		checkData(playersData);
		lv.setAdapter(new CustomResultlistBaseAdapter(this,playersData));
	}
	
	// When ResultsAdapter.IsResult is set, the back button is hidden and onBackPressed just
	// finishes the screen.
	if(ResultsAdapter.IsResult)
	{
		back.setVisibility(View.GONE);
	}
	back.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {

			nextactv=1;
			// CLEAR_TOP reuses an existing HomeActivity in the task and drops the activities above
			// it. nextactv is set first so that onPause does not start Home a second time.
			Intent intentb = new Intent(ChallengeGameResultActivity.this,HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);;
			startActivity(intentb);
		}
	});
	
	
	
	Button share=(Button)findViewById(R.id.share);
	share.setOnClickListener(new OnClickListener() {
		
		@Override
		
		public void onClick(View v) {
				checkforPackage();
		}
	});
	// Once the screen is built, the scores, names, pictures, subtopic and question list on the
	// socket object are reset; the list and chart already hold what they need from playersData.
	objSocket.setAllscores(null);
	objSocket.setPnames(null);
	objSocket.setPpics(null);
	objSocket.setsubtopic(null);
	
	try {
		// "{}" always parses, so this catch is never reached.
		objSocket.setquestionlist(new JSONObject("{}"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
}	
/**
 * Opens the share dialog and turns on one row for each known app found among the ACTION_SEND image
 * handlers. Tapping a row sets nextactv, runs the share and dismisses the dialog.
 */
public void checkforPackage()
{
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
	

// r1 to r5 are the Facebook, email, WhatsApp, Pinterest and Twitter rows, switched on by the
// package scan below.
RelativeLayout r1=(RelativeLayout)d.findViewById(R.id.relfb);
RelativeLayout r2=(RelativeLayout)d.findViewById(R.id.relemail);
RelativeLayout r3=(RelativeLayout)d.findViewById(R.id.relwats);
RelativeLayout r4=(RelativeLayout)d.findViewById(R.id.relpin);
RelativeLayout r5=(RelativeLayout)d.findViewById(R.id.reltwit);
RelativeLayout layout=(RelativeLayout)d.findViewById(R.id.relcancel);


	
	
	bcancel.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			d.dismiss();
			
			
		}
	});
	
	bfb.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			
		nextactv=1;
		// Facebook goes through the SDK photo upload in postImage rather than through a share
		// intent.
		postImage();
			
			d.dismiss();
			
		}
	});
	
	bwats.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			nextactv=1;
			// The option numbers map to package names in postToSocialNetwork: 1 is WhatsApp, 2
			// email, 3 Pinterest and 4 Twitter.
			postToSocialNetwork(1);
			d.dismiss();
			
		}
	});
	
	bpin.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			nextactv=1;
			postToSocialNetwork(3);
			d.dismiss();
			
		}
	});
	
	bemail.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			nextactv=1;
			postToSocialNetwork(2);
			d.dismiss();
			
		}
	});
	
	btwitter.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			nextactv=1;
			postToSocialNetwork(4);
			d.dismiss();
			
		}
	});

	// show only the share targets that are installed
	Intent shareIntent = new Intent();
	shareIntent.setAction(Intent.ACTION_SEND);
	shareIntent.setType("image/*");

	// Flags 0 lists every matching activity. An app with several share activities is checked once
	// per activity, which only sets the same row visible again.
	List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent,0);

	if(!resInfos.isEmpty())
	{
		for (ResolveInfo resInfo : resInfos) 
		{
			String packageName = resInfo.activityInfo.packageName;
			
			Log.i("Package Name", packageName);

			   // Matching uses contains on the package name, so any package whose name includes
			   // one of these strings turns on that row. The else-if chain acts only on the first
			   // string that matches.
			   if (packageName.contains("com.whatsapp")) 
			   {
			     r3.setVisibility(View.VISIBLE);
			   }
			   
			   else if (packageName.contains("com.android.email")) 
			   {
			      r2.setVisibility(View.VISIBLE);
			   }
			   else if (packageName.contains("com.pinterest")) 
			   {
			      r4.setVisibility(View.VISIBLE);
			   }
			   
			   else if (packageName.contains("com.twitter.android")) 
			   {
			      r5.setVisibility(View.VISIBLE);
			   }
			   
			   else if (packageName.contains("com.facebook.katana")) 
			   {
			      r1.setVisibility(View.VISIBLE);
			   }
		}
	}
	else
	{
		// With no image share handler at all, the dialog closes right after being shown.
		d.dismiss();
	}
}

/**
 * Saves a screenshot of the results screen and opens a chooser limited to the ACTION_SEND
 * activities whose package name contains the name chosen by option.
 */
public void postToSocialNetwork(int option)
{
	btn.setVisibility(Button.INVISIBLE);
	btn1.setVisibility(Button.INVISIBLE);
	
	
	// show the app name as title while taking the screenshot
	tvtitle.setText("Quizinga");
	Typeface font = Typeface.createFromAsset(getAssets(), "Lobster.ttf");
	tvtitle.setTypeface(font);
	tvtitle.setTextSize(26f);
	
	
	String name="";
	
	switch(option)
	{
	case 1:
		name="com.whatsapp";
		break;
	
	case 2:
		name="com.android.email";
		break;
	
	case 3:
		name="com.pinterest";
		break;

	case 4:
		name="com.twitter.android";
		break;
	}
	
	Bitmap img;
	img = takeScreenShot(
			ChallengeGameResultActivity.this);

	FileOutputStream fileOutPutStream = null;
	File path = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	// The file name is fixed, so each share overwrites the previous picture in the public Pictures
	// folder.
	File imageFile = new File(path, "quizinga.png");
	try {
		fileOutPutStream = new FileOutputStream(imageFile);
		// PNG is lossless, so the quality value 80 has no effect on the output.
		img.compress(CompressFormat.PNG, 80, fileOutPutStream);
		fileOutPutStream.flush();
		fileOutPutStream.close();
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
	e.printStackTrace();
	}
	
	Uri screenshotUri = Uri
			.parse("file://" + imageFile.getAbsolutePath());
	
	List<Intent> targetShareIntents=new ArrayList<Intent>();
	Intent shareIntent = new Intent();
	shareIntent.setAction(Intent.ACTION_SEND);
	shareIntent.setType("image/*");
	List<ResolveInfo> resInfos=getPackageManager().queryIntentActivities(shareIntent, 0);
	if(!resInfos.isEmpty())
	{
	for(ResolveInfo resInfo : resInfos){
		String packageName = resInfo.activityInfo.packageName;
		Log.i("Package Name", packageName);
		// For example, with option 1 only packages containing com.whatsapp pass, and each matching
		// activity yields its own intent, pinned by component and package.
		if(packageName.contains(name)){
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
		// The caption is the first share string, then totalscore as computed in setData, a space
		// and the second share string; a total of 30 gives string1 + "30 " + string2.
		intent.putExtra(android.content.Intent.EXTRA_TITLE, objSocket.getfacebookResultShareString1()+totalscore+" "+objSocket.getFacebookResultShareString2());
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, objSocket.getfacebookResultShareString1()+totalscore+" "+objSocket.getFacebookResultShareString2());
		intent.setPackage(packageName);

		targetShareIntents.add(intent);
		}
	}
	if(!targetShareIntents.isEmpty()){
		// The first intent becomes the chooser's main target and the rest go into
		// EXTRA_INITIAL_INTENTS, so all matching activities appear. With none, no chooser opens
		// and the method only restores the title.
		Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
		startActivity(chooserIntent);
	}
	
	
	}
	
	// restore the regular title and buttons
	btn.setVisibility(Button.VISIBLE);
	btn1.setVisibility(Button.VISIBLE);
	
	tvtitle.setText("Results");
	Typeface font1 = Typeface.createFromAsset(getAssets(), "QuattrocentoSans-Regular.ttf");
	tvtitle.setTypeface(font1);
	tvtitle.setTextSize(26f);
}

/**
 * Uploads a screenshot with the score caption as a Facebook photo. If the active session has
 * publish permission, the request runs now; otherwise permission is requested and the prepared
 * request goes to GameResultActivity.uploadOnceGranted.
 */
public void postImage() {
	btn.setVisibility(Button.INVISIBLE);
	btn1.setVisibility(Button.INVISIBLE);
	// show the app name as title while taking the screenshot
	tvtitle.setText("Quizinga");
	Typeface font = Typeface.createFromAsset(getAssets(), "Lobster.ttf");
	tvtitle.setTypeface(font);
	tvtitle.setTextSize(26f);
	
	
	Bitmap img;
			if (checkPermissions()) {
				img = takeScreenShot(
						ChallengeGameResultActivity.this);
	
				Request.Callback callback= new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// The toast text depends only on whether the response carries an error.
						Toast.makeText(ChallengeGameResultActivity.this, 
								response.getError() == null ? "Photo uploaded successfully" : "Photo upload failed", 
								Toast.LENGTH_LONG).show();
					}
				};
	
				// checkPermissions returned true on this branch, so an active session exists here.
				Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), img, callback);
				
				try {
					 // The caption is added to the request's existing parameters and written back
					 // to the request.
					 Bundle params = request.getParameters();
					 params.putString("caption", objSocket.getfacebookResultShareString1()+totalscore+" "+objSocket.getFacebookResultShareString2());
					 request.setParameters(params);
					 
				} catch (Exception e) {
		            e.printStackTrace();
		        }
				// executeAsync returns at once, and the callback fires on completion, after the
				// title below has already been restored.
				request.executeAsync();		
	} else {
			// Publish permission is requested at most once per activity instance.
			requestPermissions();
			
			img = takeScreenShot(
					ChallengeGameResultActivity.this);
			Request.Callback callback= new Request.Callback() {
				@Override
			public void onCompleted(Response response) {
			Toast.makeText(ChallengeGameResultActivity.this,
			response.getError() == null ? "Photo uploaded successfully" : "Photo upload failed", 
			Toast.LENGTH_LONG).show();
			}
			};
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), img, callback);
			
			try {
				 Bundle params = request.getParameters();
				 params.putString("caption", objSocket.getfacebookResultShareString1()+totalscore+" "+objSocket.getFacebookResultShareString2());
				 request.setParameters(params);
				 
			} catch (Exception e) {
                e.printStackTrace();
            }
			// On this branch the request is not run here; it is passed to
			// GameResultActivity.uploadOnceGranted.
			GameResultActivity.uploadOnceGranted(request);
		}
	
	// restore the regular title and buttons
	btn.setVisibility(Button.VISIBLE);
	btn1.setVisibility(Button.VISIBLE);
	tvtitle.setText("Results");
	Typeface font1 = Typeface.createFromAsset(getAssets(), "QuattrocentoSans-Regular.ttf");
	tvtitle.setTypeface(font1);
	tvtitle.setTextSize(32f);
	}

/**
 * True only when an active session exists and its permission list contains publish_actions.
 */
public boolean checkPermissions() {
	Session s = Session.getActiveSession();
	if (s != null) {
		return s.getPermissions().contains("publish_actions");
	} else
		return false;
}

public void requestPermissions() {
	Session s = Session.getActiveSession();
	if (s != null && permission == 0) {
	permission = 1;
	s.requestNewPublishPermissions(new Session.NewPermissionsRequest(
	this, PERMISSIONS));
	}
}
/**
 * For example, "42" and "-7" give true, while "4.2", "abc", "3000000000" and null give false,
 * because parseInt throws NumberFormatException for each of them.
 */
public static boolean isInteger(String s) {
    boolean isValidInteger = false;
    try {
       Integer.parseInt(s);

       // s is a valid integer

       isValidInteger = true;
    } catch (NumberFormatException ex) {
       // s is not an integer
    }

    return isValidInteger;
	} 

@SuppressLint("NewApi")
public static Bitmap decodeBase64(String input) {
	
	// Decodes with NO_WRAP. A malformed Base64 string makes decode throw IllegalArgumentException,
	// and bytes that are not an image make decodeByteArray return null.
	byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP);
	return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	
}

/**
 * Fits a bitmap into a 30 dp circle. At density 2, for example, the target is 60 x 60 and the clip
 * circle is centred at (29.5, 30) with radius 29.5.
 */
public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
	final float density = getApplicationContext().getResources()
			.getDisplayMetrics().density;
	final int targetWidth = (int) (30 * density);
	final int targetHeight = (int) (30 * density);

	Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
			Bitmap.Config.ARGB_8888);

	Canvas canvas = new Canvas(targetBitmap);
	Path path = new Path();
	path.addCircle(((float) targetWidth - 1) / 2,
			((float) targetHeight) / 2,
			(Math.min(((float) targetWidth - 1),
					((float) targetHeight)) / 2),
			Path.Direction.CCW);

	canvas.clipPath(path);
	Bitmap sourceBitmap = scaleBitmapImage;
	// The whole source is stretched into the target square before the clip applies, so a
	// non-square source is distorted rather than cropped.
	canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight),
	null);
	return targetBitmap;
}
/**
 * Renders the window's decor view through its drawing cache and scales the result to the display's
 * full width and height.
 */
private static Bitmap takeScreenShot(Activity activity) {
	View view = activity.getWindow().getDecorView();
	view.setDrawingCacheEnabled(true);
	// The cache must be built before getDrawingCache returns a bitmap of the current view.
	view.buildDrawingCache();
	Bitmap b1 = view.getDrawingCache();
	Rect frame = new Rect();
	activity.getWindow().getDecorView()
			.getWindowVisibleDisplayFrame(frame);
	int statusBarHeight = frame.top;
	int width = activity.getWindowManager().getDefaultDisplay()
			.getWidth();
	int height = activity.getWindowManager().getDefaultDisplay()
			.getHeight();

	// The scaled bitmap is made before the cache is destroyed, since it reads from the cache
	// bitmap.
	Bitmap b = Bitmap.createScaledBitmap(b1, width, height, false);
	view.destroyDrawingCache();
	return b;

}

	/**
	 * Sets up the chart with value labels off, rotation off and a hole for centre text, then fills
	 * it through setData. The hole color set here is replaced by the one setData sets.
	 */
	private void piechart(int score,int victoryBonus,int finishBonus){
		mChart = (PieChart)findViewById(R.id.chart1);
		mChart.setHoleColor(Color.BLACK);
		mChart.setHoleRadius(80f);
		mChart.setDescription("");

		mChart.setDrawYValues(false);
		mChart.setDrawXValues(false);
		mChart.setDrawCenterText(true);
		mChart.setDrawHoleEnabled(true);
		mChart.setRotationAngle(0);
		mChart.setRotationEnabled(false);
		mChart.setUsePercentValues(false);
		setData(score,victoryBonus,finishBonus);
}

private void setData(int score,int victoryBonus,int finishBonus) {

		ArrayList<Integer> colors = new ArrayList<Integer>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();

		TextView tvscore=(TextView)findViewById(R.id.tv2);
		TextView tvfinishbonus=(TextView)findViewById(R.id.tv3);

		// Without the bet screen, the shown score is reduced: 45 becomes 25, 20 becomes 0 and 0
		// stays 0, and any negative result is clamped to 0. With the bet screen the score passes
		// through unchanged.
		if(!Game_activityNew.BETSCREEN_CLICKEDORNOT){
			if(score>=30){
				score-=20;
			}else if(score!=0){
				score=0;
			}
			if(score<=0){
				score=0;
			}
		}	
		
		// With no victory bonus, the victory block is hidden and tv2, which otherwise shows the
		// victory bonus, shows the score instead. The finish bonus label always reads 10, whatever
		// finishBonus holds.
		if(victoryBonus==0){
			LinearLayout layoutvictory= (LinearLayout)findViewById(R.id.layout11);
			layoutvictory.setVisibility(View.INVISIBLE);
			View layoutscore = findViewById(R.id.view3);
			layoutscore.setBackgroundResource(R.drawable.round_score);
			tvscore.setText("Score "+String.valueOf(score));
			tvfinishbonus.setText("Finish Bonus 10");
		}else{
			TextView tvscore1=(TextView)findViewById(R.id.tv1);
			tvscore1.setText("Score "+String.valueOf(score));
			TextView tvvictorybonus=(TextView)findViewById(R.id.tv2);
			tvvictorybonus.setText("Victory Bonus "+victoryBonus);
			TextView tvfinishbonus1=(TextView)findViewById(R.id.tv3);
			tvfinishbonus1.setText("Finish Bonus 10");
		}		
		 int count=0;
		 String[] mScores=null;
		// Labels, colors and values are built in the same order, so index i of xVals, colors and
		// yVals1 describes one slice.
		if(victoryBonus!=0){
			 mScores = new String[] { "Score", "Victory Bonus", "Finish Bonus" };
			 count =3; 
			colors.add(Color.rgb(254, 191, 1));
			colors.add(Color.rgb(0, 186, 230));
			colors.add(Color.rgb(126, 220, 2));
		}
		else if(score!=0)
	{
			colors.add(Color.rgb(254, 191, 1));
			colors.add(Color.rgb(0, 186, 230));
			 mScores = new String[] { "Score", "Finish Bonus" };
			 count = 2;
		}
	else{
			colors.add(Color.rgb(126, 220, 2));
			mScores = new String[] { "Finish Bonus" };
		    xVals.add(mScores[0 % mScores.length]);
		    yVals1.add(new Entry(finishBonus, 0));
		    count=0;
		}
		if(count!=0){
		// Entries run score, then the victory bonus if there is one, then the finish bonus;
		// piechart(20, 30, 10) gives three slices of 20, 30 and 10.
		yVals1.add(new Entry(score, 0));
		if(victoryBonus!=0){
		yVals1.add(new Entry(victoryBonus, 0));
		}
		yVals1.add(new Entry(finishBonus, 0));

		 for (int i = 0; i < count; i++) {
		      xVals.add(mScores[i % mScores.length]);
		   }
		}
	
		PieDataSet set1 = new PieDataSet(yVals1, "");
		set1.setSliceSpace(5f);
		set1.setColors(colors);

		PieData data = new PieData(xVals, set1);
		mChart.setData(data);
		mChart.highlightValues(null);
		
		// The total counts score and finish bonus but not the victory bonus, so score 20, bonus 30
		// and finish 10 show 30. Both share captions reuse this field.
		totalscore = score+finishBonus;
		TextView tv=(TextView)findViewById(R.id.scor);
		tv.setText(String.valueOf(totalscore));

		mChart.setCenterTextSize(18f);
		mChart.setHoleColor(Color.rgb(36,50,64));		
		mChart.setDrawLegend(false);

		mChart.invalidate();
	}


	/**
	 * The reduction the adapter applies to each row when the bet screen was not used: 45 gives 25,
	 * any other nonzero value below 30 gives 10, and 0 stays 0.
	 */
	public int adjustScores(int score){
		if(!Game_activityNew.BETSCREEN_CLICKEDORNOT){
			if(score>=30){
				score-=20;
			}else if(score!=0){
				score=10;
			}
			if(score<=0){
				score=0;
			}
		}
		return score;
	}
	/**
	 * Set in setData; it stays 0 when no players were loaded.
	 */
	int totalscore;
	/**
	 * Finds the user's raw score, the top score and whether every player has finished, then splits
	 * the user's score into chart parts.
	 */
	private void checkData(JSONArray jsonArray){
		//================================== Check for the last status  ========================================//
		boolean isAllCompleted=true;
		int maxScore=0;
		int userScore=0;
		String status = "";
		for (int i=0;i<jsonArray.length();i++) {
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				// The user's row is found by comparing FBID with the socket's id, ignoring case;
				// if no row matches, userScore stays 0.
				if(object.getString("FBID").equalsIgnoreCase(objSocket.getid())){
			   		  userScore = Integer.parseInt(object.getString("score"));
					  }
				// maxScore starts at 0, so it stays 0 when every score is negative.
				int score = Integer.parseInt(object.getString("score"));
				if(maxScore<score){
			   		  maxScore = score;
			   	    }
				status=object.getString("Quizstatus");				
				// One player whose status is not Completed makes the whole challenge count as
				// unfinished.
				if(!status.equalsIgnoreCase("Completed")){
					isAllCompleted = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		//========================================================================================//
		/* Condition if all user has completed challenge */
		if(isAllCompleted){
			int victoryBonus=0;
			int finishBonus=10;
			// Ties count, so every player sharing the top score gets the victory bonus. For
			// example, with 3 players and the user on top with 80, the victory bonus is 30 and the
			// score part is 80 - 30 - 10 = 40, giving piechart(40, 30, 10).
			if(maxScore==userScore){
				victoryBonus=playersData.length()*10;
				userScore=userScore-victoryBonus;
			}			
			// The finish bonus is taken only out of a nonzero remainder; a remainder of 0 stays 0.
			if(userScore!=0){
				userScore-=finishBonus;
			}	
			// Sharing is offered only once every player has completed.
			share.setVisibility(View.VISIBLE);
			piechart(userScore,victoryBonus,finishBonus);
		}else{ 
			int finishBonus=10;
			if(userScore!=0){
				userScore-=finishBonus;
			}	
			// For an unfinished challenge there is no victory slice; a user score of 50 gives
			// piechart(40, 0, 10).
			piechart(userScore,0,finishBonus);
		}
	}
@Override
	protected void onPause() {
		super.onPause();
	// An exit not marked by nextactv stops the home service, opens Home with "from" = "Game", and
	// finishes; it then marks the exit, so onStop and onDestroy don't repeat these steps.
	if(nextactv==0 && HomeActivity.objIntent!=null){
	stopService(HomeActivity.objIntent);
	}
		if(nextactv==0){
			Intent intent = new Intent(ChallengeGameResultActivity.this,HomeActivity.class);
			intent.putExtra("from", "Game");
			startActivity(intent);
			finish();
			nextactv=1;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(nextactv==0){
			if(HomeActivity.objIntent!=null)
				stopService(HomeActivity.objIntent);
		}
		if(nextactv==0){
			Intent intent = new Intent(ChallengeGameResultActivity.this,HomeActivity.class);
			intent.putExtra("from", "Game");
			startActivity(intent);
			finish();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(nextactv==0){
			if(HomeActivity.objIntent!=null)
				stopService(HomeActivity.objIntent);
		}
		if(nextactv==0){
			Intent intent = new Intent(ChallengeGameResultActivity.this,HomeActivity.class);
			intent.putExtra("from", "Game");
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		
		Intent objIntent; 
		// Every resume, the first one included, starts the PlayAudio service with choice 3 before
		// the superclass call.
		objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 3);
		startService(objIntent);
		
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Set before either branch so the lifecycle methods don't also send the user to Home when
		// this screen closes; it stays 1 if the dialog is cancelled.
		nextactv=1;
		if(ResultsAdapter.IsResult)
		{
			// The flag is cleared so the next results screen opens with its back button shown.
			ResultsAdapter.IsResult=false;
			finish();
		}
		else
		{
		new AlertDialog.Builder(ChallengeGameResultActivity.this)
		.setMessage("Do you want to quit this Game?")
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						// This stops Game_activityNew's service rather than HomeActivity's; a null
						// intent means nothing is stopped.
						if(Game_activityNew.objIntent!=null)
							stopService(Game_activityNew.objIntent);
						Intent intent = new Intent(ChallengeGameResultActivity.this,HomeActivity.class);
						toHome1 =1;
						if(Game_activityNew.objIntent!=null)
							stopService(Game_activityNew.objIntent);
						startActivity(intent);
						finish();
					}
				})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
								dialog.cancel();
					}
				}).show();
		}
	}
	
/**
 * An inner, non-static adapter that uses the activity's getSystemService, adjustScores and
 * isInteger, and binds one result_cell row per player entry.
 */
public class CustomResultlistBaseAdapter extends BaseAdapter{

	private JSONArray jsonArray;
	private Context context;

	public CustomResultlistBaseAdapter(Context mcontext , JSONArray jsonArray) {
		this.context =mcontext;
		this.jsonArray =jsonArray;
	}

	@Override
	public int getCount() {
		if(jsonArray!=null&&jsonArray.length()>0){
			return jsonArray.length();
		}
		return 0;
	}

	/**
	 * Returns the position itself rather than the player object; getView reads the JSON directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every field below is set again for each
		// position.
		if(convertView == null){
			LayoutInflater inflator = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE  );
			convertView = inflator.inflate(R.layout.result_cell, parent, false);
		}
		View cellresult = convertView;

		FontHelper.applyFont(getApplicationContext(), findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");

		// Only the first five rows get a color; from the sixth row on, a row keeps the background
		// of the view it was inflated or recycled from.
		switch(position)
		{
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

		TextView playername=(TextView)cellresult.findViewById(R.id.textView1_player_name_result);
		TextView playerscore=(TextView)cellresult.findViewById(R.id.textView1_score);
		final ProfilePictureView playerimage=(ProfilePictureView)cellresult.findViewById(R.id.player_result_Image);
		TextView tvStatus=(TextView)cellresult.findViewById(R.id.tvStatus);
		tvStatus.setVisibility(View.VISIBLE);
		
		String  pname = "";
		String  score = "";
		String fbId ="";
		String quizeStatus="";
		
		try {
			
			// A missing key stops reading at that key: fields read before it keep their values and
			// the rest keep their initial values.
			JSONObject player = jsonArray.getJSONObject(position);

			if(player!=null){
				pname = player.getString("FBNAME");
				score = player.getString("score");
				quizeStatus=player.getString("Quizstatus");
				fbId=player.getString("FBID");
				
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		playername.setText(pname);
		int scro = 0;
		// For example, a raw "45" without the bet screen shows 25, a non-numeric score shows 0,
		// and negatives are clamped to 0.
		if(isInteger(score)){
			scro=Integer.parseInt(score);
			scro = adjustScores(scro);
		}
		if(scro<=0){
			scro=0;
		}
		
		playerscore.setText(scro+"");

		tvStatus.setText(quizeStatus);
		
		playerimage.setDrawingCacheEnabled(true);
		playerimage.setPresetSize(ProfilePictureView.SMALL);
		// The picture is loaded by FBID at the small preset size.
		playerimage.setProfileId(fbId);	
		
		return convertView;
	}
	
}
	}
