/*
 * Shows a list of popular sub-topics read from the shared socket object, and switches to a
 * filtered list of all sub-topics while the search field holds text. onCreate builds both adapters
 * from the JSON returned by poptopics() and allSubtopics(). buildSearch then wires the search bar
 * so that typing swaps the list adapter and cancelling restores the popular one. Tapping a popular
 * row opens a dialog whose three actions emit events through the same socket object and start the
 * find-match, leaderboard or add-players screen. The nextactv flag is shared by the lifecycle
 * callbacks and the dialog handlers, and decides whether pausing, stopping or destroying stops the
 * music service started in onResume. The scrol flag, set by scrolling or opening search, turns off
 * the row slide-in animations.
 */
package com.draveza.quizinga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

/**
 * Lists the popular sub-topics and lets the user search all sub-topics
 */
public class PopularActivity extends ListActivity {
    /** object to get the instance of socket */
	Singeltonsocket tmp=Singeltonsocket.getInstance();
	/**
	 * The list shows this adapter whenever the search text is empty; it is built once in onCreate
	 * and reattached by the text watcher and both cancel handlers.
	 */
	private CustomBaseAdapter popularAdapter = null;
	private EditText searchField;
	private ImageView ivCancel;
	private TextView tvCancel;
	private LinearLayout searchView1;
	private LinearLayout llDummy;
	private LinearLayout llOriginal;
	/**
	 * The list shows this adapter while the search field holds at least one character, and
	 * refreshView narrows it to the typed text.
	 */
	private AllSubTopicsAdapter allSubTopicsAdapter;
	String FBID;
	/** Set to 1 when moving to another screen, so the music service keeps running */
	int nextactv = 0;
	/** Animation of the list rows */
	Animation animMove;
	ListView listView;
	JSONObject payload = new JSONObject();

