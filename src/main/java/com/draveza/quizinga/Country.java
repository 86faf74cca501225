package com.draveza.quizinga;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draveza.quizinga.util.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 1 of the leaderboard pager: the country board, shown with Nearby's rows. Its host must be
 * LBoard_Activity, because the board shown is picked by that activity's isViewRanking.
 */
public class Country extends Nearby {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.city, container, false);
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
}
