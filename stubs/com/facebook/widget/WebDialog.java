// Stand-in for Facebook's Android SDK 3.x widget.WebDialog with its RequestsDialogBuilder: the
// app-request dialog, as a plain Android dialog. It shows the parameters' "title" and "message",
// a check box per friend of the signed-in user (GraphData), and the buttons Send
// (android.R.id.button1) and Cancel (android.R.id.button2).
// Send records the request in GraphData.appRequests() and answers the listener with a Bundle
// holding "request" (the request's id) and "to[0]", "to[1]", ... (the checked friends' ids);
// with no open session it answers a FacebookException instead. Cancel, or backing out, answers a
// FacebookOperationCanceledException. The listener is answered once, on the main thread.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphData;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, parameters, listener);
		}
	}

	private final OnCompleteListener listener;
	private boolean answered;

	private WebDialog(Context context, final Session session, final Bundle parameters,
			OnCompleteListener listener) {
		super(context);
		this.listener = listener;
		final String me = session != null && session.isOpened() ? GraphData.signedInId() : null;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		setTitle(parameters.getString("title", ""));
		TextView message = new TextView(context);
		message.setText(parameters.getString("message", ""));
		layout.addView(message);

		LinearLayout friendList = new LinearLayout(context);
		friendList.setOrientation(LinearLayout.VERTICAL);
		final List<CheckBox> boxes = new ArrayList<CheckBox>();
		if (me != null) {
			for (String id : GraphData.friends(me)) {
				CheckBox box = new CheckBox(context);
				box.setText(GraphData.name(id));
				box.setTag(id);
				boxes.add(box);
				friendList.addView(box);
			}
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(friendList);
		layout.addView(scroll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setId(android.R.id.button2);
		cancel.setText("Cancel");
		Button send = new Button(context);
		send.setId(android.R.id.button1);
		send.setText("Send");
		buttons.addView(cancel);
		buttons.addView(send);
		layout.addView(buttons);
		setContentView(layout);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				answer(null, new FacebookOperationCanceledException("User canceled the request"));
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (me == null || !session.isOpened()) {
					dismiss();
					answer(null, new FacebookException("No open session"));
					return;
				}
				List<String> to = new ArrayList<String>();
				for (CheckBox box : boxes) {
					if (box.isChecked()) {
						to.add((String) box.getTag());
					}
				}
				GraphData.AppRequest request = GraphData.addRequest(me, to,
						parameters.getString("title"), parameters.getString("message"));
				Bundle values = new Bundle();
				values.putString("request", request.id);
				for (int i = 0; i < to.size(); i++) {
					values.putString("to[" + i + "]", to.get(i));
				}
				dismiss();
				answer(values, null);
			}
		});
	}

	private void answer(Bundle values, FacebookException error) {
		if (answered) {
			return;
		}
		answered = true;
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}
}
