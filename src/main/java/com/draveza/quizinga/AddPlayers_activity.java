/*
 * Lets the player pick Facebook friends and sends them a quiz challenge, or adds them to a
 * challenge being accepted, over the shared Singeltonsocket. onCreate opens or reuses the Facebook
 * session. SessionStatusCallback then fetches the friend list, and a background thread downloads
 * each unblocked friend's picture into the parallel id, friendNames and friendBitmaps lists. The
 * UI thread then builds the grid adapter and the search box. Checking a row adds the friend's id
 * to pid and raises count, and the next button turns pid into a "challenge" or "challengeAccept"
 * emit before opening ChallengeSplashActivity. Background audio is started in onResume and stopped
 * in onPause, onStop and onDestroy unless nextactv was set by leaving with players chosen.
 */
package com.draveza.quizinga;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.draveza.quizinga.util.FontHelper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlayers_activity extends Activity {

    /**
     * Created on the background friend-loading thread, so it stays null until that thread
     * finishes; the search listeners that call it are only attached afterwards, in
     * setupSearchView.
     */
    CustomAddPlayerslistBaseAdapter playerListAdapter;
    GridView lv;
    /**
     * Supplies the invite texts for email, SMS and sharing; the socket emits and blocked list go
     * through tmp, which is also taken from Singeltonsocket.getInstance().
     */
    Singeltonsocket objSockSingeltonsocket = Singeltonsocket.getInstance();
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * friendBitmaps, friendNames and id are parallel lists: index i in each describes the same
     * friend, and the loading thread appends to all three together so getfliter can index them
     * with one counter.
     */
    ArrayList<Bitmap> friendBitmaps = new ArrayList<Bitmap>();
    ArrayList<String> friendNames = new ArrayList<String>();
    ArrayList<String> id = new ArrayList<String>();
    /**
     * Ids of the friends currently picked, in the order they were checked; this order is the order
     * of challengedFBIDs in the emitted JSON.
     */
    ArrayList<String> pid = new ArrayList<String>();
    Singeltonsocket tmp = Singeltonsocket.getInstance();
    /**
     * Number shown in playercount and checked against the limit in the checkbox listener; it
     * counts picks plus, when accepting, the starting value taken from the intent.
     */
    int count = 0;
    TextView playercount;

    /**
     * True when the intent carries a "count" extra; the next button then emits "challengeAccept"
     * for an existing room instead of a new "challenge".
     */
    private boolean isAcceptChallenge = false;
    /**
     * Ids already in the challenge being accepted; stays null for a new challenge, and the adapter
     * locks their rows as checked.
     */
    private JSONArray challengedFbIds;

    private EditText et;
    private ImageView ivCancel;
    private TextView tvCancel;
    private LinearLayout llDummy;
    private LinearLayout llOriginal;
    private RelativeLayout progress_lay;
    /**
     * Ids that must not appear in the grid; when reading it fails it stays null and isBlocked lets
     * every friend through.
     */
    private JSONArray blockedByList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.add_players);
         progress_lay=(RelativeLayout)findViewById(R.id.progress_lay);

        // The progress overlay stays up until the friend request completes; if there is no active
        // Facebook session, no request is made and it is never hidden.
        progress_lay.setVisibility(View.VISIBLE);
        FontHelper.applyFont(this, findViewById(R.id.activity_root),
                "QuattrocentoSans-Regular.ttf");
        ((TextView) findViewById(R.id.textView1)).setText("Challenge");
        tmp.emptyAutobots();
        tmp.emptyRandom();
        playercount = (TextView) findViewById(R.id.playercount);

        // Accept mode: the incoming count is reduced by one before being shown, so an extra of 3
        // starts the counter at 2, and an extra of 0 stays 0 instead of going negative.
        if (getIntent().hasExtra("count")) {
            isAcceptChallenge = true;
            count = getIntent().getIntExtra("count", 0);
            if (count > 0) {
                --count;
            }
            playercount.setText(Integer.toString(count));
            try {
                // The extra is read as an object and turned back into text before parsing; a JSON
                // error leaves challengedFbIds null, which makes every row selectable.
                challengedFbIds = new JSONArray(getIntent().getExtras()
                        .get("challengedFBIDs").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        et = (EditText) findViewById(R.id.et);
        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        llDummy = (LinearLayout) findViewById(R.id.llDummy);
        llOriginal = (LinearLayout) findViewById(R.id.llOriginal);

        try {
            // Read once here; isBlocked consults it for each friend while the list is loading.
            blockedByList = tmp.getBlockedByList().getJSONArray("blockedByList");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ImageButton b = (ImageButton) findViewById(R.id.imagebutton_playernext);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set only when the screen is left with players chosen. From then on, onPause,
                // onStop and onDestroy no longer stop the HomeActivity.objIntent service.
                nextactv = pid.isEmpty() ? 0 : 1;
                // With nobody picked the alert is shown and the screen stays open; nothing is
                // emitted.
                if (pid.isEmpty()) {
                    new AlertDialog.Builder(AddPlayers_activity.this)
                            .setTitle("Alert")
                            .setMessage("Please add players if you want to play with them else find a match")
                            .setPositiveButton(
                                    android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    })

                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else if (!isAcceptChallenge) {
                    try {
                        // New challenge: the "details" JSON passed in by the caller gets the
                        // picked ids added and is sent both to the socket and to the splash
                        // screen.
                        JSONObject details = new JSONObject(getIntent()
                                .getExtras().getString("details"));

                        JSONArray plist = new JSONArray();

                        for (int i = 0; i < pid.size(); i++) {

                            // Ids are written at index i, so the array keeps pid's pick order.
                            plist.put(i, pid.get(i).toString());
                        }
                        details.put("challengedFBIDs", plist);
                        tmp.emit("challenge", details);
                        Intent intent = new Intent(AddPlayers_activity.this,
                                ChallengeSplashActivity.class);
                        intent.putExtra("details", details.toString());
                        intent.putExtra("selTopic", getIntent().getExtras()
                                .getString("selTopic"));
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    // Accept path: a new object is built from the room and topic extras, the
                    // player's own id and name, and the picked ids.
                    JSONObject emit = new JSONObject();
                    String roomI = AddPlayers_activity.this.getIntent().getStringExtra("roomI");
                    String subTopic = AddPlayers_activity.this.getIntent().getStringExtra("subTopic");
                    try {
                        JSONArray plist = new JSONArray();

                        for (int i = 0; i < pid.size(); i++) {

                            plist.put(i, pid.get(i).toString());
                        }
                        emit.put("roomI", roomI);
                        emit.put("FBID", tmp.getid());
                        emit.put("challengedFBIDs", plist);
                        emit.put("FBNAME", tmp.getUserName());

                        emit.put("subTopic", subTopic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v("emit > 4", emit.toString() + "");
                    tmp.emit("challengeAccept", emit);
                    Intent mainIntent = new Intent(AddPlayers_activity.this,
                            ChallengeSplashActivity.class);
                    mainIntent.putExtra("selTopic", subTopic);
                    mainIntent.putExtra("roomId", roomI);
                    AddPlayers_activity.this.finish();
                    startActivity(mainIntent);
                    finish();
                }
            }
        });
        lv = (GridView) findViewById(android.R.id.list);

        // With no active session this block is skipped, so no friends are loaded and the grid
        // stays empty.
        Session session = Session.getActiveSession();
        if (session != null) {

            // A session that is neither open nor closed is opened with friend-list read
            // permissions; otherwise openActiveSession reopens or creates one, allowing the login
            // UI.
            if (!session.isOpened() && !session.isClosed()) {
                session.openForRead(new Session.OpenRequest(this)
                        .setPermissions(
                                Arrays.asList("public_profile",
                                        "read_friendlists", "user_friends"))
                        .setCallback(statusCallback));
            } else {
                session = Session.openActiveSession(this, true, statusCallback);
            }

            // The callback only loads friends when user_friends is granted, so an open session
            // without it asks for that permission and the callback runs again once the grant
            // returns.
            if (session.isOpened() && !session.getPermissions().contains("user_friends")) {
                session.requestNewReadPermissions(new Session.NewPermissionsRequest(
                        this, "user_friends"));
            }

        }
    }

    // Draws the bitmap clipped to a circle of 70dp.
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {

        // Scales the source into a square of 70dp; at a density of 2.0 that is 140 by 140 pixels,
        // with the circle centred at 69.5 and a radius of 70.
        float densty = getApplicationContext().getResources()
                .getDisplayMetrics().density;
        int targetWidth = (int) (70 * densty);
        int targetHeight = (int) (70 * densty);
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // The clip circle is set before drawing, so only pixels inside it reach the target bitmap
        // and the corners stay transparent.
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
                Path.Direction.CCW);
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        // The whole source is stretched into the whole target rect, so a non-square picture is
        // squashed rather than cropped.
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap
                        .getHeight()), new Rect(0, 0, targetWidth, targetHeight),
                null);
        return targetBitmap;
    }

    /**
     * Blocking network call, so it runs only on the background loading thread; it downloads the
     * friend's large Graph API picture and returns it clipped to a circle.
     */
    public Bitmap fetchRoundedPicture(String fbid) {

        HttpGet httpRequest = new HttpGet(
                URI.create("http://graph.facebook.com/" + fbid
                        + "/picture?type=large"));
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = httpclient.execute(httpRequest);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed request leaves the friend without a picture.
        if (response == null) {
            return null;
        }
        HttpEntity entity = response.getEntity();
        BufferedHttpEntity bufHttpEntity = null;
        try {
            // Buffering reads the full body into memory so BitmapFactory can decode from a
            // repeatable stream.
            bufHttpEntity = new BufferedHttpEntity(entity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap mIcon1 = null;
        try {
            mIcon1 = BitmapFactory.decodeStream((bufHttpEntity.getContent()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getRoundedShape(mIcon1);
    }

    /**
     * Blocking GET of the friend's Graph API object; BasicResponseHandler turns the body into a
     * string, and the "name" field of the parsed JSON is returned.
     */
    public String name(String fbid) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpRequest = new HttpGet("http://graph.facebook.com/" + fbid);

        HttpResponse response = null;
        try {
            response = httpclient.execute(httpRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String responseString = null;
        try {
            responseString = new BasicResponseHandler().handleResponse(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        String s = null;
        JSONObject obj = null;
        try {
            obj = new JSONObject(responseString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            s = obj.get("name").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return s;

    }

    /**
     * Called on the UI thread only after the adapter has been set, because every listener
     * installed here calls playerListAdapter.
     */
    private void setupSearchView() {


        buildSearch();
    }


    private void buildSearch() {
        et.setHint("Search Here");
        // The box starts unfocusable, so the keyboard does not open by itself; the llDummy bar
        // must be tapped first.
        et.setFocusableInTouchMode(false);
        et.setFocusable(false);
        // Focus swaps between two layouts: llOriginal with the cancel label while typing, llDummy
        // otherwise.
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
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters from the full friend lists, so deleting characters
                // widens the results again; an empty box restores the whole list.
                if (s.length() > 0) {
                    ivCancel.setVisibility(View.VISIBLE);
                    playerListAdapter.getfliter(s + "");
                    playerListAdapter.notifyDataSetChanged();
                } else {
                    ivCancel.setVisibility(View.GONE);
                    playerListAdapter.getfliter("");
                    playerListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        llDummy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus is enabled only now; requestFocus then fires the focus listener, which
                // shows llOriginal.
                et.setFocusableInTouchMode(true);
                et.setFocusable(true);
                et.requestFocus();
                showKeyBoard(et); 
            }
        });

        ivCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear icon only empties the text and list filter; the box keeps focus and
                // the keyboard stays open.
                v.setVisibility(View.GONE);
                et.setText("");
                playerListAdapter.getfliter("");
                playerListAdapter.notifyDataSetChanged();
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel label also drops focusability and hides the keyboard, ending the
                // search.
                v.setVisibility(View.GONE);
                ivCancel.setVisibility(View.GONE);
                et.setText("");
                et.setFocusable(false);
               hideKeyBoard(et);
               playerListAdapter.getfliter("");
               playerListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void hideKeyBoard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    private void showKeyBoard(EditText ed) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Linear, case-insensitive scan over blockedByList; an entry that cannot be read as a string
     * is logged and skipped.
     */
    private boolean isBlocked(String id){
		if(blockedByList != null && blockedByList.length() > 0){
			for(int i = 0 ; i < blockedByList.length(); i++){
				try {
					if(id.equalsIgnoreCase(blockedByList.getString(i))){
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

    // Searches the array's JSON form for the quoted id; a null array counts as not found.
    private boolean userexists(JSONArray jsonArray,String usernameToFind) {
        try {
            // Matching the quoted form stops partial hits: looking for 12 in ["123"] finds no "12"
            // with both quotes, so it returns false; only string elements can match.
            return jsonArray.toString().contains("\"" + usernameToFind + "\"");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Runs on each session state change; only an open session with user_friends starts a friend
     * request, and each such request reloads the lists from scratch.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(final Session session, SessionState state,
                Exception exception) {

            if (state.isOpened()) {
                if (session.getPermissions().contains("user_friends")) {

                    Request req = Request
                            .newMyFriendsRequest(
                                    session,
                                    new Request.GraphUserListCallback() {

                                        @Override
                                        public void onCompleted(
                                                List<GraphUser> users,
                                                Response response) {
                                            System.out.println("User:::::::"
                                                    + (users == null ? null : users.size()));
                                            // An empty friend list opens a dialog offering to
                                            // close the screen or invite friends; a null list
                                            // opens nothing and leaves the grid empty.
                                            if (users != null && users.size() == 0) {
                                                final Dialog dialog = new Dialog(
                                                        AddPlayers_activity.this);
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.getWindow()
                                                        .setBackgroundDrawable(
                                                                new ColorDrawable(
                                                                        Color.TRANSPARENT));
                                                dialog.setContentView(R.layout.addpldialog);

                                                dialog.show();
                                                Button bcancel = (Button) dialog
                                                        .findViewById(R.id.btn2);
                                                bcancel.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        dialog.dismiss();
                                                        // Closing the dialog also finishes the activity,
                                                        // returning to the previous screen.
                                                        finish();

                                                    }
                                                });

                                                Button binvt = (Button) dialog
                                                        .findViewById(R.id.btn1);
                                                binvt.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        // Opens the invite chooser on top of this dialog,
                                                        // which stays open behind it.
                                                        inviteFrnds();

                                                    }
                                                });

                                            } else{

                                                progress_lay.setVisibility(View.GONE);
                                            }
                                            if (users != null) {
                                                // The pictures are fetched off the main thread, and the
                                                // grid is shown on it once they are all here.
                                                new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                // The lists are cleared first, so a second callback
                                                // replaces the friends instead of adding them twice.
                                                id.clear();
                                                friendBitmaps.clear();
                                                friendNames.clear();

                                                for (int i = 0; i < users
                                                        .size(); i++) {
                                                    GraphUser user = users.get(i);
                                                    // Blocked friends are skipped for all three lists at
                                                    // once, keeping their indexes aligned.
                                                    if(!isBlocked(user.getId())){
                                                    id.add(user.getId());
                                                    // fetchRoundedPicture already returns a circle-clipped 70dp
                                                    // bitmap. This second pass redraws it at the same
                                                    // target size.
                                                    Bitmap c = fetchRoundedPicture(user.getId());
                                                    Bitmap d = c == null ? null : getRoundedShape(c);
                                                    // A missing picture is stored as null to keep the
                                                    // lists aligned; setImageBitmap(null) later leaves
                                                    // that row's image empty.
                                                    friendBitmaps.add(d);
                                                    friendNames.add(user.getName());
                                                    }
                                                }
                                                // The adapter starts out holding these same list
                                                // objects; getfliter later swaps in filtered copies.
                                                playerListAdapter = new CustomAddPlayerslistBaseAdapter(
                                                        AddPlayers_activity.this, friendNames ,id,friendBitmaps);
                                                // Views may only be changed on the UI thread, so the
                                                // count label, adapter and search setup are posted
                                                // there.
                                                runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															((TextView) findViewById(R.id.textView_playercount)).setText("out of " + friendNames.size());
                                                lv.setAdapter(playerListAdapter);
                                                lv.setTextFilterEnabled(true);
                                                 setupSearchView();
														}
													});
                                                }
                                                }).start();
                                            }
                                            // Runs as soon as the request completes, while
                                            // pictures may still be downloading on the thread
                                            // started above.
                                            progress_lay.setVisibility(View.GONE);
                                        }
                                    });

                    Bundle params = new Bundle();
                    // Only id and name are requested. Pictures are fetched per friend by
                    // fetchRoundedPicture.
                    params.putString("fields", "id,name");
                    req.setParameters(params);
                    req.executeAsync();
                }
            }

        }

    }

    /**
     * Rows are looked up by position in the display lists, while the selection is kept in pid by
     * friend id, so checked state survives filtering and row reuse.
     */
    public class CustomAddPlayerslistBaseAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> displayNames= new ArrayList<String>();
        private ArrayList<Bitmap> displayBitmaps= new ArrayList<Bitmap>();
        private ArrayList<String>  displayFriendIds= new ArrayList<String>();
        public CustomAddPlayerslistBaseAdapter(Context mcontext,
                ArrayList<String> names, ArrayList<String> id,
                ArrayList<Bitmap> bitmaps) {
            this.context = mcontext;

            this.displayFriendIds = id;
            this.displayBitmaps = bitmaps;
            this.displayNames = names;

        }
        @Override
        public int getCount() {

            return displayNames.size();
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
        public View getView(final int position, View convertView, final ViewGroup parent) {


            // A new row is inflated only when no recycled view is given; recycled rows keep their
            // earlier font and views.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.add_players_row, parent, false);
                FontHelper.applyFont(context, convertView, "QuattrocentoSans-Regular.ttf");
            }
            // Row colours alternate every three cells.
            int pos = position/3;
            // Position 4 gives 4/3 = 1, which is odd, so the cell gets row1color; positions 0 to 2
            // get row0color.
            if(pos%2 ==0){
            	convertView.setBackgroundResource(R.color.row0color);	
            }else{
            	convertView.setBackgroundResource(R.color.row1color);
            }
            FontHelper.applyFont(getApplicationContext(), convertView.findViewById(R.id.activity_root),"QuattrocentoSans-Regular.ttf");
            final TextView friend = (TextView) convertView.findViewById(R.id.textView_add_friend);
            final ImageView pic = (ImageView) convertView
                    .findViewById(R.id.friend_Image);


            String name = displayNames.get(position);
            Bitmap bitmap = displayBitmaps.get(position);

            final CheckBox cb = (CheckBox) convertView
                    .findViewById(R.id.checkBox_add_firends);
            // Friends already listed in challengedFbIds are shown checked and locked. When
            // challengedFbIds is null (not accepting a challenge), userexists returns false, so
            // every row gets a listener.
            // A recycled row drops the listener and state of the friend it showed before.
            cb.setOnCheckedChangeListener(null);
            // Checked state always comes from pid, and the old listener was removed first so this
            // setChecked cannot count a pick or drop one.
            cb.setChecked(pid.contains(displayFriendIds.get(position)));
            cb.setClickable(true);
            // The if covers only the listener call; the else below locks rows of friends already
            // in the challenge as checked and unclickable.
            if(!userexists(challengedFbIds,displayFriendIds.get(position)))
            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Picks are taken while count is 3 or less, so count can reach 4; from a fresh
                    // start that is four friends, and in accept mode starting at 2 only two more
                    // can be added.
                    if (count <= 3) {
						if (isChecked) {

							pid.add( displayFriendIds.get(position));
							count = count + 1;
							playercount.setText(Integer.toString(count));
						} else {
							if (pid.contains(displayFriendIds.get(position))) {
								int n = pid.indexOf(displayFriendIds
										.get(position));
								pid.remove(n);
								count = count - 1;
								playercount.setText(Integer.toString(count));
							}
						}

					} else {
						if (isChecked) {

							// Unchecking here calls this listener again with isChecked false; pid
							// does not hold the id, so count is unchanged.
							cb.setChecked(false);
							new AlertDialog.Builder(AddPlayers_activity.this)
									.setTitle("Alert")
									.setMessage(
											"Maximum of  5 players for a challenge")
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											})

									.setIcon(android.R.drawable.ic_dialog_alert)
									.show();

						} else {
							// Above the limit, unchecking still works, so the player can always go
							// back under it.
							if (pid.contains(displayFriendIds
									.get(position))) {
								int n = pid.indexOf(displayFriendIds
										.get(position));
								pid.remove(n);
								count = count - 1;
								playercount.setText(Integer.toString(count));
							}
						}

					}
                   }

            });
            else{
            	cb.setChecked(true);
            	cb.setClickable(false);
            }

            friend.setText(name);
            pic.setImageBitmap(bitmap);
            return convertView;
        }

        /**
         * Case-insensitive substring match on names, built into new lists so the full friend lists
         * are never changed; a null or empty string restores every friend. Callers must call
         * notifyDataSetChanged afterwards.
         */
        public void getfliter(String s) {

            if (s != null && s.length() != 0) {

                    // The counter keeps the number of players chosen, which filtering leaves as it is.
                    playercount.setText(Integer.toString(count));
                    ArrayList<String> filteredIds = new ArrayList<String>();
                    ArrayList<Bitmap> filteredBitmaps = new ArrayList<Bitmap>();
                    ArrayList<String> filteredNames = new ArrayList<String>();

                    for (int i = 0; i < friendNames.size(); i++) {
                        if (friendNames.get(i).toLowerCase().contains(s.toLowerCase())) {
                            // The same index i picks the id and bitmap that belong to the matching
                            // name.
                            filteredIds.add(id.get(i));
                            filteredBitmaps.add(friendBitmaps.get(i));
                            filteredNames.add(friendNames.get(i));
                        }
                    }
                    displayFriendIds = filteredIds;
                    displayBitmaps = filteredBitmaps;
                    displayNames = filteredNames;


            } else {
                ArrayList<String> filteredIds = new ArrayList<String>();
                ArrayList<Bitmap> filteredBitmaps = new ArrayList<Bitmap>();
                ArrayList<String> filteredNames = new ArrayList<String>();

                for (int i = 0; i < friendNames.size(); i++) {
                    filteredIds.add(id.get(i));
                    filteredBitmaps.add(friendBitmaps.get(i));
                    filteredNames.add(friendNames.get(i));
                }
                 displayFriendIds = filteredIds;
                displayBitmaps = filteredBitmaps;
                displayNames = filteredNames;
            }
        }
    }

    int nextactv=0;

	@Override
	protected void onPause() {

		super.onPause();
		// Any pause, such as opening the invite chooser or switching apps, also stops the service
		// while nextactv is 0; onResume starts it again on return.
		if(nextactv==0){
		if(HomeActivity.objIntent !=null)
			stopService( HomeActivity.objIntent);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if(nextactv==0){
		if(HomeActivity.objIntent !=null)
			stopService( HomeActivity.objIntent);
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
		if(nextactv==0){
		if(HomeActivity.objIntent !=null)
			stopService( HomeActivity.objIntent);
		}

	}
	@Override
	protected void onResume() {
		// Starts the audio service with choice 1 on every resume, pairing with the stops in
		// onPause, onStop and onDestroy.
		Intent objIntent = new Intent(this, PlayAudio.class);
		objIntent.putExtra("choice", 1);
		startService(objIntent);
		super.onResume();

	}


	/**
	 * Shows a dialog with four ways to invite friends: a Facebook request, email, a chat share and
	 * SMS.
	 */
	private void inviteFrnds() {

		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		d.setContentView(R.layout.invitedialog);

		d.show();

		TextView bcancel = (TextView) d.findViewById(R.id.textDialogcancel);

		bcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				d.hide();

			}
		});
		TextView bfb = (TextView) d.findViewById(R.id.textDialogfb);

		bfb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The requests dialog uses the active session and lets the player choose which
				// Facebook friends receive this message.
				Bundle params = new Bundle();
				params.putString("message",
						"Hey guys i would like to invite you to try this app."
								+ "It's awesome!!!!");
				params.putString("title", "Quizinga");
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
						AddPlayers_activity.this, Session.getActiveSession(), params)
						.setOnCompleteListener(new OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								// A cancel exception and a result with no request id both show
								// "Request cancelled"; any other error shows "Network Error".
								if (error != null) {

									if (error instanceof FacebookOperationCanceledException) {
										Toast.makeText(getApplicationContext(),
												"Request cancelled",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(),
												"Network Error",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									final String requestId = values
											.getString("request");
									if (requestId != null) {
										Toast.makeText(getApplicationContext(),
												"Request sent",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(),
												"Request cancelled",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

						}))
						.build();
				requestsDialog.show();
			}
		});
		TextView bemail = (TextView) d.findViewById(R.id.textDialogemail);
		bemail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens a mail composer with an empty recipient part; subject and body come from
				// the shared singleton.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("mailto:"
								+ "your_email"));
				intent.putExtra(Intent.EXTRA_SUBJECT,
						objSockSingeltonsocket.getemailInviteSubject());
				intent.putExtra(Intent.EXTRA_TEXT,
						objSockSingeltonsocket.getemailInviteMatter());
				startActivity(intent);
			}
		});
		TextView bwhats = (TextView) d.findViewById(R.id.textDialogwhatsapp);
		bwhats.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				PackageManager pm = AddPlayers_activity.this.getPackageManager();
				try {

					Intent waIntent = new Intent(Intent.ACTION_SEND);
					waIntent.setType("text/plain");
					String text = objSockSingeltonsocket.getwhatsapp();
					// Throws if WhatsApp is not installed.
					pm.getPackageInfo("com.whatsapp",
							PackageManager.GET_META_DATA);
					waIntent.setPackage("com.whatsapp");

					waIntent.putExtra(Intent.EXTRA_TEXT, text);

					startActivity(Intent.createChooser(waIntent, "Share with"));

				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
				}

			}
		});
		TextView bsms = (TextView) d.findViewById(R.id.textDialogsms);
		bsms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the messaging app with the body from the shared singleton and no recipient
				// set.
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("sms_body",
						objSockSingeltonsocket.getSMS());
				startActivity(smsIntent);
			}
		});

	}

}
