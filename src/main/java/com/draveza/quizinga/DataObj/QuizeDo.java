/*
 * Groups a quiz's questions with its players; both vectors start null.
 */
package com.draveza.quizinga.DataObj;

import java.util.Vector;

public class QuizeDo {
	
public  Vector<QuestionDo> vecQuestionDos;
public Vector<PlayerDo> vecPlayerDos;
}
