/*
 * Runs the matchmaking wait screen. It plays a splash video and starts the PlayAudio service. Ten
 * seconds after creation, a background task reads the room from the shared Singeltonsocket, shows
 * the players' profile pictures and polls until the server names the game mode. Two seconds after
 * that task ends, launchactivity stores the subtopic on the socket and opens either
 * Game_activityNew or RandomGame_activityNew. A 15-second timer, started with that task, shows a
 * server-busy dialog instead, unless the launch step has already set the static APPISNOTACTIVE
 * flag.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.facebook.widget.ProfilePictureView;
import com.draveza.quizinga.util.ExceptionHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FindMatchActivity extends Activity {

	/**
	 * Delay before matchmaking begins: 1000 * 10 = 10,000 ms.
	 */
	private static int SPLASH_TIME_OUT = 1000 * 10 ;
	String id;
	String rinfo;

	private ProfilePictureView ivPlayer1;
	private ProfilePictureView ivPlayer2;
	private ProfilePictureView ivPlayer3;
	private ProfilePictureView ivPlayer4;
	private ProfilePictureView ivPlayer5;

	private RelativeLayout rlPlayer1;
	private RelativeLayout rlPlayer2;
	private RelativeLayout rlPlayer3;
	private RelativeLayout rlPlayer4;
	private RelativeLayout rlPlayer5;

	private Thread thread2;
	ArrayList<String> fids = new ArrayList<String>();
	private int count = 0;
	int nextactv = 0;
	JSONArray listOfUsers;
	
	
	/**
	 * Static so that subtopic() can return it without an instance; it is set from the launching
	 * intent's subTopic extra when matchmaking starts.
	 */
	static String subtopic;

	/**
	 * Reset to false on each creation and set to true just before launchactivity runs; the busy
	 * timer shows its dialog only while this is still false.
	 */
	static public boolean APPISNOTACTIVE;

	/**
	 * Task whose onPreExecute shows the server-busy dialog; it is built at the end of onCreate and
	 * is executed only by the busy timer.
	 */
	private AsyncTask<Void, Void, Void> async;

	/**
	 * Holds the busy timer so the launch step can cancel it with removeCallbacksAndMessages.
	 */
	private Handler closeAppAsyncHandler;

	private Singeltonsocket objSocket = Singeltonsocket.getInstance();
	
	String event=	"";
	protected RelativeLayout progress_bar_lay;
	
	private Intent objIntent;
	
	boolean autobots;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Installs the app's ExceptionHandler for uncaught exceptions on threads that have no
		// handler of their own, including the AsyncTask workers below.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				this));
		APPISNOTACTIVE = false;
		setContentView(R.layout.find_match);
		final VideoView video = (VideoView) findViewById(R.id.video);
		Uri video1 = Uri.parse("android.resource://" + getPackageName()
				+ "/" + R.raw.splash);
		video.setVideoURI(video1);
		video.start();
		// PlayAudio receives choice 2; onPause stops the service through this same intent.
		objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 2);
		startService(objIntent);

		ivPlayer1 = (ProfilePictureView) findViewById(R.id.ivPlayer1);
		ivPlayer2 = (ProfilePictureView) findViewById(R.id.ivPlayer2);
		ivPlayer3 = (ProfilePictureView) findViewById(R.id.ivPlayer3);
		ivPlayer4 = (ProfilePictureView) findViewById(R.id.ivPlayer4);
		ivPlayer5 = (ProfilePictureView) findViewById(R.id.ivPlayer5);

		rlPlayer1 = (RelativeLayout) findViewById(R.id.rlPlayer1);
		rlPlayer2 = (RelativeLayout) findViewById(R.id.rlPlayer2);
		rlPlayer3 = (RelativeLayout) findViewById(R.id.rlPlayer3);
		rlPlayer4 = (RelativeLayout) findViewById(R.id.rlPlayer4);
		rlPlayer5 = (RelativeLayout) findViewById(R.id.rlPlayer5);

		// The caller must supply extras including ID, which is passed on to whichever game
		// activity starts.
		id =getIntent().getExtras().getString("ID");
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Show the progress indicator after the delay
				progress_bar_lay = (RelativeLayout) findViewById(R.id.progress_bar_lay);
				progress_bar_lay.setVisibility(View.VISIBLE);
			}
		}, 7000);
		// Timings counted from creation: matchmaking starts at 10 s, the busy dialog can appear at
		// 25 s, and a launch comes 2 s after populateplayers returns.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
 
					try
					{
						  // toString() throws if subTopic is missing; the catch below prints the
						  // error and no matchmaking task starts.
						  subtopic=	getIntent().getExtras().get("subTopic").toString();
			
					   new AsyncTask<Void, Void, Void>() {

					    @Override
					    protected void onPreExecute() { 
					    	closeAppAsyncHandler = new Handler();
					    	// Report the server as busy if no match was launched in time
					    	closeAppAsyncHandler.postDelayed(new Runnable() {
			
							@Override
							public void run() {
								// Fires 15 s after the task starts; if the launch step has not yet
								// set the flag by then, it runs the busy-dialog task.
								if (!APPISNOTACTIVE) {
		
									async.execute();
								}
							}
							 }, 15000);
					    	
					    }

					    @Override
					    protected Void doInBackground(Void... params) {
					        // Background Code
					    	try
							{
					    
									// Blocks this worker thread until the socket reports a game
									// mode; an exception is printed and the task still finishes,
									// so onPostExecute still schedules a launch.
									populateplayers();
					    
					    }catch(Exception e)
							{
								e.printStackTrace();
							}
							
							 
					        return null;
					    }

					    @Override
					    protected void onPostExecute(Void result) {  
					    	// The launch runs 2 s after populateplayers returns, on the main
					    	// thread, because it starts activities.
					    	new Handler().postDelayed(new Runnable() {
								 
								
								@Override
								public void run() {
									// Set before launching so the busy timer does nothing if it
									// fires; removing its callbacks afterwards cancels it
									// outright.
									APPISNOTACTIVE = true;
									launchactivity();
									closeAppAsyncHandler.removeCallbacksAndMessages(null);	
								}
								 }, 2000);
								
							
					    }
					}.execute();
					}catch(Exception e)
					{
						e.printStackTrace();
						
					}
					 
				
			}
		}, SPLASH_TIME_OUT);

		// Built here but not started; only the busy timer calls execute(), and an AsyncTask can be
		// executed only once.
		async = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// The dialog cannot be cancelled, so OK is the only way out; it starts Login with
				// CLEAR_TOP and then kills the process.
				AlertDialog alert =  new AlertDialog.Builder(FindMatchActivity.this)
				.setMessage("Server is busy right now ...please try again!!")
				.setPositiveButton("OK", 
						new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
					
						Intent intent = new Intent(FindMatchActivity.this,Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
		
								// Stop the activity
						Process.killProcess(Process.myPid());
						System.exit(0);
					}
				
				}).show();
				alert.setCancelable(false);
			}

			@Override
			protected Void doInBackground(Void... params) {
				FindMatchActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}

		};

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		// Swallowing the back key, together with the empty onBackPressed, keeps the user on this
		// screen until a game launches or the busy dialog appears.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
    public void onBackPressed() {}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progress_bar_lay !=null){
			progress_bar_lay.setVisibility(View.GONE);
		}
		if(thread2!=null)
			thread2.interrupt();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the PlayAudio service started in onCreate.
		if (objIntent != null) {
			stopService(objIntent);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.objIntent == null) {
			Intent objIntent = new Intent(this, PlayAudio.class);
			objIntent.putExtra("choice", 2);
			startService(objIntent);
		}
	}

	/**
	 * Lets other classes read the subtopic of the current match; it is null until the matchmaking
	 * task has read it.
	 */
	static String subtopic() {
		
		return subtopic;
		
	}

	/**
	 * Runs on the AsyncTask worker thread. A null or empty room skips the player display, but the
	 * event poll below runs either way.
	 */
	public void populateplayers() throws JSONException {

		JSONObject room = objSocket.getpopulateplayers();

		// Comparing with {} treats a room object that has no keys the same as a missing one.
		if (room != null && !room.toString().equals("{}")) {

			rinfo = room.get("roomI").toString();
			System.out.println("ROOMIDDDD" + rinfo);

			// The room id is stored on the socket and also kept in rinfo for the random-game
			// intent.
			objSocket.setroomId(rinfo);

			listOfUsers = room.getJSONArray("listOfUsers");

			if (listOfUsers != null && listOfUsers.length() > 0) {

				for (int i = 0; i < listOfUsers.length(); i++) {

					JSONObject o = listOfUsers.getJSONObject(i);

					String fbId = o.getString("FBID");

					// Index i picks the slot: users 0 to 4 fill slots 1 to 5, and from index 5
					// onward no slot matches and the picture is skipped.
					loadPlayerImage(i, fbId);

				}
			}

			count++;
		}
		
		
		// Loops without sleeping, re-reading the event name until it is autobot or random; any
		// other value keeps the loop going.
		event = objSocket.getEventName();

		// Wait until the server tells which game mode to start
		while (!event.equals("autobot") && !event.equals("random")) {

			event = objSocket.getEventName();

		}
		

	}

	/**
	 * Runs on the main thread after populateplayers, whose loop left event as autobot or random;
	 * any other value starts nothing.
	 */
	public void launchactivity() {

		nextactv = 1;
		objSocket.setsubtopic(subtopic);
		
		if (event.equals("autobot")) {
		 

			Intent mainIntent = new Intent(FindMatchActivity.this,
					Game_activityNew.class);
			mainIntent.putExtra("ID", id);

			startActivity(mainIntent);
			finish();
		}
		// else launch random activity
		else if (event.equals("random")) {
 
			// Only the random mode asks the socket for its question list and passes the room id
			// on.
			objSocket.questionlist();
			Intent mainIntent = new Intent(FindMatchActivity.this,
					RandomGame_activityNew.class);
			mainIntent.putExtra("ID", id);
			mainIntent.putExtra("roomI", rinfo);

			startActivity(mainIntent);
			finish();
		}
	

		
	}

	/**
	 * Callable from the worker thread because the view work is posted to the UI thread.
	 */
	private void loadPlayerImage(final int playerNo, final String id) {
		FindMatchActivity.this.runOnUiThread(new Runnable() {
			public void run() {

				RelativeLayout relativeLayout = getPlayerLayout(playerNo);

				// A slot that is already shown is left as it is, so a repeated index does not
				// reload its picture.
				if (relativeLayout != null && !relativeLayout.isShown()) {

					relativeLayout.setVisibility(View.VISIBLE);

					ProfilePictureView imageView = getPlayerImageView(playerNo);
					imageView.setDrawingCacheEnabled(true);
					imageView
							.setPresetSize(ProfilePictureView.SMALL);

					imageView.setProfileId(id);

				}

			}
		});

	}

	/**
	 * Decodes a Base64 string with no line breaks into bytes and then into a Bitmap; BitmapFactory
	 * returns null if the bytes are not a decodable image.
	 */
	@SuppressLint("NewApi")
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);

	}

	/**
	 * Scales the source into a 48dp square clipped to a circle. At density 2.0 the target is 96 by
	 * 96 pixels, with the circle centred at (47.5, 48) and a radius of min(95, 96) / 2 = 47.5.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {

		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		int targetWidth = (int) (48 * density);
		int targetHeight = (int) (48 * density);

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
		canvas.drawBitmap(
				sourceBitmap,
				new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap
						.getHeight()), new Rect(0, 0, targetWidth,
						targetHeight), null);
		return targetBitmap;
	}

	/**
	 * Maps 0 to 4 onto the five picture views; any other number gives null.
	 */
	private ProfilePictureView getPlayerImageView(final int playerNo) {

		ProfilePictureView imageView = null;
		switch (playerNo) {
		case 0:
			imageView = ivPlayer1;
			break;
		case 1:
			imageView = ivPlayer2;
			break;
		case 2:
			imageView = ivPlayer3;
			break;
		case 3:
			imageView = ivPlayer4;
			break;
		case 4:
			imageView = ivPlayer5;
			break;

		}
		return imageView;
	}

	/**
	 * Same mapping as getPlayerImageView but for the surrounding layouts; loadPlayerImage checks
	 * this result for null before touching the picture view.
	 */
	private RelativeLayout getPlayerLayout(final int playerNo) {

		RelativeLayout layout = null;
		switch (playerNo) {
		case 0:
			layout = rlPlayer1;
			break;
		case 1:
			layout = rlPlayer2;
			break;
		case 2:
			layout = rlPlayer3;
			break;
		case 3:
			layout = rlPlayer4;
			break;
		case 4:
			layout = rlPlayer5;
			break;

		}
		return layout;
	}

}
