/*
 * Runs one quiz game screen, in either a random game or a challenge, from questions and player
 * records that getData polls out of the shared socket singleton. onCreate builds the player slots
 * and starts the first question, and each question runs an 11-second CountDownTimer whose ticks
 * reveal every player whose recorded remaining-seconds value equals the current count. onClick
 * scores slot 0, where getData puts the player whose id matches the socket's, and changeStatus is
 * the one scoring step used for every slot. CounterClass.onFinish closes a round and loads the
 * next screen 2 seconds later. Question index 5 is followed by a bet screen whose stake is settled
 * on question 6, and after the last question a result is emitted over the socket and a result
 * screen opens; leaving early sends a zero result instead.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

import com.facebook.widget.ProfilePictureView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.draveza.quizinga.DataObj.PlayerDo;
import com.draveza.quizinga.DataObj.QuestionDo;
import com.draveza.quizinga.DataObj.QuizeDo;
import com.draveza.quizinga.util.ExceptionHandler;
import com.draveza.quizinga.util.FontHelper;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the four option buttons and its own animation
 * listener, whose three callbacks are empty.
 */
@SuppressLint({"DefaultLocale", "ShowToast"})
public class Game_activityNew extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	// Parsed game, with questions in server order and players in slot order; null when parsing
	// fails, in which case onCreate starts no round.
	private QuizeDo quizeDo;
	// The local player's answer letters, one appended per round, with "0" for a round finished
	// without a click; the bet screen appends the chosen bet letter. Sent as resAns when a
	// challenge ends.
	private Vector<String> vecResAns;
	// Remaining-seconds counts at which the local player clicked, in the same order as vecResAns,
	// with "0" for unanswered rounds.
	private Vector<String> vecResTime;

	// Five fixed player slots: index 0 to 4 maps to suffix 1 to 5 through the getPlayer...View
	// lookups, which return null for any other index.
	private ProfilePictureView ivPlayer1, ivPlayer2, ivPlayer3, ivPlayer4,
			ivPlayer5;
	private LinearLayout llPlayer1, llPlayer2, llPlayer3, llPlayer4, llPlayer5;
	private TextView tvsPlayer1, tvsPlayer2, tvsPlayer3, tvsPlayer4, tvsPlayer5;
	// vPlayer12 to vPlayer45 separate visible player slots; vPlayer1 to vPlayer4 separate visible
	// bet labels.
	private View vPlayer1, vPlayer2, vPlayer3, vPlayer4, vPlayer12, vPlayer23,
			vPlayer34, vPlayer45;
	// Per-slot stake labels, shown only while the bet row is visible; betp1 shows the local
	// player's stake.
	private Button betp1, betp2, betp3, betp4, betp5;

	private TextView tvTimer, tvQuestion;
	private com.todddavies.components.progressbar.ProgressWheel pwTimer;

	// Both timers cover the same 11 seconds: CounterClass drives the round and
	// ProgressCounterClass only moves the wheel.
	private ProgressCounterClass progressCounterClass;
	private CounterClass counterClass;

	private Button btnOPT1, btnOPT2, btnOPT3, btnOPT4;
	// Index of the current question; it stays at 5 across that question and the bet screen, so
	// questionNo 5 with betload 1 identifies the bet screen.
	private int questionNo = 0;
	// Becomes 1 once question 5's normal round has finished and stays 1 for the rest of the game,
	// which stops autobot stakes from being drawn again.
	private int bet;
	// Outcome of the local player's click: 0 none, 1 correct, 2 wrong. onTick resets it to 0 every
	// second.
	int status_user = 0;
	private Singeltonsocket objSocket;

	// Correct option letter of the current question, compared case-insensitively with the letters
	// a to d.
	private String questionAns = "";
	private String TAG = Game_activityNew.class.getSimpleName();

	// Round length in milliseconds; ticks every interval show the whole seconds left.
	private long startTime = 11 * 1000;
	private long interval = 1 * 1000;

	// Wheel refresh interval in milliseconds.
	private long progressInterval = 1;

	// resTime is the count the local player clicked at, resAns the letter chosen, currentCount the
	// latest tick's count; each goes back to "0" when a question loads.
	private String resTime = "0", resAns = "0", currentCount = "0";
	// Slots that must answer before a round can end early; pending challenge opponents are not
	// counted.
	private int playingPlayers = 0;

	// isAllAreDone stops tick processing once a round has ended early; isMovedToNext lets only one
	// exit to a result or home screen run.
	private boolean isChallenge = false, isAllAreDone = false,
			isMovedToNext = false;
	// Room id from the roomI extra, echoed in every result sent.
	private String roomId = "";
	// Becomes 1 once any slot has been revealed by a tick this round, which closes the local
	// player's chance at the fastest-answer award.
	private int statusPlayers = 0;
	// Set after the fastest-answer award has run, so it runs at most once per round; loadQuestion
	// clears it.
	private int animCount = 0;
	private int animCount1 = 0;
	// Layout params stored by saveViewDimension when the bet screen is laid out.
	LinearLayout.LayoutParams mpar1;
	LinearLayout.LayoutParams mparam;
	LinearLayout.LayoutParams mparam1;
	ViewGroup.LayoutParams mparams1;
	ViewGroup.LayoutParams mparams2;
	ViewGroup.LayoutParams mparams3;
	ViewGroup.LayoutParams mparams4;
	ImageView ivStatePlayer1, ivStatePlayer2, ivStatePlayer3, ivStatePlayer4,
			ivStatePlayer5;
	Animation  animMove, animMove1, animMove2;
	// Per-question correctness markers from onClick; add with an index inserts and shifts, so the
	// list grows past its seven starting zeros.
	ArrayList<Integer> onaroll = new ArrayList<Integer>(Arrays.asList(0,0,0,0,0,0,0));
	// Correct answers in normal rounds; exactly seven earns the mastermind dialog and sets mcount
	// to 1.
	private int mastermind = 0;
	// Local stake for the risk round, 20 unless a bet option is picked.
	private int betval=20;
	// 1 while the bet screen is showing; the delayed step in onFinish sets it back to 0 when
	// moving on.
	private int betload=0;
	Tracker tracker;
	// Player ids gathered for the result screen in moveToResultScreen.
	ArrayList<String> arrayPicid = new ArrayList<String>();
    // Stake per slot, keyed by the slot index as a string and read when question 6 is scored.
    HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
	Animation animMove3;
    // Rounds in which the local player answered correctly before anyone was revealed, counted
    // since the last wrong answer; the third one shows the on-a-roll award and restarts the count
    // at 0.
    private int ofinger=0;
   // Award counters sent with a random-game result: mcount for mastermind (0 or 1), fcount for
   // fastest answers, oncount for on-a-roll streaks.
   public int mcount=0,fcount=0,oncount=0;
   // 1 once the countdown has shown 1 or every playing slot has answered; the delayed step in
   // onFinish loads the next question or bet screen only then.
   int roundFinished=0;
   // Static flags touched during question 6: BETSCREEN_CLICKEDORNOT when the local player answers
   // it, BETSCREENRESULT when that answer is correct. onCreate clears only the clicked flag.
   public static boolean BETSCREENRESULT,BETSCREEN_CLICKEDORNOT=false;
   // Read by the delayed auto-pick on the bet screen to tell whether a stake was chosen; onCreate
   // clears it.
   public static boolean isBetClicked;
   // True from question 6 on, the round the stake is settled in.
   protected boolean isBetScreen;
   LinearLayout layoot_root;
   // Intent for the game audio service, replaced for each sound effect; the quit dialogs stop the
   // service through it.
   public static Intent objIntent;
   // Set by a normal-round click so onFinish does not also append a "0" placeholder for that
   // round.
   public boolean isQuostionClicked = false;
	// Sets up the full-screen portrait layout, reads the mode and room from the intent, starts the
	// game audio and hides every player, bet and divider view until the player count is known. It
	// then blocks in getData until the socket holds a game and starts question 0.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBetClicked = false;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.gameplay_challenge);
		BETSCREEN_CLICKEDORNOT=false;
		layoot_root=(LinearLayout)findViewById(R.id.activity_root);
		FontHelper.applyFont(getApplicationContext(), layoot_root, "QuattrocentoSans-Regular.ttf");
		// Only a Type extra equal to Challenge, in any letter case, selects challenge mode;
		// anything else is a random game.
		if (getIntent().hasExtra("Type")) {
			if (getIntent().getStringExtra("Type")
					.equalsIgnoreCase("Challenge")) {
				isChallenge = true;
			}
		}
		if (getIntent().hasExtra("roomI")) {
			roomId = getIntent().getStringExtra("roomI");
		}
		// Audio choice 3 is started here; onClick later starts choice 4 on a correct answer and 5
		// on a wrong one.
		try {
		objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 3);
		startService(objIntent);
		} catch (Exception e) {
			e.printStackTrace();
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
		vPlayer1 = findViewById(R.id.vPlayer1);
		vPlayer2 = findViewById(R.id.vPlayer2);
		vPlayer3 = findViewById(R.id.vPlayer3);
		vPlayer4 = findViewById(R.id.vPlayer4);
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		pwTimer = (com.todddavies.components.progressbar.ProgressWheel) findViewById(R.id.pwTimer);
		btnOPT1 = (Button) findViewById(R.id.btnOPT1);
		btnOPT2 = (Button) findViewById(R.id.btnOPT2);
		btnOPT3 = (Button) findViewById(R.id.btnOPT3);
		btnOPT4 = (Button) findViewById(R.id.btnOPT4);
		
		betp1 = (Button) findViewById(R.id.betp1);
		betp2 = (Button) findViewById(R.id.betp2);
		betp3 = (Button) findViewById(R.id.betp3);
		betp4 = (Button) findViewById(R.id.betp4);
		betp5=(Button)findViewById(R.id.betp5);

		// Bet labels, slots and dividers stay hidden until loadBetVal and manageViews show as many
		// as there are players.
		betp1.setVisibility(View.GONE);
		betp2.setVisibility(View.GONE);
		betp3.setVisibility(View.GONE);
		betp4.setVisibility(View.GONE);
		betp5.setVisibility(View.GONE);

		llPlayer1.setVisibility(View.GONE);
		llPlayer2.setVisibility(View.GONE);
		llPlayer3.setVisibility(View.GONE);
		llPlayer4.setVisibility(View.GONE);
		llPlayer5.setVisibility(View.GONE);
		
		vPlayer12.setVisibility(View.GONE);
		vPlayer23.setVisibility(View.GONE);
		vPlayer34.setVisibility(View.GONE);
		vPlayer45.setVisibility(View.GONE);
		vPlayer1.setVisibility(View.GONE);
		vPlayer2.setVisibility(View.GONE);
		vPlayer3.setVisibility(View.GONE);
		vPlayer4.setVisibility(View.GONE);

		btnOPT1.setOnClickListener(this);
		btnOPT2.setOnClickListener(this);
		btnOPT3.setOnClickListener(this);
		btnOPT4.setOnClickListener(this);

		// getAnseredPlayerCount reads these tags as strings, so each slot needs a non-null tag.
		// "-1" is neither answered nor cleared; refreshViews sets each slot whose score is not "?"
		// to "0" before the first question.
		ivStatePlayer1.setTag("-1");
		ivStatePlayer2.setTag("-1");
		ivStatePlayer3.setTag("-1");
		ivStatePlayer4.setTag("-1");
		ivStatePlayer5.setTag("-1");

		objSocket = Singeltonsocket.getInstance();
		
		tracker = GoogleAnalytics.getInstance(Game_activityNew.this)
				.getTracker("UA-XXXXXXXX-X");
		tracker.setStartSession(true);
		
		tracker.setAppScreen("Activity");
		
		// The socket's current subtopic is sent as the event action.
		tracker.trackEvent("Button Category", "" +objSocket.getsubtopic(), null, 0L);

		tracker.trackView();
		// A null result from a JSON error leaves the screen with no round running.
		quizeDo = getData();
		if (quizeDo != null) {
			vecResAns = new Vector<String>();
			vecResTime = new Vector<String>();
			// Both timers are built once and restarted for every round through startTimer.
			counterClass = new CounterClass(startTime, interval);

			progressCounterClass = new ProgressCounterClass(startTime,
					progressInterval);
			loadPlayers(quizeDo.vecPlayerDos);
			loadQuestion(questionNo, quizeDo.vecQuestionDos);

		}

	}
	
	// Handles a tap on one of the four option buttons. On the bet screen it records the stake;
	// otherwise it judges the answer, plays feedback and scores slot 0 through changeStatus with
	// the click's count, so a faster correct answer earns more.
	@Override
	public void onClick(View v) {

		// Options lock at once so a second tap cannot record a second answer in the same round;
		// enableAns unlocks them on the next screen.
		disableAns();
		v.setBackgroundResource(R.drawable.selectedans);
		// The click time is the last tick's count, e.g. "7" for a tap between the ticks that
		// showed 7 and 6.
		resTime = currentCount;
		 
		// Bet screen: the option order 20, 50, 100, 200 matches the labels set in loadBetScreen.
		// status_user stays 0 here, so the changeStatus call below only marks slot 0 as neutral.
		if (questionNo == 5 && betload == 1) {
			switch (v.getId()) {
			case R.id.btnOPT1:
				betval = 20;
				resAns = "a";
				isBetClicked=true;
				break;
			case R.id.btnOPT2:
				betval = 50;
				resAns = "b";
				isBetClicked=true;
				break;
			case R.id.btnOPT3:
				betval = 100;
				resAns = "c";
				isBetClicked=true;
				break;
			case R.id.btnOPT4:
				betval = 200;
				resAns = "d";
				isBetClicked=true;
				break;
			default:
				betval = 20;
				break;
			}

			

			Button betView = getPlayerbetView(0);
			betView.setText("" + betval);
		} else {
			
			isQuostionClicked = true;
			
			if(isBetScreen){
				BETSCREEN_CLICKEDORNOT = true;
			}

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
			}
			
			

			// status_user 1 drives the fastest-answer check in changeStatus and, on question 6,
			// makes it add betval instead of a stored stake.
			if (resAns.equalsIgnoreCase(questionAns)) {
				if(isBetScreen){
					BETSCREENRESULT = true;}

				status_user = 1;
				onaroll.add(questionNo, 1);
				mastermind++;
				
				objIntent = new Intent(this, PlayAudio.class);
				objIntent.putExtra("choice", 4);
				startService(objIntent);
			} else {
				// A wrong answer also vibrates for 500 ms, and status_user 2 makes changeStatus
				// reset the streak counter.
				status_user = 2;
				Vibrator vib;
				vib = (Vibrator) getApplicationContext().getSystemService(getApplicationContext().VIBRATOR_SERVICE);
				vib.vibrate(500);
				onaroll.add(questionNo, 0);
				objIntent = new Intent(this, PlayAudio.class);
				objIntent.putExtra("choice", 5);
				startService(objIntent);
			}
		}

		// Scoring runs before the answer is recorded; if every playing slot has now answered,
		// changeStatus ends the round at once through counterClass.onFinish.
		changeStatus(0, resTime, status_user);
		vecResAns.add(resAns);
		vecResTime.add(resTime);
		
		
	}

	// Reads the game from the socket, re-polling without any pause, then parses Questions into
	// QuestionDo records and PlayerInfo into PlayerDo records. Returns null on a JSON error, such
	// as a missing Questions or PlayerInfo array.
	private QuizeDo getData() {
		try {
			QuizeDo qd = new QuizeDo();
			JSONObject autobotList;
			// Wait until the socket has delivered the quiz data
			do {
				autobotList = objSocket.autobotlist();
			}while(autobotList==null || autobotList.toString().equals("{}"));
			JSONArray questions = autobotList.getJSONArray("Questions");
			JSONArray players = autobotList.getJSONArray("PlayerInfo");
			Vector<PlayerDo> vecPlayerDos = new Vector<PlayerDo>();
			Vector<QuestionDo> vecQuestionDos = new Vector<QuestionDo>();

			for (int i = 0; i < questions.length(); i++) {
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

			// In a random game the local player is built from socket data and goes first; in a
			// challenge the local player must come from PlayerInfo.
			if (!isChallenge) {
				vecPlayerDos.add(getCurrentPlayer());
			}

			for (int i = 0; i < players.length(); i++) {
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
				playerDo.FBNAME = getDataFromJson(object, "FBNAME");

				Log.d("playerDo", "" + i + "  " + playerDo.FBID + "  "
						+ playerDo.FBNAME);

				Vector<String> vecresAns = new Vector<String>();
				Vector<String> vecresTime = new Vector<String>();

				// Short lists are padded with "0": the loop runs from length minus 1 through 7, so
				// any length under 7 ends at 9 entries, e.g. 3 entries get 6 more. A missing key
				// leaves the list empty.
				if (object.has("resAns")) {
					JSONArray arrayresAns = object.getJSONArray("resAns");

					for (int j = 0; j < arrayresAns.length(); j++) {
						vecresAns.add(arrayresAns.getString(j));
					}

					if (arrayresAns.length() < 7) {
						for (int j = arrayresAns.length() - 1; j < 8; j++) {
							vecresAns.add("0");
						}
					}
				}

				if (object.has("resTime")) {
					JSONArray arrayresTime = object.getJSONArray("resTime");

					for (int j = 0; j < arrayresTime.length(); j++) {
						vecresTime.add(arrayresTime.getString(j));
					}

					if (arrayresTime.length() < 7) {
						for (int j = arrayresTime.length() - 1; j < 8; j++) {
							vecresTime.add("0");
						}
					}
				}

				playerDo.vecresTime = vecresTime;
				playerDo.vecresAns = vecresAns;
				// A record whose FBID matches the socket's id is inserted at index 0, the slot
				// onClick scores; the others keep server order.
				if (playerDo.FBID.equalsIgnoreCase(objSocket.getid())) {
					vecPlayerDos.add(0, playerDo);
				} else {
					vecPlayerDos.add(playerDo);
				}
			}

			qd.vecPlayerDos = vecPlayerDos;
			qd.vecQuestionDos = vecQuestionDos;
			return qd;
		} catch (JSONException e) {
			Log.e(TAG, "Exception at parsing");
			e.printStackTrace();
		}
		return null;
	}

	// Builds the local player of a random game from socket data, with seven "0" answers and seven
	// "0" times so lookups for questions 0 to 6 stay in range.
	private PlayerDo getCurrentPlayer() {
		PlayerDo playerDo = new PlayerDo();
		playerDo.FBID = objSocket.getid();
		playerDo.FBCITY = objSocket.getcity();
		playerDo.FBPIC = objSocket.getUserPic();
		playerDo.FBNAME = objSocket.getUserName();
		Vector<String> vecresAns = new Vector<String>();
		for (int j = 0; j < 7; j++) {
			vecresAns.add("0");
		}
		Vector<String> vecresTime = new Vector<String>();
		for (int j = 0; j < 7; j++) {
			vecresTime.add("0");
		}
		playerDo.vecresTime = vecresTime;
		playerDo.vecresAns = vecresAns;
		return playerDo;
	}

	// Shows one slot per player and loads each picture. Every player of a random game takes part,
	// but in a challenge only players whose Quizstatus is not pending; only those are counted in
	// playingPlayers and given a starting score of "0".
	private void loadPlayers(Vector<PlayerDo> vecPlayerDos) {
		if (vecPlayerDos != null && vecPlayerDos.size() > 0) {
			manageViews(vecPlayerDos.size());

			for (int i = 0; i < vecPlayerDos.size(); i++) {
				PlayerDo playerDo = vecPlayerDos.get(i);
				loadPlayerImage(i, playerDo.FBID);
				if (!isChallenge) {
					playingPlayers++;
					loadPlayerScore(i, "0");
				} else {
					if (!playerDo.Quizstatus.equalsIgnoreCase("pending")) {
						playingPlayers++;
						loadPlayerScore(i, "0");
					}
				}
			}
		}
	}

	// A null score shows as "0".
	private void loadPlayerScore(int playerNo, String playerScore) {
		TextView textView = getPlayerScoreView(playerNo);
		textView.setText(playerScore == null ? "0" : playerScore);

	}

	// Points the slot's profile picture view at the given id, in the small preset size.
	private void loadPlayerImage(int playerNo, String fid) {
		ProfilePictureView imageView = getPlayerImageView(playerNo);
		imageView.setPresetSize(ProfilePictureView.SMALL);

		imageView.setDrawingCacheEnabled(true);
		imageView.setProfileId(fid);
	}

	// Shows the first size slots and the dividers between them; a size of 1 or above 5 leaves
	// every slot hidden.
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
		default:
			break;
		}

	}

	// Decodes an unwrapped Base64 string into a bitmap; BitmapFactory returns null when the bytes
	// are not a decodable image.
	@SuppressLint("NewApi")
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	// Scales the whole source bitmap into a 48 dp square clipped to a circle. At density 2 the
	// target is 96 by 96 pixels and the circle has centre (47.5, 48) and radius 47.5, from min(95,
	// 96) / 2.
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		final float density = getApplicationContext().getResources()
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
						.getHeight()),
				new Rect(0, 0, targetWidth, targetHeight), null);
		return targetBitmap;
	}

	// Slides the question and the four options in with one shared animation; the listener
	// callbacks are empty, so nothing waits for it to end.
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

	
	
	// Fades in the four options only; the question text is not animated.
	private void showAnimationOption() {
		Log.d("showAnimationOption", "showAnimationOption");
		animMove1 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		animMove1.setAnimationListener(this);
		btnOPT1.startAnimation(animMove1);
		btnOPT2.startAnimation(animMove1);
		btnOPT3.startAnimation(animMove1);
		btnOPT4.startAnimation(animMove1);
	}

	// Plays the movequestion animation on the question and the four options.
	private void showAnimationOut() {
		Log.d("showAnimationOut", "showAnimationOut");

		animMove2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.movequestion);
		animMove2.setAnimationListener(this);
		tvQuestion.startAnimation(animMove2);
		btnOPT1.startAnimation(animMove2);
		btnOPT2.startAnimation(animMove2);
		btnOPT3.startAnimation(animMove2);
		btnOPT4.startAnimation(animMove2);
	}

	

	// Shows question qusNo and starts its round. refreshViews runs before the per-round fields are
	// cleared; on question 5 of a random game that refresh also draws the autobot stakes inside
	// changeStatus.
	private void loadQuestion(int qusNo, Vector<QuestionDo> vecQuestionDos) {
		// Throws for an index past the end; the delayed step in onFinish checks the size first.
		QuestionDo questionDo = vecQuestionDos.get(qusNo);
		tvQuestion.setText(questionDo.question);
		refreshViews(quizeDo.vecPlayerDos);
		showAnimationQuestion();
		btnOPT1.setText(questionDo.OP1);
		btnOPT2.setText(questionDo.OP2);
		btnOPT3.setText(questionDo.OP3);
		btnOPT4.setText(questionDo.OP4);
		questionAns = questionDo.answer;
		Log.d("Ansssssssss", questionAns + "");
		// Per-round state reset; loadBetScreen clears most of the same fields for the bet round.
		resTime = "0";
		resAns = "0";
		currentCount = "0";
		isAllAreDone = false;
		status_user = 0;
		statusPlayers = 0;
		animCount = 0;
		animCount1 = 0;
		roundFinished=0;
		// startTimer restarts both countdowns from 11 seconds, and enableAns also clears the last
		// round's highlight backgrounds.
		startTimer();
		enableAns();

	}

	// Undoes the bet layout for question 6: vertical full-width options, hidden bet row and risk
	// buttons, zero top margins and the barcolor background.
	private void updateview() {
		
		layoot_root.setBackgroundResource(R.color.barcolor);
		LinearLayout layoutp = (LinearLayout) findViewById(R.id.layoutplayers);
		LinearLayout.LayoutParams lpar = (android.widget.LinearLayout.LayoutParams) layoutp
				.getLayoutParams();

		LinearLayout layopt = (LinearLayout) findViewById(R.id.layoutoption);
		LinearLayout.LayoutParams lparams = (android.widget.LinearLayout.LayoutParams) layopt
				.getLayoutParams();

		LinearLayout layopt1 = (LinearLayout) findViewById(R.id.layoutoption1);
		LinearLayout.LayoutParams lparams1 = (android.widget.LinearLayout.LayoutParams) layopt1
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
		lparams1.setMargins(0, 0, 0, 5);

		

		layopt2.setVisibility(View.GONE);

		params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params1.width = ViewGroup.LayoutParams.FILL_PARENT;
		btnOPT1.setLayoutParams(params1);
		params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params2.width = ViewGroup.LayoutParams.FILL_PARENT;
		btnOPT2.setLayoutParams(params2);
		params3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params3.width = ViewGroup.LayoutParams.FILL_PARENT;
		btnOPT3.setLayoutParams(params3);
		params4.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params4.width = ViewGroup.LayoutParams.FILL_PARENT;
		btnOPT4.setLayoutParams(params4);
		ImageButton imgb = (ImageButton) findViewById(R.id.enterriskround);
		ImageButton imgb1 = (ImageButton) findViewById(R.id.endrisk);
		imgb1.setVisibility(View.GONE);
		imgb.setVisibility(View.GONE);

	}

	// Stores the layout params loadBetScreen reads before it resizes the options.
	private void saveViewDimension(
			android.widget.LinearLayout.LayoutParams lpar,
			android.widget.LinearLayout.LayoutParams lparams,
			android.widget.LinearLayout.LayoutParams lparams1,
			ViewGroup.LayoutParams params1, ViewGroup.LayoutParams params2,
			ViewGroup.LayoutParams params3, ViewGroup.LayoutParams params4) {
		mpar1 = lpar;
		mparam = lparams;
		mparam1 = lparams1;
		mparams1 = params1;
		mparams2 = params2;
		mparams3 = params3;
		mparams4 = params4;

	}

	// Shows one stake label per player, with dividers between them, for 2 to 5 players; any other
	// count shows none.
	private void loadBetVal(Vector<PlayerDo> vecPlayerDos) {
		if (vecPlayerDos != null && vecPlayerDos.size() > 0) {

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

			default:
				break;
			}

		}
	}

	// Turns question 5 into the bet screen: options become four 45 by 130 dp buttons labelled with
	// the stakes, the bet row and risk buttons appear, and a new countdown starts. At density 1.5
	// each button is 67 by 195 pixels, as the product 67.5 is truncated.
	private void loadBetScreen() {
		// betload 1 with questionNo still 5 makes onClick take taps as stakes and
		// checkPlayersResTime reveal opponents' stakes.
		betload = 1;
		final float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		layoot_root.setBackgroundResource(R.drawable.risk3);
		tvQuestion.setText("Choose the number of points you want to risk on this round");
		LinearLayout layoutp = (LinearLayout) findViewById(R.id.layoutplayers);
		LinearLayout.LayoutParams lpar = (android.widget.LinearLayout.LayoutParams) layoutp
				.getLayoutParams();
		LinearLayout layopt = (LinearLayout) findViewById(R.id.layoutoption);
		LinearLayout.LayoutParams lparams = (android.widget.LinearLayout.LayoutParams) layopt
				.getLayoutParams();

		LinearLayout layopt1 = (LinearLayout) findViewById(R.id.layoutoption1);
		LinearLayout.LayoutParams lparams1 = (android.widget.LinearLayout.LayoutParams) layopt1
				.getLayoutParams();

		LinearLayout layopt2 = (LinearLayout) findViewById(R.id.layoutbetplayers);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layopt2
				.getLayoutParams();

		ViewGroup.LayoutParams params1 = btnOPT1.getLayoutParams();
		ViewGroup.LayoutParams params2 = btnOPT2.getLayoutParams();
		ViewGroup.LayoutParams params3 = btnOPT3.getLayoutParams();
		ViewGroup.LayoutParams params4 = btnOPT4.getLayoutParams();

		saveViewDimension(lpar, lparams, lparams1, params1, params2, params3,
				params4);

		layopt2.setVisibility(View.VISIBLE);
		loadBetVal(quizeDo.vecPlayerDos);
		layopt.setOrientation(LinearLayout.HORIZONTAL);
		layopt1.setOrientation(LinearLayout.HORIZONTAL);
		ImageButton imgb=(ImageButton) findViewById(R.id.enterriskround);
		ImageButton imgb1=(ImageButton) findViewById(R.id.endrisk);
		imgb1.setVisibility(View.VISIBLE);
		imgb.setVisibility(View.VISIBLE);
		params1.height = (int) (45 * density);
		params1.width = (int) (130 * density);
		btnOPT1.setLayoutParams(params1);
		params2.height = (int) (45 * density);
		params2.width = (int) (130 * density);
		btnOPT2.setLayoutParams(params2);
		params3.height = (int) (45 * density);
		params3.width = (int) (130 * density);
		btnOPT3.setLayoutParams(params3);
		params4.height = (int) (45 * density);
		params4.width = (int) (130 * density);
		btnOPT4.setLayoutParams(params4);
		showAnimationQuestion();
		btnOPT1.setText("20");
		btnOPT2.setText("50");
		btnOPT3.setText("100");
		btnOPT4.setText("200");

		// Picks the lowest bet automatically if the user has not chosen one in time
		Handler handler = new Handler();
		// Runs 9300 ms after the screen appears, inside the 11-second countdown, and performClick
		// goes through onClick like a tap; when a stake was already picked it only clears
		// isBetClicked.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			 
				 if (!isBetClicked) {
					 btnOPT1.performClick();
			 } else {
			 isBetClicked = false;
			 }

			}
			}, 9300);

		// resTime and roundFinished keep their values from question 5's round.
		resAns = "0";
		currentCount = "0";
		isAllAreDone = false;
		status_user = 0;
		statusPlayers = 0;
		animCount = 0;
		animCount1 = 0;
		// Every changeStatus call during this screen passes status 0, so no slot gets the answered
		// tag and the bet round normally runs its full countdown.
		refreshViews(quizeDo.vecPlayerDos);
		startTimer();
		enableAns();
	}

	// Returns the key's value as a string, or "" when the key is absent or unreadable, so callers
	// never get null.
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

	// Runs on each tick with the count shown. Any player whose recorded time for this question
	// equals the count is revealed now, as if answering at that moment of this round; e.g. a time
	// of "4" reveals that player when the countdown reaches 4.
	private void checkPlayersResTime(String count, Vector<PlayerDo> vecPlayerDos,
			int quesNo, String quesAns) {
		for (PlayerDo playerDo : vecPlayerDos) {
			Vector<String> vecResTime = playerDo.vecresTime;
			// A player with no recorded time for this question is never revealed. A pending
			// opponent's padded "0"s match the tick "0", but its "?" score leaves its slot as it is.
			if (quesNo < vecResTime.size() && count.equalsIgnoreCase(vecResTime.get(quesNo))) {

				statusPlayers = 1;

				Vector<String> vecResAns = playerDo.vecresAns;
				int playerNo = vecPlayerDos.indexOf(playerDo);
				
				// On the bet screen, the revealed players only get a neutral status. In a
				// challenge, a completed opponent's bet letter is read from resAns index 6 and
				// mapped a/b/c/d to 20/50/100/200, kept in hashMap for the risk round. It is 0 unless
				// resAns holds exactly 7 entries.
				if (questionNo == 5 && betload == 1) {
					
					if ((isChallenge)) {
						if (playerDo.Quizstatus
								.equalsIgnoreCase("completed")) {
							int betAmount=0;
							if(vecResAns.size()==7){
							if (vecResAns.get(questionNo + 1)
									.equalsIgnoreCase("a")) {
								betAmount = 20;
							} else if (vecResAns.get(questionNo + 1)
									.equalsIgnoreCase("b")) {
								betAmount = 50;
							} else if (vecResAns.get(questionNo + 1)
									.equalsIgnoreCase("c")) {
								betAmount = 100;
							} else if (vecResAns.get(questionNo + 1)
									.equalsIgnoreCase("d")) {
								betAmount = 200;
							}}
							else{
								betAmount = 0;
							}	hashMap.put(""+playerNo, betAmount);
							if (playerNo == 1) {
								betp2.setText("" + betAmount);
							} else if (playerNo == 2) {
								betp3.setText("" + betAmount);

							} else if (playerNo == 3) {
								betp4.setText("" + betAmount);
							}

							else if (playerNo == 4) {
								betp5.setText("" + betAmount);
							}
						}
					}
					changeStatus(playerNo, count, 0);

				} else {

					// Outside the bet screen the recorded letter decides green (1) or red (2); on
					// question 6 changeStatus then applies the slot's stake from hashMap.
					if (quesAns.equalsIgnoreCase(vecResAns.get(quesNo))) {

						changeStatus(playerNo, count, 1);

					} else {
						changeStatus(playerNo, count, 2);
					}
				}
			}
		}
	}

	
	// Paints one slot's state and updates its score; it runs on every reveal, every local click
	// and every refresh. status 0 is neutral, 1 correct, 2 wrong. After the update it checks
	// whether every playing slot has answered.
	private void changeStatus(int playerNo, String count, int status) {

		int score=0;

		// Fastest-answer check: a correct local answer (status_user 1) before any slot was
		// revealed this round, with no award run yet. The award views and counters are only
		// touched in random games; three such rounds in a row give fcount 2 and then oncount 1.
		if (statusPlayers != 1 && status_user == 1 && animCount == 0)
		{
			ofinger++;
			if(ofinger==3){
				ofinger=0;
				if (!isChallenge) {oncount++;
					ImageView imgb1 = (ImageView) findViewById(R.id.onaroll);
					imgb1.setVisibility(View.VISIBLE);
					animMove3 = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_in);
					animMove3.setAnimationListener(this);
					imgb1.startAnimation(animMove3);
					animMove3 = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.movecentertoleft);
					animMove3.setAnimationListener(this);
					imgb1.setAnimation(animMove3);
					imgb1.setVisibility(View.INVISIBLE);
				}
			} else {
				if (!isChallenge) {
				fcount++;
				ImageView imgb = (ImageView) findViewById(R.id.ffinger);
				imgb.setVisibility(View.VISIBLE);
				animMove3 = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in);
				animMove3.setAnimationListener(this);
				imgb.startAnimation(animMove3);
				animMove3 = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.movecentertoright);
				animMove3.setAnimationListener(this);
				imgb.setAnimation(animMove3);
				imgb.setVisibility(View.INVISIBLE);
				animCount++;
				}
			}
		}

		ImageView imageView = getPlayerStateImageView(playerNo);
		TextView textView = getPlayerScoreView(playerNo);

		
		if (!textView.getText().toString().equalsIgnoreCase("?")) {
			if (imageView != null) {				
				// A slot with no stored bet, such as the local player's own when its clock runs
				// out or an opponent who has not completed, risks 0 in the risk round.
				if (!hashMap.containsKey(""+playerNo)) {
					hashMap.put(""+playerNo, 0);
				}
				switch (status) {
			
				// Neutral: white circle and white score; parsing and rewriting the score keeps it
				// a plain integer.
				case 0:
					imageView.setBackgroundResource(R.drawable.white_circle);
					textView.setTextColor(Color.WHITE);
					score = Integer.parseInt(textView.getText().toString());
					textView.setText(score+ "");
					
				// Autobot stakes are drawn in random games while question 5 is current and bet is
				// still 0. nextInt(4) + 1 gives 1 to 4, mapped 1 to 20, 2 to 100, 3 to 200 and 4
				// to 50; the tag "1" on the label stops a later refresh from drawing again, and
				// slot 0 is skipped.
				if(questionNo==5&&bet==0&&!isChallenge){
					int randomnum;
					int autobotBet = 0;
					Random r = new Random();
					randomnum = r.nextInt(4) + 1;
					Log.d("randomvalue", ""+randomnum);
					Button betView = getPlayerbetView(playerNo);
					if(betView.getTag() == null) {
						betView.setTag("0");
					}						
					switch(randomnum) {
					case 1:
						autobotBet = 20;
						Log.d("autobotBet1", ""+autobotBet);
						break;
					case 2:
						autobotBet = 100;
						Log.d("autobotBet2", ""+autobotBet);
						break;
					case 3:
						autobotBet = 200;
						Log.d("autobotBet3", ""+autobotBet);
						break;
					case 4:
						autobotBet = 50;
						Log.d("autobotBet4", ""+autobotBet);
						break;
					}
					if (betView != null) {
					if(!betView.getTag().toString().equals("1")&&playerNo!=0){
						hashMap.put(""+playerNo,autobotBet);
						betView.setText("" + autobotBet);
					     betView.setTag("1");
					}
	}
				}
				break;
			
			// Correct: on normal questions the score grows by the count plus 10, e.g. a count of 7
			// adds 17; on question 6 it grows by the stake instead.
			case 1:
					imageView.setBackgroundResource(R.drawable.green_circle);
					if(questionNo==6&&!isChallenge){
					// status_user is non-zero only in the call made from onClick, which always
					// passes player 0. So this branch scores the local player with betval, and the
					// other branch scores every other call with the slot's stored bet from hashMap.
					if (status_user == 1) {
						score = Integer.parseInt(textView.getText()
								.toString()) + betval;
					
					} else {
						score = Integer.parseInt(textView.getText()
								.toString()) + hashMap.get(""+playerNo);
					}}else if (questionNo==6&&isChallenge){
					if (status_user == 1) {
						score = Integer.parseInt(textView.getText()
								.toString()) + betval;
					
					} else {
						score = Integer.parseInt(textView.getText()
								.toString()) + hashMap.get(""+playerNo);
					}} else {
						score = Integer.parseInt(textView.getText()
								.toString())
								+ Integer.parseInt(count) + 10;
					}
					textView.setText(score + "");
					textView.setTextColor(Color.GREEN);
					break;
				// Wrong: the score is unchanged on normal questions; on question 6 the stake is
				// subtracted with a floor of 0, e.g. 30 less a stake of 50 shows 0. A wrong local
				// answer also restarts the streak counted by ofinger.
				case 2:
					if (status_user == 2) {
						ofinger = 0;
					}
					
					imageView.setBackgroundResource(R.drawable.red_circle);
					textView.setTextColor(Color.RED);
					if (questionNo == 6&&!isChallenge) {
						if (status_user == 2) {
							score = Integer.parseInt(textView.getText()
									.toString()) -betval;
						} else {
							score = Integer.parseInt(textView.getText()
									.toString())
									-  hashMap.get(""+playerNo);
						}
						if(score<0){
							score=0;
						}
						textView.setText(score + "");
					}else if (questionNo == 6&&isChallenge) {
						if (status_user == 2) {
							score = Integer.parseInt(textView.getText()
									.toString()) - betval; 
						
						} else {
							score = Integer.parseInt(textView.getText()
									.toString())
									-  hashMap.get(""+playerNo);
						}
						if(score<0){
							score=0;
						}
						textView.setText(score+"");
					
					}
					break;
			
				default:
					break;
				}
				// Tag "1" marks the slot as answered for getAnseredPlayerCount; a neutral update
				// clears it to "0".
				if (status != 0) {
					imageView.setTag("1");
				} else {
					imageView.setTag("0");
				}
			}
			
		}

	

		// Every player whose state tag is "1" has answered. Once that count reaches
		// playingPlayers, the round is ended early by calling onFinish directly, and roundFinished is
		// set so the delayed step in onFinish goes on to the next screen. isAllAreDone ends it once,
		// even when later slots in the same tick reach this check with the same count.
		if (!isAllAreDone && playingPlayers == getAnseredPlayerCount()) {
			roundFinished=1;
			isAllAreDone = true;
			counterClass.onFinish();
		}
	}

	// Counts slots tagged "1" across all players; pending slots are included in the loop but never
	// get that tag.
	private int getAnseredPlayerCount() {
		int ansered = 0;
		for (int i = 0; i < quizeDo.vecPlayerDos.size(); i++) {
			ImageView imageView = getPlayerStateImageView(i);
			String tag = (String) imageView.getTag();
			if (tag.equalsIgnoreCase("1")) {
				ansered++;
			}
		}
		return ansered;
	}

	// Clears every slot's answered tag before the next question so the early finish counts only
	// new answers.
	private void setPlayerTag() {
		for (int i = 0; i < quizeDo.vecPlayerDos.size(); i++) {
			ImageView imageView = getPlayerStateImageView(i);
			imageView.setTag("0");

		}
	}

	// Maps slot 0 to 4 onto the five picture views; any other index gives null.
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

	// Maps slot 0 to 4 onto the five state circles; any other index gives null.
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

	// Maps slot 0 to 4 onto betp1 to betp5; any other index gives null.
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

	// Maps slot 0 to 4 onto the five score texts; any other index gives null.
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

	// Resets every slot to neutral with count "0" through changeStatus, which also clears its
	// answered tag.
	private void refreshViews(Vector<PlayerDo> vecPlayerDos) {
		for (PlayerDo playerDo : vecPlayerDos) {
			int playerNo = vecPlayerDos.indexOf(playerDo);
			changeStatus(playerNo, "0", 0);

		}
	}

	// Starts the wheel and restarts both countdowns from their full 11 seconds.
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

	// Both enabled and clickable are turned off so the buttons neither react nor accept clicks.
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

	// Also resets the backgrounds, clearing the selected and correct-answer highlights of the last
	// round.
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

	// Sends the final result and opens the result screen once, guarded by isMovedToNext, which is
	// set first so onPause does not treat the switch as quitting. A random game sends the
	// on-screen scores and the award counters; a challenge sends the local answers and times.
	// finish runs on every call.
	private void moveToResultScreen() {
		if (!isMovedToNext) {						
			isMovedToNext = true;
			
			if ((!isChallenge)) {
				Intent intent = new Intent(Game_activityNew.this,
						BetResultScreen.class);
				intent.putExtra("Mode", "autobot");
				Vector<PlayerDo> playerDos = quizeDo.vecPlayerDos;
				ArrayList<String> arrayScores = new ArrayList<String>();
				ArrayList<String> arrayNames = new ArrayList<String>();
				// Scores are read from the score texts, the only place the running totals are
				// kept.
				for (PlayerDo playerDo : playerDos) {
					int index = playerDos.indexOf(playerDo);
					TextView textView = getPlayerScoreView(index);
					playerDo.score = textView.getText().toString();
					arrayScores.add(playerDo.score);
					arrayPicid.add(playerDo.FBID);
					arrayNames.add(playerDo.FBNAME);
				}
				
				JSONObject resp = new JSONObject();
				try {
					resp.put("FBID", objSocket.getid());
					resp.put("roomI", roomId);
					resp.put("subTopic", objSocket.getsubtopic());
					resp.put("score", tvsPlayer1.getText().toString());
					resp.put("FBNAME", objSocket.getUserName());
					resp.put("FBPIC", objSocket.getUserPic());
					resp.put("FBCITY", objSocket.getcity());
					resp.put("FBCOUNTRY", objSocket.getcountry());
					resp.put("fastest", fcount);
					resp.put("onARoll", oncount);
					resp.put("masterMind", mcount);
					
					objSocket.emit("randomquizEndResult", resp);
					// The stored autobot game is emptied, which getData treats as no data yet. A
					// later game then waits for fresh questions instead of reusing these.
					JSONObject clear =new JSONObject("{}");
					objSocket.setquestionlist(clear);
					objSocket.emptyAutobots();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.d("arrayScores", "   " + arrayScores);
				Log.d("arrayNames", "   " + arrayNames);
				Log.d("getFbids", "   " + arrayPicid);
				// Score, name and id lists go to the socket singleton in slot order; the counters
				// go as intent extras.
				objSocket.setAllscores(arrayScores);
				objSocket.setPnames(arrayNames);
				objSocket.setPFbids(arrayPicid);
				intent.putExtra("mcount", mcount);
				intent.putExtra("fcount", fcount);
				intent.putExtra("oncount", oncount);
				startActivity(intent);
			} else {

				Intent challengeIntent = new Intent(Game_activityNew.this,
						ChallengeGameResultActivity.class);
				challengeIntent.putExtra("Type", "Challenge");
				JSONObject resp = new JSONObject();
				try {
					JSONArray jAns = new JSONArray();
					JSONArray jTime = new JSONArray();
					// Answers and times keep the order they were appended in: one per round, plus
					// the bet letter when a stake was picked.
					for (String str : vecResAns) {
						jAns.put(str);
					}
					for (String str : vecResTime) {
						jTime.put(str);
					}
					resp.put("FBID", objSocket.getid());
					resp.put("FBPIC", objSocket.getUserPic());
					resp.put("roomI", roomId);
					resp.put("score", tvsPlayer1.getText().toString());
					resp.put("FBNAME", objSocket.getUserName());
					resp.put("FBCITY", objSocket.getcity());
					resp.put("FBCOUNTRY", objSocket.getcountry());
					resp.put("sharestatus", "NA");
					resp.put("resTime", jTime);
					resp.put("resAns", jAns);
					resp.put("Quizstatus", "completed");
					resp.put("subTopic", objSocket.getsubtopic());
					objSocket.emit("challengequizEndResult", resp);
					Log.d("vecResTime", vecResTime.toString());
					Log.d("vecResAns", vecResAns.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(challengeIntent);
			}

		}
		finish();

	}

	// Round countdown: onTick reveals players and tracks the count, and onFinish closes the round.
	// changeStatus also calls onFinish directly once everyone has answered.
	public class CounterClass extends CountDownTimer {
		public CounterClass(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Stops both timers and locks the options; outside the bet screen it adds a "0" answer
		 * when the local player did not click and highlights the correct option. The next screen
		 * loads 2 seconds later.
		 */
		@Override
		public void onFinish() {
			Log.d("onfinish", "onfinish()" + getAnseredPlayerCount());
			stopTimer();
			disableAns();
			pwTimer.setRimColor(getResources().getColor(
					R.color.rimcolor));
			if (betload != 1) {
				tvTimer.setText("0");
				if (!isQuostionClicked) {
					vecResAns.add("0");
					vecResTime.add("0");
				} else {
					isQuostionClicked = false;
				}
				// The correct option is found by its lower-cased letter; any other answer value
				// highlights nothing.
				if (questionAns.toLowerCase().equals("a"))
				{	
					btnOPT1.setBackgroundResource(R.drawable.optioncorrect);
					btnOPT1.setEnabled(true);
				}
				else if (questionAns.toLowerCase().equals("b"))
				{	
					btnOPT2.setBackgroundResource(R.drawable.optioncorrect);
					btnOPT2.setEnabled(true);
				}
				else if (questionAns.toLowerCase().equals("c"))
				{	
					btnOPT3.setBackgroundResource(R.drawable.optioncorrect);
					btnOPT3.setEnabled(true);
				}
				else if (questionAns.toLowerCase().equals("d"))
				{	
					btnOPT4.setBackgroundResource(R.drawable.optioncorrect);
					btnOPT4.setEnabled(true);
				}
			}
			
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// Question index 5 is asked twice in effect. After its normal round, the bet
					// screen is shown, and bet becomes 1 so the following finish advances to
					// question 6, the round the bet applies to. roundFinished gates loading, so nothing
					// new is shown unless the countdown reached "1" or all players answered.
					if (questionNo == 5 && bet == 0) {
						if (roundFinished == 1) {
							loadBetScreen();}
						questionNo = 5;
						bet = 1;
					} else {
						// Leaving the bet screen or a normal question clears betload and moves on;
						// reaching question 6 also restores the normal layout.
						betload = 0;
						questionNo++;
						if(questionNo == 6){
							isBetScreen = true;
							updateview();}
						if (questionNo < quizeDo.vecQuestionDos.size()) {
							setPlayerTag();
							if (roundFinished == 1) {
							loadQuestion(questionNo, quizeDo.vecQuestionDos);
							}
						} else {
							// Past the last question: exactly seven correct normal answers show
							// the mastermind dialog for 6 seconds before the result is sent.
							stopTimer();
							if(mastermind==7){
								mcount=1;
								final Dialog dialog = new Dialog(Game_activityNew.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							    dialog.getWindow().setBackgroundDrawable(
							            new ColorDrawable(android.graphics.Color.TRANSPARENT));
								dialog.setContentView(R.layout.masterminddialog);
								dialog.show();
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
								 @Override
								 public void run() {
									 moveToResultScreen();

								 }
								}, 6000);
							}
							else{
							moveToResultScreen();
							}
						}

					}
				}
			}, 2000);

		}

		@Override
		public void onTick(long millisUntilFinished) {
				// Clearing status_user every tick keeps a click's outcome out of changeStatus
				// calls in later ticks.
				status_user = 0;
			if (!isAllAreDone) {

				// Whole seconds left, rounded down: 6999 ms gives "6".
				String cCount = millisUntilFinished / 1000 + "";

				currentCount = cCount;
				checkPlayersResTime(cCount, quizeDo.vecPlayerDos, questionNo,
						questionAns);
				tvTimer.setText(cCount);
				// Reaching 1 lets the delayed step in onFinish load the next screen.
				if (cCount.equalsIgnoreCase("1")) {
				
				roundFinished=1;
			
				}
			
			}			
		}
	}

	// Only moves the wheel: each tick sets its progress from the remaining milliseconds, growing
	// by 36 for every second that passes.
	public class ProgressCounterClass extends CountDownTimer {
		public ProgressCounterClass(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			pwTimer.setProgress((int) (11 - 36 * millisUntilFinished / 1000));
		}
	}

	// Leaving the screen other than through moveToResultScreen or the quit dialog counts as
	// quitting: the service in HomeActivity.objIntent is stopped, a zero result is sent and the
	// home screen opens. A challenge sends seven "0" answers and times marked completed; a random
	// game sends a zero score and zero awards.
	@Override
	protected void onPause() {
		super.onPause();
		
		if (!isMovedToNext) {
			Intent intent = new Intent(Game_activityNew.this,
					HomeActivity.class);
			// Set before startActivity so this block cannot run a second time while the activity
			// goes away.
			isMovedToNext = true;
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
					objSocket.emit("challengequizEndResult", resp);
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
					resp.put("subTopic", objSocket.getsubtopic());
					resp.put("score", "0");
					resp.put("FBNAME", objSocket.getUserName());
					resp.put("FBPIC", objSocket.getUserPic());
					resp.put("FBCITY", objSocket.getcity());
					resp.put("FBCOUNTRY", objSocket.getcountry());
					resp.put("fastest", 0);
					resp.put("onARoll", 0);
					resp.put("masterMind", 0);
					
					objSocket.emit("randomquizEndResult", resp);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			intent.putExtra("from","Game");
			startActivity(intent);
			finish();
		}
	}

	// The three animation callbacks are empty, so animations run with no follow-up step.
	@Override
	public void onAnimationEnd(Animation animation) {
		

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	

	}

	@Override
	public void onAnimationStart(Animation animation) {
	

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	
	// Back does not leave at once: a dialog asks first. OK stops the game audio and runs the same
	// zero-result exit as onPause, doing nothing more once the game has already moved on; Cancel
	// only closes the dialog.
	@Override
    public void onBackPressed() {

            new AlertDialog.Builder(this)
              .setMessage("Do you want to quit this Game?")

              .setPositiveButton("OK",new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {
          			stopService(objIntent);
          			if (!isMovedToNext) {
          				Intent intent = new Intent(Game_activityNew.this,
          						HomeActivity.class);
          				isMovedToNext = true;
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
          						objSocket.emit("challengequizEndResult", resp);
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
          						resp.put("subTopic", objSocket.getsubtopic());
          						resp.put("score", "0");
          						resp.put("FBNAME", objSocket.getUserName());
          						resp.put("FBPIC", objSocket.getUserPic());
          						resp.put("FBCITY", objSocket.getcity());
          						resp.put("FBCOUNTRY", objSocket.getcountry());
          						resp.put("fastest", 0);
          						resp.put("onARoll", 0);
          						resp.put("masterMind", 0);
          						objSocket.emit("randomquizEndResult", resp);
          					} catch (JSONException e1) {
          						e1.printStackTrace();
          					}
          				}
          				intent.putExtra("from","Game");
          				startActivity(intent);
          				finish();
          			}
              }
              })
              .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

              public void onClick(DialogInterface dialog, int which) {
                      dialog.cancel();
              }
              })
              .show();
    }

	// The menu key opens the same quit dialog as back and is consumed by returning true; every
	// other key goes to the default handling.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        new AlertDialog.Builder(this)
	          .setMessage("Do you want to quit this Game?")

	          .setPositiveButton("OK",new DialogInterface.OnClickListener() {

	          public void onClick(DialogInterface dialog, int which) {
	  			stopService(objIntent);

	  			if (!isMovedToNext) {
	  				Intent intent = new Intent(Game_activityNew.this,
	  						HomeActivity.class);
	  				isMovedToNext = true;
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
	  						objSocket.emit("challengequizEndResult", resp);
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
	  						resp.put("subTopic", objSocket.getsubtopic());
	  						resp.put("score", "0");
	  						resp.put("FBNAME", objSocket.getUserName());
	  						resp.put("FBPIC", objSocket.getUserPic());
	  						resp.put("FBCITY", objSocket.getcity());
	  						resp.put("FBCOUNTRY", objSocket.getcountry());
	  						resp.put("fastest", 0);
	  						resp.put("onARoll", 0);
	  						resp.put("masterMind", 0);
	  						objSocket.emit("randomquizEndResult", resp);
	  					} catch (JSONException e1) {
	  						e1.printStackTrace();
	  					}
	  				}
	  				intent.putExtra("from","Game");
	  				startActivity(intent);
	  				finish();
	  			}
                  }
	          })
	          .setNegativeButton("Cancel",new DialogInterface.OnClickListener(){

	          public void onClick(DialogInterface dialog, int which) {
	                  dialog.cancel();
	          }
	          })
	          .show();

	        return true;
	    } else {
	        return super.onKeyUp(keyCode, event);
	    }

	}
}
