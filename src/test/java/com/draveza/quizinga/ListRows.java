package com.draveza.quizinga;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a list shows: for each row the texts of the given views, joined by " | ". */
public class ListRows {

	public static List<String> of(ListView list, int... ids) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : ids) {
				text.append(text.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(text.toString());
		}
		return rows;
	}

	/** The row view that shows the text, as the list would draw it. */
	public static View showing(ListView list, int id, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
