/*
 * Holds one camp's details and the current user's standing in it. An instance comes from a
 * server-style object map, from one of several partial constructors, or from a Parcel. The map
 * constructor turns flag strings into booleans and builds a nested CampMember from the "user"
 * entry. Most string getters return an empty string instead of null. writeToParcel and the Parcel
 * constructor must stay in step: a serialized CampMember is written first, then one Bundle whose
 * keys both sides share.
 */
package melvivio.stime.module.camp.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import melvivio.stime.module.util.Debug;

/**
 * @Class Camp.java
 * @Brief camp 객체클래스
 */
public class Camp implements Serializable, Parcelable {
	/**
	 * Fixes the Java serialization identity of the class; changing it makes previously serialized
	 * Camp instances unreadable.
	 */
	private static final long serialVersionUID = 3467427543832512425L;
	private CampMember me = null;
	private String no;
	private String banner;
	private String bannerBg;
	private String name;
	private String owner;
	private String overview;
	private String url;
	private String campCode; //카페 공개 고유번호
	private String openType; //카페 공개여부 => 1 : 공개 , 2 : 준공개 , 3 : 비공개, 4: 반공개
	private String userCount;
	private String tag;
	private String state;
	private boolean canWrite;
	private boolean isPremium=false;
	private boolean isMemberHidden = false;
	private boolean isVideoPermit = false;
	private boolean eventLive;

	public void setOwner(String owner) { this.owner = owner; }

	public void setWritePermit(boolean writePermit) { this.canWrite = writePermit; }

	/**
	 * Stored as a string to match the "u_cnt" value the map constructor reads, so 12 becomes "12".
	 */
	public void setUserCount(int userCount) { this.userCount = String.valueOf(userCount); }

	public String getNo() { return no == null ? "" : no; }
	public String getBanner() { return banner; }

	/**
	 * On the first read with no colour, the default is written into the field itself, so later
	 * reads and writeToParcel carry it too.
	 */
	public String getBannerBg() {
		if (bannerBg == null || bannerBg.isEmpty())
			bannerBg = "#0f74d2";
		return bannerBg;
	}

	public String getName() {
		if(name != null) return name;
		else return "";
	}

	/**
	 * The match ignores case, and a null owner always gives false.
	 */
	public boolean isOwner(String ucode) {
		if(owner != null && owner.equalsIgnoreCase(ucode)) return true;
		return false;
	}

	public String getOverview() {
		return overview == null ? "" : overview;
	}

	public String getHost() { return url;	}

	public String getCampCode() {
		return campCode == null ? "" : campCode;
	}

	public String getOpenType() { return openType == null ? "" : openType; }

	public String getUserCount() { return userCount;	}

	public String getTag() {
		return tag == null ? "" : tag;
	}

	public boolean canWrite() {
		return canWrite;
	}

	public boolean isMemberHidden() {
		return isMemberHidden;
	}

	public boolean isVideoPermit() {
		return isVideoPermit;
	}

	public ArrayList<String> getPremiumEventList() {
		return premiumEventList;
	}
	/**
	 * Filled only by the map constructor from "premium_event"; otherwise it stays as this empty
	 * list, never null.
	 */
	private ArrayList<String> premiumEventList = new ArrayList<>();

	public CampMember getMyInfo() { return me; }

	/**
	 * Checks this camp's own state field, not the nested member's state.
	 */
	public boolean isMemberMe() {
		// "1":승인대기자, "2":가입자, 빈문자열 : 비멤버",
		return (state != null && state.equals(CampMember.MEMBER));
	}

	public boolean isCampManagerMe() {
		return (me != null && me.isCampManager());
	}

	/**
	 * True when the given ucode owns the camp, or when the current user is a manager; ucode plays
	 * no part in the second check.
	 */
	public boolean isCampLeaderGroup(String ucode) {
		return (isOwner(ucode) || isCampManagerMe());
	}

	public void setState(String state) {
		this.state = state;
	}
	public String getState() { return state == null ? "" : state; }

	public static final String OPEN = "1";
	public static final String SEMI_OPEN = "2";
	public static final String CLOSE = "3";
	public static final String SEMI_CLOSE = "4";

