/*
 * Shows a splash video and starts background audio while it waits for challenge data from the
 * shared socket singleton, then opens a game screen. A start with a "roomId" extra is an invited
 * player. If a "from" extra is also present, it waits for the start online state and either marks
 * itself as joining online or sends challengeAccept. Without "roomId" it is the creator: it copies
 * the room details out of the singleton and later emits startOnlineChallenge. In both cases
 * moveToNext runs checkGameType after a delay; checkGameType polls the autobot list, counts
 * started players and launches the random or autobot game with the room id.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.draveza.quizinga.util.ExceptionHandler;

import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeSplashActivity extends Activity {

    /**
     * 3000 ms for an invited player, set on this instance only; 15000 ms for the creator.
     */
    private int SPLASH_TIME_OUT = 15000;
    /**
     * Filled only on the creator path, from the singleton's room details, which carry "roomI",
     * "ListofUsers" and "allChallengees".
     */
    private JSONObject roomDetails = new JSONObject();
    private ImageView imageview;
    protected RelativeLayout progress_bar_lay;
    private JSONArray listOfUsers = new JSONArray();
    private JSONArray allplayers = new JSONArray();
    /**
     * Shared socket singleton: read for room details, online state and the autobot list, and used
     * for every emit in this screen.
     */
    private Singeltonsocket tmp = Singeltonsocket.getInstance();
    /**
     * Room id, taken from the "roomId" extra for an invited player or from "roomI" for the
     * creator; it goes to the game activity and to the emits.
     */
    private String bigroom;
    private Button btnStartChallenge;
    private ImageView ivPlayer1, ivPlayer2, ivPlayer3, ivPlayer4, ivPlayer5;
    private RelativeLayout rlPlayer1, rlPlayer2, rlPlayer3, rlPlayer4, rlPlayer5;
    private String subTopic = "";
    /**
     * True only when started with a "roomId" extra; it selects the invited-player path here and in
     * checkGameType.
     */
    private boolean isChallenge = false;
    /**
     * Set only when an invited player's start online state equals "true", ignoring case; it makes
     * checkGameType count started players instead of always choosing the autobot game.
     */
    private boolean from = false;
    /**
     * 0 until a checkGameType call has found the autobot list, then 1, so later scheduled checks
     * return without starting a second game.
     */
    int nextactv = 0;

    private LinearLayout video_view_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uncaught exceptions on any thread are handed to ExceptionHandler with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                ChallengeSplashActivity.this));
        setContentView(R.layout.challeng_splash);

        // onPreExecute and onPostExecute run on the main thread. doInBackground waits off it for
        // the data that the polling loops in onPostExecute read, so those loops find it at once.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                VideoView video = ((VideoView) findViewById(R.id.video));
                Uri video1 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);
                video.setVideoURI(video1);
                video.start();

                Intent objIntent = new Intent(ChallengeSplashActivity.this, PlayAudio.class);
                objIntent.putExtra("choice", 2);
                startService(objIntent);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // With "roomId", it waits only when "from" is also present and the online
                    // state is null or empty. Without "roomId", it waits until the room details
                    // are non-null and not "{}". Each check is 50 ms apart.
                    while (getIntent().hasExtra("roomId")
                            ? getIntent().hasExtra("from") && (tmp.getStartOnlineState() == null || tmp.getStartOnlineState().equalsIgnoreCase(""))
                            : tmp.returnroomid() == null || tmp.returnroomid().toString().equals("{}")) {
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    public void run() {

                    }

                });

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                btnStartChallenge = (Button) findViewById(R.id.btnStartChallenge);
                ivPlayer1 = (ImageView) findViewById(R.id.ivPlayer1);
                ivPlayer2 = (ImageView) findViewById(R.id.ivPlayer2);
                ivPlayer3 = (ImageView) findViewById(R.id.ivPlayer3);
                ivPlayer4 = (ImageView) findViewById(R.id.ivPlayer4);
                ivPlayer5 = (ImageView) findViewById(R.id.ivPlayer5);
                rlPlayer1 = (RelativeLayout) findViewById(R.id.rlPlayer1);
                rlPlayer2 = (RelativeLayout) findViewById(R.id.rlPlayer2);
                rlPlayer3 = (RelativeLayout) findViewById(R.id.rlPlayer3);
                rlPlayer4 = (RelativeLayout) findViewById(R.id.rlPlayer4);
                rlPlayer5 = (RelativeLayout) findViewById(R.id.rlPlayer5);


                // Reading the topic needs the activity to have extras. The topic is later sent
                // with challengeAccept and stored in the singleton by checkGameType.
                subTopic = getIntent().getExtras().getString("selTopic");

                tmp.setActivity(ChallengeSplashActivity.this);

                if (getIntent().hasExtra("roomId")) {
                    isChallenge = true;
                    bigroom = getIntent().getStringExtra("roomId");
                    // moveToNext and callOnlineChallenge read SPLASH_TIME_OUT when called, so it
                    // must be set before they run at the end of this method.
                    SPLASH_TIME_OUT = 3000;
                    if (getIntent().hasExtra("from")) {
                        // Wait until the online state has been received
                        String onlineState = tmp.getStartOnlineState();
                        while (onlineState == null || onlineState.equalsIgnoreCase("")) {
                            onlineState = tmp.getStartOnlineState();
                        }
                        // A state other than "true" or "false" leaves from false and sends no
                        // accept, so checkGameType will choose the autobot game.
                        if (onlineState.equalsIgnoreCase("true"))
                            from = true;
                        else if (onlineState.equalsIgnoreCase("false"))
                            challengeAccept(bigroom, subTopic);
                    }
                }

                if (!isChallenge) {
                    roomDetails = tmp.returnroomid();
                    Log.e("returnroomid", roomDetails.toString());
                    try {

                        while (roomDetails == null || roomDetails.toString().equals("{}")) {
                            roomDetails = tmp.returnroomid();
                        }
                    } catch (ConcurrentModificationException e) {
                        if (roomDetails != null) {
                            System.out.println(roomDetails.toString());
                        }

                        roomDetails = tmp.returnroomid();
                    }
                    tmp.setrRoomDetailsEmpty();
                    try {
                        // A missing key throws and skips the remaining reads. For example, if
                        // "ListofUsers" is absent, bigroom is already set but listOfUsers and
                        // allplayers keep their empty defaults.
                        bigroom = roomDetails.getString("roomI");
                        listOfUsers = roomDetails.getJSONArray("ListofUsers");
                        allplayers = roomDetails.getJSONArray("allChallengees");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Each call to moveToNext schedules its own delayed checkGameType, both from this
                // button and from the automatic call below; the first one starts the game.
                btnStartChallenge.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        moveToNext();
                    }
                });

                // Only the creator emits startOnlineChallenge. With the 15000 ms timeout it fires
                // at 15 s, and the first checkGameType follows at 17 s.
                if (!isChallenge)
                    callOnlineChallenge();
                moveToNext();
            }
        }.execute();

        // The progress bar appears 7000 ms after creation, whether or not the wait has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progress_bar_lay = (RelativeLayout) findViewById(R.id.progress_bar_lay);
                progress_bar_lay.setVisibility(View.VISIBLE);
            }
        }, 7000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progress_bar_lay stays null until the 7000 ms timer has run, so destroying the activity
        // earlier skips this.
        if (progress_bar_lay != null) {
            progress_bar_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the autobot game with the user id, room id and type "Challenge", then finishes this
     * screen so it is not on the back stack.
     */
    public void launchAutobotGameActivity() {
        Intent mainIntent = new Intent(this, Game_activityNew.class);
        mainIntent.putExtra("ID", tmp.getid());
        mainIntent.putExtra("roomI", bigroom);
        mainIntent.putExtra("Type", "Challenge");
        startActivity(mainIntent);
        finish();
    }

    /**
     * Same extras as the autobot launch. checkGameType stores the random-game details in the
     * singleton before calling this.
     */
    public void launchRandomGameActivity() {
        Intent mainIntent = new Intent(this, RandomGame_activityNew.class);
        mainIntent.putExtra("ID", tmp.getid());
        mainIntent.putExtra("roomI", bigroom);
        mainIntent.putExtra("Type", "Challenge");
        startActivity(mainIntent);
        finish();
    }

    /**
     * Looks again every 100 ms until autobotlist is non-empty. An invited player whose online
     * state was not "true" always gets the autobot game. Otherwise, more than one "started" player picks the random
     * game. For example, if PlayerInfo has 3 entries and 2 are started, count is 2, so the random
     * game launches. With 0 or 1 started, the autobot game launches.
     */
    private void checkGameType() {
        // Only the first check that finds the list starts a game.
        if (nextactv == 1) {
            return;
        }
        JSONObject autobotList = tmp.autobotlist();

        JSONArray questions = null;
        JSONArray players = null;
        // Until the list is here, it is looked for again shortly, and the main thread stays free.
        if (autobotList == null || autobotList.toString().equals("{}")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkGameType();
                }
            }, 100);
            return;
        }
        // If "Questions" is missing, both arrays stay null. If only "PlayerInfo" is missing,
        // players stays null and count stays 0, which leads to the autobot game.
        try {
            questions = autobotList.getJSONArray("Questions");
            players = autobotList.getJSONArray("PlayerInfo");
        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        // Set before launching so that a pending retry or a second moveToNext timer returns at
        // once.
        nextactv = 1;

        if (isChallenge && !from) {
            launchAutobotGameActivity();
        } else {
            int count = 0;

            if (players != null && players.length() > 0) {
                for (int i = 0; i < players.length(); i++) {
                    try {
                        // An entry without "Quizstatus" throws, is logged and is not counted.
                        if (players.getJSONObject(i).getString("Quizstatus").equalsIgnoreCase("started"))
                            count++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The sub topic is stored only on this path; an invited player who is not online skips
            // it.
            tmp.setsubtopic(subTopic);
            if (count > 1) {
                // Bundles the room id, the player list, the sub topic and the questions, and hands
                // them to the random game through the singleton.
                JSONObject random_list = new JSONObject();
                try {
                    random_list.put("roomI", bigroom);
                    random_list.put("listOfUsers", players);
                    random_list.put("subTopic", subTopic);
                    random_list.put("Questions", questions);

                    tmp.setRandom(random_list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                launchRandomGameActivity();
            } else {
                launchAutobotGameActivity();
            }
        }
    }

    /**
     * After SPLASH_TIME_OUT, sends the room id with the "challengedFBIDs" array parsed from the
     * JSON string in the "details" extra. Bad JSON or a missing key is logged and nothing is sent.
     */
    private void callOnlineChallenge() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("roomI", bigroom);
                    JSONArray ci = new JSONObject(getIntent().getExtras().getString("details")).getJSONArray("challengedFBIDs");
                    jsonObject.put("challengedFBIDs", ci);
                    tmp.emit("startOnlineChallenge", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Waits SPLASH_TIME_OUT and then 2000 ms more before the first checkGameType. For example, the
     * creator waits 15000 + 2000 = 17000 ms and an invited player waits 3000 + 2000 = 5000 ms,
     * counted from each call.
     */
    private void moveToNext() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("moveToNext", "moveToNext!!!!");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkGameType();
                    }
                }, 2000);
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Sends popupAccept with the user id, name and room id. A local singleton reference shadows
     * the field, and any exception is logged with nothing sent.
     */
    private void popupAccept(String roomId) {
        JSONObject jsonObject = new JSONObject();
        try {
            Singeltonsocket tmp = Singeltonsocket.getInstance();
            jsonObject.put("FBID", tmp.getid());
            jsonObject.put("roomI", roomId);
            jsonObject.put("FBNAME", tmp.getUserName());

            tmp.emit("popupAccept", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the room, user id, name, sub topic and an empty challengedFBIDs array. The emit still
     * runs if building failed, carrying whatever keys were already put.
     */
    private void challengeAccept(String roomId, String subTopic) {
        JSONObject emit = new JSONObject();
        try {
            JSONArray fbIds = new JSONArray();
            emit.put("roomI", roomId);
            emit.put("FBID", tmp.getid());
            emit.put("challengedFBIDs", fbIds);
            emit.put("FBNAME", tmp.getUserName());
            emit.put("subTopic", subTopic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("emit > 4", "" + emit.toString());
        tmp.emit("challengeAccept", emit);
    }

    /**
     * Back presses do nothing, so the user stays on this screen until a game activity replaces it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * On the main thread, reveals slot playerNo (0–4) with the rounded decoded picture. A slot
     * already shown is left as it is, so repeat calls for one player change nothing; numbers
     * outside 0–4 find no layout and do nothing.
     */
    private void loadPlayerImage(final int playerNo, final String playerPic) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = getPlayerLayout(playerNo);
                if (relativeLayout != null && !relativeLayout.isShown()) {
                    final Bitmap profilepic = decodeBase64(playerPic);
                    final Bitmap pp = getRoundedShape(profilepic);

                    relativeLayout.setVisibility(View.VISIBLE);
                    ImageView imageView = getPlayerImageView(playerNo);
                    if (imageView != null && pp != null) {
                        imageView.setImageBitmap(pp);
                    }

                }
            }
        });
    }


    @SuppressLint("NewApi")
    static public Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Returns a 50 dp square clipped to a circle. For example, at density 2.0 the target is
     * 100×100 px with centre (49.5, 50) and radius 49.5. The source must not be null.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        final float density = getApplicationContext().getResources()
                .getDisplayMetrics().density;

        int targetWidth = (int) (50 * density);
        int targetHeight = (int) (50 * density);
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight) / 2,
                (Math.min(((float) targetWidth - 1),
                        ((float) targetHeight))) / 2,
                Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        // The whole source is stretched into the target square, so its aspect ratio is not kept.
        canvas.drawBitmap(
                sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    /**
     * Maps 0–4 to ivPlayer1–ivPlayer5 and anything else to null; the fields themselves stay null
     * until onPostExecute assigns them.
     */
    private ImageView getPlayerImageView(int playerNo) {

        ImageView imageView = null;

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
     * Maps 0–4 to rlPlayer1–rlPlayer5 and anything else to null; loadPlayerImage relies on that
     * null to skip unknown slots.
     */
    private RelativeLayout getPlayerLayout(int playerNo) {

        RelativeLayout relativeLayout = null;

        switch (playerNo) {
            case 0:
                relativeLayout = rlPlayer1;
                break;
            case 1:
                relativeLayout = rlPlayer2;
                break;
            case 2:
                relativeLayout = rlPlayer3;
                break;
            case 3:
                relativeLayout = rlPlayer4;
                break;
            case 4:
                relativeLayout = rlPlayer5;
                break;
        }
        return relativeLayout;
    }
}
