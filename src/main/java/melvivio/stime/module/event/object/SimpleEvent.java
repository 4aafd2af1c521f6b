/*
 * Represents an event row from the server with display-ready getters, and can be passed between
 * Android components as either a Serializable or a Parcelable. The map constructor normalizes the
 * raw row. It picks banner and logo from an optional skin map, turns a seconds timestamp into a
 * formatted air time, splits sub-owners on commas and reads the premium flag and comment count.
 * Parcelling goes through a single Bundle whose keys must match between writeToParcel and the
 * Parcel constructor. Most string getters return "" instead of null, though homepage, overview,
 * logo, airTime and rawAirTime can be null.
 */
package melvivio.stime.module.event.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class SimpleEvent implements Serializable, Parcelable {
	private static final long serialVersionUID = -7087659608612061630L;

	protected String no;
	protected String type;
	protected String id;
	protected String title;
	protected String overview;
	protected String evType;
	protected String homepage;
	protected String banner;
	protected String logo;
	protected String rawAirTime;
	protected String airTime;
	protected String ownerID;
	protected String writerID;
	protected String ownerNick;
	private ArrayList<String> subOwnerList = new ArrayList<String>();
	
	protected String commentCount;
	protected boolean isPremium;

	protected String campNo;
	protected String campName;
	protected String campUname;

	/**
	 * Starts empty, but the map constructor may replace it with the row's "new_ad" value, which
	 * can be null.
	 */
	protected HashMap<String, Object> rawAdMap = new HashMap<>();

	public SimpleEvent(){}
	
	/**
	 * Reads the fields written by writeToParcel. subOwnerList, rawAdMap and campUname are not in
	 * the bundle, so they keep their initial values: an empty list, an empty map and null.
	 */
	public SimpleEvent(Parcel in) {
		Bundle bundle = in.readBundle();
		no = bundle.getString("no");
		type = bundle.getString("type");
		id = bundle.getString("id");
		title = bundle.getString("title");
		overview = bundle.getString("overview");
		evType = bundle.getString("evType");
		homepage = bundle.getString("homepage");
		banner = bundle.getString("banner");
		logo = bundle.getString("logo");
		rawAirTime = bundle.getString("rawAirTime");
		airTime = bundle.getString("airTime");
		ownerID = bundle.getString("ownerID");
		writerID = bundle.getString("writerID");
		ownerNick = bundle.getString("ownerNick");
		commentCount = bundle.getString("commentCount");
		isPremium = bundle.getBoolean("isPremium");
		campNo = bundle.getString("campNo");
		campName = bundle.getString("campName");

	}

	public SimpleEvent(HashMap<String, Object> row) {
		no = (String) row.get("no");
		type = (String) row.get("type");
		id = (String) row.get("id");
		title = (String) row.get("title");
		overview = (String)row.get("overview");
		evType = (String) row.get("e_type");
		homepage = (String) row.get("homepage");
		// A non-empty skin map supplies both banner and logo, and the row's own banner is ignored.
		// Without one, logo stays null.
		HashMap<String, String> skin = (HashMap<String, String>) row.get("skin");
		if( skin == null || skin.isEmpty() ) {
			banner = (String) row.get("banner");
		}
		else {
			banner = skin.get("banner");
			logo = skin.get("logo");
		}

		Object adObj = row.get("new_ad");
		// Only a literal false skips the assignment. A missing key gives String.valueOf(null),
		// which is "null", so rawAdMap becomes null. A value that is not a map throws
		// ClassCastException out of the constructor.
		if(!String.valueOf(adObj).equals("false"))
			rawAdMap = (HashMap<String, Object>) row.get("new_ad");

		rawAirTime = (String) row.get("air_time");
		String wdate = (String) row.get("wdate");
		try {
			// The pattern uses the default locale for the weekday and AM/PM markers.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd(E) a hh:mm");

			// air_time 이 없으면 wdate 로.
			if( rawAirTime == null || rawAirTime.isEmpty() ) {
                if ( wdate == null || wdate.isEmpty() ) {
                    rawAirTime = "";
                    airTime = "";
                }
				else {
                    rawAirTime = wdate;
                    airTime = dateFormat.format(new Date(Long.parseLong(wdate) * 1000));
                }
			}
			else {
				airTime = dateFormat.format(new Date(Long.parseLong(rawAirTime) * 1000));
			}

		}
		catch (Exception e) {
			rawAirTime = "";
			airTime = "";
		}
		ownerID = (String) row.get("owner");
		writerID = (String) row.get("writer");
		ownerNick = (String) row.get("uname");
		String subOwner_tmp = (String) row.get("sub_owners");
		// "a,b" gives two entries. Whitespace is kept, and an empty string gives one empty entry.
		if(subOwner_tmp != null)
			Collections.addAll(subOwnerList, subOwner_tmp.split(","));

		String premium = (String) row.get("premium");
		// Any value other than exactly "1" leaves isPremium false.
		if( premium != null && premium.equals("1") )
			isPremium = true;
		commentCount = (String) row.get("comment_cnt");
		if( commentCount == null || commentCount.isEmpty() )
			commentCount = "0";

		campNo = (String)row.get("cafe_no");
		campName = (String)row.get("cafe_name");
		campUname = (String)row.get("cafe_uname");
	}

	public String getNo() {
		return no != null ? no : "";
	}

	public String getType() {
		return type != null ? type : "";
	}

	public String getID() {
		return id != null ? id : "";
	}

	public String getTitle() {
		return title != null ? title : "";
	}

	public String getEvType(){ return evType != null ? evType : ""; }
	public String getHomepage(){ return homepage; }
	public String getOverview(){ return overview; }
	
	public String getBanner() {
		return banner != null ? banner : "";
	}

	public String getLogo() {
		return logo;
	}
	public String getRawAirTime(){ return rawAirTime; }
	public String getAirTime() {
		return airTime;
	}

	public HashMap<String,Object> getRawAdMap(){
		return rawAdMap == null ? null : rawAdMap;
	}

	/**
	 * Prefers the nickname, then the owner id, then the writer id, skipping values that are null
	 * or empty; returns "" if all are missing.
	 */
	public String getOwner() {
		if( ownerNick != null && !ownerNick.isEmpty() )
			return ownerNick;
		if( ownerID != null && !ownerID.isEmpty() )
				return ownerID;
		if( writerID != null && !writerID.isEmpty() )
				return writerID;
		return "";
	}

	public String getOwnerID() {
		if( ownerID != null && !ownerID.isEmpty() )
			return ownerID;
		if( writerID != null && !writerID.isEmpty() )
			return writerID;
		return "";
	}

	public boolean isOwner(String uid){
		// Case-sensitive. The uid is compared with getOwnerID(), so the nickname is never matched.
		return getOwnerID().equals(uid);
	}

	public ArrayList<String> getSubOwnerList(){ return subOwnerList; }
	
	public String getCommentCount(){
		// Also stores the "0" default, so later reads and parcelling see "0".
		if( commentCount == null || commentCount.isEmpty() )
			commentCount = "0";
		return commentCount;
	}

	public void setPremium(boolean premium){
		isPremium = premium;
	}
	public boolean isPremium(){
		return isPremium;
	}

	public String getCampNo(){
		return campNo != null ? campNo : "";
	}
	public String getCampName(){
		return campName != null ? campName : "";
	}
	public String getCampUname(){return campUname != null ? campUname : "";}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putString("no", no);
		bundle.putString("type", type);
		bundle.putString("id", id);
		bundle.putString("title", title);
		bundle.putString("overview", overview);
		bundle.putString("evType", evType);
		bundle.putString("homepage", homepage);
		bundle.putString("banner", banner);
		bundle.putString("logo", logo);
		bundle.putString("rawAirTime", rawAirTime);
		bundle.putString("airTime", airTime);
		bundle.putString("ownerID", ownerID);
		bundle.putString("writerID", writerID);
		bundle.putString("ownerNick", ownerNick);
		bundle.putString("commentCount", commentCount);
		bundle.putBoolean("isPremium", isPremium);
		bundle.putString("campNo", campNo);
		bundle.putString("campName", campName);
		dest.writeBundle(bundle);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public SimpleEvent createFromParcel(Parcel in) {
			return new SimpleEvent(in);
		}

		@Override
		public SimpleEvent[] newArray(int size) {
			return new SimpleEvent[size];
		}
	};


}
