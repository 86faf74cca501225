package com.draveza.quizinga;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
