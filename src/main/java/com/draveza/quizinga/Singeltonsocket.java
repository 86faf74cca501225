/*
 * Keeps one process-wide Socket.IO client and acts as the store between the quiz server and the
 * app's screens. run() opens the connection and installs a callback whose on() method matches each
 * incoming event name and copies its first argument into one of the JSON or string fields. Screens
 * later read those fields through the getters and send messages through emit(). A failed or
 * dropped connection calls run() again, and onConnect then sends a reconnect event carrying the
 * stored id. Locationset separately fills city and country from GPS or network positions through
 * the Geocoder.
 */
package com.draveza.quizinga;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Singeltonsocket {

	/**
	 * Sent with the reconnect event in onConnect, so it should be set through setid before a
	 * connection can drop; until then it is the empty string.
	 */
	private String id = "";
	private String uname;
	private HomeActivity homeActivity;
	/**
	 * Static, unlike most state here. The success event calls back into it only when it is
	 * non-null.
	 */
	private  static  Login.PlaceholderFragment phdFragment;
	private static CategoryActivity category;
	private String subtopic;
	private String city;
	private String usercountry;
	private boolean flag;
	private String qstatus;
	/**
	 * These stores are filled by on(). The events for newt, favt, allt, popt, both challenge
	 * lists, userBlockList and uresp swap in a new object, so a reference taken earlier from a
	 * getter keeps the old data. The others are written into the same object, so old keys stay
	 * until they are overwritten.
	 */
	private JSONObject newt = new JSONObject();
	private JSONObject popt = new JSONObject();
	private JSONObject favt = new JSONObject();
	private JSONObject allt = new JSONObject();
	private JSONObject alsub = new JSONObject();
	private JSONObject challenge_no = new JSONObject();
	private JSONObject nearby = new JSONObject();
	private JSONObject country = new JSONObject();
	private JSONObject worldwide = new JSONObject();
	private JSONObject snearby = new JSONObject();
	private JSONObject scountry = new JSONObject();
	private JSONObject sworldwide = new JSONObject();
	private JSONObject challengeBy_list = new JSONObject();
	private JSONObject challenged_list = new JSONObject();
	private JSONObject blocked_list = new JSONObject();
	private JSONObject question_list=new JSONObject();
	private JSONObject autobot_list=new JSONObject();
	private JSONObject random_list=new JSONObject();
	private JSONObject response = new JSONObject();
	private JSONObject populateplayers = new JSONObject();
	private JSONObject challenge_popup = new JSONObject();
	private JSONObject notificationcount = new JSONObject();
	private JSONObject roomdetails = new JSONObject();
	private JSONArray roomplayers = new JSONArray();
	private JSONObject popupdetails = new JSONObject();
	private ArrayList<String> alist = new ArrayList<String>();
	private ArrayList<String> allscores = new ArrayList<String>();
	private ArrayList<String> presa = new ArrayList<String>();
	private ArrayList<String> prest = new ArrayList<String>();
	private ArrayList<String> pnames = new ArrayList<String>();
	private ArrayList<String> pfids = new ArrayList<String>();
	private ArrayList<Bitmap> ppics = new ArrayList<Bitmap>();
	private ArrayList<String> ppnames = new ArrayList<String>();
	private ArrayList<Bitmap> pppics = new ArrayList<Bitmap>();
	private ArrayList<String> pFbPics = new ArrayList<String>();
	private  String event_name;
	private JSONObject subtopics=new JSONObject();
	private JSONObject userBlockList = new JSONObject();
	private JSONObject blockedByList = new JSONObject();
	private JSONObject challengeResult = new JSONObject();
	
	private String startOnline = "";
	/**
	 * Share and invite texts, all set by the clientMessageAndriod event and null until it arrives.
	 */
	String facebookResultShareString1,FacebookResultShareString2,emailInviteMatter,emailInviteSubject,whatsapp,SMS;
	private Context context;
	private JSONObject uresp = new JSONObject();
	/**
	 * Set by onError and onDisconnect before they call run() again. run() then closes the old
	 * socket and pauses, and onConnect clears the flag after sending reconnect.
	 */
	private boolean isCallReConnect = false;
	/**
	 * Null until run() first assigns it, so emit and disconnect need run() to have been called
	 * before them.
	 */
	SocketIO socket;
	String roomid;
	 Intent objintent;
	 /**
	  * When set, it is notified after an incompletedchallenges payload has been stored.
	  */
	 private NotificationInterface notificationInterface;
		

	/**
	 * Private, so the eagerly created Single returned by getInstance is the only instance.
	 */
	private Singeltonsocket() {

	}

	/**
	 * Holds the allSubTopics payload under the key allSubTopics, updated in place on each such
	 * event.
	 */
	public JSONObject allSubtopics() {
		return alsub;
	}

	public void setflag(boolean flag) {
		this.flag = flag;
	}

	public void setconte(Login.PlaceholderFragment fragment) {
		phdFragment = fragment;

	}

	public void setcontext(HomeActivity activity) {
		homeActivity = activity;
	}

	public String getstaus() {
		return qstatus;
	}

	public void setstatus(String status) {
		qstatus = status;
	}

	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public void setUserNmae(String name) {
		uname = name;
	}

	public String getUserName() {
		return uname;
	}

	public String getsubtopic() {
		return subtopic;
	}

	public void setsubtopic(String subtopic) {
		this.subtopic = subtopic;
	}

	

	public void setcity(String city) {
		this.city = city;
	}

	public void setcountry(String country) {
		usercountry = country;
	}

	public String getcity() {
		return city;

	}

	public String getcountry() {
		return usercountry;

	}

	/**
	 * Keys are roomI, ListofUsers and allChallengees, written by the loggedInID event.
	 * setrRoomDetailsEmpty swaps in a fresh object.
	 */
	public JSONObject returnroomid() {
		return roomdetails;
	}

	public JSONObject returnsubtopics() {
		return subtopics;
	}

	public void setsubtopics(JSONObject j) {
		subtopics = j;
	}

	public JSONObject returnpopupdetails() {
		return popupdetails;
	}

	/**
	 * Latest Questionresponse record with id, resTime, resAns, QID and cumScore. Each event
	 * replaces the object, so read it again after each event rather than keeping the reference.
	 */
	public JSONObject returnjigar() {
		return uresp;
	}

	public JSONObject getchallengepopup() {
		return challenge_popup;
	}

	public JSONObject questionlist() {
		return question_list;
	}
	public JSONObject autobotlist() {
		return autobot_list;
	}
	public JSONObject randomtlist() {
		return random_list;
	}
	/**
	 * A null argument is ignored and the current map is kept; emptyRandom is the way to clear it.
	 */
	public void setRandom(JSONObject random){
		if(random != null){
			this.random_list = random;
		}
	}

	public void setquestionlist(JSONObject j) {
		question_list = j;
	}

	public JSONObject challengedbylist() {
		return challengeBy_list;
	}

	public JSONObject blocklist() {
		return blocked_list;

	}

	public JSONObject challengedlist() {
		return challenged_list;

	}

	public void setchallengedlist(JSONObject k) {
		challenged_list = k;

	}

	public void setchallengedbylist(JSONObject k) {
		challengeBy_list = k;

	}
	
	public String getStartOnlineState(){
		return startOnline;
	}
	
	public JSONObject getchallengeResult(){
		return challengeResult;
	}

	/**
	 * Assigning a fresh object rather than removing keys means that references taken earlier
	 * through a getter keep their old content.
	 */
	public void emptyAutobots() {
		autobot_list = new JSONObject();
	}
	
	public void emptyRandom(){
		random_list = new JSONObject();
	}
	
	public void emptyChallengeResult(){
		challengeResult = new JSONObject();
	}

	public JSONObject getNotificationCount() {
		return notificationcount;
	}

	/**
	 * Both overloads pass straight to the current socket. After a reconnect, that is the new
	 * SocketIO created by run().
	 */
	public void emit(String s, JSONObject j) {
		
		socket.emit(s, j);
	}
	public void emit(String s, String j) {
		
		socket.emit(s, j);
	}



	public JSONObject newtopics() {
		return newt;
	}

	public JSONObject favtopics() {
		return favt;
	}

	public JSONObject alltopics() {
		return allt;
	}

	public JSONObject poptopics() {

		return popt;
	}

	/**
	 * Holds the key count, with the server's value stored as a string.
	 */
	public JSONObject countActiveChallenge() {

		return challenge_no;
	}
	public void disconnect(){
		
		socket.disconnect();
	}

	public JSONObject getsubtopicNearby() {

		return snearby;

	}

	public void setsubtopicNearby(JSONObject j) {

		snearby = j;

	}

	public void setsubtopiccountry(JSONObject j) {

		scountry = j;

	}

	public void setsubtopicworldwide(JSONObject j) {

		sworldwide = j;

	}

	public JSONObject getsubtopicWorldwide() {

		return sworldwide;

	}

	public JSONObject getsubtopicCountry() {

		return scountry;

	}

	/**
	 * Leaderboards are stored as leaderboard1 for city, leaderboard2 for country and leaderboard
	 * for worldwide. APPLB events write them into nearby, country and worldwide, and STLB events
	 * write them into snearby, scountry and sworldwide.
	 */
	public JSONObject getNearby() {

		return nearby;

	}

	public JSONObject getWorldwide() {
        System.out.println("inside worldwide");
		return worldwide;

	}

	public JSONObject getCountry() {

		return country;

	}

	public JSONObject getBlockedByList() {

		return blockedByList;

	}
	
	public JSONObject getResponse() {
		return response;
	}
	
	public JSONObject getpopulateplayers(){
		return populateplayers;
		
	}
	public JSONArray getroomplayers(){
		return roomplayers;
	}
	
	public ArrayList<String> getAlist() {
		return alist;
	}

	public void setAlist(ArrayList<String> alist) {
		this.alist = alist;
	}

	/**
	 * Recreates an empty list when setAllscores was given null, so this getter does not return
	 * null.
	 */
	public ArrayList<String> getAllscores() {
		if (allscores == null) {
			allscores = new ArrayList<String>();
		}
		return allscores;
	}

	public void setAllscores(ArrayList<String> allscores) {
		this.allscores = allscores;
	}
	public ArrayList<String> getPresa() {
		return presa;
	}
	public ArrayList<String> getPnames() {
		return pnames;
	}
	public String getEventName(){
		return event_name;
	}

	public ArrayList<Bitmap> getPpics() {
		return ppics;
	}
	
	public void setPFbids(ArrayList<String> pfids){
		this.pfids = pfids;
	}
	public ArrayList<String> getPFbids(){
		return pfids;
	}
	public void setPnames(ArrayList<String> pnames){
		this.pnames = pnames;
	}
	
	public void setPpics(ArrayList<Bitmap> ppics){
		this.ppics = ppics;
	}
	public ArrayList<String> getpPnames() {
		return ppnames;
	}
	public ArrayList<Bitmap> getpPpics() {
		return pppics;
	}
	public void setpPnames(ArrayList<String> ppnames){
		this.ppnames = ppnames;
	}
	public void setpPpics(ArrayList<Bitmap> pppics){
		this.pppics = pppics;
	}
	public void setPresa(ArrayList<String> presa) {
		this.presa = presa;
	}

	public ArrayList<String> getPrest() {
		return prest;
	}

	public void setPrest(ArrayList<String> prest) {
		this.prest = prest;
	}

	/**
	 * Single is initialised when the class loads, so this never returns null even though the field
	 * is declared below.
	 */
	public static Singeltonsocket getInstance() {

		return Single;
	}

	private static Singeltonsocket Single = new Singeltonsocket();

	public void setcontext_category(CategoryActivity catg){
		category = catg;
	}

	public JSONObject getBlockedList() {
		return userBlockList ;
	}
	private String upic;
	
	public String getUserPicPath(){
		return upic;
	}
	private String coun;
	
	/**
	 * Returns usercountry, the same value as getcountry.
	 */
	public String getcoun(){
		return this.usercountry;
	}
	
	public void setUserPic(String pic){
		this.upic = pic;
	}

	public String getUserPic() {
		return this.upic;
	}


	private Location lastKnownLocation;
	/**
	 * Asks for GPS updates with no minimum time or distance, then tries the last known GPS fix
	 * right away. If one exists it is run through the listener and updates stop; otherwise network
	 * updates are requested as well. The fragment must be attached, because its activity is read
	 * immediately.
	 */
	@SuppressLint("NewApi")
	public void Locationset(final Login.PlaceholderFragment l) {
		
		FragmentActivity c = l.getActivity();
		l.getActivity().getApplicationContext();
		final LocationManager locationManager  = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Called when a new location is found.
				lastKnownLocation = location;
				// A detached fragment has no activity to build a Geocoder from, so the fix is
				// skipped and the listener stays registered.
				if (l.getActivity() != null) {
					Geocoder gc = new Geocoder(l.getActivity().getApplicationContext(), Locale.ENGLISH);
					List<Address> addresses = null;
					try {
						// Asks for one address in English, so the stored country and city names do
						// not depend on the device language.
						addresses  = gc.getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1);
					} catch (IOException e) {
						e.printStackTrace();
						// A second lookup is tried only on that product; anywhere else a failed
						// lookup gives no address for this fix.
						if ("google_sdk".equals( Build.PRODUCT )) {
						// test if running on the emulator

							try {
								addresses = gc.getFromLocation( lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1 );
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						} else {
							e.printStackTrace(); 
						}
					}
					// Updates stop only once an address is found. An empty or failed lookup keeps
					// the listener waiting for the next fix.
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						// add Country
						setcountry(address.getCountryName());
						setcity(address.getLocality());
						if (lastKnownLocation != null) {
							locationManager.removeUpdates(this);
						}
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}
		};

		// Register the listener with the Location Manager to receive location
		// updates.

		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		lastKnownLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// With a cached fix, city and country are set synchronously here and removeUpdates cancels
		// the GPS request just made.
		if (lastKnownLocation != null) {
			locationListener.onLocationChanged(lastKnownLocation);
			locationManager.removeUpdates(locationListener);
		} else {
			locationManager
					.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0,
							locationListener);
			// This cached network fix is only stored, not geocoded; city and country wait for the
			// next onLocationChanged.
			lastKnownLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		}
	}
	public ArrayList<String> getPFbpics(){
		return pFbPics;
		
	}
	public void setPFbpics(ArrayList<String> arrayPics){
		pFbPics = arrayPics;
	}
	
	public void setActivity(Context context){
		this.context = context;
	}
	
	public void setrRoomDetailsEmpty(){
		roomdetails = new JSONObject();
	}
	
	public void setObjectIntent(Intent intent){
		objintent = intent;
	}
	
	public Intent getObjectIntent(){
		return objintent;
	}
	
	public void setroomId(String room){
		roomid = room;
	}
	public String getroomId(){
		return roomid;
	}
	
	public String getemailInviteMatter(){
		return emailInviteMatter;
	}
	public String getemailInviteSubject(){
		return emailInviteSubject;
	}
	
	public String getwhatsapp(){
		return whatsapp;
	}
	
	public String getSMS(){
		return SMS;
	}
	public String getfacebookResultShareString1(){
		return facebookResultShareString1;
	}
	
	public String getFacebookResultShareString2(){
		return FacebookResultShareString2;
	}
	public void setNotification(NotificationInterface notificationInterface){
		this.notificationInterface = notificationInterface;
	}
	
	
	/**
	 * Installs the platform default SSL context for Socket.IO, replaces socket with a new client
	 * for BuildConfig.SERVER_URL, and connects it with a callback that both stores events and
	 * restarts the connection.
	 */
	@SuppressLint("NewApi")
	public void run() {
		try {
			SocketIO.setDefaultSSLSocketFactory(SSLContext.getDefault());
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		if (isCallReConnect) {
			// The connection that ended is closed, and the next one waits a second so that a
			// server that is down is not called in a tight loop.
			socket.disconnect();
			try {
				// The pause happens on whatever thread called run(). On a reconnect, that is the
				// thread that delivered onError or onDisconnect.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			socket = new SocketIO(BuildConfig.SERVER_URL);

		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

		socket.connect(new IOCallback() {

			@Override
			public void onMessage(JSONObject json, IOAcknowledge ack) {

			}

			@Override
			public void onMessage(String data, IOAcknowledge ack) {
				System.out.println("Server said:" + data);

			}

			@Override
			public void onError(SocketIOException arg0) {
				System.out.println("an Error occured");
				arg0.printStackTrace();
				// Setting the flag before run() makes run() close the old socket and wait, and
				// makes onConnect announce the reconnect.
				isCallReConnect = true;
				run();
			}

			@Override
			public void onDisconnect() {
				System.out.println("Connection terminated.");
				isCallReConnect = true;
				run();
			}

			@Override
			public void onConnect() {
				System.out.println("Connection established");
				if(isCallReConnect){
					isCallReConnect = false;
					// Sends the stored id as a plain string on a reconnect only; a first
					// connection emits nothing here.
					emit("reconnect", getid());
					
				}
			}

			@Override
			public void on(String event, IOAcknowledge ack, Object... args) {

				Log.v("event", "" + event);
				// Recorded before any matching, so getEventName reports the last event even if it
				// matched no branch or its payload failed to parse.
				event_name = event;
				// Each check below is a separate if and names are compared exactly, so each event
				// name runs only its own branch. A payload that throws JSONException is printed
				// and the branch stops, keeping whatever it had already written.
				if (event.equals("AcceptedID")) {
					
					
				}

				if (event.equals("loggedInID")) {
					String k = args[0].toString();

					try {
						JSONObject use = new JSONObject(k);

						// The server's listOfUsers is stored under ListofUsers.
						roomdetails.put("roomI", use.get("roomI"));
						roomdetails.put("ListofUsers", use.get("listOfUsers"));
						roomdetails.put("allChallengees",
								use.get("allChallengees"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				if (event.equals("challengeQuestionSet")) {
					String s = args[0].toString();
					try {
						JSONObject j = new JSONObject(s);
						autobot_list.put("PlayerInfo",j.getJSONArray("PlayerObj"));
						autobot_list.put("Questions",j.getJSONArray("Questions"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Fills random_list and autobot_list from one accepted challenge. roomI is the
				// payload's _id as text, and QuestionSet is stored under Questions in both maps.
				if (event.equals("challengeAcceptObject")) {
					String s = args[0].toString();
					try {
						JSONObject j = new JSONObject(s);
						random_list.put("__v",j.get("__v"));
						random_list.put("subTopic",j.get("subTopic"));
						random_list.put("listOfUsers",j.getJSONArray("PlayerInfo"));
						random_list.put("roomI",j.get("_id").toString());
						random_list.put("Questions",j.getJSONArray("QuestionSet"));
						random_list.put("resultViewed",j.getJSONArray("resultViewed"));
						autobot_list.put("PlayerInfo",j.getJSONArray("PlayerInfo"));
						autobot_list.put("Questions",j.getJSONArray("QuestionSet"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (event.equals("incompletedchallenges")) {
					Object c_Bylist = args[0];
					challengeBy_list = null;
					challengeBy_list = new JSONObject();
					try {
						challengeBy_list.put("challengedByList", c_Bylist);
					} catch (JSONException e) {

						e.printStackTrace();
					}
					
					// Only this plural event calls the listener; incompletedChallenge stores the
					// same key without notifying.
					if(notificationInterface != null){
						notificationInterface.isNotificationAndTopicsFired();
					}

				}
				if (event.equals("completedchallenges")) {
					Object c_edlist = args[0];
					challenged_list = null;
					challenged_list = new JSONObject();
					try {
						challenged_list.put("challengedList", c_edlist);
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
				
				if(event.equals("notificationsCount")){
					String k = args[0].toString();
					try {
						// Only parsed; the count is not stored
						new JSONObject(k);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(event.equals("StartOnline")){
					startOnline = args[0].toString();
				}
				
				// Both event names write the whole array under challengeResult, replacing any
				// earlier value for that key.
				if(event.equals("ChallengeResult") || event.equals("ChallengeResultComplete")){
					
					String result = args[0].toString();
					
					try {
						JSONArray j = new JSONArray(result);
						challengeResult.put("challengeResult", j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(event.equals("playerObj")){
					String result = args[0].toString();
					try {
						JSONArray j = new JSONArray(result);
						// Only the first element is read, and an empty array makes
						// getJSONObject(0) throw, so challengeResult is left unchanged. This
						// writes the same key as ChallengeResult, so whichever event arrives last
						// wins.
						JSONObject jsonObject = j.getJSONObject(0);
						challengeResult.put("challengeResult", jsonObject.getJSONArray("PlayerInfo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (event.equals("message")) {
					String s = args[0].toString();
					try {
						JSONObject j = new JSONObject(s);
						populateplayers.put("listOfUsers", j
								.getJSONArray("listOfUsers"));
                        populateplayers.put("roomI", j.get("roomI").toString());

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
				// Fields are set in order, so a missing key stops the assignments at that point.
				// For example, a payload without SMS updates the subject, matter and whatsapp
				// text, while SMS and both Facebook strings keep their previous values.
				if (event.equals("clientMessageAndriod")) {
					String s = args[0].toString();
					try {
						JSONObject j = new JSONObject(s);
						emailInviteSubject = j.get("EmailInviteSubject").toString();
						emailInviteMatter = j.get("EmailInviteMatter").toString();
						whatsapp = j.get("Whatsapp").toString();
						SMS = j.get("SMS").toString();
						facebookResultShareString1 = j.get("FacebookResultShareString1").toString();
						FacebookResultShareString2 = j.get("FacebookResultShareString2").toString();
			
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				if (event.equals("success")) {
					try {
						response.put("res", args[0].toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
                        
				      // res is stored first, so it is already present when getresponse and then
				      // nextactivity are called.
				      if(phdFragment!=null)
					    {
						phdFragment.getresponse();
						phdFragment.nextactivity();
					   }

				}

				if (event.equals("QuestionSet")) {
					Object qset = args[0];
					try {
						question_list.put("QuestionSet", qset);
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				if (event.equals("autobot")) {
					String s = args[0].toString();
					try {
						JSONObject j = new JSONObject(s);
						autobot_list.put("PlayerInfo", j
								.getJSONArray("PlayerInfo"));
						autobot_list.put("Questions",
								j.getJSONArray("Questions"));

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
				
				// Written into the existing map, so keys that only challengeAcceptObject sets,
				// such as __v and resultViewed, remain after a random event until emptyRandom is
				// called. For an accept followed by random: roomI, listOfUsers, subTopic and
				// Questions come from random, while __v and resultViewed come from the accept.
				if (event.equals("random")) {
					String s = args[0].toString();
					try {
						JSONObject j = new JSONObject(s);
						random_list.put("roomI",j.get("roomI").toString());
						random_list.put("listOfUsers",j.getJSONArray("listOfUsers"));
						random_list.put("subTopic",j.get("subTopic"));
						random_list.put("Questions",j.getJSONArray("Questions"));

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				if (event.equals("Questionresponse")) {
					String s = args[0].toString();
					// A new object is made before parsing, so a payload without FBID leaves uresp
					// empty, because get throws before any put.
					uresp = new JSONObject();
					try {
						JSONObject j = new JSONObject(s);
						j.get("FBID").toString();
						uresp.put("id", j.get("FBID"));
						uresp.put("resTime", j.get("resTime"));
						uresp.put("resAns", j.get("resAns"));
						uresp.put("QID", j.get("QID"));
						uresp.put("cumScore", j.get("cumScore"));
						j.get("QID").toString();
						// Forwarded only when the registered context is a RandomGame_activityNew;
						// other screens can still read the record through returnjigar.
						if(context != null && context instanceof RandomGame_activityNew){
							((RandomGame_activityNew)context).updatePlayerData(uresp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				

			
				if (event.equals("incompletedChallenge")) {
					Object c_Bylist = args[0];
					challengeBy_list = null;
					challengeBy_list = new JSONObject();
					try {
						challengeBy_list.put("challengedByList", c_Bylist);
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
				if (event.equals("challengedList")) {
					Object c_edlist = args[0];
					challenged_list = null;
					challenged_list = new JSONObject();
					try {
						challenged_list.put("challengedList", c_edlist);
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

				if (event.equals("countActiveChallenges")) {

					try {
						// Stored as the string form of the argument, whatever type the server
						// sent.
						challenge_no.put("count", args[0].toString());
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}

				if (event.equals("newTopics")) {
					Object newTopics = args[0];
					newt = null;
					newt = new JSONObject();
					try {
						newt.put("newtopics", newTopics);
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				// subtopics is written in place, but setsubtopics can swap in a caller's object,
				// which later events then write into.
				if(event.equals("subTopics")){
					Object subTopics = args[0];
					try {
						subtopics.put("subtopics", subTopics);
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}

				if (event.equals("favTopics")) {
					Object favTopics = args[0];
					try {
						favt = null;
						favt = new JSONObject();
						favt.put("favtopics", favTopics);
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				if (event.equals("allTopics")) {
					Object allTopics = args[0];
					try {
						allt = null;
						allt = new JSONObject();
						allt.put("alltopics", allTopics);
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				if (event.equals("allSubTopics")) {
					Object allSubTopics = args[0];
					try {

						alsub.put("allSubTopics", allSubTopics);
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				if (event.equals("popularTopics")) {
					Object popularTopics = args[0];
					try {
						popt = null;
						popt = new JSONObject();
						popt.put("populartopics", popularTopics);
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				if (event.equals("APPLBCityResult")) {
					Object o = args[0];

					try {
						nearby.put("leaderboard1", o);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (event.equals("APPLBCountryResult")) {
					Object o = args[0];

					try {
						country.put("leaderboard2", o);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (event.equals("APPLBWorldResult")) {
					Object o = args[0];
					try {
						worldwide.put("leaderboard", o);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (event.equals("hello")) {
					System.out.println("hello");
				}

				if (event.equals("STLBCityResult")) {
					Object o = args[0];
					try {
						snearby.put("leaderboard1", o);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (event.equals("STLBCountryResult")) {
					Object o = args[0];
					try {
						scountry.put("leaderboard2", o);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (event.equals("STLBWorldResult")) {
					Object o = args[0];
					try {
						sworldwide.put("leaderboard", o);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (event.equals("userBlockList")) {
					String k = args[0].toString();

					try {
						// Both block lists must arrive as JSON array text. userBlockList gets a
						// new object for each event, while blockedByList is updated in place.
						JSONArray blockList = new JSONArray(k);
						
						userBlockList = new JSONObject();
						userBlockList.put("userBlockList",blockList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (event.equals("BlockedByList")) {
					String k = args[0].toString();

					try {
						JSONArray blockList = new JSONArray(k);
						blockedByList.put("blockedByList",blockList);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}



}
