/*
 * Shows the user's favourite subtopics as an animated list, with a search box that swaps the list
 * over to a filtered adapter of all subtopics. Both data sets are read once, at creation, from the
 * shared Singeltonsocket instance. Tapping a row opens a dialog whose buttons emit socket events
 * and open the match, leaderboard or challenge screen. The lifecycle callbacks use nextactv to
 * decide whether to stop the service held in HomeActivity.objIntent, while onResume starts
 * PlayAudio again.
 */
package com.draveza.quizinga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draveza.quizinga.util.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteTopicActivity extends ListActivity{

	String FBID;
	ListView l1;
	Animation animMove;
	private ImageView ivCancel;
	private TextView tvCancel;
	private LinearLayout llOriginal;
	private LinearLayout llDummy;
	/**
	 * Shared instance that supplies the favourite and subtopic JSON, the user's profile getters
	 * and the emit calls used by every dialog action below.
	 */
	Singeltonsocket tmp=Singeltonsocket.getInstance();
	/**
	 * Set to 1 when a row is tapped or back is pressed; while it is 1, onPause, onStop and
	 * onDestroy leave the background audio service running. onResume and the dialog's Cancel
	 * set it back to 0.
	 */
	int nextactv=0;
	private LinearLayout searchView1;
	private CustomBaseAdapter favouritesAdapter = null;
	private EditText et;
	/**
	 * Starts at 0, so getView plays an entry animation on each row; it becomes 1 after the first
	 * scroll-state change or a tap on the search placeholder, and nothing here sets it back to 0.
	 */
	private int scrol=0;
	private AllSubTopicsAdapter allSubTopicsAdapter;
    JSONObject kin = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.image_fragment);
		
		FontHelper.applyFont(getApplicationContext(), findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
		((TextView) findViewById(R.id.textView1)).setText("Favorites");
		
		
		et = (EditText) findViewById(R.id.et);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		searchView1 = (LinearLayout) findViewById(R.id.searchView1);
		llDummy = (LinearLayout) findViewById(R.id.llDummy);
		llOriginal = (LinearLayout) findViewById(R.id.llOriginal);

	
		ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// Only warns here: the OK button finishes the activity, but the rest of onCreate still
		// runs and builds the adapters from whatever the singleton already holds.
		if(activeNetwork==null || !activeNetwork.isConnected() ||	 !activeNetwork.isAvailable()){
			Toast.makeText(this, "There is no active network connection!", Toast.LENGTH_LONG).show();
			new AlertDialog.Builder(this)
			.setTitle("oops!!")
			.setMessage("There is no active network connection!.Please try again later")

			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();        	
				}
			})

			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();  
		}
		Intent i1=new Intent(this, HomeActivity.class);


		JSONObject favTopics = new JSONObject();
		JSONObject jAST = new JSONObject();
		favTopics = tmp.favtopics();
		jAST=tmp.allSubtopics();
		
		// allSubTopics is read first, so if that key is missing neither adapter is built and
		// buildSearch is skipped; if only favtopics is missing, favouritesAdapter stays null and
		// the list is set with no adapter.
		try {
			allSubTopicsAdapter = new AllSubTopicsAdapter(FavouriteTopicActivity.this, tmp, (JSONArray)jAST.get("allSubTopics"));
			favouritesAdapter = new CustomBaseAdapter(getApplicationContext(),	(JSONArray) favTopics.get("favtopics"));
			buildSearch();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setListAdapter(favouritesAdapter);
		// Any scroll-state change turns off the row entry animations, so recycled rows do not
		// replay them while the user scrolls.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrol=1;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	
	
	/**
	 * Renders one row per element of the favourites array. getItem and getItemId return 0 for
	 * every position, so clicks are handled by listeners on each row view rather than by item id.
	 * The animation callbacks are empty.
	 */
	public class CustomBaseAdapter extends BaseAdapter implements
	Animation.AnimationListener {

		private Context context;
		private JSONArray job;
		public CustomBaseAdapter(Context mcontext, JSONArray objects) {
			context = mcontext;
			job = objects;  
		} 

		/**
		 * Fonts are applied only when a row is inflated, because a recycled view already has them.
		 * Rows alternate: position 0 gets row0color and the left-to-right animation, position 1
		 * gets row1color and the right-to-left one, and so on. Each call attaches a fresh click
		 * listener, and title is captured so the dialog always acts on the text this row currently
		 * shows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item,parent, false);
				FontHelper.applyFont(getApplicationContext(), convertView, "QuattrocentoSans-Regular.ttf");
			}

			
			final TextView title = (TextView) convertView.findViewById(R.id.textView1);		

			TextView detail = (TextView) convertView.findViewById(R.id.textView2);	

			if(position%2==0){
				convertView.setBackgroundResource(R.color.row0color);
				if(scrol==0){
					animMove = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.movelefttoright);
					animMove.setAnimationListener(this);
					convertView.startAnimation(animMove);
				}
			}
			else{
				convertView.setBackgroundResource(R.color.row1color);
				if(scrol==0){
					animMove = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.moverighttoleft);
					animMove.setAnimationListener(this);
					convertView.startAnimation(animMove);
				}
			}
			

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// Marked before the dialog opens so that leaving for one of the screens below
					// does not stop the audio service in onPause or onStop.
					nextactv=1;
					final Dialog d = new Dialog(FavouriteTopicActivity.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.getWindow().setBackgroundDrawable(	new ColorDrawable(Color.TRANSPARENT));
					d.setContentView(R.layout.dialog);
					FontHelper.applyFont(getApplicationContext() ,d.findViewById(R.id.activity_root) , "QuattrocentoSans-Regular.ttf");
					d.show();

					TextView bcancel = (TextView) d.findViewById(R.id.textview_Cancel_buttom);
					
					bcancel.setOnClickListener(new View.OnClickListener() {    //cancel
						public void onClick(View v) {
							nextactv=0;
							d.dismiss();
						}	
					});

					// Find-a-match starts FindMatchActivity only after all four payload fields are
					// put; if a put throws, no screen opens but "startgame" is still emitted with
					// the fields gathered so far.
					final Intent ifindmatch = new Intent(FavouriteTopicActivity.this,FindMatchActivity.class);
					TextView findmatch = (TextView) d.findViewById(R.id.textview_Findamatch_buttom);    //findmatch
					findmatch.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							JSONObject g1= new JSONObject();
							try {
								g1.put("FBID", tmp.getid());
								g1.put("subTopic", title.getText());
								g1.put("FBPIC", tmp.getUserPicPath());
								g1.put("FBNAME", tmp.getUserName());
								ifindmatch.putExtra("ID", tmp.getid());
								ifindmatch.putExtra("subTopic", title.getText());
								startActivity(ifindmatch);

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							tmp.emit("startgame", g1);

							d.cancel();
						}	
					});


					// View-ranking emits STLB with the user's city and country, stores
					// ranking=true in the rankingSharedPreference file and opens the leaderboard
					// with Type set to ViewRanking. Unlike the other actions, it leaves the dialog
					// open.
					final Intent vranking = new Intent(FavouriteTopicActivity.this,LBoard_Activity.class);
					TextView ranking = (TextView) d.findViewById(R.id.textview_ViewRanking_buttom); // ranking
					ranking.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							JSONObject g1 = new JSONObject();
							try {
								g1.put("FBID", tmp.getid());
								g1.put("subTopic", title.getText());
								g1.put("city", tmp.getcity());
								g1.put("country", tmp.getcountry());

							} catch (JSONException e) {
								e.printStackTrace();
							}
							tmp.emit("STLB", g1);
							SharedPreferences spLB = getSharedPreferences("rankingSharedPreference", FavouriteTopicActivity.MODE_PRIVATE);
							SharedPreferences.Editor editLB = spLB.edit();
							editLB.putBoolean("ranking", true);
							editLB.commit();
							vranking.putExtra("Type", "ViewRanking");
							startActivity(vranking);
						}
					});


					final Intent iChallenge=new Intent(FavouriteTopicActivity.this,AddPlayers_activity.class);

					TextView challenge=(TextView) d.findViewById(R.id.textview_Challenge_buttom);
					challenge.setOnClickListener(new View.OnClickListener() {    //challenge

						@Override
						public void onClick(View v) {
							JSONObject g1 = new JSONObject();
							try {

								// The blocked-by request goes out first, using only the user id,
								// before the challenge payload is built and handed to
								// AddPlayers_activity as a JSON string in "details", with the
								// topic also sent as "selTopic".
								tmp.emit("getBlockedByList",tmp.getid());


								g1.put("FBID", tmp.getid());
								g1.put("FBPIC", tmp.getUserPicPath());
								g1.put("FBNAME", tmp.getUserName());
								g1.put("FBCOUNTRY", tmp.getcoun());
								g1.put("FBCITY", tmp.getcity());
								g1.put("subTopic", title.getText());

							} catch (JSONException e) {
								e.printStackTrace();
							}
							iChallenge.putExtra("details" , g1.toString());
							iChallenge.putExtra("selTopic" , title.getText());
							startActivity(iChallenge);



							d.dismiss();

						}
					});


				}
			});

			String result1 = "";
			try {
				// Each element is serialised and parsed again into a new object before SUBTOPIC
				// and STDESC are read. If either key is missing, the error is printed and a
				// recycled row keeps the text it showed before.
				result1 = job.getJSONObject(position).toString();
				JSONObject jObject1 = new JSONObject(result1);
				title.setText(jObject1.get("SUBTOPIC").toString());
				detail.setText(jObject1.get("STDESC").toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return job.length();
		}
		@Override
		public Object getItem(int arg0) {
			return 0;
		}
		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public void onAnimationEnd(Animation animation) {


		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}


	/**
	 * The edit box starts unfocusable, so a tap reaches the llDummy placeholder instead. The focus
	 * listener swaps the placeholder for the real search row and shows tvCancel while the box has
	 * focus.
	 */
	private void buildSearch() {
		et.setFocusableInTouchMode(false);
		et.setFocusable(false);

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					llOriginal.setVisibility(View.VISIBLE);
					llDummy.setVisibility(View.GONE);
					tvCancel.setVisibility(View.VISIBLE);
				} else {
					llOriginal.setVisibility(View.GONE);
					llDummy.setVisibility(View.VISIBLE);
					tvCancel.setVisibility(View.GONE);
				}

			}
		});

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Any non-empty text switches the list to the all-subtopics adapter and filters it
				// by the current text; clearing the text, for example deleting a typed "a",
				// returns to the favourites adapter.
				if(s.length()>0)
				{
					ivCancel.setVisibility(View.VISIBLE);

					setListAdapter(allSubTopicsAdapter);
					allSubTopicsAdapter.refreshView("" + s);

				}
				else
				{
					ivCancel.setVisibility(View.GONE);
					setListAdapter(favouritesAdapter);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {



			}
		});

		llDummy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening search also stops the entry animations. Focus is made possible and
				// requested before the keyboard is asked for, because showSoftInput acts on the
				// focused view.
				scrol=1;
				et.setFocusableInTouchMode(true);
				et.setFocusable(true);
				et.requestFocus();
				showKeyBoard(et);

			}
		});
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also triggers the watcher's empty branch, which restores the
				// favourites adapter; the explicit call here repeats that.
				v.setVisibility(View.GONE);
				et.setText("");
				setListAdapter(favouritesAdapter);
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes search entirely: hides both cancel controls, clears the query, makes the
				// box unfocusable again and hides the keyboard, so the next search starts from the
				// placeholder.
				v.setVisibility(View.GONE);
				ivCancel.setVisibility(View.GONE);
				et.setText("");
				et.setFocusable(false);
				hideKeyBoard(et);
				setListAdapter(favouritesAdapter);		
			}
		});



	}

	/**
	 * Hides the soft keyboard using the edit box's window token; flag 0 adds no extra conditions.
	 */
	private void hideKeyBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	private void showKeyBoard(EditText ed) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Stops the audio service only when the user is not moving on to another screen from a row
		// or going back. The null check covers the case where HomeActivity has not set its intent.
		if(this.nextactv==0 && HomeActivity.objIntent!=null) {
			stopService(HomeActivity.objIntent);
		}
	}
	@Override
	protected void onResume() {
		// Requests playback with choice 1 each time the screen resumes, and leaving it again stops
		// the audio.
		nextactv=0;
		Intent objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 1);
		startService(objIntent);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same rule as onPause: the service is left running while nextactv is 1.
		if(this.nextactv==0) {
			if(HomeActivity.objIntent!=null)
				stopService(HomeActivity.objIntent);
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
		// Repeats the onPause check, so the service is stopped whichever of the two callbacks
		// runs.
		if(this.nextactv==0) {
			if(HomeActivity.objIntent!=null)
				stopService(HomeActivity.objIntent);
		}
	}
	@Override
	public void onBackPressed() {
		// Marks the exit as navigation, so the pause and stop that follow leave the audio service
		// running for the screen going back.
		nextactv=1;
		super.onBackPressed();
	}

}
