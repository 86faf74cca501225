/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.draveza.quizinga;

public final class Manifest {
    public static final class permission {
        //@formatter:off
	    public static final String C2D_MESSAGE="com.draveza.quizinga.permission.C2D_MESSAGE";
	    }}
