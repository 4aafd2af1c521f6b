/*
 * Holds one user's membership record in a camp, built from a string map or restored from a Parcel.
 * The map constructor turns flag strings into booleans, and nearly all of them are true only for
 * "1". Camp builds one of these from its "user" entry and serializes it inside its own parcel.
 */
package melvivio.stime.module.camp.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class CampMember implements Serializable, Parcelable {
	private String no;
	private String uid;
	private String phone;
	private String uname;
	private String campUname;
	private String ucode;
	private String state;
	/**
	 * Values of state: "1" is waiting for approval and "2" is a member; Camp.isMemberMe compares
	 * against MEMBER.
	 */
	public static final String APPROVE_WAITING = "1";
	public static final String MEMBER = "2";
	private boolean isDeleted;
	private boolean isOpenPhone;
	private boolean isCampManager;
	private boolean usePushPost, usePushMember, usePushOwner, usePushEvent;
	private String pushComment;


	public String getNo() { return no; }
	public String getID() { return uid == null ? "" : uid; }
	public String getState() { return state == null ? "" : state; }

	public String getPhone() { return phone; }

	/**
	 * Prefers a non-empty camp nickname, then the account name, then "": campUname "" with uname
	 * "Kim" gives "Kim".
	 */
	public String getCampUname() {
		if(campUname != null && !campUname.isEmpty()) return campUname;
		else if(uname != null) return uname;
		else return "";
	}

	public void setCampUname(String campUname) { this.campUname = campUname; }

	public String getCode() { return ucode == null ? "" : ucode; }

	public boolean isDeleted() { return isDeleted; }

	public void setOpenPhone(boolean openPhone) { this.isOpenPhone = openPhone; }

	public boolean isOpenPhone() {	return isOpenPhone; }

	public void setCampManager(boolean campManager) {
		this.isCampManager = campManager;
	}

	public boolean isCampManager(){ return isCampManager;	}

	public boolean usePushPost(){ return usePushPost;}

	/**
	 * Returns the raw "push_comment" string, which may be null, because it carries more than a
	 * yes/no flag.
	 */
	public String usePushComment(){ return pushComment;}

	public boolean usePushMember(){ return usePushMember; }

	public boolean usePushOwner(){ return usePushOwner; }

	public boolean usePushEvent(){ return usePushEvent;	}

	/**
	 * Every flag is true only for its exact value; anything else, including a missing key, gives
	 * false.
	 */
	public CampMember(HashMap<String, String> campUserData){
		no = campUserData.get("no");
		uid = campUserData.get("uid");
		state = campUserData.get("state");
		phone = campUserData.get("phone");
		uname = campUserData.get("uname");
		campUname = campUserData.get("cafe_uname");
		ucode = campUserData.get("ucode");

		String wPermission = campUserData.get("del_flag");
		isDeleted = (wPermission != null && wPermission.equals("1") );

		wPermission = campUserData.get("open_phone");
		// Unlike the other flags, an open phone is marked by "2", not "1".
		isOpenPhone = (wPermission != null && wPermission.equals("2") );

		wPermission = campUserData.get("push_post");
		usePushPost = (wPermission != null && wPermission.equals("1") );

		wPermission = campUserData.get("push_comment");
		pushComment = wPermission;

		wPermission = campUserData.get("push_member");
		usePushMember = (wPermission != null && wPermission.equals("1") );

		wPermission = campUserData.get("push_owner");
		usePushOwner = (wPermission != null && wPermission.equals("1") );

		wPermission = campUserData.get("push_event");
		usePushEvent = (wPermission != null && wPermission.equals("1") );

		wPermission = campUserData.get("admin_flag");
		isCampManager = (wPermission != null && wPermission.equals("1"));
	}


	/**
	 * Fixes the Java serialization identity; Camp's parcel writes this object through Java
	 * serialization, so changing it breaks reading back older stored data.
	 */
	private static final long serialVersionUID = 3467427543832512426L;

		public static final Creator CREATOR = new Creator() {
			@Override
			public CampMember createFromParcel(Parcel in) {
				return new CampMember(in);
			}

			@Override
			public CampMember[] newArray(int size) {
				return new CampMember[size];
			}
		};

		/**
		 * Restores exactly the keys writeToParcel puts, so any new field needs a matching key on
		 * both sides.
		 */
		public CampMember(Parcel parcel){
			Bundle bundle = parcel.readBundle();
			no = bundle.getString("no");
			uid = bundle.getString("uid");
			state = bundle.getString("state");
			phone = bundle.getString("phone");
			uname = bundle.getString("uname");
			campUname = bundle.getString("campUname");
			ucode = bundle.getString("ucode");
			isDeleted = bundle.getBoolean("isDeleted");
			isOpenPhone = bundle.getBoolean("isOpenPhone");
			isCampManager = bundle.getBoolean("isCampManager");
			usePushPost = bundle.getBoolean("usePushPost");
			pushComment = bundle.getString("pushComment");
			usePushMember = bundle.getBoolean("usePushMember");
			usePushOwner = bundle.getBoolean("usePushOwner");
			usePushEvent = bundle.getBoolean("usePushEvent");
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * All state goes into one Bundle, so the order of keys inside it does not matter.
		 */
		@Override
		public void writeToParcel(Parcel parcel, int i) {
			Bundle bundle = new Bundle();
			bundle.putString("no", no);
			bundle.putString("uid", uid);
			bundle.putString("state",state);
			bundle.putString("phone",phone);
			bundle.putString("uname",uname);
			bundle.putString("campUname",campUname);
			bundle.putString("ucode",ucode);
			bundle.putBoolean("isDeleted",isDeleted);
			bundle.putBoolean("isOpenPhone",isOpenPhone);
			bundle.putBoolean("isCampManager",isCampManager);
			bundle.putBoolean("usePushPost",usePushPost);
			bundle.putString("pushComment",pushComment);
			bundle.putBoolean("usePushMember",usePushMember);
			bundle.putBoolean("usePushOwner",usePushOwner);
			bundle.putBoolean("usePushEvent",usePushEvent);

			parcel.writeBundle(bundle);
		}
	}
