package com.draveza.quizinga;

public final class BuildConfig {
	public final static boolean DEBUG = false;
	public final static String SERVER_URL = System.getProperty("quizinga.server", "http://127.0.0.1:3000/");
}
