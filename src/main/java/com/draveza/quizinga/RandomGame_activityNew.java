/*
 * Runs one multiplayer quiz game on screen, fed by the shared socket singleton: getData turns its
 * stored game list into questions and players, placing the user at slot 0 when present, or polls
 * until that list appears. Each question runs on an 11 s countdown. The user's click goes out
 * through sendUserData, and responses for any player come in through updatePlayerData, which
 * passes them to changeStatus to colour, score and mark that player. A question ends on its timer
 * or as soon as every player is marked answered; CounterClass.onFinish then reveals the answer
 * and, after 2 s, loads the next step. After question index 5 a bet screen lets players risk 20 to
 * 200 points, settled in the risk round at index 6, while questionNo, betload and bet select these
 * phases and isMoveToNext lets only one exit send a final result.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.draveza.quizinga.DataObj.PlayerDo;
import com.draveza.quizinga.DataObj.QuestionDo;
import com.draveza.quizinga.DataObj.QuizeDo;
import com.draveza.quizinga.util.FontHelper;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself: the four option buttons report clicks to onClick,
 * and the question animation reports to the three empty animation callbacks.
 */
@SuppressLint("DefaultLocale")
public class RandomGame_activityNew extends Activity implements
		View.OnClickListener, Animation.AnimationListener {
	/**
	 * Drives the progress wheel over the same 11 s window as counterClass; startTimer and
	 * stopTimer always start and cancel the two together.
	 */
	private ProgressCounterClass progressCounterClass;
	/**
	 * Question and bet-screen countdown whose onFinish decides what comes next; changeStatus also
	 * calls onFinish directly once all players have answered.
	 */
	private CounterClass counterClass;
	private ProgressWheel pwTimer;
	/**
	 * Questions and players parsed by getData; null when the list was not yet available, in which
	 * case no timers, players or question are set up.
	 */
	private QuizeDo quizeDo;
	/**
	 * Zero-based index into quizeDo.vecQuestionDos and the QID sent to and matched from the
	 * socket; it stays at 5 through the bet screen and becomes 6 for the risk round.
	 */
	private int questionNo = 0;
	/**
	 * Correct option letter for the current question, compared case-insensitively with each answer
	 * letter.
	 */
	private String questionAns = "";
	private TextView tvQuestion, tvTimer, tvsPlayer1, tvsPlayer2, tvsPlayer3,
			tvsPlayer4,tvsPlayer5;
	private Button btnOPT1, btnOPT2, btnOPT3, btnOPT4;
	private ProfilePictureView ivPlayer1, ivPlayer2, ivPlayer3, ivPlayer4,ivPlayer5;
	/**
	 * Shared socket singleton that supplies the game list and the user's identity and carries
	 * every emit.
	 */
	private Singeltonsocket objSocket;
	private LinearLayout llPlayer1, llPlayer2, llPlayer3, llPlayer4,llPlayer5;
	private View vPlayer12, vPlayer23, vPlayer34, vPlayer45;

	private String TAG = "Game_activityNew";
	/**
	 * Per-question time in ms; with the 1 s tick, currentCount counts down from about 10 to 0.
	 */
	private long startTime = 11000;
	private long interval = 1000;
	private long progressInterval = 1;
	/**
	 * Strings rather than numbers: resTime is the whole seconds left when the user answered,
	 * resAns the chosen letter, both "0" until an answer is given; currentCount is the live value
	 * written by onTick.
	 */
	private String resTime = "0";
	private String resAns = "0";
	private String currentCount = "0";
	/**
	 * Number of players counted in loadPlayers; a question ends early when this equals the number
	 * of state tags set to "1".
	 */
	private int playingPlayers = 0;
	/**
	 * Set once every player has answered, so onTick stops overwriting currentCount and the timer
	 * text.
	 */
	private boolean isAllAreDone = false;
	private boolean isChallenge = false;
	/**
	 * Guards the exits: once true, onPause, the quit dialogs and moveToResultScreen no longer send
	 * a result or start another screen.
	 */
	private boolean isMoveToNext = false;
	private String roomId = "";
	/**
	 * The user's answer letter and time for each recorded question, appended in onFinish outside
	 * the bet screen and sent in the challenge result.
	 */
	private Vector<String> vecResTime, vecResAns; 
	Tracker tracker ;
	/**
	 * ffinger counts correct answers received for the current question and is reset by
	 * loadQuestion, so a value of 1 marks the first correct one; ofinger counts the user's
	 * first-correct answers toward a streak of three.
	 */
	private int ffinger=0,ofinger=0;
	/**
	 * The user's own bet, set from the option picked on the bet screen; starts at 20.
	 */
	private int betval=20;
	/**
	 * 0 until the bet screen has been shown once, then 1, so onFinish shows that screen only the
	 * first time question index 5 ends.
	 */
	private int bet;
	LinearLayout layoot_root;
	private Button betp1,betp2,betp3,betp4,betp5;
	/**
	 * 1 while the bet screen is up; onClick, onFinish, changeStatus and updatePlayerData all
	 * switch their behaviour on it.
	 */
	private int betload=0;
	HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
	/**
	 * animMove is reloaded for every question; animMove3 carries the streak badges shown in
	 * changeStatus.
	 */
	Animation animMove,animMove1,animMove2,animMove3;
	 ImageView ivStatePlayer1, ivStatePlayer2, ivStatePlayer3,
				ivStatePlayer4,ivStatePlayer5;
	/**
	 * Separators between the bet buttons, shown by loadBetVal according to the number of players.
	 */
	private View vPlayer1, vPlayer2, vPlayer3, vPlayer4;
	/**
	 * Static and public, so it outlives this instance; onClick sets it when a bet is picked and
	 * the auto-bet timer in loadBetScreen reads and clears it.
	 */
	public static boolean isBetClicked=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isBetClicked=false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 Game_activityNew.BETSCREEN_CLICKEDORNOT=false;
		// Once isCloseApp is set by the back-button quit dialog, any later creation of this
		// activity ends the process instead of building the screen; nothing here sets it back to
		// false.
		if(!isCloseApp)
		{
			setContentView(R.layout.gameplay_challenge);
			layoot_root = (LinearLayout)findViewById(R.id.activity_root);
		
			FontHelper.applyFont(getApplicationContext(), findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
		// Type "Challenge" in any case switches to challenge mode: no bet payouts or streaks, and
		// results go out as challengequizEndResult. roomId from the intent is later overwritten by
		// getData from the game list.
		if (getIntent().hasExtra("Type")) {
			if (getIntent().getStringExtra("Type").equalsIgnoreCase("Challenge")) {
				isChallenge = true;
			}
		}

		if (getIntent().hasExtra("roomI")) {
			roomId = getIntent().getStringExtra("roomI");
		}
		llPlayer1 = (LinearLayout) findViewById(R.id.llPlayer1);
		llPlayer2 = (LinearLayout) findViewById(R.id.llPlayer2);
		llPlayer3 = (LinearLayout) findViewById(R.id.llPlayer3);
		llPlayer4 = (LinearLayout) findViewById(R.id.llPlayer4);
		llPlayer5 = (LinearLayout) findViewById(R.id.llPlayer5);
		ivPlayer1 = (ProfilePictureView) findViewById(R.id.ivPlayer1);
		ivPlayer2 = (ProfilePictureView) findViewById(R.id.ivPlayer2);
		ivPlayer3 = (ProfilePictureView) findViewById(R.id.ivPlayer3);
		ivPlayer4 = (ProfilePictureView) findViewById(R.id.ivPlayer4);
		ivPlayer5 = (ProfilePictureView) findViewById(R.id.ivPlayer5);
		 ivStatePlayer1 = (ImageView) findViewById(R.id.ivStatePlayer1);
		 ivStatePlayer2 = (ImageView) findViewById(R.id.ivStatePlayer2);
		 ivStatePlayer3 = (ImageView) findViewById(R.id.ivStatePlayer3);
		 ivStatePlayer4 = (ImageView) findViewById(R.id.ivStatePlayer4);
		 ivStatePlayer5 = (ImageView) findViewById(R.id.ivStatePlayer5);
		tvsPlayer1 = (TextView) findViewById(R.id.tvsPlayer1);
		tvsPlayer2 = (TextView) findViewById(R.id.tvsPlayer2);
		tvsPlayer3 = (TextView) findViewById(R.id.tvsPlayer3);
		tvsPlayer4 = (TextView) findViewById(R.id.tvsPlayer4);
		tvsPlayer5 = (TextView) findViewById(R.id.tvsPlayer5);
		vPlayer12 = findViewById(R.id.vPlayer12);
		vPlayer23 = findViewById(R.id.vPlayer23);
		vPlayer34 = findViewById(R.id.vPlayer34);
		vPlayer45 = findViewById(R.id.vPlayer45);
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		pwTimer = (ProgressWheel) findViewById(R.id.pwTimer);
		btnOPT1 = (Button) findViewById(R.id.btnOPT1);
		btnOPT2 = (Button) findViewById(R.id.btnOPT2);
		btnOPT3 = (Button) findViewById(R.id.btnOPT3);
		btnOPT4 = (Button) findViewById(R.id.btnOPT4);

		// All player rows, separators and bet buttons start hidden; manageViews and loadBetVal
		// show only as many as there are players.
		llPlayer1.setVisibility(View.GONE);
		llPlayer2.setVisibility(View.GONE);
		llPlayer3.setVisibility(View.GONE);
		llPlayer4.setVisibility(View.GONE);
		llPlayer5.setVisibility(View.GONE);
		vPlayer12.setVisibility(View.GONE);
		vPlayer23.setVisibility(View.GONE);
		vPlayer34.setVisibility(View.GONE);
		vPlayer45.setVisibility(View.GONE);

		btnOPT1.setOnClickListener(this);
		btnOPT2.setOnClickListener(this);
		btnOPT3.setOnClickListener(this);
		btnOPT4.setOnClickListener(this);
		
		// "-1" marks a state view not yet refreshed; only "1" counts as answered in
		// getAnseredPlayerCount.
		ivStatePlayer1.setTag("-1");
		ivStatePlayer2.setTag("-1");
		ivStatePlayer3.setTag("-1");
		ivStatePlayer4.setTag("-1");
		ivStatePlayer5.setTag("-1");
		vPlayer1 = findViewById(R.id.vPlayer1);
		vPlayer2 = findViewById(R.id.vPlayer2);
		vPlayer3 = findViewById(R.id.vPlayer3);
		vPlayer4 = findViewById(R.id.vPlayer4);
		betp1=(Button) findViewById(R.id.betp1);
		betp2=(Button) findViewById(R.id.betp2);
		betp3=(Button) findViewById(R.id.betp3);
		betp4=(Button) findViewById(R.id.betp4);
		betp5=(Button) findViewById(R.id.betp5);
		betp1.setVisibility(View.GONE);
		betp2.setVisibility(View.GONE);
		betp3.setVisibility(View.GONE);
		betp4.setVisibility(View.GONE);
		betp5.setVisibility(View.GONE);
		vPlayer1.setVisibility(View.GONE);
		vPlayer2.setVisibility(View.GONE);
		vPlayer3.setVisibility(View.GONE);
		vPlayer4.setVisibility(View.GONE);
		objSocket = Singeltonsocket.getInstance();
		tracker= GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		tracker.setStartSession(true);
		tracker.setAppScreen("Activity");
		tracker.trackEvent("Button Category",objSocket.getsubtopic() + "", null, 0L);
		tracker.trackView();
		// getData may return null and schedule a retry that recreates the activity; only a ready
		// list gets timers, socket registration and the first question.
		quizeDo = getData();
		if (quizeDo != null) {
			vecResAns = new Vector<String>();
			vecResTime = new Vector<String>();
			counterClass = new CounterClass(startTime, interval);
			progressCounterClass = new ProgressCounterClass(startTime,
					progressInterval);
			objSocket.setActivity(RandomGame_activityNew.this);
			// loadPlayers has to run before loadQuestion, since refreshViews and the early-finish
			// check rely on playingPlayers and the player order it sets up.
			loadPlayers(quizeDo.vecPlayerDos);
			loadQuestion(questionNo, quizeDo.vecQuestionDos);
		}
		}
	else
	{
		System.exit(0);
	}
	}

	@Override
	public void onClick(View v) {
		// All options are disabled and only the chosen one re-enabled and highlighted, so the
		// choice cannot be changed for this question.
		disableAns();
		v.setEnabled(true);
		v.setBackgroundResource(R.drawable.selectedans);

		// The answer time is the whole seconds shown by onTick, so clicking with 7.4 s left
		// records "7".
		resTime = currentCount;
		// Bet branch, taken only on the bet screen outside challenge mode. The letter still goes
		// out, and updatePlayerData turns it back into an amount for the other players.
		if (questionNo == 5 &&  betload==1 && !isChallenge) {

			// The score is sent unchanged, since placing a bet does not score by itself.
			int score = Integer.parseInt(tvsPlayer1.getText().toString());

			switch (v.getId()) {

			case R.id.btnOPT1:
				betval= 20;
				resAns = "a";
				isBetClicked=true;
				break;

			case R.id.btnOPT2:
				betval= 50;
				resAns = "b";
				isBetClicked=true;
				break;

			case R.id.btnOPT3:
				betval= 100;
				resAns = "c";
				isBetClicked=true;
				break;

			case R.id.btnOPT4:
				betval= 200;
				resAns = "d";
				isBetClicked=true;
				break;

			default:
				betval= 20;
				break;

			}
			// Index 0 is where getData puts the user, so their own bet shows on the first bet
			// button; changeStatus reads that text back in the risk round.
			Button objb = getPlayerbetView(0);
			objb.setText(betval+"");
			Toast.makeText(getApplicationContext(), betval+"", Toast.LENGTH_SHORT).show();
			sendUserData(resAns, resTime, questionNo, "" + score);

		} else {
			// Normal question: a correct letter scores 10 plus the seconds left, so 30 with 7 s
			// left becomes 30 + 7 + 10 = 47; a wrong one vibrates and keeps the score.
			switch (v.getId()) {
			case R.id.btnOPT1:
				resAns = "a";
				break;
			case R.id.btnOPT2:
				resAns = "b";
				break;
			case R.id.btnOPT3:
				resAns = "c";
				break;
			case R.id.btnOPT4:
				resAns = "d";
				break;

			default:
				break;
			}
			int score;
			if (resAns.equalsIgnoreCase(questionAns)) {
				 status_user=1;
				score = Integer.parseInt(tvsPlayer1.getText().toString())+(Integer.parseInt(resTime)+10); 
			} else {
				 Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			        // Vibrate for 500 milliseconds
			        vib.vibrate(500);
			        status_user=2;
					score = Integer.parseInt(tvsPlayer1.getText().toString());
			}
			// Only the computed cumulative score is sent; the score label itself is changed by
			// changeStatus, not here.
			sendUserData(resAns, resTime, questionNo, "" + score);

		}
	}

	/**
	 * Builds the QuizeDo from the socket's stored random game list; returns null while the list is
	 * missing or when a required key is absent.
	 */
	private QuizeDo getData() {

		QuizeDo quizeDo = null;
		try {
			quizeDo = new QuizeDo();

			JSONObject randomList = objSocket.randomtlist();
			// Until the list is neither null nor "{}", null is returned and the socket is asked
			// again every 100 ms with the main thread left free; the screen is made again once
			// the list is here. If it is still missing after AppConstants.DELAYTIME, an alert
			// whose OK button finishes the activity is shown.
			if (randomList == null || randomList.toString().equals("{}")) {
				final long asked = SystemClock.uptimeMillis();
				final Handler wait = new Handler();
				wait.postDelayed(new Runnable() {

					@Override
					public void run() {
						JSONObject list = objSocket.randomtlist();
						// Once the activity is finishing, the polling loop stops without
						// recreating or alerting.
						if (isFinishing()) {
							return;
						}
						if (list != null && !list.toString().equals("{}")) {
							// isMoveToNext is set first so the onPause that recreate triggers is
							// not treated as a quit that would send a zero-score result and go
							// home.
							isMoveToNext = true;
							recreate();
							return;
						}
						if (SystemClock.uptimeMillis() - asked < AppConstants.DELAYTIME) {
							wait.postDelayed(this, 100);
							return;
						}
						new AlertDialog.Builder(RandomGame_activityNew.this)
								.setTitle("oops!!")
								.setMessage(AppConstants.alertmsg)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();

					}
				}, 100);
				return null;
			}
			// "Questions", "listOfUsers" and "roomI" are required: a missing one throws
			// JSONException and the method returns null with no retry. Fields inside each entry
			// are optional and become "" through getDataFromJson.
			JSONArray questions = randomList.getJSONArray("Questions");
			JSONArray players = randomList.getJSONArray("listOfUsers");
			roomId = randomList.get("roomI").toString();
			int i;

			Vector<PlayerDo> vecPlayerDos = new Vector<PlayerDo>();
			Vector<QuestionDo> vecQuestionDos = new Vector<QuestionDo>();

			for (i = 0; i < questions.length(); i++) {
				JSONObject object = questions.getJSONObject(i);
				QuestionDo questionDo = new QuestionDo();
				questionDo.question = getDataFromJson(object, "QUESTION");
				questionDo.answer = getDataFromJson(object, "ANS");
				questionDo.OP1 = getDataFromJson(object, "OP1");
				questionDo.OP2 = getDataFromJson(object, "OP2");
				questionDo.OP3 = getDataFromJson(object, "OP3");
				questionDo.OP4 = getDataFromJson(object, "OP4");
				vecQuestionDos.add(questionDo);
			}

			for (i = 0; i < players.length(); i++) {
				JSONObject object = players.getJSONObject(i);
				PlayerDo playerDo = new PlayerDo();

				playerDo.challengedByFBNAME = getDataFromJson(object,
						"challengedByFBNAME");
				playerDo.time = getDataFromJson(object, "time");
				playerDo.FBID = getDataFromJson(object, "FBID");
				playerDo.FBCITY = getDataFromJson(object, "FBCITY");
				playerDo.Quizstatus = getDataFromJson(object, "Quizstatus");
				playerDo.challengedByFBID = getDataFromJson(object,
						"challengedByFBID");
				playerDo.score = getDataFromJson(object, "score");
				playerDo.sharestatus = getDataFromJson(object, "sharestatus");
				playerDo.FBPIC = getDataFromJson(object, "FBPIC");
				playerDo.FBNAME = getDataFromJson(object, "FBNAME");

				int j;
				Vector<String> vecresAns = new Vector<>();
				Vector<String> vecresTime = new Vector<>();
				// The per-player answer and time arrays are optional; without them the player's
				// vectors stay empty.
				if (object.has("resAns")) {
					JSONArray arrayresAns = object.getJSONArray("resAns");
					for (j = 0; j < arrayresAns.length(); j++) {
						vecresAns.add(arrayresAns.getString(j));
					}
				}
				if (object.has("resTime")) {
					JSONArray arrayresTime = object.getJSONArray("resTime");
					for (j = 0; j < arrayresTime.length(); j++) {
						vecresTime.add(arrayresTime.getString(j));
					}
				}
				playerDo.vecresTime = vecresTime;
				playerDo.vecresAns = vecresAns;
				
				// the current user is always placed first
				if (playerDo.FBID.equalsIgnoreCase(objSocket.getid())) {
					vecPlayerDos.add(0, playerDo);
				} else {
					vecPlayerDos.add(playerDo);
				}

			}

			quizeDo.vecPlayerDos = vecPlayerDos;
			quizeDo.vecQuestionDos = vecQuestionDos;

		} catch (JSONException e1) {
			quizeDo = null;
			e1.printStackTrace();
		}

		return quizeDo;
	}

	/**
	 * Shows the rows for the player count, then for each index sets the picture and a "0" score
	 * and counts the player; these indices are the ones every getPlayer*View lookup uses.
	 */
	private void loadPlayers(Vector<PlayerDo> vecPlayerDos) {
		if (vecPlayerDos != null && vecPlayerDos.size() > 0) {
			manageViews(vecPlayerDos.size());
			for (int i = 0; i < vecPlayerDos.size(); i++) {
				PlayerDo playerDo = vecPlayerDos.get(i);
				loadPlayerImage(i, playerDo.FBID);
				playingPlayers++;
				loadPlayerScore(i, "0");

			}
		}
	}

	private void loadPlayerScore(int playerNo, String playerScore) {
		TextView textView = getPlayerScoreView(playerNo);
		textView.setText(playerScore);
	}

	private void loadPlayerImage(int playerNo, String id) {
		ProfilePictureView imageView = getPlayerImageView(playerNo);
		// The picture is fetched by profile id at the small preset size.
		imageView.setPresetSize(ProfilePictureView.SMALL);
		imageView.setDrawingCacheEnabled(true);
		imageView.setProfileId(id);
	}

	/**
	 * Only counts 2 to 5 are handled; any other count leaves every player row and separator
	 * hidden.
	 */
	private void manageViews(int size) {
		switch (size) {
		case 2:
			llPlayer1.setVisibility(View.VISIBLE);
			llPlayer2.setVisibility(View.VISIBLE);
			vPlayer12.setVisibility(View.VISIBLE);
			break;

		case 3:
			llPlayer1.setVisibility(View.VISIBLE);
			llPlayer2.setVisibility(View.VISIBLE);
			llPlayer3.setVisibility(View.VISIBLE);
			vPlayer12.setVisibility(View.VISIBLE);
			vPlayer23.setVisibility(View.VISIBLE);
			break;

		case 4:
			llPlayer1.setVisibility(View.VISIBLE);
			llPlayer2.setVisibility(View.VISIBLE);
			llPlayer3.setVisibility(View.VISIBLE);
			llPlayer4.setVisibility(View.VISIBLE);
			vPlayer12.setVisibility(View.VISIBLE);
			vPlayer23.setVisibility(View.VISIBLE);
			vPlayer34.setVisibility(View.VISIBLE);
			break;
		case 5:
			llPlayer1.setVisibility(View.VISIBLE);
			llPlayer2.setVisibility(View.VISIBLE);
			llPlayer3.setVisibility(View.VISIBLE);
			llPlayer4.setVisibility(View.VISIBLE);
			llPlayer5.setVisibility(View.VISIBLE);
			vPlayer12.setVisibility(View.VISIBLE);
			vPlayer23.setVisibility(View.VISIBLE);
			vPlayer34.setVisibility(View.VISIBLE);
			vPlayer45.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Decodes NO_WRAP Base64 into a bitmap; BitmapFactory returns null when the bytes are not a
	 * decodable image, and Base64.decode throws IllegalArgumentException on malformed input.
	 */
	@SuppressLint("NewApi")
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP);
		return BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length);
	}
	/**
	 * Draws the source into a 45 dp square clipped to a circle. At density 2 the target is 90 x 90
	 * px, with the circle centred at (44.5, 45) and radius min(89, 90) / 2 = 44.5.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
		int targetWidth = (int)(45*density);
		int targetHeight = (int)(45*density);
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, 
				targetHeight,Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight) / 2,
				(Math.min(((float) targetWidth - 1), 
						((float) targetHeight)) / 2),
						Path.Direction.CCW);

		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		// The whole source is stretched into the full target rect, so a non-square source is
		// distorted rather than cropped.
		canvas.drawBitmap(sourceBitmap, 
				new Rect(0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight()), 
						new Rect(0, 0, targetWidth,
								targetHeight), null);
		return targetBitmap;
	}
	/**
	 * Indices past the end do nothing; onFinish checks the size before calling. Answer fields,
	 * ffinger and state tags are reset before startTimer so the last question's answers cannot
	 * count toward this one.
	 */
	private void loadQuestion(int qusNo, Vector<QuestionDo> vecQuestionDos) {
		if (qusNo < vecQuestionDos.size()) {
			QuestionDo questionDo = vecQuestionDos.get(qusNo);
			tvQuestion.setText(questionDo.question);
			showAnimationQuestion();
			btnOPT1.setText(questionDo.OP1);
			btnOPT2.setText(questionDo.OP2);
			btnOPT3.setText(questionDo.OP3);
			btnOPT4.setText(questionDo.OP4);
			questionAns = questionDo.answer;
			resTime = "0";
			resAns = "0";
			currentCount = "0";
			isAllAreDone = false;
			ffinger=0;
			// refreshViews calls changeStatus with status 0 for every player, which sets each tag
			// to "0" so the answered count starts at zero.
			refreshViews(quizeDo.vecPlayerDos);
			startTimer();
			enableAns();
		}
	}



