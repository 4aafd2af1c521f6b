/*
 * Holds one search result, built either from a string map or from a JSONObject. The map form fills
 * extra camp fields (background, host, url, tag, open type) and never sets isOnAir. The JSON form
 * reads the banner from a separate "skin" JSON text and the name from cafe_name. Both constructors
 * catch any exception and pass it to Debug.err, so bad input yields a partly filled object rather
 * than a failure. Several getters return "" for null or empty values, and the rest may return
 * null.
 */
package melvivio.stime.module.object;

import java.util.HashMap;

import melvivio.stime.module.util.Debug;

import org.json.JSONObject;

public class SearchItem {

	private String no;
	private String type;
	private String overview;
	private String banner;
	private String campName;
	private String campBannerBg;
	private String campHost;
	private String campUrl;
	private String campTag;
	private String campOpenType;
	private String eventTitle;
	private String ownerId;
	private String homepage;
	private String eventId;
	private boolean isPremium;
	private boolean isOnAir;

	/**
	 * A null map throws NullPointerException at the first get. The catch absorbs it, leaving every
	 * field null and both flags false.
	 */
	public SearchItem(HashMap<String, String> data){
		try {
			/*  cafe    */
			this.no = data.get("no");
			this.type = data.get("type");
			this.overview = data.get("overview");
			this.banner =data.get("banner");
			this.campName = data.get("name");
			this.campBannerBg =data.get("banner_bg");
			this.campHost =data.get("camp_host");
			this.campUrl =data.get("url");
			this.campTag = data.get("tag");
			this.campOpenType =data.get("open_type");

			/* event  */
			this.eventTitle = data.get("title");
			this.ownerId = data.get("owner");
			this.homepage = data.get("homepage");
			this.eventId = data.get("id");

			/* option */
			String premium = data.get("premium");
			// Only the exact string "1" sets isPremium. A value such as "true" or "01" leaves it
			// false.
			if(premium != null)
				if (premium.equals("1"))
					this.isPremium = true;

		} catch (Exception e) {
			Debug.err(e);
		}
	}

	/**
	 * JSON getString throws on a missing key, so the first missing key stops filling. Every later
	 * field stays null or false. Event keys are optional and stay null when missing.
	 */
	public SearchItem(JSONObject data){
		try {
			// The skin value is read as text and parsed as its own JSON object. If skin is missing
			// or unparsable, the constructor stops here before any field is set, so all fields
			// stay null.
			JSONObject skin = new JSONObject(data.getString("skin"));

			/*  cafe    */
			this.no = data.getString("no");
			this.type = data.getString("type");
			this.overview = data.getString("overview");
			this.banner = skin.getString("banner");
			this.campName = data.getString("cafe_name");

			/* event  */
			this.eventTitle = data.optString("title", null);
			this.ownerId = data.optString("owner", null);
			this.homepage = data.optString("homepage", null);
			this.eventId = data.optString("id", null);

			/* option */
			String open = data.getString("open");
			if(open != null)
				if (open.equals("1"))
					this.isOnAir = true;
			String premium = data.getString("premium");
			if(premium != null)
				if (premium.equals("1"))
					this.isPremium = true;

		} catch (Exception e) {
			Debug.err(e);
		}
	}

	/**
	 * This setter is the only way isOnAir becomes true for an item built from a map.
	 */
	public void setOnAir(boolean onAir) {
		isOnAir = onAir;
	}

	public String getNo() {
		return no;
	}

	public String getType() {
		return (type != null && !type.isEmpty()) ? type : "";
	}

	public String getOverview() {
		return (overview != null && !overview.isEmpty()) ? overview : "";
	}

	public String getBanner() {
		return (banner != null && !banner.isEmpty()) ? banner : "";
	}

	public String getCampName() {
		return campName;
	}

	public String getCampBannerBg() {
		// When the background is null or empty, this getter returns a fixed default string instead
		// of "".
		return (campBannerBg !=null && !campBannerBg.isEmpty()) ? campBannerBg : "#0f74d2";
	}

	public String getCampHost() {
		return campHost;
	}

	public String getCampUrl() {
		return campUrl;
	}

	public String getCampTag() {
		return (campTag != null && !campTag.isEmpty()) ? campTag : "";
	}

	public String getCampOpenType() {
		return campOpenType;
	}

	public String getEventTitle() {
		return (eventTitle != null && !eventTitle.isEmpty()) ? eventTitle : "";
	}

	public String getOwnerId() {
		return (ownerId != null && !ownerId.isEmpty()) ? ownerId : "";
	}

	public String getHomepage() {
		return homepage;
	}

	public String getEventId() {
		return eventId;
	}

	public boolean isPremium() {
		return isPremium;
	}

	public boolean isOnAir() {
		return isOnAir;
	}

	/**
	 * Lists every field except eventId, and null fields print as null.
	 */
	@Override
	public String toString() {
		return "SearchItem{" +
				"no='" + no + '\'' +
				", type='" + type + '\'' +
				", overview='" + overview + '\'' +
				", banner='" + banner + '\'' +
				", campName='" + campName + '\'' +
				", campBannerBg='" + campBannerBg + '\'' +
				", campHost='" + campHost + '\'' +
				", campUrl='" + campUrl + '\'' +
				", campTag='" + campTag + '\'' +
				", campOpenType='" + campOpenType + '\'' +
				", eventTitle='" + eventTitle + '\'' +
				", ownerId='" + ownerId + '\'' +
				", homepage='" + homepage + '\'' +
				", isPremium=" + isPremium +
				", isOnAir=" + isOnAir +
				'}';
	}

}
