/*
 * Turns one alarm entry from a loosely typed map into three integer ids, text fields and a
 * millisecond timestamp. The constructor hands all parsing to setData, which fills the fields in
 * order and only logs a failure. A bad entry therefore gives a partly filled object instead of an
 * exception. The two sender getters turn null into an empty string, while the other getters return
 * the stored values unchanged.
 */
package melvivio.stime.module.object;

import java.util.HashMap;

import melvivio.stime.module.util.Debug;

public class AlarmItem {
    /**
     * Values that callers can compare with the result of getType.
     */
    public static final String CAMP_ACT = "m_";
    public static final String POST = "post";
    public static final String VOTE = "vote";
    public static final String LINK = "link";
    public static final String PHOTO = "photo";
    public static final String COMMENT = "comment";

    private int campNo;
    private int postNo;
    private int eventNo;
    private String type;
    private String campName;
    private String campHost;
    private String uname;
    private String sender;
    private String senderUcode;
    private String content;
    private String text;
    private String wdate;
    /**
     * Boxed, so it stays null if setData stops before the timestamp step.
     */
    private Long wdateLong;

    public AlarmItem(HashMap<String, Object> map) {
        setData(map);
    }

    /**
     * Every value is cast to String, so a non-String value throws ClassCastException into the
     * outer catch, and every field after that point keeps its default.
     */
    private void setData(HashMap<String, Object> map) {
        try {
            String campNoStr = (String) map.get("cafe_no");
            String postNoStr = (String) map.get("post_no");
            String eventNoStr = (String) map.get("event_no");

            // A null or empty id becomes 0, while a non-numeric id throws NumberFormatException
            // and stops the rest of the parsing.
            if (campNoStr != null && !campNoStr.isEmpty()) {
                campNo = Integer.valueOf(campNoStr);
            } else {
                campNo = 0;
            }

            if (postNoStr != null && !postNoStr.isEmpty()) {
                postNo = Integer.valueOf(postNoStr);
            } else {
                postNo = 0;
            }

            if (eventNoStr != null && !eventNoStr.isEmpty()) {
                eventNo = Integer.valueOf(eventNoStr);
            } else {
                eventNo = 0;
            }

            type = (String) map.get("type");
            campName = (String) map.get("cafe_name");
            campHost = (String) map.get("camp_host");
            uname = (String) map.get("uname");
            sender = (String) map.get("sender");
            senderUcode = (String) map.get("sender_ucode");
            content = (String) map.get("content");
            text = (String) map.get("text");
            wdate = (String) map.get("wdate");
            // wdate is taken as seconds and multiplied by 1000 to give milliseconds, so 1500
            // becomes 1500000. A null or non-numeric wdate gives 0 here instead of stopping the
            // parse.
            try{
                wdateLong = Long.parseLong(wdate) * 1000L;
            }catch (Exception e){
                wdateLong = 0L;
            }

        } catch (Exception e) {
            Debug.err(e);
        }
    }

    public int getCampNo() {
        return campNo;
    }

    public int getPostNo() {
        return postNo;
    }

    public int getEventNo() {
        return eventNo;
    }

    public String getType() {
        return type;
    }

    public String getCampName() {
        return campName;
    }

    public String getCampHost() {
        return campHost;
    }

    public String getUname() {
        return uname;
    }

    public String getSender() {
        // Turns null or empty into an empty string, so callers need no null check; getSenderUcode
        // does the same.
        if(sender == null || sender.isEmpty()){
            return "";
        }
        return sender;
    }

    public String getSenderUcode() {
        if(senderUcode == null || senderUcode.isEmpty()){
            return "";
        }
        return senderUcode;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return text;
    }

    public String getWdate() {
        return wdate;
    }

    public Long getWdateLong() {
        return wdateLong;
    }
}
