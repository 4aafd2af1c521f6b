/*
 * Wraps one push payload whose values arrive either as an Android Bundle or as a string map. Both
 * constructors read the same keys into the same fields. Seven fields pass through private setters
 * that turn null into "", so their getters never return null. The other fields keep null, and only
 * some of their getters substitute "". The string constants name push kinds "1" to "13" plus
 * INVITE and are not read inside this class. getContent passes the stored content through
 * SlangUtil.translatesSlangTxt on every call.
 */
package melvivio.stime.module.object;

import android.os.Bundle;

import java.util.Map;

import melvivio.stime.module.util.SlangUtil;

public class PushItem {

	public static final String CAMP_ACT            = "1";


	public static final String CAMP_POST_NEW       = "2";
	public static final String CAMP_POST_MOD       = "3";


	public static final String CAMP_COMMENT_NEW    = "4";
	public static final String CAMP_PHOTO_NEW      = "5";

	public static final String CAMP_MEMBER         = "6";
	public static final String CAMP_ADMIN          = "7";

	public static final String CAMP_EVENT_INVITE   = "8";

	public static final String CAMP_INVITE         = "9";

	public static final String CAMP_LINK_NEW       = "10";
	public static final String CAMP_VOTE_NEW       = "11";
	public static final String POP_NOTICE          = "12";
	public static final String SURVEY_INVITE       = "13";

	public static final String INVITE              = "INVITE";

	private String bannerImg;

	private String eventNo;


	private String userName;
	private String userID;

	private String campAction;
	/**
	 * These "" initializers are always overwritten by the constructor's setter calls, which apply
	 * the same null-to-"" rule.
	 */
	private String header          = "";
	private String campNo          = "";
	private String eventTitle;
	private String postNo          = "";
	private String postWriter      = "";
	private String campName;
	private String postTitle;
	private String content         = "";
	private String writeDate;
	private String type            = "";



	/**
	 * Four keys (cafe_action, content, type, header) are read with a raw get and a String cast. A
	 * non-String value under one of them throws ClassCastException, whereas getString on the other
	 * keys returns null instead.
	 */
	public PushItem(Bundle payload) {

		eventNo       =   payload.getString("ch_no");
		eventTitle    =   payload.getString("title");

		userName      =   payload.getString("nick_name");
		userID        =   payload.getString("uid");

		bannerImg     =   payload.getString("img");

		setCampNo      (payload.getString("cafe_no"));
		campName       =   payload.getString("cafe_name");
		setCampAction (   (String)payload.get("cafe_action"));

		setPostNo      (payload.getString("post_no"));
		// The post_content key fills postTitle, while the title key at the top fills eventTitle.
		postTitle      =  payload.getString("post_content");
		setPostWriter  (payload.getString("post_writer"));
		setContent     (   (String) payload.get("content"));

		writeDate      =  payload.getString("wdate");

		setType        (   (String) payload.get("type"));
		setHeader      (   (String) payload.get("header"));

	}

	/**
	 * Uses the same key-to-field mapping as the Bundle constructor. Absent keys give null, which
	 * the setters turn into "".
	 */
	public PushItem(Map<String, String> pi) {

		eventNo       =   pi.get("ch_no");
		eventTitle    =   pi.get("title");

		userName      =   pi.get("nick_name");
		userID        =   pi.get("uid");

		bannerImg     =   pi.get("img");

		setCampNo      (pi.get("cafe_no"));
		campName       =   pi.get("cafe_name");
		setCampAction  (pi.get("cafe_action"));

		setPostNo      (pi.get("post_no"));
		postTitle      =  pi.get("post_content");
		setPostWriter  (pi.get("post_writer"));
		setContent     (pi.get("content"));

		writeDate      =  pi.get("wdate");

		setType        (pi.get("type"));
		setHeader      (pi.get("header"));
	}

	/**
	 * Each of the seven private setters below works this way. Null becomes "", and any other
	 * value, including "", is stored unchanged.
	 */
	private void setPostNo(String _post_no) {
		if (_post_no != null) {
			postNo = _post_no;
		} else {
			postNo = "";
		}
	}

	private void setPostWriter(String _post_writer) {
		if (_post_writer != null) {
			postWriter = _post_writer;
		} else {
			postWriter = "";
		}
	}


	private void setCampNo(String _camp_no) {
		if (_camp_no != null) {
			campNo = _camp_no;
		} else {
			campNo = "";
		}
	}




	private void setCampAction(String _camp_action) {
		if (_camp_action != null) {
			campAction = _camp_action;
		} else {
			campAction = "";
		}
	}

	private void setHeader(String Header) {
		if (Header != null) {
			header = Header;
		} else {
			header = "";
		}
	}

	private void setType(String _type) {
		if (_type != null) {
			type = _type;
		} else {
			type = "";
		}
	}

	private void setContent(String _content) {
		if (_content != null) {
			content = _content;
		} else {
			content = "";
		}
	}

	public String getBannerImg() {
		return (bannerImg == null) ?"": bannerImg;
	}

	/**
	 * userName, userID, campName, postTitle, writeDate and eventNo are not guarded, so their
	 * getters return null when the key was absent.
	 */
	public String getUserName() {
		return userName;
	}

	public String getUserID() {
		return userID;
	}

	
	public String getCampNo() {
		return (campNo == null) ?"": campNo;
	}

	public String getCampAction() {
		return (campAction == null) ? "": campAction;
	}

	public String getCampName() {
		return campName;
	}

	public String getPostNo() {
		return postNo;
	}

	public String getPostTitle() {
		return postTitle;
	}

	/**
	 * content is never null after construction, so the translation always receives a string,
	 * possibly "".
	 */
	public String getContent() {
		return SlangUtil.translatesSlangTxt(content);
	}

	public String getWriteDate() {
		return writeDate;
	}

	public String getType() {
		return type;
	}

	public String getEventNo() {
		return eventNo;
	}

	public String getEventTitle() {
		return (eventTitle == null) ? "" : eventTitle;
	}

	public String getHeader() {
		return header;
	}

	public String getPostWriter() {
		return postWriter;
	}
}
