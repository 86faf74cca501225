/*
 * Fragment that inflates the challenge list layout, applies the app font and fills the list with a
 * ResultsAdapter over the "challengedList" array taken from the shared socket object.
 */
package com.draveza.quizinga;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draveza.quizinga.util.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Results extends Fragment {

	ListView resultList;
	Singeltonsocket tmp = Singeltonsocket.getInstance();
	JSONObject payload = new JSONObject();
	private ResultsAdapter resultsAdapter;
	String filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.challenge_nav, container,
				false);
		FontHelper.applyFont(getActivity().getApplicationContext(), rootView.findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
		
		JSONObject challenged=tmp.challengedlist();
		
		resultList = (ListView) rootView.findViewById(android.R.id.list);
		try{
		
			// If the key is missing or not an array, the exception is only logged and the list is
			// left without an adapter.
			resultsAdapter = new ResultsAdapter(getActivity(),challenged.getJSONArray("challengedList"));
		resultList.setAdapter(resultsAdapter);

		}catch(JSONException e1){
			e1.printStackTrace();
		}
		return rootView;

	}
	

}
