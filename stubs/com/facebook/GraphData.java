// The data of the Facebook stand-in (no counterpart in the SDK): the users and their friends from
// users.json next to this file, the signed-in user (system property facebook.user, default
// 100001), and what the app posted through the stand-in (photo uploads, app requests), kept in
// memory so a test can read them.
package com.facebook;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphData {

	/** A photo posted by newUploadPhotoRequest. */
	public static final class Upload {
		public final String id;
		public final String userId;
		public final Bitmap picture;
		public final String caption;

		Upload(String id, String userId, Bitmap picture, String caption) {
			this.id = id;
			this.userId = userId;
			this.picture = picture;
			this.caption = caption;
		}
	}

	/** An app request sent from WebDialog's requests dialog. */
	public static final class AppRequest {
		public final String id;
		public final String from;
		public final List<String> to;
		public final String title;
		public final String message;

		AppRequest(String id, String from, List<String> to, String title, String message) {
			this.id = id;
			this.from = from;
			this.to = Collections.unmodifiableList(new ArrayList<String>(to));
			this.title = title;
			this.message = message;
		}
	}

	private static JSONObject users;
	private static final List<Upload> uploads = new ArrayList<Upload>();
	private static final List<AppRequest> requests = new ArrayList<AppRequest>();
	private static long lastId = 0;

	private GraphData() {
	}

	public static String signedInId() {
		return System.getProperty("facebook.user", "100001");
	}

	private static synchronized JSONObject users() {
		if (users == null) {
			try {
				InputStream in = GraphData.class.getResourceAsStream("users.json");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				JSONArray list = new JSONObject(bytes.toString("UTF-8")).getJSONArray("users");
				users = new JSONObject();
				for (int i = 0; i < list.length(); i++) {
					users.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
				}
			} catch (IOException e) {
				throw new IllegalStateException("users.json unreadable", e);
			} catch (JSONException e) {
				throw new IllegalStateException("users.json malformed", e);
			}
		}
		return users;
	}

	/** The user's name, or null for an id not in users.json. */
	public static String name(String id) {
		JSONObject user = users().optJSONObject(id);
		return user == null ? null : user.optString("name");
	}

	/** The ids of the user's friends (empty for an unknown id). */
	public static List<String> friends(String id) {
		List<String> friends = new ArrayList<String>();
		JSONObject user = users().optJSONObject(id);
		if (user != null) {
			JSONArray list = user.optJSONArray("friends");
			for (int i = 0; list != null && i < list.length(); i++) {
				friends.add(list.optString(i));
			}
		}
		return friends;
	}

	private static synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	static Upload addUpload(String userId, Bitmap picture, String caption) {
		Upload upload = new Upload(nextId(), userId, picture, caption);
		synchronized (uploads) {
			uploads.add(upload);
		}
		return upload;
	}

	public static AppRequest addRequest(String from, List<String> to, String title, String message) {
		AppRequest request = new AppRequest(nextId(), from, to, title, message);
		synchronized (requests) {
			requests.add(request);
		}
		return request;
	}

	public static List<Upload> uploads() {
		synchronized (uploads) {
			return new ArrayList<Upload>(uploads);
		}
	}

	public static List<AppRequest> appRequests() {
		synchronized (requests) {
			return new ArrayList<AppRequest>(requests);
		}
	}
}
