/*
 * Parses a SegioMessage carrying one quiz's marking result into string fields: mark, answer, point
 * and score, explanation with optional image, rank, and user counts. All parsing happens in the
 * constructor and the getters only return what it stored.
 */
package melvivio.stime.module.event.object;

import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Define;

public class M2U
{
	private String quizId;
	private String markResult;
	private String answer;
	private String point;
	private String score;
	private String explain;
	private String explainImg;
	private String rank;
	private String rankInTeam;
	private String onlineUser;
	private String dropUser;
	private String totalUser;

	public M2U(SegioMessage segioMessage)
	{
		quizId = segioMessage.get(0);
		// Field 2 has the form mark:point/score, so "1:10/50" gives mark "1", point "10" and score
		// "50"; a missing colon or slash throws.
		String[] result = segioMessage.get(2).split(":");

		markResult = result[0];

		// An answer field containing "__NONE__" leaves answer null instead of decoding it.
		if(segioMessage.get(1).contains("__NONE__") == false)
			answer = Define.gtDec(segioMessage.get(1));

		String[] score = result[1].split("/");

		point = score[0];
		this.score = score[1];

		explain = segioMessage.getOpt();

		// An explanation with a dot carries an image name: "abc.img.png" gives text from "abc" and
		// image "img.png".
		if(explain != null && explain.contains("."))
		{
			String[] explainArray = explain.split("[.]");

			explain = Define.gtDec(explainArray[0]);

			if(explainArray.length > 2)
				explainImg = explainArray[1] + "." + explainArray[2];
		}
		else
		{
			explain = Define.gtDec(explain);
		}

		// Field 3 looks like "3/x/1:20/2/25": rank "3", the middle value skipped, rank in team
		// "1", then online 20, dropped 2, total 25.
		String[] ranking = segioMessage.get(3).split(":");
		String[] userCount = ranking[0].split("/");

		rank = userCount[0];
		rankInTeam = userCount[2];

		userCount = ranking[1].split("/");

		onlineUser = userCount[0];
		dropUser = userCount[1];
		totalUser = userCount[2];
	}

	public String getQuizId()
	{
		return quizId;
	}

	public String getMarkResult()
	{
		return markResult;
	}

	public String getAnswer()
	{
		return answer;
	}

	public String getPoint()
	{
		return point;
	}

	public String getScore()
	{
		return score;
	}

	public String getExplain()
	{
		return explain;
	}

	public String getExplainImg()
	{
		return explainImg;
	}

	public String getRank()
	{
		return rank;
	}

	public String getRankInTeam()
	{
		return rankInTeam;
	}

	public String getOnlineUser()
	{
		return onlineUser;
	}

	public String getDropUser()
	{
		return dropUser;
	}

	public String getTotalUser()
	{
		return totalUser;
	}
}
