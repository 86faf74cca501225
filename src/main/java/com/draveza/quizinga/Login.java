package com.draveza.quizinga;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.draveza.quizinga.util.FontHelper;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: registers with GCM, signs in with Facebook, connects to the game server and tells it
 * who signed in. The server's "success" opens HomeActivity.
 */
public class Login extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GCMRegistrar.register(this, AppConstants.SENDER_ID);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * Does the sign-in. Singeltonsocket keeps it and calls getresponse() and nextactivity() from
	 * the socket's thread when the server answers "success".
	 */
	public static class PlaceholderFragment extends Fragment {

		Singeltonsocket tmp = Singeltonsocket.getInstance();
		String res = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.login, container, false);
			FontHelper.applyFont(getActivity().getApplicationContext(), rootView.findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");
			tmp.setconte(this);
			Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (state == SessionState.OPENED) {
						requestUser(session);
					}
				}
			});
			return rootView;
		}

		private void requestUser(Session session) {
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						signIn(user.getId(), user.getName());
					}
				}
			}).executeAsync();
		}

		/**
		 * Hands the user to Singeltonsocket and starts the location lookup here, on the UI thread;
		 * the picture is fetched and the server is told on a background thread.
		 */
		private void signIn(final String id, final String name) {
			tmp.setid(id);
			tmp.setUserNmae(name);
			AppConstants.FBID = id;
			tmp.Locationset(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					tmp.setUserPic(picture(id));
					tmp.run();
					JSONObject login = new JSONObject();
					try {
						login.put("FBID", id);
						login.put("FBNAME", name);
						login.put("FBPIC", tmp.getUserPic());
						login.put("FBCITY", tmp.getcity());
						login.put("FBCOUNTRY", tmp.getcountry());
						login.put("gcmKey", AppConstants.gcmKey);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tmp.emit("login", login);
				}
			}).start();
		}

		/**
		 * The large profile picture as Base64 (NO_WRAP), or "undefined" when it can't be had.
		 */
		private String picture(String id) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(URI.create("http://graph.facebook.com/" + id + "/picture?type=large"));
			try {
				HttpResponse response = httpclient.execute(httpRequest);
				if (response.getStatusLine().getStatusCode() == 200) {
					return Base64.encodeToString(EntityUtils.toByteArray(response.getEntity()), Base64.NO_WRAP);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "undefined";
		}

		public void getresponse() {
			try {
				res = tmp.getResponse().get("res").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Called from the socket's thread: opens HomeActivity on the UI thread and ends Login.
		 */
		public void nextactivity() {
			final FragmentActivity activity = getActivity();
			if (!res.equalsIgnoreCase("true") || activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivity(new Intent(activity, HomeActivity.class));
					activity.finish();
				}
			});
		}
	}
}