/**
 * Undoes loadBetScreen's layout for the risk round: vertical option rows, full-width buttons, and
 * the bet row and risk image buttons hidden. The bet buttons keep their texts, which changeStatus
 * reads to settle each player's bet.
 */
private void updateview() {
	layoot_root.setBackgroundResource(R.color.barcolor);
	LinearLayout layoutp = (LinearLayout) findViewById(R.id.layoutplayers);
	LinearLayout.LayoutParams lpar = (LinearLayout.LayoutParams) layoutp
			.getLayoutParams();
	LinearLayout layopt = (LinearLayout) findViewById(R.id.layoutoption);
	LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) layopt
			.getLayoutParams();
	
	
	LinearLayout layopt1 = (LinearLayout) findViewById(R.id.layoutoption1);
	LinearLayout.LayoutParams lparams1 = (LinearLayout.LayoutParams) layopt1
			.getLayoutParams();
	
	LinearLayout layopt2 = (LinearLayout) findViewById(R.id.layoutbetplayers);
	ViewGroup.LayoutParams params1 = btnOPT1.getLayoutParams();
	ViewGroup.LayoutParams params2 = btnOPT2.getLayoutParams();
	ViewGroup.LayoutParams params3 = btnOPT3.getLayoutParams();
	ViewGroup.LayoutParams params4 = btnOPT4.getLayoutParams();	
	lpar.setMargins(0, 0, 0, 0);
	layopt.setOrientation(LinearLayout.VERTICAL);
	lparams.weight = 0.1f;
	lparams.setMargins(0, 0, 0, 0);
	layopt1.setOrientation(LinearLayout.VERTICAL);
	lparams1.weight = 0.1f;
	lparams1.setMargins(0, 0, 0,5);
	layopt2.setVisibility(View.GONE);
	 params1.height=ViewGroup.LayoutParams.WRAP_CONTENT;
	 params1.width=ViewGroup.LayoutParams.FILL_PARENT;
	 btnOPT1.setLayoutParams(params1);
	 params2.height=ViewGroup.LayoutParams.WRAP_CONTENT;
	 params2.width=ViewGroup.LayoutParams.FILL_PARENT;
	 btnOPT2.setLayoutParams(params2);
	 params3.height=ViewGroup.LayoutParams.WRAP_CONTENT;
	 params3.width=ViewGroup.LayoutParams.FILL_PARENT;
	 btnOPT3.setLayoutParams(params3);
	 params4.height=ViewGroup.LayoutParams.WRAP_CONTENT;
	 params4.width=ViewGroup.LayoutParams.FILL_PARENT;
	 btnOPT4.setLayoutParams(params4);	
	 ImageButton imgb= (ImageButton) findViewById(R.id.enterriskround);
	 ImageButton imgb1= (ImageButton) findViewById(R.id.endrisk);
	 imgb1.setVisibility(View.GONE);
	imgb.setVisibility(View.GONE);
	
}
/**
 * Shows one bet button per player plus the separators between them, for 2 to 5 players; any other
 * count shows none.
 */
