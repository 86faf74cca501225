package com.draveza.quizinga.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a font from the assets folder on every TextView under a view.
 */
public class FontHelper {

	public static void applyFont(Context context, View root, String fontName) {
		// A null root (a layout without the id asked for) is passed over.
		if (root != null) {
			applyTypeface(root, Typeface.createFromAsset(context.getAssets(), fontName));
		}
	}

	private static void applyTypeface(View view, Typeface typeface) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyTypeface(group.getChildAt(i), typeface);
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		}
	}
}
