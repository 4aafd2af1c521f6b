/*
 * A Quiz always parsed with the language "en" that can later take answer counts from a second
 * message through setCountData.
 */
package melvivio.stime.module.event.object;

import melvivio.stime.module.object.SegioMessage;

public class QuizExt extends Quiz
{
	private static final long serialVersionUID = 2356136706377999853L;

	private String correctCount;
	private String incorrectCount;
	private String responseCount;
	private String nonResponseCount;
	
	public QuizExt(SegioMessage segioMessage)
	{
		super(segioMessage, "en");
	}

	public void setCountData(SegioMessage segioMessage)
	{
        // Field 3 looks like "7/3:10/12": correct "7", incorrect "3", responses "10", and
        // non-responses "2", the second number of the second group minus the first; non-numeric
        // counts throw NumberFormatException.
        String[] countData = segioMessage.get(3).split(":");
        String[] correctData = countData[0].split("/");

        correctCount = correctData[0];
        incorrectCount = correctData[1];

        String[] responseData = countData[1].split("/");

        responseCount = responseData[0];
        nonResponseCount = String.valueOf(Integer.parseInt(responseData[1]) - Integer.parseInt(responseData[0]));

        // Setting the counts also marks the quiz PLAYED.
        stat = QUIZ_STAT.PLAYED;
	}
	
	public String getCorrectCount()
	{
		return correctCount;
	}

	public String getIncorrectCount()
	{
		return incorrectCount;
	}

	public String getResponseCount()
	{
		return responseCount;
	}

	public String getNonResponseCount()
	{
		return nonResponseCount;
	}
}
