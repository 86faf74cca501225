// Stand-in for Facebook's Android SDK 3.x Session: a plain sign-in. Opening a session signs in
// the user GraphData.signedInId() names (users.json) at once, without a login screen; an id not
// in users.json fails with CLOSED_LOGIN_FAILED. Permissions asked at opening are granted;
// permissions asked later are granted as a permission dialog would return: on the main thread,
// after what is already queued there, then the callbacks hear OPENED_TOKEN_UPDATED.
// Like the SDK, openActiveSession makes a new active session each time, and a session opened
// before (the "token cache") is reopened with the permissions it had.
// StatusCallback.call always arrives on the main thread (posted to the main Looper).
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		private List<String> permissions = Collections.emptyList();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private volatile SessionState state = SessionState.CREATED;
	private String userId;

	private Session() {
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session();
		synchronized (Session.class) {
			Session cached = activeSession;
			if (cached == null && !allowLoginUI) {
				return null;
			}
			if (cached != null && cached.isOpened()) {
				session.permissions.addAll(cached.getPermissions());
			}
			activeSession = session;
		}
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		if (request.callback != null) {
			synchronized (callbacks) {
				callbacks.add(request.callback);
			}
		}
		String id = GraphData.signedInId();
		if (GraphData.name(id) == null) {
			changeState(SessionState.CLOSED_LOGIN_FAILED,
					new FacebookException("No such user: " + id));
			return;
		}
		synchronized (permissions) {
			userId = id;
			grant(request.permissions.isEmpty() ? Arrays.asList("public_profile")
					: request.permissions);
		}
		changeState(SessionState.OPENED, null);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		synchronized (permissions) {
			return Collections.unmodifiableList(new ArrayList<String>(permissions));
		}
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	private void requestNewPermissions(final NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException(
					"Session: new permissions need an open session");
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				synchronized (permissions) {
					grant(request.permissions);
				}
				changeState(SessionState.OPENED_TOKEN_UPDATED, null);
			}
		});
	}

	private void grant(List<String> asked) {
		for (String permission : asked) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	// The signed-in user's id while the session is open, else null.
	String getUserId() {
		return isOpened() ? userId : null;
	}

	private void changeState(final SessionState newState, final Exception exception) {
		state = newState;
		final List<StatusCallback> listeners;
		synchronized (callbacks) {
			listeners = new ArrayList<StatusCallback>(callbacks);
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : listeners) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
