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

/**
 * Page 1 of the leaderboard pager: the country board. Its host must be LBoard_Activity, because
 * the board shown is picked by that activity's isViewRanking.
 */
public class Country extends ListFragment {

	ListView listView;
	Leaderboardadapter1 leaderboardAdapter;
	Singeltonsocket singletonSocket = Singeltonsocket.getInstance();
	String scoreTag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.country, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		FontHelper.applyFont(getActivity().getApplicationContext(),rootView.findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
		
		JSONObject json=null;
		// Ranking mode reads the subtopic board and STSCORE, otherwise the overall board and
		// TOTALSCORE. Like Nearby, it waits until the board has arrived.
		if (((LBoard_Activity)getActivity()).isViewRanking) {
			json=singletonSocket.getsubtopicCountry();
			while(json==null||json.toString().equals("{}")){
				json=singletonSocket.getsubtopicCountry();
			}
			scoreTag="STSCORE";
		} else {
			json=singletonSocket.getCountry();
			while(json==null||json.toString().equals("{}")){
				json=singletonSocket.getCountry();
			}
			scoreTag="TOTALSCORE";
		}
		try {
			// Rows come from the first inner array of leaderboard2.
			JSONArray countryArray=json.getJSONArray("leaderboard2");
			leaderboardAdapter = new Leaderboardadapter1(countryArray.getJSONArray(0));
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
			if(leaderboard == null || leaderboard.length()<=0)
				return 0 ; 
			else
			return leaderboard.length();
		}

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

			LayoutInflater inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v=inflater.inflate(R.layout.leaderboarditem, parent,false);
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
					j = leaderboard.getJSONObject(position);
					fbpic=j.get("FBPIC").toString();
					score.setText(j.get(scoreTag).toString());
					Rank.setText(j.get("position").toString());
					name.setText(j.get("FBNAME").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				// "undefined" (or no FBPIC at all) shows the bundled placeholder.
				if(fbpic==null || fbpic.equalsIgnoreCase("undefined"))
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

	/**
	 * Draws the source into a 50dp square clipped to a circle.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) 
	{
		float d = getResources().getDisplayMetrics().density;
		int targetWidth = (int) (50 * d);
		int targetHeight = (int) (50 * d);
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,targetHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float)targetWidth - 1) / 2,
				((float)targetHeight - 1) / 2,
				(Math.min(((float)targetWidth), 
						((float)targetHeight)) / 2),
						Path.Direction.CCW);
		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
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
		byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP); 	  
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
