// Stand-in for Facebook's Android SDK 3.x Request: a call on the stand-in's graph (GraphData):
// the signed-in user (/me), the user's friends (/me/friends, needs user_friends) and a photo
// upload (/me/photos, needs publish_actions; kept in GraphData.uploads() with its "caption").
// executeAsync queues the call on the main thread, after what is already queued there (such as
// a permission grant), does it there and answers the callback there.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static final int ME = 0, FRIENDS = 1, UPLOAD = 2;

	private final Session session;
	private final int kind;
	private final Object callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, int kind, Object callback) {
		this.session = session;
		this.kind = kind;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, ME, callback);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, FRIENDS, callback);
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, UPLOAD, callback);
		request.parameters.putParcelable("picture", image);
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		Session.onMain(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	private void execute() {
		String me = session == null ? null : session.getUserId();
		FacebookException error = null;
		if (me == null) {
			error = new FacebookException("No open session");
		} else if (kind == FRIENDS && !session.getPermissions().contains("user_friends")) {
			error = new FacebookException("user_friends not granted");
		} else if (kind == UPLOAD && !session.getPermissions().contains("publish_actions")) {
			error = new FacebookException("publish_actions not granted");
		}
		if (kind == ME) {
			GraphUser user = error == null ? new GraphUser(me, GraphData.name(me)) : null;
			((GraphUserCallback) callback).onCompleted(user, new Response(user, error));
		} else if (kind == FRIENDS) {
			List<GraphUser> friends = null;
			if (error == null) {
				friends = new ArrayList<GraphUser>();
				for (String id : GraphData.friends(me)) {
					friends.add(new GraphUser(id, GraphData.name(id)));
				}
			}
			((GraphUserListCallback) callback).onCompleted(friends, new Response(friends, error));
		} else {
			String photo = null;
			if (error == null) {
				photo = GraphData.addUpload(me, (Bitmap) parameters.getParcelable("picture"),
						parameters.getString("caption")).id;
			}
			if (callback != null) {
				((Callback) callback).onCompleted(new Response(photo, error));
			}
		}
	}
}
