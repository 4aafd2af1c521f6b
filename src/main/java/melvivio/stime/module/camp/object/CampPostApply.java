/*
 * Holds one entry linked to a post by "post_no", with an answer text, photo and attachment lists,
 * a video value and a read flag, built from a server row map. It is passed between Android
 * components as a Parcel. The map constructor reads each key into a field, splits comma lists into
 * arrays, and turns "read" into a boolean. writeToParcel and the Parcel constructor move the same
 * fields through one Bundle under matching key names. It keeps no copy of the raw map and has no
 * setters, so an instance does not change after construction.
 */
package melvivio.stime.module.camp.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import melvivio.stime.module.util.Debug;

/*
 * Camp 게시물 신청 Object
 */
public class CampPostApply implements Serializable, Parcelable
{

	private static final long serialVersionUID = 8383987728288570187L;

	private String applyNo;
	private String postNo;

	private String writerID;
	private String writerCode;
	private String writerUname;
	private String writerCampUname;

	private String answer;
	private int wdate;
	private String[] photoList;
	private String[] attachList;
	private String vod;

	private boolean isRead;

	/*
	 * 생성자
	 */
	public CampPostApply(HashMap<String, Object> data)
	{
		// Same single try block as CampPost.setContent. A non-String value is logged and leaves
		// every later field null, including photoList and attachList. A missing or non-numeric
		// wdate is logged and leaves wdate at 0.
		try
		{
			this.applyNo = (String) data.get("no");
			this.postNo = (String) data.get("post_no");
			this.writerID = (String) data.get("uid");
			this.writerCode = (String) data.get("ucode");
			this.writerUname = (String) data.get("uname");
			this.writerCampUname = (String) data.get("camp_uname");
			this.answer = (String) data.get("answer");
			// This inner try lets a bad wdate be logged while the photo, attachment, video and
			// read fields are still parsed.
			try
			{
				this.wdate = Integer.parseInt((String) data.get("wdate"));
			}
			catch (Exception e)
			{
				Debug.err(e);
			}

			String photo = (String) data.get("photo");
			// Comma lists become arrays, e.g. "x,y" gives two entries. An empty or absent value
			// gives a zero-length array.
			if (photo != null && !photo.isEmpty())
				this.photoList = photo.split(",");
			else
				this.photoList = new String[0];
			String attach = (String) data.get("attach");
			if (attach != null && !attach.isEmpty())
				this.attachList = attach.split(",");
			else
				this.attachList = new String[0];
			this.vod = (String) data.get("vod");

			String isRead = (String) data.get("read");
			// Only the exact string "1" marks the entry as read; "0", null or any other value
			// leaves it false.
			if (isRead != null && isRead.equals("1"))
				this.isRead = true;
		}
		catch (Exception e)
		{
			Debug.err(e);
		}
	}

	public String getNo()
	{
		return this.applyNo;
	}

	public String getPostNo()
	{
		return this.postNo;
	}

	public String getWriterID()
	{
		if (this.writerID == null)
			return "";
		return this.writerID;
	}

	public String getWriterCode()
	{
		// Unlike getWriterID, this returns null when "ucode" was absent.
		return this.writerCode;
	}

	public String getWriterUname()
	{
		if (this.writerUname == null)
			return "";
		return this.writerUname;
	}

	/**
	 * No fallback to writerUname here, unlike CampPost.getWriterCampUname; it returns "" when
	 * "camp_uname" was absent.
	 */
	public String getWriterCampUname()
	{
		if (this.writerCampUname == null)
			return "";
		return this.writerCampUname;
	}

	public String getAnswer()
	{
		if (this.answer == null)
			return "";
		return this.answer;
	}

	public int getWriteDate()
	{
		return this.wdate;
	}

	public String[] getPhotoList()
	{
		return this.photoList;
	}

	public String[] getAttachList()
	{
		return this.attachList;
	}

	public String getVod()
	{
		if (this.vod == null)
			return "";
		return this.vod;
	}

	public boolean isRead()
	{
		return this.isRead;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public CampPostApply createFromParcel(Parcel source)
		{
			return new CampPostApply(source);
		}

		public CampPostApply[] newArray(int size)
		{
			return new CampPostApply[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The keys written here must match the ones read in the Parcel constructor. A key found
		// only on one side reads back as null, 0 or false.
		Bundle bundle = new Bundle();
		bundle.putString("applyNo", this.applyNo);
		bundle.putString("postNo", this.postNo);
		bundle.putString("writerID", this.writerID);
		bundle.putString("writerCode", this.writerCode);
		bundle.putString("writerUname", this.writerUname);
		bundle.putString("writerCampUname", this.writerCampUname);
		bundle.putString("answer", this.answer);
		bundle.putInt("wdate", this.wdate);
		bundle.putStringArray("photoList", this.photoList);
		bundle.putStringArray("attachList", this.attachList);
		bundle.putString("vod", this.vod);
		bundle.putBoolean("isRead", this.isRead);
		dest.writeBundle(bundle);
	}

	/*
	 * Parcelable 객체 생성자
	 */
	public CampPostApply(Parcel source)
	{
		Bundle bundle = source.readBundle();
		this.applyNo = bundle.getString("applyNo");
		this.postNo = bundle.getString("postNo");
		this.writerID = bundle.getString("writerID");
		this.writerCode = bundle.getString("writerCode");
		this.writerUname = bundle.getString("writerUname");
		this.writerCampUname = bundle.getString("writerCampUname");
		this.answer = bundle.getString("answer");
		this.wdate = bundle.getInt("wdate");
		this.photoList = bundle.getStringArray("photoList");
		this.attachList = bundle.getStringArray("attachList");
		this.vod = bundle.getString("vod");
		this.isRead = bundle.getBoolean("isRead");
	}
}
