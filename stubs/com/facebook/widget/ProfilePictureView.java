// Stand-in for Facebook's Android SDK 3.x widget.ProfilePictureView: a view showing a user's
// profile picture. setProfileId fetches http://graph.facebook.com/{id}/picture?type=small|normal
// (served by com.facebook.PictureHost) off the main thread and shows it on the main thread; until then, and for no id or a failed fetch,
// it shows a plain grey placeholder. SMALL is the preset size the app asks for; any other size
// is a normal one.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ProfilePictureView extends FrameLayout {

	public static final int SMALL = -2;

	private static final int PLACEHOLDER = Color.rgb(160, 160, 160);

	private static ExecutorService fetcher;

	private final ImageView image;
	private int presetSize = SMALL;
	private String profileId;

	public ProfilePictureView(Context context) {
		this(context, null);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setBackgroundColor(PLACEHOLDER);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setPresetSize(presetSize);
	}

	/**
	 * In this stub any value other than SMALL is sized and fetched as a normal picture, whereas
	 * the SDK's setPresetSize throws IllegalArgumentException for a value that is not one of its
	 * preset constants.
	 */
	public void setPresetSize(int sizeType) {
		presetSize = sizeType;
		int size = (int) ((sizeType == SMALL ? 50 : 100)
				* getResources().getDisplayMetrics().density);
		setMinimumWidth(size);
		setMinimumHeight(size);
		refresh();
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
		refresh();
	}

	private void refresh() {
		image.setImageDrawable(null);
		final String address = address();
		if (address == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		fetcher().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap picture = fetch(address);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (picture != null && address.equals(address())) {
							image.setImageBitmap(picture);
						}
					}
				});
			}
		});
	}

	private String address() {
		if (profileId == null) {
			return null;
		}
		return "http://graph.facebook.com/" + profileId
				+ "/picture?type=" + (presetSize == SMALL ? "small" : "normal");
	}

	private static Bitmap fetch(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			try {
				if (connection.getResponseCode() != 200) {
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static synchronized ExecutorService fetcher() {
		if (fetcher == null) {
			fetcher = Executors.newFixedThreadPool(2, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ProfilePictureView");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return fetcher;
	}
}
