package com.draveza.quizinga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draveza.quizinga.Network.NetworkManager;
import com.draveza.quizinga.util.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CategoryActivity. To display the all topics
 */
public class CategoryActivity extends ListActivity {
	
	/** The tmp. */
	Singeltonsocket tmp = Singeltonsocket.getInstance();
	
	/** The anim move. */
	Animation animMove;
	
	/** The FBID. */
	String FBID;
	
	/** Set to 1 when another activity of the app is opened, so background audio keeps playing. */
	int nextactv=0;
	
	/** The ll dummy. */
	private LinearLayout llOriginal, llDummy;
	
	/** The et search view  */
	private EditText et;

	/** The iv cancel search view */
	private ImageView ivCancel;
	
	/** The tv cancel. search view*/
	private TextView tvCancel;
	
	/** The search view1. */
	private LinearLayout searchView1;
	
	/** The base adapter. */
	private CustomBaseAdapter baseAdapter = null;
	
	/** The all sub topics adapter. */
	private AllSubTopicsAdapter allSubTopicsAdapter;
	
	/** Set once the list is scrolled or searched; row animations run only before that. */
	private int scrol = 0;
	
	/** The kin. */
	JSONObject kin = new JSONObject();
	
	/** The list view. */
	ListView listView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_fragment);
		FontHelper.applyFont(this.getApplicationContext(), this.findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
		((TextView) findViewById(R.id.textView1)).setText("All Topics");

		et = (EditText) findViewById(R.id.et);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		searchView1 = (LinearLayout) findViewById(R.id.searchView1);
		llDummy = (LinearLayout) findViewById(R.id.llDummy);
		llOriginal = (LinearLayout) findViewById(R.id.llOriginal);
		
		final NetworkManager networkmanager=new NetworkManager();
		int status=networkmanager.checkNetwork(getApplicationContext());
		
		// The dialog does not stop the setup below. The activity ends only when OK is pressed.
		if(status==0){
		new AlertDialog.Builder(this)
        .setTitle("oops!!")
        .setMessage("There is no active network connection!.Please try   again later")
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
         })
         .setIcon(android.R.drawable.ic_dialog_alert)
         .show();
		}
		 
		
		// Each adapter is built from the array returned by its own call.
		JSONObject  allTopics= tmp.allSubtopics();
		JSONObject  jAST= tmp.allSubtopics();
		
		// If "allSubTopics" is missing, the exception is only logged and the adapters built after
		// that point stay null. With baseAdapter null, the list is set with no data.
		try {
			allSubTopicsAdapter = new AllSubTopicsAdapter(CategoryActivity.this, tmp,(JSONArray) jAST.get("allSubTopics"));
			baseAdapter = new CustomBaseAdapter(getApplicationContext(), (JSONArray) allTopics.get("allSubTopics"));
			buildSearch();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setListAdapter(baseAdapter);
		getListView().setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				Log.d("onScrollStateChanged" , "onScrollStateChanged()  " );
				// Any scroll state change sets this flag, so rows animate only on the first
				// screenful.
				scrol = 1;

				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				Log.d("Onscroll" , "onScroll()  " );
			}
		});
	}
	
	/**
	 *craeting search view.
	 * used to search for text that user enters into search field.
	 */
	private void buildSearch() {
		// The box starts unfocusable so opening the screen neither focuses it nor raises the
		// keyboard. Only a tap on llDummy makes it focusable and starts a search.
		et.setFocusableInTouchMode(false);
		et.setFocusable(false);

		// this will be trigged when focus is released from search box
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			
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
		
		// watcher is essential for search view.
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Every keystroke resets the adapter. Any non-empty text shows the filtered
				// allSubTopicsAdapter, and an empty box shows the full list again.
				if (s.length() > 0) {
					ivCancel.setVisibility(View.VISIBLE);
					setListAdapter(allSubTopicsAdapter);
					allSubTopicsAdapter.refreshView("" + s);
				} else {
					ivCancel.setVisibility(View.GONE);
					setListAdapter(baseAdapter);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		//this is search oper to open the search bar
		llDummy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row entry animations stop here for the rest of this activity's life. Searched
				// results therefore never slide in.
				scrol = 1;
				et.setFocusableInTouchMode(true);
				et.setFocusable(true);
				et.requestFocus();
				showKeyBoard(et);
			}
		});
		//this is cancel icon of search bar used to clear previous search data
		ivCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				// Clearing the text fires onTextChanged with length 0. That already hides the icon
				// and restores baseAdapter.
				et.setText("");
				setListAdapter(baseAdapter);
			}
		});
		//this is cancel text of search bar used to clear previous search data and hide the key pad
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				ivCancel.setVisibility(View.GONE);
				et.setText("");
				// Making the box unfocusable again means the next search has to start from
				// llDummy. Losing focus runs the else branch of the focus listener, which brings
				// the dummy bar back.
				et.setFocusable(false);
				hideKeyBoard(et);
				setListAdapter(baseAdapter);
			}
		});
	}
	/**
	 *this  method is used to hide key pad
	 * 
	 * @param et the et
	 */
	private void hideKeyBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/**
	 *this is method used to 
	 * display  the  KeyBoard.
	 * 
	 * @param ed the ed
	 */
	private void showKeyBoard(EditText ed) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
	}
	
	// end of code for search view
	public class CustomBaseAdapter extends BaseAdapter implements AnimationListener {
		String s= null;
		@SuppressWarnings("unused")
		private Context context;
		/**
		 * Each element is expected to be an object with SUBTOPIC and STDESC.
		 */
		private JSONArray job;

		public CustomBaseAdapter(Context mcontext, JSONArray objects) {
			context = mcontext;
			job = objects;
		}

		@Override
		public int getCount() {
			return job.length();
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
		@Override
		public Object getItem(int position) {
			// Every position returns 0. Row data is read straight from job in getView.
			return 0;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			// Rows are recycled, and the font is applied only when a row is first inflated.
			// Background, animation, click listener and texts are set on every call, because a
			// reused row still carries the values from its last position.
			if (convertView == null) 
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item, parent, false);
				FontHelper.applyFont(CategoryActivity.this.getApplicationContext(), convertView, "QuattrocentoSans-Regular.ttf");
				
			}
			
			final TextView title = (TextView) convertView.findViewById(R.id.textView1);
			final TextView detail = (TextView) convertView.findViewById(R.id.textView2);
			//this is for alternate color to the list items
			if(position %2 == 0){
				convertView.setBackgroundResource(R.color.row0color);
				if (scrol == 0) {
					animMove = AnimationUtils.loadAnimation(CategoryActivity.this.getApplicationContext(), R.anim.movelefttoright);
					animMove.setAnimationListener( this ); 
					convertView.startAnimation(animMove);
				}
						
				
			}else{
				convertView.setBackgroundResource(R.color.row1color);
				if (scrol == 0) {
					animMove = AnimationUtils.loadAnimation(CategoryActivity.this.getApplicationContext(), R.anim.moverighttoleft);
					animMove.setAnimationListener( this );
					convertView.startAnimation(animMove);
				}
			}
					
			//a click on a row opens the options dialog for that topic
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v){
					// Set as soon as a row is tapped, so onPause keeps the audio running while the
					// dialog or the next screen is shown; cancelling or coming back sets it to 0.
					nextactv=1;
					final Dialog d = new Dialog(CategoryActivity.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.getWindow().setBackgroundDrawable(
							new ColorDrawable(android.graphics.Color.TRANSPARENT));
					d.setContentView(R.layout.dialog);
					FontHelper.applyFont(CategoryActivity.this.getApplicationContext(), d.findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
					d.show();
					
					
					//cancel button on dialog closes the dialog
					TextView bcancel = (TextView) d.findViewById(R.id.textview_Cancel_buttom);
					bcancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							nextactv=0;
							d.dismiss();							
						}
					});
					
					//findamatch button on dialog start match which selected by user
					final Intent ifindmatch = new Intent(CategoryActivity.this, FindMatchActivity.class);
					TextView findmatch = (TextView) d.findViewById(R.id.textview_Findamatch_buttom);
					findmatch.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject g1 = new JSONObject();
							try {
								g1.put("FBID", tmp.getid());
								// The topic name is read from the row's title view at click time.
								g1.put("subTopic", title.getText());
								g1.put("FBPIC", tmp.getUserPicPath());
								g1.put("FBNAME", tmp.getUserName());
								
								
								//start match is intented to FindMatchActivity class  
								ifindmatch.putExtra("ID", tmp.getid());
								ifindmatch.putExtra("subTopic", title.getText());
								
								startActivity(ifindmatch);
								

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The "startgame" event is sent after FindMatchActivity is started,
							// even if building g1 threw.
							tmp.emit("startgame", g1);
							d.cancel();
						}
					});
					//viewranking button on dialog opens the leaderboard for the selected topic
					final Intent vranking = new Intent(CategoryActivity.this, LBoard_Activity.class);
					
					TextView ranking = (TextView) d.findViewById(R.id.textview_ViewRanking_buttom);
					ranking.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject g1 = new JSONObject();
							try {
								g1.put("FBID", tmp.getid());
								g1.put("subTopic", title.getText());
								g1.put("city", tmp.getcity());
								g1.put("country", tmp.getcountry());
								
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							tmp.emit("STLB", g1);
							
							 vranking.putExtra("Type", "ViewRanking");
							startActivity(vranking);

						}
					});
					//Challenge button on dialog selected by user
					final Intent iChallenge = new Intent(CategoryActivity.this, AddPlayers_activity.class);
					TextView challenge = (TextView) d.findViewById(R.id.textview_Challenge_buttom);
					challenge.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							JSONObject g1 = new JSONObject();
							try {
								// The blocked-by list is requested before the challenge screen
								// opens.
								tmp.emit("getBlockedByList", tmp.getid());
								g1.put("FBID", tmp.getid());
								g1.put("FBPIC", tmp.getUserPicPath());
								g1.put("FBNAME", tmp.getUserName());
								g1.put("FBCOUNTRY", tmp.getcoun());
								g1.put("FBCITY", tmp.getcity());
								g1.put("subTopic", title.getText());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The player details go to AddPlayers_activity as a JSON string, not
							// as separate extras.
							iChallenge.putExtra("details",g1.toString());
							iChallenge.putExtra("selTopic", title.getText());
							
							startActivity(iChallenge);
							d.dismiss();
						}
					});					
				}
			});
			try {
				// A row without SUBTOPIC or STDESC throws here. The exception is only logged.
				String resultJson = job.getJSONObject(position).toString();
				JSONObject jObject = new JSONObject(resultJson);
				title.setText(jObject.get("SUBTOPIC").toString());
				detail.setText(jObject.get("STDESC").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	/*
	 * stop the background audio unless another activity of the app was opened
	 * 
	 * */
	protected void onPause() {
		super.onPause();
		// Audio is stopped only when leaving the app's screens. It keeps playing when this screen
		// moved on to another one.
		if ((nextactv == 0) && (HomeActivity.objIntent != null))
			stopService(HomeActivity.objIntent);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if ((nextactv == 0) && (HomeActivity.objIntent != null))
			stopService(HomeActivity.objIntent);
	}

	protected void onStop() {
		super.onStop();
		if ((nextactv == 0) && (HomeActivity.objIntent != null))
			stopService(HomeActivity.objIntent);
	}

	protected void onResume() {
		// The audio service is started again with choice 1 every time this screen comes to the
		// front, and leaving it again stops the audio.
		nextactv = 0;
		Intent objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 1);
		startService(objIntent);
		super.onResume();
	} 
	 @Override
		public void onBackPressed() {
			// Marks the exit as a move to another screen, so onPause, onStop and onDestroy leave
			// the audio running.
			nextactv = 1;
			super.onBackPressed();
		}
}
