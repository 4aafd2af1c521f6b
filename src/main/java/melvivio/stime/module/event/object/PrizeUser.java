/*
 * Parses one prize winner from a SegioMessage. Field 0 is "type:team" and field 1 the user number.
 * Field 2 holds three colon groups: rank, score and previous rank; rank in team; then serial
 * number, share ID and nickname. Any shorter field throws from the constructor.
 */
package melvivio.stime.module.event.object;

import melvivio.stime.module.object.SegioMessage;

public class PrizeUser
{
	private String type;
	private String teamNo;
	private String userNo;
	private String rank;
	private String score;
	private String prevRank;
	private String rankInTeam;
	private String serialNo;
	private String shareID;
	private String nickname;
	private String photoName;

	public PrizeUser(SegioMessage segioMessage) throws Exception
	{
		String[] event = segioMessage.get(0).split(":");

		type = event[0];
		teamNo = event[1];
		userNo = segioMessage.get(1);

		String[] ranking = segioMessage.get(2).split(":");
		String[] prizeRanking = ranking[0].split("/");

		rank = prizeRanking[0];
		score = prizeRanking[1];
		prevRank = prizeRanking[2];

		// Only the first slash part of the second group is kept.
		rankInTeam = ranking[1].split("/")[0];

		String[] prizeRankingTeam = ranking[2].split("/");

		serialNo = prizeRankingTeam[0];
		shareID = prizeRankingTeam[1];
		nickname = prizeRankingTeam[2];
		// A serial "AB1234" gives "AB/thumb_AB1234.jpg"; a serial under two characters throws
		// StringIndexOutOfBoundsException.
		photoName = serialNo.substring(0, 2) + "/thumb_" + serialNo + ".jpg";
	}

	public String getType()
	{
		return type;
	}

	public String getTeamNo()
	{
		return teamNo;
	}

	public String getUserNo()
	{
		return userNo;
	}

	public String getRank()
	{
		return rank;
	}

	public String getScore()
	{
		return score;
	}

	public String getPrevRank()
	{
		return prevRank;
	}

	public String getRankInTeam()
	{
		return rankInTeam;
	}

	public String getSerialNo()
	{
		return serialNo;
	}

	public String getShareID()
	{
		return shareID;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getPhotoName()
	{
		return photoName;
	}
}
