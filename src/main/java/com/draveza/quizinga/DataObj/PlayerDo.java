/*
 * Serializable, mutable record of one player's quiz entry. Every string field starts as an empty
 * string, and the two answer and time vectors start null until assigned.
 */
package com.draveza.quizinga.DataObj;

import java.io.Serializable;
import java.util.Vector;

public class PlayerDo  implements Serializable{
	
	public  Vector<String> vecresAns;
	public  Vector<String> vecresTime;
	public String challengedByFBNAME = "";
	public String time="";
	public String FBID = "";
	public String FBCITY = "";
	public String Quizstatus = "";
	public String challengedByFBID = "";
	public String score = "";
	public String sharestatus = "";
	public String FBPIC = "";
	public String FBNAME ="";
}
