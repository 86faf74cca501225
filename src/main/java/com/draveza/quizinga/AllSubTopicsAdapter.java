/*
 * Backs a list of sub-topics with a JSON array and shows each entry's SUBTOPIC and STDESC values
 * in a two-line row. Tapping a row opens a dialog. Its Find a match and Challenge actions send the
 * row's title, together with the user's id, picture and name from the shared Singeltonsocket, in a
 * socket event and on to the next activity. refreshView narrows the rows to titles containing a
 * query. It always filters from the constructor's array, so successive queries do not compound.
 */
package com.draveza.quizinga;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSubTopicsAdapter extends BaseAdapter{
	private Context context;
	private Singeltonsocket tmp;
	/**
	 * Rows currently shown. This starts as the constructor's array, and refreshView swaps it for a
	 * filtered copy.
	 */
	private JSONArray job;
	/**
	 * The unfiltered array that every search starts from, so clearing the query brings back all
	 * rows.
	 */
	private JSONArray baseJsonArray;
	private JSONArray tempJsonArray;
	public AllSubTopicsAdapter(Context mcontext, Singeltonsocket tmp, JSONArray objects) {
		context = mcontext;
		this.tmp = tmp;
		this.job = objects;
		this.baseJsonArray = objects;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows.
		return job != null && job.length() > 0 ? job.length() : 0;
	}
	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the JSON entry.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and attachToRoot is false because the ListView adds
		// the row itself.
		View view = inflater.inflate(R.layout.list_item, parent, false);
		final TextView title = (TextView) view.findViewById(R.id.textView1);
		final TextView detail = (TextView) view.findViewById(R.id.textView2); 
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each tap builds and shows a new dialog, and the handlers below are wired after
				// show, on views found inside its layout.
				final Dialog d = new Dialog(context);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				d.setContentView(R.layout.dialog);
				d.show();


				TextView bcancel = (TextView)d.findViewById(R.id.textview_Cancel_buttom);
				bcancel.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View v) {

						d.dismiss();
					}

				});

				final Intent ifindmatch = new Intent(context,FindMatchActivity.class);
				TextView findmatch = (TextView)d.findViewById(R.id.textview_Findamatch_buttom);
				findmatch.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						
						JSONObject g1 = new JSONObject();
						try {
							g1.put("FBID", tmp.getid());
							// The title is read from the row's TextView at tap time, so it is
							// whatever getView last set for this row.
							g1.put("subTopic",title.getText());
							g1.put("FBPIC",tmp.getUserPicPath());
							g1.put("FBNAME", tmp.getUserName());
							ifindmatch.putExtra("ID",tmp.getid());
							ifindmatch.putExtra("subTopic",title.getText());
							// The activity starts before the startgame event is emitted.
							context.startActivity(ifindmatch);
							d.dismiss();

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This sits outside the try, so the event is still sent if a put threw,
						// carrying only the fields added before that point.
						tmp.emit("startgame", g1);

					}
				});

				final Intent iChallenge = new Intent(context,AddPlayers_activity.class);
				TextView challenge = (TextView)d.findViewById(R.id.textview_Challenge_buttom);
				challenge.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						JSONObject g1 = new JSONObject();
						try {
							// The blocked-by request is emitted first, before the payload is
							// built.
							tmp.emit("getBlockedByList", tmp.getid());
							g1.put("FBID", tmp.getid());
							g1.put("FBPIC",tmp.getUserPicPath());
							g1.put("FBNAME", tmp.getUserName());
							g1.put("FBCOUNTRY", tmp.getcoun());
							g1.put("FBCITY", tmp.getcity());
							g1.put("subTopic",title.getText());

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The payload travels as a JSON string, so the receiving activity has to
						// parse it back.
						iChallenge.putExtra("details", g1.toString());
						iChallenge.putExtra("selTopic",title.getText());

						context.startActivity(iChallenge);
						d.dismiss();
					}
				});

			}
		});

		JSONObject jObject = null;
		try {
			// Serializing and reparsing gives this row its own JSONObject.
			String resultJson = job.getJSONObject(position).toString();
		
			jObject = new JSONObject(resultJson);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			// Each entry needs SUBTOPIC and STDESC keys; a missing key throws JSONException, which
			// is only logged.
			title.setText(jObject.get("SUBTOPIC").toString());
			detail.setText(jObject.get("STDESC").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public boolean containsIgnoreCase(String haystack, String needle) {
		// An empty needle matches everything, and this check runs before any null check on the
		// haystack.
		if (needle.equals("")) {
			return true;
		}
		if (haystack == null || needle == null || haystack.equals("")) {
			return false;
		}
		// LITERAL makes characters such as . or * match only themselves, and CASE_INSENSITIVE lets
		// "his" find "History".
		Pattern p = Pattern.compile(needle, Pattern.CASE_INSENSITIVE
				| Pattern.LITERAL);
		Matcher m = p.matcher(haystack);
		return m.find();
	}

	public void refreshView(String str){
		// Example: with titles History and Physics, the query "his" keeps only History. A null or
		// empty query restores the full list.
		if(str != null && str.length() > 0){
			if(baseJsonArray != null && baseJsonArray.length() > 0){
				tempJsonArray = new JSONArray();
				for (int i = 0; i < baseJsonArray.length(); i++) {
					try {
						JSONObject jObject = baseJsonArray.getJSONObject(i);
						// An entry without a SUBTOPIC key throws here and is left out of the
						// filtered result.
						if(containsIgnoreCase(jObject.get("SUBTOPIC").toString(),str)){
							tempJsonArray.put(jObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				job = tempJsonArray;
				// Makes the list call getCount and getView again against the new array.
				notifyDataSetChanged();
			}
		}else{
			job  = baseJsonArray;
			notifyDataSetChanged();
		}
	}
}
