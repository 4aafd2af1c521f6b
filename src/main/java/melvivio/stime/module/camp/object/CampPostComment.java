/*
 * Holds one comment on a camp post, built from a server row of strings and kept only in memory,
 * since it is neither Serializable nor Parcelable. The constructor copies keys into fields,
 * rewrites the sticker and splits the brace-wrapped "path" into pathArr. The only state that
 * changes after construction is isShowReply, which is not read from the map and is changed through
 * setShowReply.
 */
package melvivio.stime.module.camp.object;

import java.util.HashMap;

/*
 * Camp 게시물 댓글 Object
 */
public class CampPostComment
{
	private String no;
	private String postNo;

	private String writerID;
	private String writerUname;
	private String writerCampUname;
	private String ucode;
	private String phone;
	private String openPhone;

	private String text;
	private long wdate;
	private String sticker;

	private boolean isDelComment;

	private String parentNo;
	private String level;

	private String[] pathArr;

	private boolean isShowReply;

	/*
	 * 생성자
	 */
	public CampPostComment(HashMap<String, String> data)
	{
		this.no = data.get("no");
		this.postNo = data.get("post_no");
		this.writerID = data.get("uid");
		this.writerUname = data.get("uname");
		this.writerCampUname = data.get("cafe_uname");
		this.ucode = data.get("ucode");
		this.text = data.get("content");
		this.phone = data.get("phone");
		this.openPhone = data.get("open_phone");
		// There is no try here, so a missing or non-numeric "wdate" throws NumberFormatException
		// out of the constructor.
		this.wdate = Long.parseLong(data.get("wdate"));
		this.sticker = data.get("emoticon");
		if (this.sticker == null || this.sticker.isEmpty())
			this.sticker = "-1";
		else
			this.sticker = this.sticker.replace(".", "_");
		String isAdmin = data.get("admin_flag");
		// Only admin_flag equal to "1" sets isDelComment.
		if (isAdmin != null && isAdmin.equals("1"))
			this.isDelComment = true;
		this.parentNo = data.get("pno");
		this.level = data.get("level");

		// "path" must be present, or replaceAll throws NullPointerException. Braces are stripped
		// and the rest is split by commas, e.g. "{3,7,12}" gives "3", "7" and "12".
		String preProPath = data.get("path");
		preProPath = preProPath.replaceAll("\\{", "");
		preProPath = preProPath.replaceAll("\\}", "");
		this.pathArr = preProPath.split(",");
	}

	public String getNo()
	{
		return this.no;
	}

	public String getPostNo()
	{
		return this.postNo;
	}

	public String getWriterID()
	{
		return this.writerID;
	}

	public String getWriterCode()
	{
		if (this.ucode == null)
			return "";
		return this.ucode;
	}

	public String getOpenPhone()
	{
		return this.openPhone;
	}

	public String getText()
	{
		return this.text;
	}

	public String getPhone()
	{
		return this.phone;
	}

	public long getWriteDate()
	{
		return this.wdate;
	}

	public String getSticker()
	{
		return this.sticker;
	}

	public String getWriterCampUname()
	{
		if (this.writerCampUname == null || this.writerCampUname.isEmpty())
		{
			if (this.writerUname == null || this.writerUname.isEmpty())
				return "";

			return this.writerUname;
		}
		return this.writerCampUname;
	}

	public String getParentNo()
	{
		if (this.parentNo == null)
			return "";

		return this.parentNo;
	}

	public String getLevel()
	{
		if (this.level == null)
			return "";

		return this.level;
	}

	public String[] getPathArr()
	{
		return this.pathArr;
	}

	public boolean isDelComment()
	{
		return this.isDelComment;
	}

	public boolean isShowReply()
	{
		return this.isShowReply;
	}

	/**
	 * The Boolean argument is auto-unboxed, so passing null throws NullPointerException.
	 */
	public void setShowReply(Boolean isShowReply)
	{
		this.isShowReply = isShowReply;
	}
}
