/*
 * Models a quiz set read from a server row, keeping nearly every field as the raw string from the
 * map. The map constructor also converts two Unix-second timestamps to milliseconds and formats
 * the update time into a display string. When a value is missing or not numeric, it falls back to
 * zero and "". Because the class is Serializable with a fixed serialVersionUID, changing its
 * fields affects compatibility with copies that were already serialized.
 */
package melvivio.stime.module.event.object;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Quizset implements Serializable {
    /**
     * Pinned so that serialized instances stay readable after compatible edits to the class.
     */
    private static final long serialVersionUID = 7253917555477784880L;

    private String no;
    private String name;
    private String open;
    private String level;
    private String category_1;
    private String category_2;
    private String point;
    private String time;
    private String download;
    private String target;
    private String owner;
    private String quizzes;
    private String descript;
    private String ownerNick;
    private String gno;
    private String expertNo;
    private String count;
    /**
     * Milliseconds since the epoch, or 0 when the source value was missing or could not be parsed.
     */
    private Long wdateLong;
    private Long udateLong;
    private String udateStr;


    /**
     * Sets only these five fields; everything else stays null, including both timestamps, so
     * getWdateLong and getUdateLong return null for objects built here.
     */
    public Quizset(String no, String name, String open, String point, String time){
        this.no = no;
        this.name = name;
        this.open = open;
        this.point = point;
        this.time = time;
    }

    /**
     * Every value read with a cast must be a String or null; any other type throws
     * ClassCastException out of this constructor, because only the two date blocks catch
     * exceptions.
     */
    public Quizset(HashMap<String,Object> quizsetMap){
        this.no = (String)quizsetMap.get("no");
        this.name = (String) quizsetMap.get("name");
        this.open = (String)quizsetMap.get("open");
        this.level = (String)quizsetMap.get("level");
        this.category_1 = (String)quizsetMap.get("category_1");
        this.category_2 = (String)quizsetMap.get("category_2");
        this.point = (String)quizsetMap.get("point");
        this.time = (String)quizsetMap.get("time");
        this.download = (String)quizsetMap.get("download");
        this.target = (String)quizsetMap.get("target");
        this.owner = (String)quizsetMap.get("owner");
        this.quizzes = (String)quizsetMap.get("quizzes");
        this.descript = (String)quizsetMap.get("descript");
        this.ownerNick = (String)quizsetMap.get("owner_nick");
        this.gno = (String)quizsetMap.get("gno");
        this.expertNo = (String)quizsetMap.get("expert_no");
        this.count = (String)quizsetMap.get("count");

        String wdateStr = (String) quizsetMap.get("wdate");
        try {
            // The server value is in seconds, so "60" becomes 60000. A null string makes parseLong
            // throw, which lands in the catch.
            wdateLong = Long.parseLong(wdateStr) * 1000L;
        }catch (Exception e){
            wdateLong = 0L;
        }

        String udateStr = (String) quizsetMap.get("udate");
        try {
            udateLong = Long.parseLong(udateStr) * 1000L;
            // Uses the device's default locale and time zone, so the same udate can render
            // differently on different devices.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
            // Parses udate a second time rather than reusing udateLong; both parses succeed or
            // fail together.
            this.udateStr = sdf.format(new Date(Long.parseLong(udateStr) * 1000));
        }catch (Exception e){
            udateLong = 0L;
            this.udateStr = "";
        }
    }

    public String getNo(){ return no; }
    public String getName() { return name; }
    public String getOpen() { return open; }
    public String getLevel() { return level; }
    public String getCategory_1() { return category_1; }
    public String getCategory_2() { return category_2; }
    public String getPoint() { return point; }
    public String getTime() { return time; }
    public String getDownload() { return download; }
    public String getTarget() { return target; }
    public String getOwner() { return owner; }
    public String getQuizzes() { return quizzes; }
    public String getDesc() { return descript; }
    public String getOwnerNick() { return ownerNick; }
    public String getGno(){ return gno; }
    public String getExpertNo() { return expertNo; }
    /**
     * Unlike the other getters, this one never returns null.
     */
    public String getCount() { return count != null ? count : "0"; }


    public String getUdateStr() {
        return udateStr;
    }
    public Long getWdateLong(){
        return wdateLong;
    }
    public Long getUdateLong() {
        return udateLong;
    }
}
