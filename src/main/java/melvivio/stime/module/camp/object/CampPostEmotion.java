/*
 * Holds one emotion reaction on a camp post, built from a server row map and passed between
 * Android components as a Parcel. The map constructor copies keys into fields without defaults;
 * getState and getWriterCampUname supply fallbacks when the fields are read. writeToParcel and the
 * Parcel constructor use the same Bundle keys, so a round trip keeps every field.
 */
package melvivio.stime.module.camp.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

/*
 * Camp 게시물 이모션 Object
 */
public class CampPostEmotion implements Serializable, Parcelable
{

	private static final long serialVersionUID = 3467427543832512429L;

	private String no;
	private String postNo;

	private String writerID;
	private String writerUname;
	private String writerCampUname;
	private String ucode;

	private String state;
	private long wdate;

	/*
	 * 생성자
	 */
	public CampPostEmotion(HashMap<String, String> data)
	{
		this.no = data.get("no");
		this.postNo = data.get("post_no");
		this.writerID  = data.get("uid");
		this.writerUname = data.get("uname");
		this.writerCampUname = data.get("camp_uname");
		this.ucode = data.get("ucode");
		this.state = data.get("state");
		// There is no try, so a missing or non-numeric "wdate" throws NumberFormatException out of
		// the constructor.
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

	public String getWriterID()
	{
		return this.writerID;
	}

	public String getWriterCampUname()
	{
		// Returns the camp name first, then the general user name, then "" when both are missing.
		// An empty general name is returned as it is.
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

	public String getState()
	{
		// A missing state reads as "0"; any other value is returned unchanged.
		if (this.state == null)
			return "0";
		return this.state;
	}

	public long getWriteDate()
	{
		return this.wdate;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public CampPostEmotion createFromParcel(Parcel source)
		{
			return new CampPostEmotion(source);
		}

		public CampPostEmotion[] newArray(int size)
		{
			return new CampPostEmotion[size];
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
		Bundle bundle = new Bundle();
		bundle.putString("no", this.no);
		bundle.putString("postNo", this.postNo);
		bundle.putString("writerID", this.writerID);
		bundle.putString("writerUname", this.writerUname);
		bundle.putString("writerCampUname", this.writerCampUname);
		bundle.putString("ucode", this.ucode);
		bundle.putString("state", this.state);
		// wdate travels as a long here, while CampPost parcels its write time as an int.
		bundle.putLong("wdate", this.wdate);
		dest.writeBundle(bundle);
	}

	/*
	 * Parcelable 객체 생성자
	 */
	public CampPostEmotion(Parcel source)
	{
		Bundle bundle = source.readBundle();
		this.no = bundle.getString("no");
		this.postNo = bundle.getString("postNo");
		this.writerID = bundle.getString("writerID");
		this.writerUname = bundle.getString("writerUname");
		this.writerCampUname = bundle.getString("writerCampUname");
		this.ucode = bundle.getString("ucode");
		this.state = bundle.getString("state");
		this.wdate = bundle.getLong("wdate");
	}
}
