/*
 * Holds one camp post built from a server row map of string values, and exposes its fields through
 * getters, most of them null-safe. It also carries the post between Android components as a
 * Parcel. setContent copies the map's keys into typed fields, fills in defaults for counts and
 * sticker, and splits comma lists into arrays; it also keeps the raw map, which getData returns.
 * The setters change counters and flags in place after parsing. writeToParcel and the Parcel
 * constructor must use the same Bundle keys, since each field is read back only by its key name.
 */
package melvivio.stime.module.camp.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.util.Debug;

/*
 * Camp 게시물 Object
 */
public class CampPost implements Serializable, Parcelable
{

	private static final long serialVersionUID = 8383987728288570177L;

	/**
	 * setContent stores the given map as is, without copying it, so changes made by the caller or
	 * through getData show here. Its values must be Serializable, or writeToParcel cannot put the
	 * map in the Bundle.
	 */
	private HashMap<String, Object> data = new HashMap<String, Object>();

	private String postNo;
	private String text;
	private String type;
	private String categoryNo;
	private String commentCount;
	private String emotionCount;
	private String myEmotion;
	/**
	 * Write time parsed from the "wdate" string. It stays 0 when the post was built from a post
	 * number only.
	 */
	private int wdate;

	/**
	 * setContent sets this when del_flag or admin_flag is "1". setContent never clears it again,
	 * even for a later map with both flags "0"; only setDelPost can reset it.
	 */
	private boolean isDelPost;

	private String writerID;
	private String writerUname;
	private String writerCampUname;
	private String writerPhone;
	private String ucode;
	private String phone;
	private String openPhone;
	private String campUserNo;

	private String sticker;
	private String[] photoList;
	private String vote;
	private String voteCount;
	private String link;
	private String apply;
	private String applyCount;
	private String video;
	private String[] attachList;

	/**
	 * Not read from the map; only setApplySubmit changes it, and it is false by default.
	 */
	private boolean isApplySubmit;

	/**
	 * Filled only through setVoteStateList. It is not written to the Parcel, so a post rebuilt
	 * from a Parcel starts with an empty list.
	 */
	private ArrayList<CampPostVote> voteStateList = new ArrayList<CampPostVote>();

	/*
	 * 생성자
	 */
	public CampPost(String postNo)
	{
		// Only postNo is set here. The other Strings and both arrays stay null until setContent
		// runs, so getPhotoList and getAttachList can return null for such a post.
		this.postNo = postNo;
	}

	public CampPost(HashMap<String, Object> data)
	{
		this.setContent(data);
	}

	public void setContent(HashMap<String, Object> data)
	{
		// One try covers every step. A non-String value throws ClassCastException, and a missing
		// or non-numeric "wdate" throws NumberFormatException at the parse. Either error is
		// logged, and every field after that point keeps its previous value.
		try
		{
			this.data = data;
			this.postNo = (String) data.get("no");
			this.text = (String) data.get("text");
			this.type = (String) data.get("type");
			this.categoryNo = (String) data.get("category");
			this.commentCount = (String) data.get("comment_cnt");
			// An empty or absent count becomes "0", so after a full parse getCommentCount and
			// getEmotionCount never return null.
			if (this.commentCount == null || this.commentCount.isEmpty())
				this.commentCount = "0";
			this.emotionCount = (String) data.get("emotion_cnt");
			if (this.emotionCount == null || this.emotionCount.isEmpty())
				this.emotionCount = "0";
			this.myEmotion = (String) data.get("emotion");
			this.wdate = Integer.parseInt((String) data.get("wdate"));
			String isDel = (String) data.get("del_flag");
			String isAdmin = (String) data.get("admin_flag");
			// Either flag equal to "1" marks the post through isDelPost; other values or absent
			// flags leave the field unchanged.
			if ((isDel != null && isDel.equals("1")) || (isAdmin != null && isAdmin.equals("1")))
				this.isDelPost = true;

			this.writerID = (String) data.get("writer");
			this.writerUname = (String) data.get("uname");
			this.writerCampUname = (String) data.get("cafe_uname");
			// writerPhone and phone are both read from the same "phone" key, so after setContent
			// they hold the same value.
			this.writerPhone = (String) data.get("phone");
			this.ucode = (String) data.get("ucode");
			this.phone = (String) data.get("phone");
			this.openPhone = (String) data.get("open_phone");
			this.campUserNo = (String) data.get("cafe_user_no");

			this.sticker = (String) data.get("sticker");
			// Dots become underscores, e.g. "12.gif" becomes "12_gif". An absent or empty sticker
			// becomes "-1", so after a full parse getSticker never returns null.
			if (this.sticker != null && !this.sticker.isEmpty())
				this.sticker = this.sticker.replace(".", "_");
			else
				this.sticker = "-1";
			String photo = (String) data.get("photo");
			// Comma list split into an array, e.g. "a.jpg,b.jpg" gives two entries. An empty or
			// absent value gives a zero-length array rather than null.
			if (photo != null && !photo.isEmpty())
				this.photoList = photo.split(",");
			else
				this.photoList = new String[0];
			this.vote = (String) data.get("vote");
			this.voteCount = (String) data.get("vote_cnt");
			this.link = (String) data.get("link");
			this.apply = (String) data.get("apply");
			this.applyCount = (String) data.get("apply_cnt");
			this.video = (String) data.get("vod");
			String attach = (String) data.get("attach");
			if (attach != null && !attach.isEmpty())
				this.attachList = attach.split(",");
			else
				this.attachList = new String[0];
		}
		catch (Exception e)
		{
			Debug.err(e);
		}
	}