private void loadBetVal(Vector<PlayerDo> vecPlayerDos) {
	
	if (vecPlayerDos != null && vecPlayerDos.size() > 0)
	{
		switch (vecPlayerDos.size()) {
		case 2:
			betp1.setVisibility(View.VISIBLE);
			betp2.setVisibility(View.VISIBLE);
			vPlayer1.setVisibility(View.VISIBLE);
			break;
		case 3:
			betp1.setVisibility(View.VISIBLE);
			betp2.setVisibility(View.VISIBLE);
			betp3.setVisibility(View.VISIBLE);
			vPlayer1.setVisibility(View.VISIBLE);
			vPlayer2.setVisibility(View.VISIBLE);
			break;
		case 4:
			betp1.setVisibility(View.VISIBLE);
			betp2.setVisibility(View.VISIBLE);
			betp3.setVisibility(View.VISIBLE);
			betp4.setVisibility(View.VISIBLE);
			vPlayer1.setVisibility(View.VISIBLE);
			vPlayer2.setVisibility(View.VISIBLE);
			vPlayer3.setVisibility(View.VISIBLE);
			break;
		case 5:
			betp1.setVisibility(View.VISIBLE);
			betp2.setVisibility(View.VISIBLE);
			betp3.setVisibility(View.VISIBLE);
			betp4.setVisibility(View.VISIBLE);
			betp5.setVisibility(View.VISIBLE);
			vPlayer1.setVisibility(View.VISIBLE);
			vPlayer2.setVisibility(View.VISIBLE);
			vPlayer3.setVisibility(View.VISIBLE);
			vPlayer4.setVisibility(View.VISIBLE);
			break;
		}
	}
}


	/**
	 * Turns the question area into the bet picker that follows question index 5: option rows go
	 * horizontal, each button becomes 45 x 130 dp (90 x 260 px at density 2) and the labels become
	 * the four bet amounts. It runs a full timer like a question, while questionNo and questionAns
	 * stay unchanged.
	 */
	private void loadBetScreen() {
		betload =1;
		float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
		layoot_root.setBackgroundResource(R.drawable.risk3);
		tvQuestion.setText("Choose the number of points you want to risk on this round");
		LinearLayout layoutp = (LinearLayout) findViewById(R.id.layoutplayers);
		LinearLayout.LayoutParams lpar = (LinearLayout.LayoutParams) layoutp
				.getLayoutParams();
		LinearLayout layopt = (LinearLayout) findViewById(R.id.layoutoption);
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) layopt
				.getLayoutParams();
		
		
		LinearLayout layopt1 = (LinearLayout) findViewById(R.id.layoutoption1);
		LinearLayout.LayoutParams lparams1 = (LinearLayout.LayoutParams) layopt1
				.getLayoutParams();
		
		LinearLayout layopt2 = (LinearLayout) findViewById(R.id.layoutbetplayers);
		LinearLayout.LayoutParams lparams2 = (LinearLayout.LayoutParams) layopt2
				.getLayoutParams();
		ViewGroup.LayoutParams params1 = btnOPT1.getLayoutParams();
		ViewGroup.LayoutParams params2 = btnOPT2.getLayoutParams();
		ViewGroup.LayoutParams params3 = btnOPT3.getLayoutParams();
		ViewGroup.LayoutParams params4 = btnOPT4.getLayoutParams();		
		layopt2.setVisibility(View.VISIBLE);
		loadBetVal(quizeDo.vecPlayerDos);
		layopt.setOrientation(LinearLayout.HORIZONTAL);
		layopt1.setOrientation(LinearLayout.HORIZONTAL);
		 ImageButton imgb= (ImageButton) findViewById(R.id.enterriskround);
		 ImageButton imgb1= (ImageButton) findViewById(R.id.endrisk);
		 imgb1.setVisibility(View.VISIBLE);
		imgb.setVisibility(View.VISIBLE);
		 params1.height=(int) (45*density);
		 params1.width=(int) (130*density);
		 btnOPT1.setLayoutParams(params1);
		 params2.height=(int) (45*density);
		 params2.width=(int) (130*density);
		 btnOPT2.setLayoutParams(params2);
		 params3.height=(int) (45*density);
		 params3.width=(int) (130*density);
		 btnOPT3.setLayoutParams(params3);
		 params4.height=(int) (45*density);
		 params4.width=(int) (130*density);
		 btnOPT4.setLayoutParams(params4);
		 
		 
		showAnimationQuestion();
		btnOPT1.setText("20");
		btnOPT2.setText("50");
		btnOPT3.setText("100");
		btnOPT4.setText("200");
		
			 // places the lowest bet automatically if the user has not chosen one in time
			 new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// 9300 ms falls before the 11000 ms timer ends, so the default bet of
							// 20 goes out while the screen is still up; if a bet was already
							// clicked, the flag is just cleared.
							if(!isBetClicked)
							{
							btnOPT1.performClick();
							}
							else
							{
								isBetClicked =false;
							}
								}
					}, 9300);
		
		resAns = "0";
		currentCount = "0";
		isAllAreDone = false;
		// As in loadQuestion, tags are reset before the timer starts. Bets never set a tag to "1",
		// so this screen always ends on its timer.
		refreshViews(quizeDo.vecPlayerDos);
		startTimer();
		enableAns();
	
	
		
	}

	/**
	 * No work is tied to animation events; all three callbacks are empty.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Loads a fresh right-to-left animation and starts the same instance on the question and all
	 * four options, so they slide in together.
	 */
	private void showAnimationQuestion() {
		Log.d("showAnimationQuestion", "showAnimationQuestion");
		animMove = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.moverighttoleft);
		animMove.setAnimationListener(this);

		tvQuestion.startAnimation(animMove);

		btnOPT1.startAnimation(animMove);
		btnOPT2.startAnimation(animMove);
		btnOPT3.startAnimation(animMove);
		btnOPT4.startAnimation(animMove);

	}

	/**
	 * Returns "" when the key is absent or reading fails; org.json's getString turns non-string
	 * values such as numbers into their text.
	 */
	private String getDataFromJson(JSONObject object, String key) {
		String val = "";
		try {
			if (object.has(key)) {
				val = object.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return val;
	}

	/**
	 * Countdown for questions and the bet screen: onTick shows whole seconds left, and onFinish
	 * reveals the answer and schedules the next step.
	 */
	public class CounterClass extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public CounterClass(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			stopTimer();
			disableAns();
			pwTimer.setRimColor(getResources().getColor(R.color.rimcolor));
			tvTimer.setText("0");
			
			// Outside the bet screen, the correct option gets its own background and is re-enabled
			// among the disabled ones, and the user's letter and time ("0" when unanswered) are
			// recorded.
			if(betload !=1)
			{
			if (questionAns.toLowerCase().equals("a")) {
				btnOPT1.setBackgroundResource(R.drawable.optioncorrect);
				btnOPT1.setEnabled(true);
			} else if (questionAns.toLowerCase().equals("b")) {
				btnOPT2.setBackgroundResource(R.drawable.optioncorrect);
				btnOPT2.setEnabled(true);
			} else if (questionAns.toLowerCase().equals("c")) {
				btnOPT3.setBackgroundResource(R.drawable.optioncorrect);
				btnOPT3.setEnabled(true);
			} else if (questionAns.toLowerCase().equals("d")) {
				btnOPT4.setBackgroundResource(R.drawable.optioncorrect);
				btnOPT4.setEnabled(true);
			}
			vecResAns.add(resAns);
			vecResTime.add(resTime);
			}
			// After a 2 s pause: the first time index 5 ends, the bet screen follows and
			// questionNo stays 5; any other end moves to the next index and leaves bet mode,
			// restoring the normal layout on reaching 6. Past the last question the result screen
			// opens, so 7 questions run 0 to 5, bet screen, 6, results.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(questionNo==5 && bet==0)
					{
						loadBetScreen();
						questionNo=5;
						bet=1;
						
					}
					else
					{
					questionNo++;
					betload =0;
					if(questionNo ==6)
					{
						updateview();
					}
					if (questionNo < quizeDo.vecQuestionDos.size()) {
						loadQuestion(questionNo, quizeDo.vecQuestionDos);
						
					} else {
						stopTimer();
						moveToResultScreen();
					}}
				}
			}, 2000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (!isAllAreDone) {
				currentCount = "" + millisUntilFinished / 1000;
				tvTimer.setText(currentCount);
			}

		}

	}

	public class ProgressCounterClass extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public ProgressCounterClass(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Worked values: 11000 ms left gives 11 - 396 = -385, 5000 ms gives -169 and 0 ms
			// gives 11; the product is computed as a long before the cast.
			int progress = (int) (11 - 36 * millisUntilFinished / 1000);
			pwTimer.setProgress(progress);
		}
	}
	/**
	 * status_user is 1 after a correct click and 2 after a wrong one. betAmount holds the latest
	 * bet received in updatePlayerData. mcount, fcount and oncount go out as masterMind, fastest
	 * and onARoll and to the result screen.
	 */
	int status_user=0;
	String betAmount="";
	public int mcount=0;
	public int fcount=0;
	public int oncount=0;
	/**
	 * 
	 * @param status
	 *            0 ===> finished with out attendance <br>
	 *            1 ===> attended green <br>
	 *            2 ===> attended red
	 */
	private void changeStatus(int playerNo, String count, int status, int userstatus) {
		// count is the seconds-left string of that player's answer; userstatus is 1 only for the
		// user's own correct answer, and refreshViews passes 0. After the state change, the
		// question ends early if every player is marked.
		ImageView imageView = getPlayerStateImageView(playerNo);
		TextView textView = getPlayerScoreView(playerNo);

		
		// Players whose score label shows "?" keep their state, but the early-finish check below
		// still runs for them.
		if (!textView.getText().toString().equalsIgnoreCase("?")) {
			if (imageView != null) {
				switch (status) {
				case 0:
					imageView.setBackgroundResource(R.drawable.white_circle);
					textView.setTextColor(Color.WHITE);
				
					// On the bet screen a status 0 call writes the last received bet onto that
					// player's bet button; the score label is parsed and written back unchanged.
					if (questionNo == 5 &&  betload==1) {
						
						Button betView = getPlayerbetView(playerNo);
						betView.setText(betAmount+"");
						
							int score = Integer.parseInt(textView.getText().toString());
							textView.setText(score+"");
					
					}

					break;
				case 1:
					imageView.setBackgroundResource(R.drawable.green_circle);
					// Streaks, for the user only and not in challenge mode: ffinger of 1 means
					// this was the first correct answer received. Each such answer adds to fcount
					// except when ofinger reaches 3, which resets it and adds to oncount, so three
					// first-correct answers give fcount 2 and oncount 1.
					if(userstatus==1 && !isChallenge)
					{
						if(ffinger==1 && !isChallenge)
						{
							ofinger++;
							if(ofinger==3)
							{
								ofinger=0;
								oncount++;
								 ImageView objiv = (ImageView) findViewById(R.id.onaroll);
								 objiv.setVisibility(View.VISIBLE);
								 objiv.startAnimation(animMove3);
								 animMove3 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.movecentertoleft);
								 animMove3.setAnimationListener(this);
								 objiv.setAnimation(animMove3);
								 
									objiv.setVisibility(View.INVISIBLE);
							}
							else
							{
								fcount++;
								 ImageView objiv = (ImageView) findViewById(R.id.ffinger);
								 objiv.setVisibility(View.VISIBLE);
								 animMove3 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.movecentertoright);
								 animMove3.setAnimationListener(this);
								 objiv.setAnimation(animMove3);
								 objiv.setVisibility(View.INVISIBLE);
							}
						}
						
						
					}if (questionNo == 6 &&  betload==0 ) 
					{
						if(userstatus ==1)
						{
						int score = Integer.parseInt(textView.getText().toString()) + betval;						
						textView.setText(score+"");
						}
						else
						{
							
							int score = Integer.parseInt(textView.getText().toString()) + Integer.parseInt(getPlayerbetView(playerNo).getText().toString());					
							textView.setText(score+"");
						}
					}
				else{
				 	// Normal correct answer: score plus seconds left plus 10, so 40 with "6"
				 	// becomes 56.
				 	int score = Integer.parseInt(textView.getText().toString()) + Integer.parseInt(count)+10;				
						textView.setText(score+"");
					}
					textView.setTextColor(Color.GREEN);
					
					break;
				case 2:
					imageView.setBackgroundResource(R.drawable.red_circle);
					textView.setTextColor(Color.RED);
					// A wrong risk-round answer subtracts the bet and clamps at 0, so 120 with a
					// 200 bet becomes 0; outside the risk round a wrong answer only changes the
					// colours.
					if (questionNo == 6 && betload==0 ) {
					
					if(userstatus ==1)
					{
						if(!isChallenge)
						{
						ofinger=0;
						}
						
						int score = Integer.parseInt(textView.getText().toString()) - betval;
					
						if(score<0)
						{
							score=0;
						}
						textView.setText(score+"");
							
						
					}
					else{
						int score = Integer.parseInt(textView.getText().toString()) - Integer.parseInt(getPlayerbetView(playerNo).getText().toString());
						
						if(score<0)
						{
							score=0;
						}
						textView.setText(score+"");
	
					}	
				
					}
				
					break;

				}
				// Any status other than 0 marks the player as answered for getAnseredPlayerCount.
				if (status != 0) {
					imageView.setTag("1");

				} else {
					imageView.setTag("0");
				}
			}
		}
		// Once every counted player is marked, the question ends at once instead of waiting for
		// the timer.
		if (playingPlayers == getAnseredPlayerCount()) {
			isAllAreDone = true;
			counterClass.onFinish();
		}
	}

	/**
	 * Counts state tags equal to "1" over the indices of quizeDo.vecPlayerDos; "0" and "-1" both
	 * count as not answered.
	 */
	private int getAnseredPlayerCount() {
		int ansered = 0;

		for (int i = 0; i < quizeDo.vecPlayerDos.size(); i++) {
			ImageView imageView = getPlayerStateImageView(i);
			if (((String) imageView.getTag()).equalsIgnoreCase("1")) {
				ansered++;
			}
		}

		return ansered;
	}

	/**
	 * Like the other three slot lookups, maps indices 0 to 4 onto the five fixed player slots and
	 * returns null for any other index.
	 */
	private ProfilePictureView getPlayerImageView(int playerNo) {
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

	private ImageView getPlayerStateImageView(int playerNo) {
		ImageView imageView = null;
		switch (playerNo) {
		case 0:
			imageView = ivStatePlayer1;
			
			break;
		case 1:
			imageView = ivStatePlayer2;
			
			break;
		case 2:
			imageView = ivStatePlayer3;
			
			break;
		case 3:
			imageView = ivStatePlayer4;
		
			break;
		case 4:
			imageView = ivStatePlayer5;
			
			break;
		

		}
		return imageView;
	}

	private TextView getPlayerScoreView(int playerNo) {
		TextView tvscore = null;
		switch (playerNo) {
		case 0:
			tvscore = tvsPlayer1;
			break;
		case 1:
			tvscore = tvsPlayer2;
			break;
		case 2:
			tvscore = tvsPlayer3;
			break;
		case 3:
			tvscore = tvsPlayer4;
			break;
		case 4:
			tvscore = tvsPlayer5;
			break;
		}
		return tvscore;
	}
	
	/**
	 * Bet buttons also store the bets: their texts are read back as numbers when the risk round is
	 * settled.
	 */
	private Button getPlayerbetView(int playerNo) {
		Button betView = null;
		switch (playerNo) {
		case 0:
			betView = betp1;
			break;
		case 1:
			betView = betp2;
			break;
		case 2:
			betView = betp3;
			break;
		case 3:
			betView = betp4;
			break;
		case 4:
			betView = betp5;
			break;
		}
		return betView;
	}

	/**
	 * Asks before quitting. OK sets isCloseApp, so this activity exits the process if created
	 * again; if no exit has happened yet it stops the home service, sends a zero-score result for
	 * the current mode and returns to HomeActivity.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(RandomGame_activityNew.this)
				.setMessage("Do you want to quit this app?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isCloseApp=true;
						if (!isMoveToNext) {
							Intent intent = new Intent(
									RandomGame_activityNew.this,
									HomeActivity.class);
							// isMoveToNext is set before finish so the onPause that follows does
							// not send a second quit result.
							isMoveToNext = true;
							stopService(HomeActivity.objIntent);
							if (isChallenge) {
								JSONObject resp = new JSONObject();
								try {
									JSONArray jAns = new JSONArray();
									JSONArray jTime = new JSONArray();
									// The challenge quit result carries a fixed seven "0" answers
									// and times, score "0" and status completed.
									for (int i = 0; i < 7; i++) {
										jAns.put("0");
										jTime.put("0");
									}
									resp.put("FBID", objSocket.getid());
									resp.put("FBPIC", objSocket.getUserPic());
									resp.put("roomI", roomId);
									resp.put("score", "0");
									resp.put("FBNAME", objSocket.getUserName());
									resp.put("FBCITY", objSocket.getcity());
									resp.put("FBCOUNTRY", objSocket.getcountry());
									resp.put("sharestatus", "NA");
									resp.put("resTime", jTime);
									resp.put("resAns", jAns);
									resp.put("Quizstatus", "completed");
									
									resp.put("subTopic", objSocket.getsubtopic());
									objSocket.emit("challengequizEndResult",resp);
									Log.d("vecResTime", vecResTime.toString());
									Log.d("vecResAns", vecResAns.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {

								JSONObject resp = new JSONObject();
								try {
									resp.put("FBID", objSocket.getid());									
									resp.put("roomI", roomId);
									resp.put("subTopic",objSocket.getsubtopic());
									resp.put("score", "0");
									resp.put("FBNAME", objSocket.getUserName());
									resp.put("FBPIC", objSocket.getUserPic());									
									resp.put("FBCITY", objSocket.getcity());
									resp.put("FBCOUNTRY", objSocket.getcountry());
									resp.put("fastest", 0);
									resp.put("onARoll", 0);
									resp.put("masterMind", 0);
									objSocket.emit("randomquizEndResult",resp);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							intent.putExtra("from", "Game");
							startActivity(intent);
							finish();
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * indexOf gives each player's slot index; status 0 turns every circle white and every tag to
	 * "0".
	 */
	private void refreshViews(Vector<PlayerDo> vecPlayerDos) {
		for (PlayerDo playerDo : vecPlayerDos) {
			changeStatus(vecPlayerDos.indexOf(playerDo), "0", 0, 0);
		}
	}

	/**
	 * Starts the wheel spinning and both countdowns; stopTimer undoes all three.
	 */
	private void startTimer() {
		pwTimer.spin();
		counterClass.start();
		progressCounterClass.start();
	}

	private void stopTimer() {
		pwTimer.stopSpinning();
		counterClass.cancel();
		progressCounterClass.cancel();
	}

	/**
	 * Both enabled and clickable are cleared, so the options take no taps until enableAns.
	 */
	private void disableAns() {
		btnOPT1.setEnabled(false);
		btnOPT1.setClickable(false);
		btnOPT2.setEnabled(false);
		btnOPT2.setClickable(false);
		btnOPT3.setEnabled(false);
		btnOPT3.setClickable(false);
		btnOPT4.setEnabled(false);
		btnOPT4.setClickable(false);
	}

	/**
	 * Also resets the option backgrounds, clearing the selected and correct highlights left from
	 * the last question.
	 */
	private void enableAns() {
		btnOPT1.setEnabled(true);
		btnOPT1.setClickable(true);
		btnOPT2.setEnabled(true);
		btnOPT2.setClickable(true);
		btnOPT3.setEnabled(true);
		btnOPT3.setClickable(true);
		btnOPT4.setEnabled(true);
		btnOPT4.setClickable(true);

		btnOPT1.setBackgroundResource(R.drawable.game_options);
		btnOPT2.setBackgroundResource(R.drawable.game_options);
		btnOPT3.setBackgroundResource(R.drawable.game_options);
		btnOPT4.setBackgroundResource(R.drawable.game_options);
	}

	/**
	 * Sends the final result and opens the next screen only once, guarded by isMoveToNext, but
	 * finishes the activity on every call.
	 */
	private void moveToResultScreen() {
		if (!isMoveToNext) {
			isMoveToNext = true;
			if (!isChallenge) {

				Vector<PlayerDo> playerDos = quizeDo.vecPlayerDos;
				
				ArrayList<String> arrayScores=new ArrayList<>();
				ArrayList<String> arrayNames=new ArrayList<>();
				ArrayList<String> arrayPicid=new ArrayList<>();
				// Final scores are copied from the labels into each PlayerDo; the three lists keep
				// the player order, with the user first when present.
				for (PlayerDo playerDo : playerDos) {
					int index = playerDos.indexOf(playerDo);					
					playerDo.score = getPlayerScoreView(index).getText()
							.toString();
					arrayScores.add(playerDo.score);
					arrayNames.add(playerDo.FBNAME);
					arrayPicid.add(playerDo.FBID);
				}
				JSONObject resp = new JSONObject();
				try {
					resp.put("FBID", objSocket.getid());
					resp.put("roomI", roomId);
					resp.put("subTopic",objSocket.getsubtopic());
					resp.put("score", tvsPlayer1.getText() + "");
					resp.put("FBNAME", objSocket.getUserName());
					resp.put("FBPIC", objSocket.getUserPic());
					resp.put("FBCITY", objSocket.getcity());
					resp.put("FBCOUNTRY", objSocket.getcountry());
					resp.put("fastest", fcount);
					resp.put("onARoll", oncount);
					resp.put("masterMind", mcount);
					objSocket.emit("randomquizEndResult",resp);
					// Clears the stored random game so the next getData waits for a new one
					// instead of reusing this game's.
					objSocket.setquestionlist(new JSONObject("{}"));
					objSocket.emptyRandom();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				objSocket.setAllscores(arrayScores);
				objSocket.setPnames(arrayNames);
				objSocket.setPFbids(arrayPicid);
				// The result screen gets the players and the three counters, while the socket
				// holds the same scores, names and ids.
				Intent intent = new Intent(this, BetResultScreen.class);
				intent.putExtra("Mode", "random");
				intent.putExtra("subTopic", objSocket.getsubtopic());
				intent.putExtra("PlayersData", new ArrayList<PlayerDo>(
						playerDos));
				intent.putExtra("mcount", mcount);
				intent.putExtra("fcount", fcount);
				intent.putExtra("oncount", oncount);
				startActivity(intent);
			} else {
				Intent g1 = new Intent(this, ChallengeGameResultActivity.class);
				g1.putExtra("Type", "Challenge");
				JSONObject resp = new JSONObject();
				try {
					JSONArray jAns = new JSONArray();
					JSONArray jTime = new JSONArray();
					// The challenge result sends the user's recorded answers and times in question
					// order.
					for (String str : vecResAns) {
						jAns.put(str);
					}
					for (String str : vecResTime) {
						jTime.put(str);
					}
					resp.put("FBID", objSocket.getid());
					resp.put("FBPIC", objSocket.getUserPic());
					resp.put("roomI", roomId);
					resp.put("score", tvsPlayer1.getText() + "");
					resp.put("FBNAME", objSocket.getUserName());
					resp.put("FBCITY", objSocket.getcity());
					resp.put("FBCOUNTRY", objSocket.getcountry());
					resp.put("sharestatus", "NA");
					resp.put("resTime", jTime);
					resp.put("resAns", jAns);
					resp.put("Quizstatus", "completed");
					
					resp.put("subTopic", objSocket.getsubtopic());
					objSocket.emit("challengequizEndResult",resp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(g1);
			}
		}
		finish();
	}

	/**
	 * Emits one answer as sendUserResp, with the question index as QID and the cumulative score
	 * computed by the caller.
	 */
	private void sendUserData(String Ans, String Time, int qNo, String score) {
		try {
			JSONObject object = new JSONObject();
			object.put("FBID", objSocket.getid());
			object.put("FBNAME", objSocket.getUserName());
			object.put("roomI", roomId);
			object.put("resAns", Ans);
			object.put("resTime", Time);
			object.put("QID", qNo + "");
			object.put("cumScore", score);
			objSocket.emit("sendUserResp", object);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles one player's response: empty objects and resAns "0" are ignored, and any missing key
	 * drops the whole response. Screen changes run on the UI thread, where questionNo and betload
	 * are read at run time.
	 */
	public void updatePlayerData(JSONObject uresp) {
		if (uresp == null || uresp.toString().equalsIgnoreCase("{}")) {
			return;
		}
		try {
			final String ans = uresp.getString("resAns");
			if (ans == null || ans.equalsIgnoreCase("0")) {
				return;
			}
			final String id = uresp.getString("id");
			final String qNo = uresp.getString("QID");
			final String resTime = uresp.getString("resTime");
			final String cumScore = uresp.getString("cumScore");
			final Vector<PlayerDo> vecPlayerDos = quizeDo.vecPlayerDos;
			for (final PlayerDo playerDo : vecPlayerDos) {

				if (id.equalsIgnoreCase(playerDo.FBID)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int index = vecPlayerDos.indexOf(playerDo);
							// A response for the current question sets state and score; one for
							// another question only copies its cumScore onto that player's score
							// label.
							if (questionNo == Integer.parseInt(qNo)) {
								if (questionNo == 5
										&&  betload==1) {
									// On the bet screen the option letters carry bet amounts: a is
									// 20, b 50, c 100, d 200. These match the labels loadBetScreen
									// puts on the buttons and betval in onClick. betAmount is one
									// shared field, so each bet received replaces the last; the
									// player's own bet stays on their bet button for the risk round.
									if(ans.equals("a")){
										betAmount="20";
									}
									else if(ans.equals("b")){
										betAmount="50";
									}
									else if(ans.equals("c")){
										betAmount="100";
									}
									else if(ans.equals("d")){
										betAmount="200";
									}
									Log.d("betAmount", ""+betAmount);
									changeStatus(index, resTime, 0,0);
								}
								else if (questionAns.equalsIgnoreCase(ans)) {
									
									// ffinger counts correct responses in arrival order, so only
									// the first one reaches changeStatus with ffinger 1 and can
									// add to the user's streak.
									ffinger++;
									if(objSocket.getid().equalsIgnoreCase(id))
									{				
										changeStatus(index, resTime, 1,1);
									}
									else
									{
										changeStatus(index, resTime, 1,0);
									}
									
									
									
								} else {
									changeStatus(index, resTime, 2,0);
								}
							} else {
								TextView textView = getPlayerScoreView(index);
								textView.setText(cumScore);
							}
						}
					});

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it survives across instances; set by the back-button quit and checked first in
	 * onCreate.
	 */
	static boolean isCloseApp=false;
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen without a planned exit counts as quitting: a zero-score result is
		// sent for the mode and HomeActivity opens. Unlike the dialogs, this path neither stops
		// the home service nor sets isCloseApp.
		if (!isMoveToNext) {
			Intent intent = new Intent(RandomGame_activityNew.this,
					HomeActivity.class);
			isMoveToNext = true;
			if (isChallenge) {
				JSONObject resp = new JSONObject();
				try {
					JSONArray jAns = new JSONArray();
					JSONArray jTime = new JSONArray();
					for (int i = 0; i < 7; i++) {
						jAns.put("0");
						jTime.put("0");
					}
					resp.put("FBID", objSocket.getid());
					resp.put("FBPIC", objSocket.getUserPic());
					resp.put("roomI", roomId);
					resp.put("score", "0");
					resp.put("FBNAME", objSocket.getUserName());
					resp.put("FBCITY", objSocket.getcity());
					resp.put("FBCOUNTRY", objSocket.getcountry());
					resp.put("sharestatus", "NA");
					resp.put("resTime", jTime);
					resp.put("resAns", jAns);
					resp.put("Quizstatus", "completed");
					
					resp.put("subTopic", objSocket.getsubtopic());
					objSocket.emit("challengequizEndResult",resp);
					Log.d("vecResTime", vecResTime.toString());
					Log.d("vecResAns", vecResAns.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {

				JSONObject resp = new JSONObject();
				try {
					resp.put("FBID", objSocket.getid());
					resp.put("roomI", roomId);
					resp.put("subTopic",objSocket.getsubtopic());
					resp.put("score", "0");
					resp.put("FBNAME", objSocket.getUserName());
					resp.put("FBPIC", objSocket.getUserPic());
					resp.put("FBCITY", objSocket.getcity());
					resp.put("FBCOUNTRY", objSocket.getcountry());
					resp.put("fastest", 0);
					resp.put("onARoll", 0);
					resp.put("masterMind", 0);
					objSocket.emit("randomquizEndResult",resp);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			intent.putExtra("from", "Game");
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
	    // The menu key offers the same quit as the back button, but OK here leaves isCloseApp
	    // unset; returning true consumes the key.
	    if (keyCode==KeyEvent.KEYCODE_MENU){

	    	 new AlertDialog.Builder(this)
				.setMessage("Do you want to quit this Game?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!isMoveToNext) {
							Intent intent = new Intent(
									RandomGame_activityNew.this,
									HomeActivity.class);
							isMoveToNext = true;
							stopService(HomeActivity.objIntent);
							if (isChallenge) {
								JSONObject resp = new JSONObject();
								try {
									JSONArray jAns = new JSONArray();
									JSONArray jTime = new JSONArray();
									for (int i = 0; i < 7; i++) {
										jAns.put("0");
										jTime.put("0");
									}
									resp.put("FBID", objSocket.getid());
									resp.put("FBPIC", objSocket.getUserPic());
									resp.put("roomI", roomId);
									resp.put("score", "0");
									resp.put("FBNAME", objSocket.getUserName());
									resp.put("FBCITY", objSocket.getcity());
									resp.put("FBCOUNTRY", objSocket.getcountry());
									resp.put("sharestatus", "NA");
									resp.put("resTime", jTime);
									resp.put("resAns", jAns);
									resp.put("Quizstatus", "completed");
									
									resp.put("subTopic", objSocket.getsubtopic());
									objSocket.emit("challengequizEndResult",resp);
									Log.d("vecResTime", vecResTime.toString());
									Log.d("vecResAns", vecResAns.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {

								JSONObject resp = new JSONObject();
								try {
									resp.put("FBID", objSocket.getid());									
									resp.put("roomI", roomId);
									resp.put("subTopic",objSocket.getsubtopic());
									resp.put("score", "0");
									resp.put("FBNAME", objSocket.getUserName());
									resp.put("FBPIC", objSocket.getUserPic());									
									resp.put("FBCITY", objSocket.getcity());
									resp.put("FBCOUNTRY", objSocket.getcountry());
									resp.put("fastest", 0);
									resp.put("onARoll", 0);
									resp.put("masterMind", 0);
									objSocket.emit("randomquizEndResult",resp);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							intent.putExtra("from", "Game");
							startActivity(intent);
							finish();
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	       return true;    
	    }
	    
	    return super.onKeyUp(keyCode, event);
	    
	} 
}