	public void setPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}

	public boolean isPremium() {
		return isPremium;
	}

	private ArrayList<CampMember> memberList;

	public void setMemberList(ArrayList<CampMember> memberList) {
		this.memberList = memberList;
	}

	public ArrayList<CampMember> getMemberList() { return memberList; }

	private int entranceDate;
	public void setEntranceDate(int date) {
		this.entranceDate = date;
	}

	/**
	 * Returned boxed; it is 0 unless a constructor or setEntranceDate set it.
	 */
	public Integer getEntranceDate(){
		return this.entranceDate;
	}

	private ArrayList<HashMap<String,String>> categoryList = new ArrayList<>();

	/**
	 * Returns null rather than an empty list, so callers must null-check before iterating.
	 */
	public ArrayList<HashMap<String,String>> getCategoryList(){
		if(categoryList==null || categoryList.isEmpty()){
			return null;
		}
		return categoryList;
	}

	public void setEventLive(boolean eventLive){
		this.eventLive = eventLive;
	}

	public boolean isEventLive(){
		return eventLive;
	}

	public Camp(String no, String name, String url) {
		this.no = no;
		this.name = name;
		this.url = url;
	}

	public Camp(String no, String campcode) {
		this.no = no;
		this.campCode = campcode;
	}

	public Camp(String no, int entranceDate) {
		this.no = no;
		this.entranceDate = entranceDate;
	}

	/**
	 * Every listed value must be a String or absent, or the casts throw. canWrite is true when
	 * "w_permission" is missing or exactly "0", so "1" turns writing off. premium, member_hidden
	 * and video are true only for exactly "1".
	 */
	public Camp(HashMap<String, Object> campData) {
		no = (String) campData.get("no");
		banner = (String) campData.get("banner");
		bannerBg = (String) campData.get("banner_bg");
		name = (String) campData.get("name");
		owner = (String) campData.get("owner");
		overview = (String) campData.get("overview");
		url = (String) campData.get("url");
		campCode = (String) campData.get("cafe_code");
		openType = (String) campData.get("open_type");
		state = (String) campData.get("state");
		userCount = (String) campData.get("u_cnt");
		tag = (String) campData.get("tag");
		String wPermission = (String) campData.get("w_permission");
		canWrite = wPermission == null || wPermission.equals("0");
		wPermission = (String) campData.get("premium");
		isPremium = wPermission != null && wPermission.equals("1");
		wPermission = (String) campData.get("member_hidden");
		isMemberHidden = wPermission != null && wPermission.equals("1");
		wPermission = (String) campData.get("video");
		isVideoPermit = wPermission != null && wPermission.equals("1");

		// A "user" value that is not a string map is logged, and me stays null.
		try{
			if(campData.containsKey("user")){
				HashMap<String,String> userData = (HashMap<String, String>) campData.get("user");
				if(userData != null) me = new CampMember(userData);
			}
		} catch (Exception e) { Debug.err(e); }

		// "a,b" becomes ["a","b"] with no trimming; an empty string adds one empty entry.
		String events = (String) campData.get("premium_event");
		if(events!=null){
			Collections.addAll(premiumEventList, events.split(","));
		}
		// Entries are appended to the existing list, so an empty category list leaves
		// getCategoryList returning null.
		if(campData.get("category")!=null){
			ArrayList<HashMap<String,String>> category = (ArrayList<HashMap<String, String>>) campData.get("category");
			if (category!=null && !category.isEmpty())
				categoryList.addAll(category);
		}

	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public Camp createFromParcel(Parcel in) {
			return new Camp(in);
		}

		@Override
		public Camp[] newArray(int size) {
			return new Camp[size];
		}
	};

	/**
	 * Reads the CampMember before the Bundle because writeToParcel writes them in that order. Only
	 * the bundle keys below are restored.
	 */
	public Camp(Parcel parcel) {
		me = (CampMember) parcel.readSerializable();
		Bundle bundle = parcel.readBundle();
		no = bundle.getString("no");
		banner = bundle.getString("banner");
		bannerBg = bundle.getString("bannerBg");
		name = bundle.getString("name");
		owner = bundle.getString("owner");
		overview = bundle.getString("overview");
		url = bundle.getString("url");
		campCode = bundle.getString("campCode");
		openType = bundle.getString("openType");
		state = bundle.getString("state");
		userCount = bundle.getString("userCount");
		tag = bundle.getString("tag");
		canWrite = bundle.getBoolean("canWrite");
		isPremium = bundle.getBoolean("isPremium");
		isMemberHidden = bundle.getBoolean("isMemberHidden");
		isVideoPermit = bundle.getBoolean("isVideoPermit");
		// Becomes null if the key is missing; getCategoryList still treats that as empty and
		// returns null.
		categoryList = (ArrayList<HashMap<String, String>>) bundle.getSerializable("categoryList");
		eventLive = bundle.getBoolean("isEventLive");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// A null me is written as a null marker and read back as null.
		parcel.writeSerializable((Serializable) me);

		Bundle bundle = new Bundle();
		bundle.putString("no", no);
		bundle.putString("banner", banner);
		bundle.putString("bannerBg", bannerBg);
		bundle.putString("name", name);
		bundle.putString("owner", owner);
		bundle.putString("overview", overview);
		bundle.putString("url", url);
		bundle.putString("campCode", campCode);
		bundle.putString("openType", openType);
		bundle.putString("state",state);
		bundle.putString("userCount", userCount);
		bundle.putString("tag", tag);
		bundle.putBoolean("canWrite", canWrite);
		bundle.putBoolean("isPremium", isPremium);
		bundle.putBoolean("isMemberHidden", isMemberHidden);
		bundle.putBoolean("isVideoPermit", isVideoPermit);
		// The cast requires a Serializable list implementation; the field is always declared as an
		// ArrayList.
		bundle.putSerializable("categoryList", (Serializable)categoryList);
		bundle.putBoolean("isEventLive", eventLive);
		parcel.writeBundle(bundle);
	}
}