	/** Set to 1 once the list was scrolled or the search opened; stops the row animations */
	private int scrol = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.image_fragment);
		FontHelper.applyFont(getApplicationContext(), findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
		((TextView) findViewById(R.id.textView1)).setText("Popular");

		searchField = (EditText) findViewById(R.id.et);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		searchView1 = (LinearLayout) findViewById(R.id.searchView1);
		llDummy = (LinearLayout) findViewById(R.id.llDummy);
		llOriginal = (LinearLayout) findViewById(R.id.llOriginal);

		// The network check does not stop onCreate: the dialog is not modal in code, so the lists
		// below are still built and the activity closes only when OK is tapped.
		final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) {
			Toast.makeText(this, "There is no active network connection!", Toast.LENGTH_LONG).show();
			AlertDialog dlgAlert = new AlertDialog.Builder(this).setTitle("oops!!").setMessage("There is no active network connection!.Please try again later").
					setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		 // Both objects come from the shared singleton. A missing "allSubTopics" or
		 // "populartopics" key makes get throw JSONException, which is only logged: buildSearch is
		 // skipped and popularAdapter can stay null when it is handed to setListAdapter.
		 JSONObject popularTopics=tmp.poptopics();
		 JSONObject jAST=tmp.allSubtopics();

		try {
			allSubTopicsAdapter = new AllSubTopicsAdapter(PopularActivity.this,tmp, (JSONArray) jAST.get("allSubTopics"));
			popularAdapter = new CustomBaseAdapter(getApplicationContext(),(JSONArray) popularTopics.get("populartopics"));
			// buildSearch needs both adapters to exist, because its listeners swap between them.
			buildSearch();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		setListAdapter(popularAdapter);
		
		// Any change of scroll state, starting with the first touch scroll, sets scrol to 1 for
		// the rest of this instance, so later getView calls skip the slide-in animations.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				scrol = 1;
		}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
		});
	}
	
	/**
	 * Method to filter the Popular interests based on the search keyword
	 */
	private void buildSearch() {
		// The field starts unfocusable, so touching it does not raise the keyboard; only the
		// llDummy click below makes it focusable.
		searchField.setFocusableInTouchMode(false);
		searchField.setFocusable(false);

		// While the field is focused the real bar llOriginal and the Cancel text are shown; on
		// losing focus the placeholder llDummy returns.
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setListAdapter runs on every keystroke. Example: typing "a" gives length 1, so
				// the all-sub-topics adapter is attached and refreshed with "a"; deleting back to
				// "" gives length 0 and restores the popular list.
				if (s.length() > 0) {
					ivCancel.setVisibility(View.VISIBLE);
					setListAdapter(allSubTopicsAdapter);
					allSubTopicsAdapter.refreshView(s + "");
				} else {
					ivCancel.setVisibility(View.GONE);
					setListAdapter(popularAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Sets scrol so no new row animations start, then enables focus. requestFocus fires the
		// focus listener above, which swaps in the real search bar before the keyboard is
		// requested.
		llDummy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrol = 1;
				searchField.setFocusableInTouchMode(true);
				searchField.setFocusable(true);
				searchField.requestFocus();
				showKeyBoard(searchField);
			}
		});

		// setText("") also fires onTextChanged with length 0, which hides this icon and restores
		// popularAdapter as well.
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				searchField.setText("");
				setListAdapter(popularAdapter);
			}
		});

		// Besides clearing the text, this drops focusability and hides the keyboard, so the field
		// can only be reopened through llDummy.
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				ivCancel.setVisibility(View.GONE);
				searchField.setText("");
				searchField.setFocusable(false);
				hideKeyBoard(searchField);
				setListAdapter(popularAdapter);
			}
		});
	}

	/**
	 * Method to hide the keyboard
	 */
	private void hideKeyBoard(EditText et) {
		// The field's window token identifies the window whose keyboard is hidden; flag 0 places
		// no conditions on hiding it.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Method to show the keyboard
	 */
	private void showKeyBoard(EditText ed) {
		// SHOW_IMPLICIT is a request that the input method may decline; it is called right after
		// requestFocus in the llDummy handler.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Stops the background music unless another screen is being opened
	 */
	@Override
	protected void onPause() {

		super.onPause();

		// nextactv is set back to 0 when the row dialog is cancelled and when this screen comes
		// back to the front.
		if (nextactv == 0 && HomeActivity.objIntent != null) {

			stopService(HomeActivity.objIntent);
		}
	}

	/**
	 * Stops the background music when the activity is destroyed
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (nextactv == 0) {
			if (HomeActivity.objIntent != null) {
				stopService(HomeActivity.objIntent);
			}
		}
	}

	/**
	 * background music code
	 */
	@Override
	protected void onStop() {

		super.onStop();

		if (nextactv == 0) {
			if (HomeActivity.objIntent != null) {
				stopService(HomeActivity.objIntent);
			}
		}
	}

	/**
	 * Start the background music service
	 */
	@Override
	protected void onResume() {

		// Resetting nextactv here means a later pause stops the music, unless a row tap or back
		// press sets it to 1 first. startService is called on every resume with choice 1, and each
		// call delivers the intent to the service again.
		nextactv = 0;
		final Intent objIntent = new Intent(PopularActivity.this,
				PlayAudio.class);
		objIntent.putExtra("choice", 1);
		startService(objIntent);
		super.onResume();

	}

	/**
	 * Keeps the background music running on back press
	 */
	@Override
	public void onBackPressed() {
		// The flag is set before super so that the onPause, onStop and onDestroy that follow
		// finishing leave the music running.
		nextactv = 1;
		super.onBackPressed();
	}

	/**
	 * Custom adapter class to hold the popular sub-topics
	 */
	public class CustomBaseAdapter extends BaseAdapter implements Animation.AnimationListener {
		/** context of the adapter */
		private Context context;
		/** jsonarray to hold the Popular nterest details */
		private JSONArray job;
		/** unused row labels */
		String[] labels = { "1", "2", "3", "4", "5", "6" };

		/**
		 * contructor to initialise adapter and context
		 */
		public CustomBaseAdapter(Context mcontext, JSONArray objects) {
			context = mcontext;
			// getCount reads this array's length on each call, so the row count follows the array
			// passed in.
			job = objects;
		}

		/**
		 * Creates the row for a popular sub-topic, with alternating row colors
		 * and a slide-in animation until the list is scrolled. A click on the
		 * row opens the dialog to find a match, view the ranking or challenge.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep the font applied when they were first inflated, so the font is
			// set only on a new inflation.
			View v = convertView;

			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item, parent, false);
				FontHelper.applyFont(getApplicationContext(), v,"QuattrocentoSans-Regular.ttf");
			}

			final TextView title = (TextView) v.findViewById(R.id.textView1);
			final TextView detail = (TextView) v.findViewById(R.id.textView2);

			// Even positions get row0color with movelefttoright, and odd positions row1color with
			// moverighttoleft; for example position 3 is odd. While scrol is 0 the animation
			// restarts each time a row is bound, recycled rows included.
			if (position % 2 == 0) {
				v.setBackgroundResource(R.color.row0color);
				if (scrol == 0) {
				// animMove is overwritten for every row bound, and the adapter's listener
				// callbacks are all empty.
				animMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.movelefttoright);
				animMove.setAnimationListener(this);
				v.startAnimation(animMove);
				}
			} else {
				v.setBackgroundResource(R.color.row1color);
				if (scrol == 0) {
				animMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moverighttoleft);
				animMove.setAnimationListener(this);
				v.startAnimation(animMove);
				}
			}

			// A new listener is attached on each bind and captures this row's title view, so the
			// dialog actions use the sub-topic text shown when the row is clicked.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// This is set as soon as the dialog opens, so the music is not stopped on the
					// next pause; cancelling sets it back to 0.
					nextactv = 1;
					final Dialog d = new Dialog(PopularActivity.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					d.setContentView(R.layout.dialog);
					FontHelper.applyFont(getApplicationContext(), d.findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
					d.show();
					TextView bcancel = (TextView) d.findViewById(R.id.textview_Cancel_buttom);
					bcancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// A new Dialog is built on every row tap, and this one is dismissed.
							nextactv = 0;
							d.dismiss();
						}
					});

					final Intent ifindmatch = new Intent(PopularActivity.this,
							FindMatchActivity.class);

					TextView findmatch = (TextView) d.findViewById(R.id.textview_Findamatch_buttom);

					findmatch.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// If a put throws, startActivity is skipped, but emit still sends the
							// partly filled g1 and the dialog is still cancelled. The match screen
							// is started before the event is emitted.
							final JSONObject g1 = new JSONObject();

							try {
								g1.put("FBID", tmp.getid());
								g1.put("subTopic", title.getText());
								g1.put("FBPIC", tmp.getUserPicPath());
								g1.put("FBNAME", tmp.getUserName());

								ifindmatch.putExtra("ID", tmp.getid());
								ifindmatch.putExtra("subTopic", title.getText());
								
								startActivity(ifindmatch);

							} catch (final JSONException e) {

								e.printStackTrace();
							}

							// send to server
							tmp.emit("startgame", g1);

							// nextactv stays 1 here, so leaving for the match screen does not stop
							// the music.
							d.cancel();

						}
					});

					final Intent vranking = new Intent(PopularActivity.this,
							LBoard_Activity.class);
					TextView ranking = (TextView) d
							.findViewById(R.id.textview_ViewRanking_buttom);

					ranking.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// This payload carries city and country, while the challenge payload
							// carries getcoun() and getcity() under FB-prefixed keys.
							JSONObject g1 = new JSONObject();
							try {
								g1.put("FBID", tmp.getid());
								g1.put("subTopic", title.getText());
								g1.put("city", tmp.getcity());
								g1.put("country", tmp.getcountry());
							} catch (org.json.JSONException e) {
								e.printStackTrace();
							}

							tmp.emit("STLB", g1);

							SharedPreferences pref = getSharedPreferences(
									"rankingSharedPreference", MODE_PRIVATE);
							SharedPreferences.Editor editor;

							editor = pref.edit();
							editor.putBoolean("ranking", true);
							// commit writes synchronously and returns once the flag is stored,
							// before LBoard_Activity is started. This handler leaves the dialog
							// open.
							editor.commit();
							vranking.putExtra("Type", "ViewRanking");
							startActivity(vranking);
						}
					});

					final Intent iChallenge = new Intent(PopularActivity.this,
							AddPlayers_activity.class);
					TextView challenge = (TextView) d.findViewById(R.id.textview_Challenge_buttom);
					challenge.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							JSONObject g1 = new JSONObject();
							try {
								// The block list request is emitted with the bare id before the
								// challenge details are built.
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

							// The details travel as a JSON string extra, next to the plain
							// sub-topic under "selTopic".
							iChallenge.putExtra("details", g1.toString());
							iChallenge.putExtra("selTopic", title.getText());
							startActivity(iChallenge);
							d.dismiss();

						}
					});
				}
			});

			try {

				// The row object is serialised and parsed back into a new JSONObject. A missing
				// SUBTOPIC or STDESC key is only logged, so a recycled row keeps its previous
				// text.
				final String json = this.job.getJSONObject(position).toString();

				final JSONObject jObject = new JSONObject(json);

				title.setText(jObject.get("SUBTOPIC").toString());
				detail.setText(jObject.get("STDESC").toString());

			} catch (final JSONException e1) {
				e1.printStackTrace();
			}

			return v;

		}

		@Override
		public int getCount() {

			return this.job.length();
		}

		@Override
		public Object getItem(int position) {

			return 0;
		}

		@Override
		public long getItemId(int position) {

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
}
