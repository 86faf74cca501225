/*
 * Shows the user's blocked friends in a searchable, checkable list and asks the server to unblock
 * the checked ones. onCreate wires the views and the unblock button, then getData polls the shared
 * Singeltonsocket every 100 ms until its blocked list arrives, builds a CustomBaseAdapter over the
 * "userBlockList" array and installs the search handlers. Checked friend ids collect in pid, which
 * the row checkboxes fill and the unblock button sends and clears. Typing in the search box makes
 * the adapter show a filtered copy of baseJsonArray. A PlayAudio service is started on every
 * resume, and the lifecycle callbacks stop HomeActivity's audio intent unless the user left with
 * back.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.draveza.quizinga.util.FontHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BlockUserActivity extends ListActivity {

	/**
	 * Shared socket singleton that supplies the blocked list and the user's id, and carries the
	 * unblock request.
	 */
	Singeltonsocket tmp = Singeltonsocket.getInstance();
	/**
	 * Stays 0 until back is pressed. Once it is 1, the pause, stop and destroy callbacks leave the
	 * audio service running.
	 */
	int nextactv = 0;
	ListView l1;
	/**
	 * Full blocked list from the latest successful load. Every search filters from this array,
	 * never from an earlier filtered result.
	 */
	private JSONArray baseJsonArray;
	/**
	 * Holds the matches of the latest non-empty search and is rebuilt on each keystroke.
	 */
	private JSONArray tempJsonArray;
	private EditText et;
	private CustomBaseAdapter blockedAdapter = null;
	/**
	 * FBIDs checked for unblocking, in the order they were checked. Emptied once a request is
	 * sent.
	 */
	private ArrayList<String> pid = new ArrayList<String>();
	String FBID;
	JSONObject kin = new JSONObject();
	private EditText ed;
	private LinearLayout llDummy, llOriginal, searchView1;
	private ImageView ivCancel;
	private TextView tvCancel;
	private Button btnUnblock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_fragment);
		
		((TextView)findViewById(R.id.textView1)).setText("Blocked Friends");
		
		FontHelper.applyFont(this, findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
		
		et = (EditText) findViewById(R.id.et);
		et.setHint("Search Friends");
		
		ed = (EditText) findViewById(R.id.ed1);
		et.setHint("Search Friends");
		
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		
		searchView1 = (LinearLayout) findViewById(R.id.searchView1);
		llDummy = (LinearLayout) findViewById(R.id.llDummy);
		llOriginal = (LinearLayout) findViewById(R.id.llOriginal);		
		
		btnUnblock=(Button) findViewById(R.id.btnUnblock);
		
		// Check if there is a data connection
		ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		// With no connection, a toast and a dialog appear and OK finishes the activity. Setup
		// still runs to the end, so getData starts polling anyway.
		if (i == null || !i.isConnected() || !i.isAvailable()) {
		    // Here you are not connected
			Toast.makeText(this, "There is no active network connection!", Toast.LENGTH_LONG).show();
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
		
		btnUnblock.setVisibility(Button.VISIBLE);
		btnUnblock.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// With nothing checked, only an alert is shown. Its button does nothing beyond
				// closing it.
				if(pid.isEmpty())
				{
					
					new AlertDialog.Builder(BlockUserActivity.this)
					.setTitle("Alert")
					.setMessage("Please select atleast one friend to unblock.")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();	
				}
				else
				{
					
					try {
						JSONObject unblockRequest = new JSONObject();
						JSONArray plist =new JSONArray();
						// Copies the ids in order. For example, pid ["11","42"] sends
						// {"unblockId":["11","42"],"FBID":<own id>} under the "unblock" event.
						for(int i=0;i<pid.size();i++){
							plist.put(i, pid.get(i).toString());
						}
						unblockRequest.put("unblockId", plist);
						unblockRequest.put("FBID",tmp.getid());
						tmp.emit("unblock", unblockRequest);
						// Clearing here stops a second tap from resending the same ids. The list
						// reloads after a fixed 3000 ms rather than on a reply from the server.
						pid.clear();
						Handler h=new Handler();
						h.postDelayed(new Runnable() {
							
							public void run() {
								getData();
								
								
							}
						}, 3000);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				
			}
		});

		// First load. The list stays without an adapter until the socket has the blocked list.
		getData();			 
	}

	private void getData() {
		JSONObject blockedList = tmp.getBlockedList();
		
		// Until the blocked list has been received, it is looked for again shortly, and the main
		// thread stays free meanwhile.
		if(blockedList == null || blockedList.toString().equals("{}"))
		{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getData();
				}
			}, 100);
			return;
		}
		
		try {
			// A missing "userBlockList" key throws and is caught below. An empty array shows the
			// emptystring view and hides the list instead of building an adapter.
			baseJsonArray = (JSONArray) blockedList.get("userBlockList");
			if(baseJsonArray == null || baseJsonArray.length() == 0){
				findViewById(R.id.emptystring).setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
			}else{
				blockedAdapter = new CustomBaseAdapter(getApplicationContext(),
						(JSONArray) blockedList.get("userBlockList"));
			}
			buildSearch();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When the list is empty, blockedAdapter is not rebuilt, so this sets null on the first load or the
		// previous adapter on a reload.
		setListAdapter(blockedAdapter);
	}

	/**
	 * Draws the whole source bitmap scaled into 50x50 and clips it to a circle. The circle is
	 * centred at (24.5, 24.5) with radius 25, so everything outside that disc stays transparent.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = 50;
		int targetHeight = 50;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
				Path.Direction.CCW);

		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		canvas.drawBitmap(
				sourceBitmap,
				new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap
						.getHeight()), new Rect(0, 0, targetWidth,
						targetHeight), null);
		return targetBitmap;
	}

	/**
	 * Adapts a JSON array of {FBNAME, FBID} objects to rows. refreshView swaps job between the
	 * full list and a filtered one.
	 */
	public class CustomBaseAdapter extends BaseAdapter {

		private JSONArray job = null;
		private Context context;

		public CustomBaseAdapter(Context mcontext, JSONArray objects) {
			this.context = mcontext;
			this.job = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater layoutInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflator.inflate(
						R.layout.list_item_block, parent, false);
				FontHelper.applyFont(getApplicationContext(), convertView, "QuattrocentoSans-Regular.ttf");
			}
			
			// Alternates row colours by position: even rows use row0color and odd rows row1color.
			if(position % 2 == 0) {
				convertView.setBackgroundResource(R.color.row0color);
			} else {
				convertView.setBackgroundResource(R.color.row1color);
			}

			TextView name = (TextView) convertView.findViewById(R.id.textView_name);
			ProfilePictureView img = (ProfilePictureView) convertView.findViewById(R.id.imageView_fbpic);
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox);
			
			// fid stays null when the row has no FBID, and that null then reaches setProfileId and
			// the checked-state lookup.
			String fid = null;
			try {

				JSONObject jObject = this.job.getJSONObject(position);

				name.setText(jObject.get("FBNAME").toString());

				fid = jObject.get("FBID").toString();
				
				// The tag keeps the row's current id on the checkbox itself, so the listener reads
				// the friend now bound to a recycled view.
				cb.setTag(jObject.get("FBID").toString());

			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			img.setPresetSize(ProfilePictureView.SMALL);
			
			
			
			img.setDrawingCacheEnabled(true);
			
			img.setProfileId(fid);
			
			
			// The listener is replaced on every bind, and a recycled row shows this friend's own
			// state. Checking appends the id with no check for duplicates, and unchecking removes
			// one occurrence if present.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(pid.contains(fid));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String fbId =  (String) cb.getTag();
					if(isChecked)
						pid.add( fbId);
				else if(pid.contains(fbId))
						{
							int n = pid.indexOf(fbId);
							pid.remove(n);}
						
				}
			});
						
			return convertView;
		}

		public int getCount() {
			 
			// The row count follows job, so it changes with the filtered array after each search.
			return job.length();
		}

		@Override
		public Object getItem(int position) {
			 
			return 0;
		}

		@Override
		public long getItemId(int position) {
			 
			return 0;
		}
		
		
		// case Insensitive Search
		 public boolean containsIgnoreCase( String haystack, String needle ) {
			    boolean result;
			    // An empty needle matches every name, so clearing the search matches everything.
			    if ( needle.equals( "" ) ) {
			      result = true;
			    } else if ( haystack == null || needle == null || haystack.equals( "" ) ) {
			      result = false;
			    } else {
			      final int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
			      // The search text is matched literally, so "(" or "a.b" finds only itself.
			      final Pattern p = Pattern.compile( Pattern.quote( needle ), flags );
			      final Matcher m = p.matcher( haystack );
			      // find() looks for the needle anywhere in the name. For example, haystack "Ana
			      // Lopez" and needle "LOP" gives true.
			      result = m.find();
			    }
			    return result;
			  }
		 
		public void refreshView(String str) {
			// when search text length >0 
			if(str != null && str.length() > 0){
				if(baseJsonArray != null && baseJsonArray.length() > 0){
					tempJsonArray = new JSONArray();
					for(int i=0; i< baseJsonArray.length(); i++){
						try {
							JSONObject jObject = baseJsonArray.getJSONObject(i);
							// A row without FBNAME throws and is skipped, so it never appears in
							// search results.
							if(containsIgnoreCase(jObject.get("FBNAME").toString(), str)){
								tempJsonArray.put(jObject);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					this.job = tempJsonArray;
					this.notifyDataSetChanged();				
				}
			} else if (baseJsonArray != null) {
				// empty search text shows the full list again
				this.job = baseJsonArray;
				this.notifyDataSetChanged();
			}
		}

	}
	
	private void buildSearch() {
		// The box starts unfocusable, so a first tap reaches llDummy, whose handler makes it
		// focusable. The focus listener then swaps the placeholder llDummy for llOriginal and
		// shows the cancel text.
		et.setFocusableInTouchMode(false);
		et.setFocusable(false);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					llOriginal.setVisibility(View.VISIBLE);
					llDummy.setVisibility(View.GONE);
					tvCancel.setVisibility(View.VISIBLE);
				}
				else {
					llOriginal.setVisibility(View.GONE);
					llDummy.setVisibility(View.VISIBLE);
					tvCancel.setVisibility(View.GONE);
				}
			}
		});
		
		
		et.addTextChangedListener(new TextWatcher() {
						
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is null when the list was empty, so typing then only toggles the
				// clear icon.
				if(s.length()>0)
				{	
					ivCancel.setVisibility(View.VISIBLE);					
					if (blockedAdapter != null)
						blockedAdapter.refreshView(s + "");
				}
				else {
					ivCancel.setVisibility(View.GONE);
					if (blockedAdapter != null)
						blockedAdapter.refreshView("");
				}
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		llDummy.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				et.setFocusableInTouchMode(true);
				et.setFocusable(true);
				et.requestFocus();
				showKeyBoard(et);
			}
		});
		
		// Clears the text but keeps focus and the keyboard. setText("") already triggers
		// onTextChanged, so the explicit refresh repeats the full-list reset.
		ivCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				et.setText("");
				if (blockedAdapter != null)
					blockedAdapter.refreshView("");
			}
		});
		
		// Also drops focus and hides the keyboard. Clearing focus fires the focus listener, which
		// brings back the placeholder layout.
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				ivCancel.setVisibility(View.GONE);
				et.setText("");
				et.setFocusable(false);
				hideKeyBoard(et);
				if (blockedAdapter != null)
					blockedAdapter.refreshView("");
			}
		});
	}
	
		
    /**
     * Hides the soft keyboard using the window token of the given field.
     */
    private void hideKeyBoard (EditText et){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(),0);		
	}
	
	private void showKeyBoard(EditText ed){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
	}
	
	@SuppressLint("NewApi")
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.NO_WRAP);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Stops the audio intent held by HomeActivity, but only while nextactv is 0, meaning the user
	 * has not pressed back.
	 */
	protected void onPause() {
		super.onPause();
		if (nextactv == 0)
			stopService(HomeActivity.objIntent);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (nextactv == 0 && HomeActivity.objIntent!=null)
			stopService(HomeActivity.objIntent);
	}

	protected void onStop() {
		super.onStop();
		if (nextactv == 0 && HomeActivity.objIntent!=null)
			stopService(HomeActivity.objIntent);
	}

	protected void onResume() {
		// Starts PlayAudio with choice 1 on every resume, including the first.
		Intent objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 1);
		startService(objIntent);
		super.onResume();
	}

	public void onBackPressed() {
		// Set before super so the onPause, onStop and onDestroy calls that follow back navigation
		// skip stopping the audio service.
		nextactv = 1;
		super.onBackPressed();
	}




}
