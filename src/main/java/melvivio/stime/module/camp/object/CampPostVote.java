/*
 * Holds one user's vote response on a camp post, built from a server row map. CampPost keeps a
 * list of these in voteStateList. The class is Serializable but not Parcelable, and CampPost's
 * Parcel does not carry that list.
 */
package melvivio.stime.module.camp.object;

import java.io.Serializable;
import java.util.HashMap;

/*
 * Camp 게시물 투표 상태 Object
 */
public class CampPostVote implements Serializable
{
	private String no;
	private String postNo;

	private String writer;
	private String writerUname;
	private String writerCampUname;
	private String ucode;
	private String responseNo;

	private long wdate;

	/*
	 * 생성자
	 */
	public CampPostVote(HashMap<String, String> data)
	{
		this.no = data.get("no");
		this.postNo = data.get("post_no");

		// "response_no" is used when present and non-empty; otherwise "response" is used, which
		// may itself be null.
		if (data.get("response_no") != null && !data.get("response_no").isEmpty())
			this.responseNo = data.get("response_no");
		else
			this.responseNo = data.get("response");

		this.writer  = data.get("uid");
		this.writerUname = data.get("nick_name");
		this.writerCampUname = data.get("cafe_nick");
		this.ucode = data.get("ucode");
		// A missing or non-numeric "wdate" throws NumberFormatException out of the constructor.
		this.wdate = Long.parseLong(data.get("wdate"));
	}

	public String getNo()
	{
		return this.no;
	}

	public String getPostNo()
	{
		return this.postNo;
	}

	public String getResponseNo()
	{
		return this.responseNo;
	}

	public String getWriter()
	{
		return this.writer;
	}

	public String getWriterCampUname()
	{
		if (this.writerCampUname == null || this.writerCampUname.isEmpty())
		{
			if (this.writerUname == null)
				return "";
			else
				return this.writerUname;
		}
		return this.writerCampUname;
	}

	public String getWriterCode()
	{
		return this.ucode;
	}

	public long getWriteDate()
	{
		return this.wdate;
	}

}
