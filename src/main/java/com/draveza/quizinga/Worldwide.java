/*
 * Fragment that lists leaderboard rows in a ListView. When the view is created, it reads one of
 * two JSON objects from the shared singleton, chosen by a flag on the host activity, and records
 * which key holds each row's score. The first element of that object's "leaderboard" array goes to
 * an inner adapter. The adapter builds each row with an alternating background, name, rank and
 * score text, and a circular picture. The picture is decoded from Base64 or falls back to a
 * bundled placeholder.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public class Worldwide extends ListFragment  {
	ListView leaderboardList;
	JSONObject leaderboardJson;
	Leaderboardadapter1 leaderboardAdapter;
	JSONArray rankingArray; 
	Boolean showingRanking = false;
	JSONArray rankingEntries = null;
	/**
	 * JSON key read for each row's score; it is set in onCreateView before the adapter can call
	 * getView.
	 */
	String scoreTag;
	String selectedName;
	private ProgressDialog pDialog;
	/**
	 * Shared singleton supplying both leaderboard JSON objects.
	 */
	Singeltonsocket tmp = Singeltonsocket.getInstance(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.worldwide, container, false);	
		
		FontHelper.applyFont(getActivity().getApplicationContext(), rootView
				.findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
		leaderboardList = (ListView) rootView.findViewById(android.R.id.list);

		
			JSONObject jsonObject;
			// Assumes the host activity is LBoard_Activity; any other host throws
			// ClassCastException.
			if(((LBoard_Activity) getActivity()).isViewRanking){
				jsonObject = tmp.getsubtopicWorldwide();
				scoreTag = "STSCORE";
			}
			else {
				jsonObject = tmp.getWorldwide();
				scoreTag = "TOTALSCORE";
			}

			try {
				// Expects "leaderboard" to be an array whose first element is the array of row
				// objects. On a JSONException the adapter stays null, so the list is given no
				// adapter and shows no rows.
				JSONArray jsonArray = jsonObject.getJSONArray("leaderboard");
				leaderboardAdapter = new Leaderboardadapter1(
						jsonArray.getJSONArray(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		

		leaderboardList.setAdapter(leaderboardAdapter);

		return rootView;
	}

	public class Leaderboardadapter1 extends BaseAdapter {
		JSONArray leaderboardRows;
		public Leaderboardadapter1(JSONArray leaderboardArray) {			
				leaderboardRows = leaderboardArray;
		}

		/**
		 * Returns the position itself rather than the row's JSON object.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Inflates a new row view on every call and does not use convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.leaderboarditem, parent, false);
			FontHelper.applyFont(getActivity().getApplicationContext(), view.findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
			// Even positions get row0color and odd ones row1color, so rows 0, 2, 4 share a shade.
			if (position % 2 == 0) {

				view.setBackgroundResource(R.color.row0color);
			} else {

				view.setBackgroundResource(R.color.row1color);
			}
			ImageView iv = (ImageView) view.findViewById(R.id.profilepic);
			TextView name = (TextView) view.findViewById(R.id.fbname);
			TextView score = (TextView) view.findViewById(R.id.score);
			TextView Rank = (TextView) view.findViewById(R.id.rank);
			// Fields are filled only for a non-null, non-empty array. getCount already returns 0
			// in those cases.
			if (leaderboardRows != null && !leaderboardRows.toString().equals("[]")) {
				String fbpic = null;
				try {
					JSONObject j = leaderboardRows.getJSONObject(position);					
					 // If this lookup throws, fbpic stays null and the placeholder picture is
					 // used.
					 fbpic = j.get("FBPIC").toString();
					
					score.setText(j.get(scoreTag).toString());
					Rank.setText(j.get("position").toString());
					name.setText(j.get("FBNAME").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Bitmap profilepic;
				// Fall back to the plain picture when no profile picture was read
				if(fbpic == null || fbpic.equalsIgnoreCase("undefined"))
				{
					profilepic = BitmapFactory.decodeResource(getResources(),
							R.drawable.profileplain);
				}
				else
				{
					profilepic = decodeBase64(fbpic);
				}
				// Both the placeholder and the decoded picture are cropped to the same circle.
				Bitmap pp = getRoundedShape(profilepic);
				iv.setImageBitmap(pp);

			}
			return view;
				
			}

		public int getCount() {
			// Null or empty data gives zero rows.
			if (leaderboardRows!=null && leaderboardRows.length() > 0)
				return leaderboardRows.length();
			else
				return 0;
		}
	}
	/**
	 * Draws the whole source into a 50dp square clipped to a circle. At density 2.0 the target is
	 * 100x100 px with centre (49.5, 49.5) and radius 50. Pixels outside the circle stay
	 * transparent, and a null source throws NullPointerException at getWidth.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		float densityFactor = getResources().getDisplayMetrics().density;
		int targetWidth = (int) (50 * densityFactor);
		int targetHeight = (int) (50 * densityFactor);
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
				Path.Direction.CCW);
		// The clip must be set before drawing so that only the circle receives pixels.
		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		// Maps the full source rectangle onto the full target, so a non-square source is stretched
		// rather than cropped.
		canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(),
				sourceBitmap.getHeight()), new Rect(0, 0, targetWidth,
				targetHeight), null);
		return targetBitmap;
	}
	@SuppressLint("NewApi")
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
