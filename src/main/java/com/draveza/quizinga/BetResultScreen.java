/*
 * Shows a rank-specific congratulation screen after a game, then after three seconds opens
 * GameResultActivity and finishes itself. onCreate reads the mode, players, sub-topic and counts
 * from the launching intent. It then asks findPositon for the user's rank among the shared
 * Singeltonsocket's scores and picks badge, text and quote images for ranks 0 to 4. The mode,
 * players, sub-topic and three counts are forwarded unchanged. onResume asks the PlayAudio service
 * for choice 3.
 */
package com.draveza.quizinga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.draveza.quizinga.DataObj.PlayerDo;

import java.util.ArrayList;

public class BetResultScreen extends Activity {
	int nextactv = 0;
	/**
	 * Counts taken from the launching intent and forwarded as they are; each reads as 0 when its
	 * extra is absent.
	 */
	int fcount,oncount,mcount;
	private Animation animMove;
	String fbid1,roomI,score;
	private String subTopic;
	private ArrayList<PlayerDo> playerDos;
	String mode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.betresult);

		// The launching intent must carry extras, because getExtras is dereferenced directly here
		// and below.
		mode = getIntent().getExtras().getString("Mode");
		// PlayersData and subTopic are optional; without them the fields stay null, and null is
		// what gets forwarded.
		if(getIntent().hasExtra("PlayersData")){
			playerDos = (ArrayList<PlayerDo>) getIntent().getSerializableExtra("PlayersData");
		}
		if(getIntent().hasExtra("subTopic")){
			subTopic = getIntent().getStringExtra("subTopic");
		}
		fbid1 = getIntent().getExtras().getString("ID");
		roomI = getIntent().getExtras().getString("rinfo");
		score = getIntent().getExtras().getString("scoreq1"); 
		fcount=getIntent().getExtras().getInt("fcount");
		oncount=getIntent().getExtras().getInt("oncount");
		mcount=getIntent().getExtras().getInt("mcount");
		ImageView img = (ImageView) findViewById(R.id.badge);
		ImageView img1 = (ImageView) findViewById(R.id.img1);
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		int position = findPositon();
		// Rank 0 is first place, and ranks of 5 or more fall to default and keep the layout's own
		// images.
		switch (position) {
		case 0:
			img.setBackgroundResource(R.drawable.cngrtsbadge1);
			img1.setBackgroundResource(R.drawable.cngrtstext1);
			img2.setBackgroundResource(R.drawable.cngrtsqt1);
			break;

		case 1:
			img.setBackgroundResource(R.drawable.cngrtsbadge2);
			img1.setBackgroundResource(R.drawable.cngrtstext2);
			img2.setBackgroundResource(R.drawable.cngrtsqt2);
			break;

		case 2:
			img.setBackgroundResource(R.drawable.cngrtsbadge3);
			img1.setBackgroundResource(R.drawable.cngrtstext3);
			img2.setBackgroundResource(R.drawable.cngrtsqt3);
			break;
		case 3: 
			img.setBackgroundResource(R.drawable.cngrtsbadge4);
			img1.setBackgroundResource(R.drawable.cngrtstext4);
			img2.setBackgroundResource(R.drawable.cngrtsqt4);
			break;
		case 4:
			img.setBackgroundResource(R.drawable.cngrtsbadge5);
			img1.setBackgroundResource(R.drawable.cngrtstext5);
			img2.setBackgroundResource(R.drawable.cngrtsqt5);
			break;

		default:
			break;
		}

		Handler handler = new Handler();
		// The hand-off runs on the main thread after 3000 ms, and finish removes this screen from
		// the back stack.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(BetResultScreen.this, GameResultActivity.class);
				intent.putExtra("Mode", mode);
				intent.putExtra("subTopic", subTopic);
				intent.putExtra("PlayersData", playerDos);
				intent.putExtra("mcount", mcount);
				intent.putExtra("fcount", fcount);
				intent.putExtra("oncount", oncount);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}

	// Sorts players by score (descending) and returns the current user's rank.
	private int findPositon() {
		// Stays 0 if the user's id is not found, which shows the first-place images.
		int pos=0;
		Singeltonsocket objSocket = Singeltonsocket.getInstance();
		ArrayList<String> pscores = objSocket.getAllscores();
		ArrayList<String>pids =objSocket.getPFbids();
		ArrayList<String>pnames=objSocket.getPnames();
		int i,j;
		// Each out-of-order pair swaps score, name and id together, so the three lists stay
		// aligned by index. Example: scores 5, 9, 7 become 9, 7, 5, and a user who scored 7 ends
		// at index 1. Every score must parse as an int, and the names and ids lists must be at
		// least as long as the scores list.
		for(i=0;i<pscores.size();i++)
			for(j=i+1;j<pscores.size();j++)
				if(Integer.parseInt(pscores.get(i))<Integer.parseInt(pscores.get(j))){
					String k=pscores.get(i);
					pscores.set(i, pscores.get(j));
					pscores.set(j, k);
					String nam=pnames.get(i);
					pnames.set(i, pnames.get(j));
					pnames.set(j, nam);
					String id=pids.get(i);
					pids.set(i, pids.get(j));
					pids.set(j, id);
				}
		// Ids are compared ignoring case, and if the id appears more than once the last index
		// wins.
		for(i=0;i<pids.size();i++){
			if(pids.get(i).equalsIgnoreCase(objSocket.getid())) {
				pos=i;
			}
		}
		return pos;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	// Back navigation is disabled on this screen.
	@Override
	public void onBackPressed(){

	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		// This runs on every resume, not only the first, so returning to this screen requests the
		// sound again.
		Intent objIntent = new Intent(BetResultScreen.this, PlayAudio.class);
		objIntent.putExtra("choice",3);
		startService(objIntent);
		super.onResume();
	}

}
