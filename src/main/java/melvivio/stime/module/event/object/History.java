/*
 * Plain record of one past event entry, filled once through its constructor and read through
 * getters; only the visibility flag can change afterwards.
 */
package melvivio.stime.module.event.object;

public class History
{
	private String no;
	/**
	 * Kept as the int passed in, unlike no and campNo.
	 */
	private int date;
	private String title;
	private String content;
	private String roomNo;
	private String roomId;
	private String owner;
	private String log;
	private String campNo;
	private String rankUIFlag;
	private String scoreUIFlag;
	/**
	 * Starts false; the only field with a setter.
	 */
	private boolean isVisible;

	/**
	 * The numeric no and campNo arrive as int and are stored as their decimal strings, so getNo
	 * and getCampNo return "42" for 42.
	 */
	public History(int no, int date, String title, String content, String roomNo, String roomId, String owner,
			String log, int campNo, String rankUIFlag, String scoreUIFlag)
	{
		this.no = String.valueOf(no);
		this.date = date;
		this.title = title;
		this.content = content;
		this.roomNo = roomNo;
		this.roomId = roomId;
		this.owner = owner;
		this.log = log;
		this.campNo = String.valueOf(campNo);
		this.rankUIFlag = rankUIFlag;
		this.scoreUIFlag = scoreUIFlag;
	}

	public String getNo()
	{
		return no;
	}

	public int getDate()
	{
		return date;
	}

	public String getTitle()
	{
		return title;
	}

	public String getContent()
	{
		return content;
	}

	public String getRoomNo()
	{
		return roomNo;
	}

	public String getRoomId()
	{
		return roomId;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getLog()
	{
		return log;
	}

	public String getCampNo()
	{
		return campNo;
	}

	public String getRankUIFlag()
	{
		return rankUIFlag;
	}

	public String getScoreUIFlag()
	{
		return scoreUIFlag;
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
}
