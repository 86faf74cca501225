package com.draveza.quizinga.util;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the activity that installed this handler, then passes it on
 * to the handler that was the default before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public ExceptionHandler(Activity activity) {
		this.activity = activity;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("ExceptionHandler", "Crash in " + activity.getClass().getSimpleName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
