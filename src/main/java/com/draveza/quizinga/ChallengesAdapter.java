/*
 * Binds each entry of the room array to a row: the players' names are joined into the description,
 * their FBIDs are gathered for add-friends, and the signed-in user's own entry gives the
 * challenger's name. The three buttons' listeners capture the row's roomId, subTopic, fbids and
 * position as they stood when the row was bound. Accept and decline send events through the shared
 * Singeltonsocket, and decline also shrinks the backing JSONArray in place, so the adapter's count
 * follows the array.
 */
package com.draveza.quizinga;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draveza.quizinga.util.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per open challenge room of "challengedByList": topic, players and who challenged, with
 * accept, decline and add-friends actions. The context must be an activity, because the actions
 * start activities without FLAG_ACTIVITY_NEW_TASK.
 */
public class ChallengesAdapter extends BaseAdapter {

	private Context context;
	private JSONArray jsonArray;
	/**
	 * The shared socket instance: the user's id, name, picture and place are read from it when a
	 * button is pressed, not when the adapter is built.
	 */
	private Singeltonsocket singeltonsocket;

	public ChallengesAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		singeltonsocket=Singeltonsocket.getInstance();
	}
	@Override
	public int getCount() {
		// A null or empty array gives a count of 0, so getView is never asked for a row then.
		if(jsonArray !=null && jsonArray.length()>0)
			return jsonArray.length();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its index; the row's data is read from jsonArray inside getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row keeps its old texts until they are set again below, and its three
		// listeners are replaced on every bind.
		if(convertView==null){
			LayoutInflater infalInflater=LayoutInflater.from(context);
			convertView=infalInflater.inflate(R.layout.challenges_row, null);
		}
		// Rows alternate by index: 0, 2, 4 get row0color and 1, 3, 5 get row1color.
		if(position%2==0){
			convertView.setBackgroundResource(R.color.row0color);
		}else{
			convertView.setBackgroundResource(R.color.row1color);
		}
		
		FontHelper.applyFont(context, convertView.findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
		TextView topic=(TextView)convertView.findViewById(R.id.textView1);
		TextView desc=(TextView)convertView.findViewById(R.id.textView2);
		TextView challengedBy=(TextView)convertView.findViewById(R.id.textView3);
		StringBuffer buffer=new StringBuffer();
		String roomId = null;
		String subTopic = null;
		// Made fresh on each bind and final, so the add-friends listener sends only this row's
		// FBIDs.
		final JSONArray fbids = new JSONArray();
		try{
			// A missing key jumps to the catch, so the texts after it are left unset and roomId or
			// subTopic may stay null for the buttons.
			JSONObject jsonObject=jsonArray.getJSONObject(position);
			roomId = jsonObject.getString("_id");
			subTopic=jsonObject.getString("subTopic");
			JSONArray players=jsonObject.getJSONArray("PlayerInfo");
			String by = "";
			for(int i=0;i<players.length();i++){
				JSONObject player=players.getJSONObject(i);
				// Every name is followed by " , ", the last one included.
				buffer.append(player.get("FBNAME") + " , ");
				fbids.put(player.getString("FBID"));
				// The user's own entry names who challenged them.
				if(player.getString("FBID").equals(singeltonsocket.getid()))
				{
					by = player.optString("challengedByFBNAME");
				}
			}
			topic.setText(subTopic);
			String descData = "";
			// Cuts the last two characters: players A and B give "A , B , " and then "A , B ".
			// With no players the buffer is empty and the description stays "".
			if(buffer.length()>2)
				descData = buffer.substring(0, buffer.length()-2);
			desc.setText(descData);
			// When the user's FBID is not among the players, by stays "" and the text reads
			// "Challenged by ".
			challengedBy.setText("Challenged by " + by);
		}catch(JSONException jsonException){
			jsonException.printStackTrace();
		}
		
		// Final copies, because the anonymous listeners below can only capture final locals.
		final String room = roomId;
		final String selTopic = subTopic;
		convertView.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				accept(room, selTopic);
			}
		});
		convertView.findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time; notifyDataSetChanged in decline rebinds
				// the rows, so the positions match the array again.
				decline(position, room);
			}
		});
		convertView.findViewById(R.id.btnAddFriends).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFriends(room, selTopic, fbids);
			}
		});
		
		return convertView;
	}

	/**
	 * Accepts as GcmDialogActivity does: popupAccept first, then the splash screen of the room.
	 */
	protected void accept(String roomId, String subTopic) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("FBID", singeltonsocket.getid());
			jsonObject.put("roomI", roomId);
			jsonObject.put("FBNAME", singeltonsocket.getUserName());
			// The server hears of the accept before the splash screen of the room is opened.
			singeltonsocket.emit("popupAccept", jsonObject);
			Intent mainIntent = new Intent(context, ChallengeSplashActivity.class);
			mainIntent.putExtra("selTopic", subTopic);
			mainIntent.putExtra("roomId", roomId);
			mainIntent.putExtra("from", "PopUp");
			context.startActivity(mainIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Declines as GcmDialogActivity does: a "rejected" result with score 0, then the row is
	 * dropped from the list.
	 */
	protected void decline(int position, String roomId) {
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		// Eight "0" entries; the same array object is sent as both resTime and resAns.
		for (int i = 0; i < 8; i++)
			array.put("0");
		try {
			jsonObject.put("FBID", singeltonsocket.getid());
			jsonObject.put("FBPIC", singeltonsocket.getUserPic());
			jsonObject.put("roomI", roomId);
			jsonObject.put("score", 0);
			jsonObject.put("FBCOUNTRY", singeltonsocket.getcountry());
			jsonObject.put("FBCITY", singeltonsocket.getcity());
			jsonObject.put("sharestatus", "NA");
			jsonObject.put("resTime", array);
			jsonObject.put("resAns", array);
			jsonObject.put("Quizstatus", "rejected");
			singeltonsocket.emit("challengequizEndResult", jsonObject);
			Toast.makeText(context, "Declined", Toast.LENGTH_SHORT).show();
			// Removing the entry shifts later rooms down by one, and notifyDataSetChanged redraws
			// the list with the shorter count.
			jsonArray.remove(position);
			notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens AddPlayers_activity in its accept mode: the room's players are shown locked and the
	 * count starts from them.
	 */
	protected void addFriends(String roomId, String subTopic, JSONArray fbids) {
		// The blocked-by list is asked for before AddPlayers_activity opens.
		singeltonsocket.emit("getBlockedByList", singeltonsocket.getid());
		Intent intent = new Intent(context, AddPlayers_activity.class);
		// The count starts at the number of players already in the room, for example 3 when
		// PlayerInfo has three entries.
		intent.putExtra("count", fbids.length());
		intent.putExtra("challengedFBIDs", fbids.toString());
		intent.putExtra("roomI", roomId);
		intent.putExtra("subTopic", subTopic);
		context.startActivity(intent);
	}

}
