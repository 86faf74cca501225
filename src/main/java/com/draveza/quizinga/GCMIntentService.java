/*
 * Receives push messages through GCMBaseIntentService and acts only on those whose gameMode is
 * challengeKey. If the top activity of the front task belongs to this package and is not one of
 * the login, matchmaking, game or dialog screens listed in checkForActivity, it opens
 * GcmDialogActivity with the room and challenger. Otherwise it posts a notification that opens
 * Login. The registration id from onRegistered is kept in AppConstants.gcmKey.
 */
package com.draveza.quizinga;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * Static and incremented for each notification, so each challenge gets its own notification
	 * instead of replacing the previous one.
	 */
	public static int notificationId = 0;

	public GCMIntentService() {
		super(AppConstants.SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String subTopic = intent.getExtras().getString("subTopic");
		String challengedBy = intent.getExtras().getString("challengedBy");
		String gameMode = intent.getExtras().getString("gameMode");
		// The room id arrives in the body extra and is passed on as roomId.
		String roomId = intent.getExtras().getString("body");

		// Messages of any other mode are dropped.
		if (gameMode.equalsIgnoreCase("challengeKey"))
		{
			if(isForeground("com.draveza.quizinga"))
			{
				genarateDialogue(context, subTopic, roomId, challengedBy);
			}
			else
			{
				// If App is closed
				generateNotification(context, subTopic, challengedBy, gameMode);
				
			}
			
		}

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppConstants.gcmKey = registrationId;
		Log.e("on Registered", "registration id received");
	}

	@Override
	protected void onUnregistered(Context context, String pushKey) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(Context context, String subTopic,
			String challengedBy, String gameMode) {
		int icon = R.drawable.inquest;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, subTopic, when);
		String title = context.getString(R.string.app_name);
		// Create an intent to be executed if the notification is clicked
		Intent notificationIntent = new Intent(context, Login.class);

		notificationIntent.putExtra("URL", subTopic);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The current time truncated to int serves as a request code that differs per
		// notification, so a PendingIntent from an earlier challenge is not reused.
		int requestcount = (int) System.currentTimeMillis();
		PendingIntent intent = PendingIntent.getActivity(context, requestcount,
				notificationIntent, 0);
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(subTopic).setWhen(when)
				.setContentTitle(title).setContentText(subTopic).setContentIntent(intent).build();
		// Removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notificationId++, notification);

	}

    private void genarateDialogue(Context context, String subTopic, String roomId, String challengedBy) {
    	
    	Intent intent = new Intent(context, GcmDialogActivity.class);
    	intent.putExtra("subTopic", subTopic);
    	intent.putExtra("roomId", roomId);
    	intent.putExtra("challengedBy", challengedBy);
    	// NEW_TASK is needed because the activity is started from a service context.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    	
    }
    
    /**
     * Looks only at the single top task; true means one of this package's screens outside the list
     * in checkForActivity is in front.
     */
    public boolean isForeground(String myPackage)
	{
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    List< ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(1);
	    ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
	    return checkForActivity(componentInfo,myPackage);
	}
	
    private boolean checkForActivity(ComponentName componentInfo,String myPackage) {
    	
    	boolean flag = false;
    	if(componentInfo.getPackageName().equals(myPackage))
		{
		  String activity = componentInfo.getShortClassName();  
		  // On these screens the result is false, so a challenge that arrives during login,
		  // matchmaking, a game or an open dialog becomes a notification instead.
		  if(activity.equalsIgnoreCase(".Login")||activity.equalsIgnoreCase(".ChallengeSplashActivity")
				  || activity.equalsIgnoreCase(".FindMatchActivity") || activity.equalsIgnoreCase(".Game_activityNew")
				  || activity.equalsIgnoreCase(".RandomGame_activityNew") || activity.equalsIgnoreCase(".GcmDialogActivity"))
		  {
				  flag = false;
		  }else{
			  flag = true;
		  }
		   
		}
		return flag;
  }
}
