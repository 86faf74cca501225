/*
 * Shows a list of new quiz subtopics read from the shared Singeltonsocket and lets the user search
 * all subtopics or act on one of them. onCreate checks connectivity, builds two adapters from JSON
 * arrays, wires the search bar through buildSearch, and installs the new-topics adapter. Typing
 * swaps the list to AllSubTopicsAdapter, and clearing the text swaps it back. Tapping a row opens
 * a dialog whose buttons emit socket events and open the match, ranking or challenge screens. The
 * nextactv flag is shared by the dialog, onBackPressed and the lifecycle callbacks: while it is 0,
 * leaving the screen stops the audio service started in onResume.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

@SuppressLint("NewApi") public class NewActivity extends ListActivity
{
	 /**
	  * Process-wide socket singleton; all topic data, user details and outgoing events in this
	  * screen go through it.
	  */
	 Singeltonsocket tmp = Singeltonsocket.getInstance();
	 private CustomBaseAdapter newTopicsAdapter=null;
	 /**
	  * nextactv 1 means the user is moving to another screen of the app, so pause, stop and
	  * destroy leave the audio running. scrol becomes 1 after the first scroll or search tap and
	  * turns off row slide-in animations.
	  */
	 int nextactv=0,scrol;String FBID;
	 ListView l1;
	 private int visibleItem;
	 JSONObject kin = new JSONObject();
	 private EditText et;
	 private ImageView ivCancel;
	private TextView tvCancel;
	/**
	 * llDummy is the placeholder bar shown while the search field is unfocused, and llOriginal is
	 * the real bar shown while it has focus.
	 */
	private LinearLayout searchView1,llDummy,llOriginal;
	private AllSubTopicsAdapter allSubTopicsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.image_fragment);
		FontHelper.applyFont(getApplicationContext(),findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
		((TextView)findViewById(R.id.textView1)).setText("New");
		
		et=(EditText)findViewById(R.id.et);
		ivCancel=(ImageView)findViewById(R.id.ivCancel);
		tvCancel=(TextView)findViewById(R.id.tvCancel);
		searchView1=(LinearLayout) findViewById(R.id.searchView1);
		llDummy=(LinearLayout) findViewById(R.id.llDummy);
		llOriginal=(LinearLayout) findViewById(R.id.llOriginal);
		
		ConnectivityManager connecivtyManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetInfo = connecivtyManager.getActiveNetworkInfo(); 
		
		// The alert does not block, so the topic fetch and list setup below still run. Its OK
		// button then finishes the activity.
		if(activeNetInfo==null || !activeNetInfo.isConnected() || !activeNetInfo.isAvailable())
		{
			Toast.makeText(NewActivity.this,"There is no active network connection!",Toast.LENGTH_LONG).show();
			new AlertDialog.Builder(NewActivity.this)
    		.setTitle("oops!!")
    		.setMessage("There is no active network connection!.Please try   again later")
    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
    		{
    			
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) 
    			{
    				finish();
    			}
    		})
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.show();
		}
		JSONObject newTopics = tmp.newtopics();
		JSONObject jAST=tmp.allSubtopics();

		try 
		{
			// If either key is missing, the JSONException skips the remaining statements in the
			// try. When the first call fails, neither adapter is built, buildSearch never runs,
			// and newTopicsAdapter stays null.
			allSubTopicsAdapter = new AllSubTopicsAdapter(NewActivity.this, tmp,	(JSONArray) jAST.get("allSubTopics"));
			newTopicsAdapter = new CustomBaseAdapter(getApplicationContext(),(JSONArray) newTopics.get("newtopics"));
			// Runs after both adapters exist because its listeners switch between them.
			buildSearch();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		setListAdapter(newTopicsAdapter);
		
		getListView().setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) 
			{
				// once the user has scrolled, rows are no longer animated in
				scrol=1;
			}
			
			@Override
			public void onScroll(AbsListView arg0,int firstVisibleItem,int visibleItemCount, int totalItemCount) 
			{
				visibleItem=visibleItemCount;
			}
		});
		
	}
	
	private void buildSearch()
	{
		// The field starts non-focusable, so touching it does nothing until the llDummy click
		// makes it focusable.
		et.setFocusableInTouchMode(false);
		et.setFocusable(false);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		 {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus)
				{
					llOriginal.setVisibility(View.VISIBLE);
					llDummy.setVisibility(View.GONE);
					tvCancel.setVisibility(View.VISIBLE);
				}
				else
				{
					llOriginal.setVisibility(View.GONE);
					llDummy.setVisibility(View.VISIBLE);
					tvCancel.setVisibility(View.GONE);
				}
			}
		});
		
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Any non-empty text switches to the search adapter and filters by the whole
				// current text. For example, typing "ph" calls refreshView("ph"), and deleting
				// back to empty restores the new-topics list.
				if (s.length() > 0) {
					ivCancel.setVisibility(View.VISIBLE);
					setListAdapter(allSubTopicsAdapter);
					allSubTopicsAdapter.refreshView("" + s);
				} else {
					ivCancel.setVisibility(View.GONE);
					setListAdapter(newTopicsAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		// Marks scrol so rows stop animating once search starts, then makes the field focusable
		// and opens the keyboard on it.
		llDummy.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(View v) 
			{
				scrol=1;
				et.setFocusableInTouchMode(true);
				et.setFocusable(true);
				et.requestFocus();
				showKeyBoard(et);
				
			}
		});
		
		ivCancel.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(View v) 
			{
				v.setVisibility(View.GONE);
				// Setting empty text already fires onTextChanged with length 0, which hides the
				// icon and restores new topics. The next line repeats the adapter swap.
				et.setText("");
				setListAdapter(newTopicsAdapter);
				
			}
		});
		
		// Also takes focusability away and hides the keyboard, so the next search must start from
		// llDummy again.
		tvCancel.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(View v) 
			{
				v.setVisibility(View.GONE);
				ivCancel.setVisibility(View.GONE);
				et.setText("");
				et.setFocusable(false);
				hideKeyBoard(et);
				setListAdapter(newTopicsAdapter);
			}
		});
		
		}
	
	@SuppressLint("NewApi")
	private void hideKeyBoard(EditText et1) 
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token with flags 0; the call acts only if this window holds the
		// soft keyboard.
		imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
			
	}
	
	private void showKeyBoard(EditText ed)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard as a non-explicit request.
		imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// stop the background audio unless moving on to another screen of the app
		if(nextactv==0 && HomeActivity.objIntent!=null)
		{
			stopService(HomeActivity.objIntent);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Same check as onPause, repeated in each teardown callback so the audio service is
		// stopped whichever of them runs while nextactv is still 0.
		if(nextactv==0 && HomeActivity.objIntent!=null)
		{
			stopService(HomeActivity.objIntent);
		}
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		if(nextactv==0 && HomeActivity.objIntent!=null)
		{
			stopService(HomeActivity.objIntent);
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Every resume sends PlayAudio a start request with choice 1, so returning to this screen
		// restarts audio that onPause, onStop or onDestroy may have stopped; leaving it again
		// stops the audio.
		nextactv=0;
		Intent objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 1);
		startService(objIntent);
		super.onResume();
	}
	
	@Override
    public void onBackPressed() 
	{
        // Back counts as moving within the app, so the pause, stop and destroy that follow leave
        // the audio playing.
        nextactv=1;
        super.onBackPressed();
    }
	
	@SuppressLint("ResourceAsColor")
	public class CustomBaseAdapter extends BaseAdapter implements Animation.AnimationListener 
	 {
	  private Context activity;
	  String[] numbers={"1","2","3","4","5","6"};
	  Animation animMove,animMove1;
	  private JSONArray job;
		int rowcolor=0;
	public CustomBaseAdapter(Context mcontext,JSONArray objects) 
	{
		activity = mcontext;
		job=objects;
	}

	public Object getItem(int position) 
	{
	  return 0;
	}

	public long getItemId(int position) 
	{
	  return 0;
	}

	@SuppressLint("ResourceAsColor") public View getView(int position, View convertView, ViewGroup parent) 
	{
		Log.d("POSITION IS",""+position+"getcount is"+getCount());
		// Both animations are loaded afresh on every getView call, and this adapter is registered
		// as their listener.
		animMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.movelefttoright);
		animMove.setAnimationListener(this);
		animMove1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.moverighttoleft);
		animMove1.setAnimationListener(this);
	    // Recycled rows already carry the font, so it is applied only when a row is inflated.
	    if(convertView==null)
	    {
	  	  LayoutInflater inflater=(LayoutInflater)NewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  	  convertView = inflater.inflate(R.layout.list_item, parent,false);
	  	  FontHelper.applyFont(NewActivity.this.getApplicationContext(), convertView, "QuattrocentoSans-Regular.ttf");
	    }
	    final TextView title=(TextView)convertView.findViewById(R.id.textView1);
	    TextView detail=(TextView)convertView.findViewById(R.id.textView2);
	    
	    // alternate row colours and slide directions
	    if(position%2==0)
	    {
	    	// Even positions get row0color and slide left to right; odd ones get row1color and
	    	// slide right to left. For example, position 3 gives 3 % 2 = 1, so it uses row1color
	    	// and animMove1.
	    	convertView.setBackgroundResource(R.color.row0color);
	    	if(scrol!=1)
	    	{
	    		convertView.startAnimation(animMove);
	    	}
	    	
	    }
	    else
	    {
	    	convertView.setBackgroundResource(R.color.row1color);
	    	if(scrol!=1)
	    	{
	    		convertView.startAnimation(animMove1);
	    	}
	    	
	    }
	    	
	    
	    // A new listener is set on every bind, so a recycled row always acts on the title text set
	    // below for its current position.
	    convertView.setOnClickListener(new View.OnClickListener() 
	     {
		 @Override
		 public void onClick(View v) 
		 {
			 // This is set on tap, before any dialog choice; Cancel sets it back to 0.
			 nextactv=1;
		   final Dialog d = new Dialog(NewActivity.this);
		   d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		   d.setContentView(R.layout.dialog);
		   FontHelper.applyFont(NewActivity.this.getApplicationContext(), d.findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
		   d.show();
		   
		   TextView bcancel = (TextView)d.findViewById(R.id.textview_Cancel_buttom); 
		   bcancel.setOnClickListener(new View.OnClickListener() 
		    {   
			@Override
			  public void onClick(View v) 
			  {
			  	nextactv=0;
			  	d.dismiss();
			  }
		    });
		   
		     // Find a match builds a payload of id, subtopic, picture path and name, and starts
		     // FindMatchActivity with the id and subtopic. The emit sits outside the try, so
		     // "startgame" is sent even when a put fails.
		     Intent ifindmatch = new Intent(NewActivity.this,FindMatchActivity.class);
			 TextView findmatch = (TextView)d.findViewById(R.id.textview_Findamatch_buttom); 
			 findmatch.setOnClickListener(new View.OnClickListener()
			 {   
				@Override
				  public void onClick(View v)
				  {
        	    	JSONObject g1 = new JSONObject();
        	    	try 
        	    	{
        	    		g1.put("FBID", tmp.getid());
        	    		g1.put("subTopic",title.getText());
        	    		g1.put("FBPIC",tmp.getUserPicPath());
        	    		g1.put("FBNAME",tmp.getUserName());
        	    		ifindmatch.putExtra("ID", tmp.getid());
        	    		ifindmatch.putExtra("subTopic", title.getText());
        	    		startActivity(ifindmatch);
        	    	}
        	    	catch (JSONException e)
        	    	{
        	    		e.printStackTrace();
        	    	}
        	    	tmp.emit("startgame", g1);
			  		d.cancel();
				  }
			   });
			 
			 // View ranking emits "STLB" with id, subtopic, city and a fixed country. It then
			 // opens LBoard_Activity with Type "ViewRanking" and dismisses the dialog.
			 Intent vranking = new Intent(NewActivity.this,LBoard_Activity.class);
			 TextView ranking = (TextView)d.findViewById(R.id.textview_ViewRanking_buttom); 
			 ranking.setOnClickListener(new View.OnClickListener() 
			  {   
				@Override
				  public void onClick(View v) 
				  {
	        	    	JSONObject g1 = new JSONObject();
	        	    	try 
	        	    	{
	        	    		g1.put("FBID", tmp.getid());
	        	    		g1.put("subTopic",title.getText());
	        	    		g1.put("city",tmp.getcity());
	        	    		g1.put("country","India");
	        	    	} 
	        	    	catch (JSONException e) 
	        	    	{
	        	    		e.printStackTrace();
	        	    	}
	        	    	tmp.emit("STLB", g1);        	    	
	        	    	vranking.putExtra("Type", "ViewRanking");
					  	startActivity(vranking);
					  	d.dismiss();
				  }
			   });
			 
			 // Challenge first emits "getBlockedByList" with the user's id. It then passes the
			 // profile and subtopic payload as a JSON string extra "details", plus "selTopic", to
			 // AddPlayers_activity.
			 Intent iChallenge  = new Intent(NewActivity.this,AddPlayers_activity.class);
			 TextView challenge = (TextView)d.findViewById(R.id.textview_Challenge_buttom); 
			  challenge.setOnClickListener(new View.OnClickListener() 
			  {   
				@Override
				  public void onClick(View v) 
				  {
        	    	JSONObject g1 = new JSONObject();
        	    	try 
        	    	{
        	    		tmp.emit("getBlockedByList",tmp.getid());
        	    		g1.put("FBID", tmp.getid());
        	    		g1.put("FBPIC",tmp.getUserPicPath());
        	    		g1.put("FBNAME",tmp.getUserName());
        	    		g1.put("FBCOUNTRY",tmp.getcoun());
        	    		g1.put("FBCITY",tmp.getcity());
        	    		g1.put("subTopic",title.getText());
        	    	}
        	    	catch (JSONException e) 
        	    	{
        	    		e.printStackTrace();
        	    	}
        	    	iChallenge.putExtra("details",g1.toString());
        	    	iChallenge.putExtra("selTopic", title.getText());
					startActivity(iChallenge);
				  	d.dismiss();
				  }
			   });
		  }
	    });
	    
	    JSONObject jObject = null;
		try 
		{
			// The element is copied through its string form, so the row reads a separate
			// JSONObject from the one held in job.
			String resultJson = job.getJSONObject(position).toString();
			jObject = new JSONObject(resultJson);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			// If SUBTOPIC is missing, neither text is set and a recycled row keeps its previous
			// text. If only STDESC is missing, the title updates but the detail keeps the old
			// text.
			title.setText(jObject.get("SUBTOPIC").toString());
			detail.setText(jObject.get("STDESC").toString());
		}
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The row count is the array length, so job must not be null.
		return this.job.length();
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}
	}
}