	public void addVoteCount(int addCount)
	{
		// A missing or empty count starts from 0, e.g. null plus 1 stores "1", and "3" plus -1
		// stores "2". A non-numeric count throws NumberFormatException, which is not caught here.
		int voteCount = 0;
		if (this.voteCount != null && !this.voteCount.isEmpty())
			voteCount = Integer.parseInt(this.voteCount);
		this.voteCount = String.valueOf(voteCount + addCount);
	}

	public void setVote(String vote)
	{
		this.vote = vote;
	}

	public void setDelPost(boolean isDel)
	{
		this.isDelPost = isDel;
	}

	public void setCommentCount(String commentCount)
	{
		this.commentCount = commentCount;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setEmotionCount(String emotionCount)
	{
		this.emotionCount = emotionCount;
	}

	public void setMyEmotion(String myEmotion)
	{
		this.myEmotion = myEmotion;
	}

	public HashMap<String, Object> getData()
	{
		return this.data;
	}

	public String getNo()
	{
		if (this.postNo == null)
			return "";
		return this.postNo;
	}

	public String getText()
	{
		if (this.text == null)
			return "";
		return this.text;
	}

	public String getType()
	{
		return this.type;
	}

	public String getCategoryNo()
	{
		// "0" is treated the same as no category, so callers get null in both cases.
		if (this.categoryNo == null || this.categoryNo.equals("0"))
			return null;

		return this.categoryNo;
	}

	public String getCommentCount()
	{
		return this.commentCount;
	}

	public String getEmotionCount()
	{
		return this.emotionCount;
	}

	public String getMyEmotion()
	{
		if (this.myEmotion == null)
			return "";
		return this.myEmotion;
	}

	public int getWriteDate()
	{
		return this.wdate;
	}

	public boolean isDelPost()
	{
		return this.isDelPost;
	}

	public String getWriterID()
	{
		if (this.writerID == null)
			return "";
		return this.writerID;
	}

	public String getWriterPhone()
	{
		return this.writerPhone;
	}

	public String getWriterCode()
	{
		if (this.ucode == null)
			return "";
		return this.ucode;
	}

	public String getPhone()
	{
		return this.phone;
	}

	public String getCampUserNo()
	{
		return this.campUserNo;
	}

	public String getSticker()
	{
		return this.sticker;
	}

	public String[] getPhotoList()
	{
		return this.photoList;
	}

	public String getVote()
	{
		if (this.vote == null)
			return "";
		return this.vote;
	}

	public String getVoteCount()
	{
		if (this.voteCount == null || this.voteCount.isEmpty())
			return "0";
		return this.voteCount;
	}

	public String getLink()
	{
		if (this.link == null)
			return "";
		return this.link;
	}

	public String getApply()
	{
		if (this.apply == null)
			return "";
		return this.apply;
	}

	public String getApplyCount()
	{
		if (this.applyCount == null || this.applyCount.isEmpty())
			return "0";
		return this.applyCount;
	}

	public String getVideo()
	{
		if (this.video == null)
			return "";
		return this.video;
	}

	public String[] getAttachList()
	{
		return this.attachList;
	}

	public void setWriterCampUname(String writerCampUname)
	{
		this.writerCampUname = writerCampUname;
	}

	public String getWriterCampUname()
	{
		// Falls back to the general user name when the camp name is null or empty, and returns ""
		// when both are missing.
		if (this.writerCampUname == null || this.writerCampUname.isEmpty())
		{
			if (this.writerUname == null)
				return "";
			else
				return this.writerUname;
		}
		return this.writerCampUname;
	}

	public void setOpenPhone(String openPhone)
	{
		this.openPhone = openPhone;
	}

	public String getOpenPhone()
	{
		if (this.openPhone == null)
			return "";
		return this.openPhone;
	}

	public void setApplySubmit(String state)
	{
		// state must not be null. Any value other than "0", such as "1" or "2", counts as
		// submitted.
		this.isApplySubmit = !(state.equals("0"));
	}

	public boolean isApplySubmit()
	{
		return this.isApplySubmit;
	}

	public void setVoteStateList(ArrayList<CampPostVote> voteStateList)
	{
		this.voteStateList = voteStateList;
	}

	public ArrayList<CampPostVote> getVoteStateList()
	{
		return this.voteStateList;
	}

	/**
	 * Android uses this Creator to rebuild posts from a Parcel through the Parcel constructor
	 * below.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public CampPost createFromParcel(Parcel source)
		{
			return new CampPost(source);
		}

		public CampPost[] newArray(int size)
		{
			return new CampPost[size];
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
		// All fields go into one Bundle under fixed key names, which the Parcel constructor reads
		// back by name; voteStateList is not included.
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", this.data);
		bundle.putString("postNo", this.postNo);
		bundle.putString("text", this.text);
		bundle.putString("type", this.type);
		bundle.putString("category", this.categoryNo);
		bundle.putString("commentCount", this.commentCount);
		bundle.putString("emotionCount", this.emotionCount);
		bundle.putString("myEmotion", this.myEmotion);
		bundle.putInt("wdate", this.wdate);
		bundle.putString("writerID", this.writerID);
		bundle.putString("writerUname", this.writerUname);
		bundle.putString("writerCampUname", this.writerCampUname);
		bundle.putString("writerPhone", this.writerPhone);
		bundle.putString("ucode", this.ucode);
		bundle.putString("phone", this.phone);
		bundle.putString("openPhone", this.openPhone);
		bundle.putString("campUserNo", this.campUserNo);
		bundle.putString("sticker", this.sticker);
		bundle.putStringArray("photoList", this.photoList);
		bundle.putString("vote", this.vote);
		bundle.putString("voteCount", this.voteCount);
		bundle.putString("link", this.link);
		bundle.putString("apply", this.apply);
		bundle.putString("applyCount", this.applyCount);
		bundle.putString("video", this.video);
		bundle.putStringArray("attachList", this.attachList);
		bundle.putBoolean("isApplySubmit", this.isApplySubmit);
		bundle.putBoolean("isDelPost", this.isDelPost);
		dest.writeBundle(bundle);
	}

	/*
	 * Parcelable 객체 생성자
	 */
	public CampPost(Parcel source)
	{
		Bundle bundle = source.readBundle();
		// Cast back to the map type written under "data"; the result is null if no map was set
		// before writing.
		this.data = (HashMap<String, Object>) bundle.getSerializable("data");
		this.postNo = bundle.getString("postNo");
		this.text = bundle.getString("text");
		this.type = bundle.getString("type");
		this.categoryNo = bundle.getString("category");
		this.commentCount = bundle.getString("commentCount");
		this.emotionCount = bundle.getString("emotionCount");
		this.myEmotion = bundle.getString("myEmotion");
		this.wdate = bundle.getInt("wdate");
		this.writerID = bundle.getString("writerID");
		this.writerUname = bundle.getString("writerUname");
		this.writerCampUname = bundle.getString("writerCampUname");
		this.writerPhone = bundle.getString("writerPhone");
		this.ucode = bundle.getString("ucode");
		this.phone = bundle.getString("phone");
		this.openPhone = bundle.getString("openPhone");
		this.campUserNo = bundle.getString("campUserNo");
		this.sticker = bundle.getString("sticker");
		this.photoList = bundle.getStringArray("photoList");
		this.vote = bundle.getString("vote");
		this.voteCount = bundle.getString("voteCount");
		this.link = bundle.getString("link");
		this.apply = bundle.getString("apply");
		this.applyCount = bundle.getString("applyCount");
		this.video = bundle.getString("video");
		this.attachList = bundle.getStringArray("attachList");
		this.isApplySubmit = bundle.getBoolean("isApplySubmit");
		this.isDelPost = bundle.getBoolean("isDelPost");
	}
}
