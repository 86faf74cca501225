/*
 * List fragment showing the nearby leaderboard. When its view is built, it waits on the socket
 * singleton for the nearby board, or for the subtopic board when the hosting LBoard_Activity has
 * isViewRanking set, and picks the score column to match. It passes the first inner array under
 * "leaderboard1" to an adapter. The adapter inflates one row per entry with alternating colours,
 * name, score and rank, plus a circular 50dp avatar decoded from base64 or taken from a
 * placeholder.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draveza.quizinga.util.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nearby extends ListFragment{

	ListView listView;
	Boolean isLoaded = false;
	JSONArray jsonItems = null;
	Leaderboardadapter1 leaderboardAdapter;
	Singeltonsocket singletonSocket = Singeltonsocket.getInstance();
	/**
	 * Key of the score column, chosen in onCreateView before the adapter is created, so getView
	 * always finds it set.
	 */
	String scoreTag,scoreValue;
	JSONArray leaderboardArray;
	JSONObject leaderboardObject;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.city, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		FontHelper.applyFont(getActivity().getApplicationContext(),rootView.findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
		
		JSONObject json=null;
		// The cast requires the host to be LBoard_Activity; any other host throws
		// ClassCastException.
		if (((LBoard_Activity)getActivity()).isViewRanking) {
			json=singletonSocket.getsubtopicNearby();
			// LBoard_Activity opens the pages once both boards are here, so this finds them at once.
			while(json==null||json.toString().equals("{}")){
				json=singletonSocket.getsubtopicNearby();
			}
			scoreTag="STSCORE";
		} else {
			json=singletonSocket.getNearby();
			while(json==null||json.toString().equals("{}")){
				json=singletonSocket.getNearby();
			}
			scoreTag="TOTALSCORE";
		}
		try {
			// Expects {"leaderboard1":[[row, ...], ...]} and uses only index 0; on a JSONException
			// the adapter stays null and the list shows nothing.
			JSONArray nearbyArray=json.getJSONArray("leaderboard1");
			leaderboardAdapter = new Leaderboardadapter1(nearbyArray.getJSONArray(0));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		listView.setAdapter(leaderboardAdapter);
		return rootView;
	} 
	public class Leaderboardadapter1 extends BaseAdapter
	{

		JSONArray leaderboard ; 
		public Leaderboardadapter1(JSONArray leaderboard)
		{
			this.leaderboard = leaderboard ; 
		}

		@Override
		public int getCount() {
			// A null or empty array gives zero rows.
			if(leaderboard == null || leaderboard.length()<=0)
				return 0 ; 
			else
			return leaderboard.length();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the row's JSON object.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View v=inflater.inflate(R.layout.leaderboarditem, parent,false);
			// Even positions use row0color and odd ones row1color, so rows 0, 1, 2 alternate row0,
			// row1, row0.
			if(position%2==0)
			{
				v.setBackgroundResource(R.color.row0color);
			}
			else
			{
				v.setBackgroundResource(R.color.row1color);
			}
			FontHelper.applyFont(getActivity().getApplicationContext(),v.findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
			ImageView iv=(ImageView)v.findViewById(R.id.profilepic);
			TextView name=(TextView)v.findViewById(R.id.fbname);
			TextView score=(TextView)v.findViewById(R.id.score);
			TextView Rank=(TextView)v.findViewById(R.id.rank);
			if(leaderboard!=null && !leaderboard.toString().equals("[]"))
			{
				Bitmap profilepic;
				String fbpic=null;
				JSONObject j;
				try {
					// Keys are read in order FBPIC, score, position, FBNAME; if one is missing the
					// throw leaves the fields after it unset, though a picture already read is
					// still drawn.
					j = leaderboard.getJSONObject(position);
					fbpic=j.get("FBPIC").toString();
					score.setText(j.get(scoreTag).toString());
					Rank.setText(j.get("position").toString());
					name.setText(j.get("FBNAME").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				// A row without a picture, or with the literal "undefined", shows the bundled
				// placeholder.
				if(fbpic == null || fbpic.equalsIgnoreCase("undefined"))
				{
					profilepic=BitmapFactory.decodeResource(getResources(), R.drawable.profileplain);
				}
				else
				{
					profilepic=decodeBase64(fbpic);
				}
				Bitmap pp=getRoundedShape(profilepic);
				iv.setImageBitmap(pp);
			

			}
			return v;
		}

	}

	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) 
	{
		// Sizes the avatar in dp: at density 2.0 the target is 100 by 100 pixels.
		float d = getResources().getDisplayMetrics().density;
		int targetWidth = (int) (50 * d);
		int targetHeight = (int) (50 * d);
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,targetHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		// For a 100 px target the circle is centred at 49.5 with radius 50, and the clip keeps
		// only this disc.
		path.addCircle(((float)targetWidth - 1) / 2,
				((float)targetHeight - 1) / 2,
				(Math.min(((float)targetWidth), 
						((float)targetHeight)) / 2),
						Path.Direction.CCW);
		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		// Scales the whole source to fill the square target, stretching any image that is not
		// square.
		canvas.drawBitmap(sourceBitmap, 
				new Rect(0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight()), 
						new Rect(0, 0, targetWidth,
								targetHeight), null);

		return targetBitmap;
	}

	@SuppressLint("NewApi")
	public static Bitmap decodeBase64(String input) 
	{   
		// NO_WRAP matches input without line breaks; BitmapFactory returns null when the bytes are
		// not a decodable image.
		byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP); 	  
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
