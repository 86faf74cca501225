/*
 * Holds one quiz question, its answer and four options, each defaulting to empty.
 */
package com.draveza.quizinga.DataObj;

public class QuestionDo
{
	public String question = "";
	public String answer = "";
	public String OP1 = "";
	public String OP2 = "";
	public String OP3 = "";
	public String OP4 = "";
}
