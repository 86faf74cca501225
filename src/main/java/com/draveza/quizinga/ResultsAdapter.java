/*
 * Binds each challenge room in a JSON array to a row showing its sub-topic and the comma-joined
 * player names. Every clickable view in a row is tagged with the room's "_id". A tap passes that
 * tag to viewResult, which sets the static IsResult flag, emits getPlayerObjForViewResults with
 * the room id and the user's id through the socket singleton, and starts
 * ChallengeGameResultActivity marked as a challenge result.
 */
package com.draveza.quizinga;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveza.quizinga.util.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArray;
	private Singeltonsocket singeltonsocket;
	/**
	 * Static, so other classes can read it; this class only ever sets it to true, in viewResult.
	 */
	public static boolean IsResult;
	private View activity_root;

	public ResultsAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		singeltonsocket=Singeltonsocket.getInstance();
	}
	@Override
	public int getCount() {
		// A null or empty array gives zero rows.
		if(jsonArray !=null && jsonArray.length()>0)
			return jsonArray.length();
		else
			return 0;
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

		if(convertView==null){
			LayoutInflater infalInflater=LayoutInflater.from(context);
			// Inflating with a null parent means the layout parameters declared on the row's root
			// are not applied.
			convertView=infalInflater.inflate(R.layout.result_list_item, null);
		}
		if(position%2==0){
			convertView.setBackgroundResource(R.color.row0color);
		}else{
			convertView.setBackgroundResource(R.color.row1color);
		}
		
		activity_root=convertView.findViewById(R.id.activity_root);
		FontHelper.applyFont(context, activity_root,"QuattrocentoSans-Regular.ttf");
		TextView topic=(TextView)convertView.findViewById(R.id.textView1);
		TextView desc=(TextView)convertView.findViewById(R.id.textView2);
		TextView viewResult=(TextView)convertView.findViewById(R.id.textView3);
		// The third text view is hidden on every row, and it gets a tag but no click listener.
		viewResult.setVisibility(View.GONE);
		StringBuffer buffer=new StringBuffer();
		try{
			JSONObject jsonObject=jsonArray.getJSONObject(position);
			String id =  jsonObject.getString("_id");
			String subTopic=jsonObject.getString("subTopic");
			JSONArray players=jsonObject.getJSONArray("PlayerInfo");
			int count = 0;
			// count tallies players whose challengedByFBID is not "SELF" and whose Quizstatus is
			// "completed", both compared ignoring case. A player missing either key throws, which
			// skips the text and tags set below.
			if(players!=null && players.length()>0){
				for(int i=0;i<players.length();i++){
					JSONObject player=players.getJSONObject(i);
					buffer.append(player.get("FBNAME") + " , ");
					if(!player.getString("challengedByFBID").equalsIgnoreCase("SELF") && player.getString("Quizstatus").equalsIgnoreCase("completed"))
					{
						count++;
					}
				}
			}
			topic.setText(subTopic);
			// player names without the trailing separator
			String descData = "";
			// Removes the last two characters. Example: players A and B build "A , B , " (8
			// chars), and substring(0, 6) gives "A , B " with one trailing space. An empty buffer
			// gives "".
			if(buffer.length()>2)
				descData = buffer.substring(0, buffer.length()-2);
			desc.setText(descData);
			// These tags are the only link from a row's views to its room id, and viewResult reads
			// them.
			topic.setTag(id);
			desc.setTag(id);
			activity_root.setTag(id);
			viewResult.setTag(id);
		}catch(JSONException jsonException){
			jsonException.printStackTrace();
		}
		
		topic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewResult(v);
			}
		});
		desc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewResult(v);
			}
		});
		
		activity_root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewResult(v);
			}
		});
		
		return convertView;
	}

	
	protected void viewResult(View v) {

		// If binding failed before the tags were set, this tag is null on a new row, or the
		// previous room's id on a recycled one.
		String roomId = (String) v.getTag();
		try {
			// IsResult is set before the event is emitted and the result screen is started.
			IsResult=true;
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("roomI", roomId);
			jsonObject.put("FBID", singeltonsocket.getid());
			singeltonsocket.emit("getPlayerObjForViewResults", jsonObject);
			Intent g1 = new Intent(context, ChallengeGameResultActivity.class);
			g1.putExtra("Type", "Challenge");
			g1.putExtra("from", "Result");
			context.startActivity(g1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
