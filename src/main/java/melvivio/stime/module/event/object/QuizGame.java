/*
 * Holds one quiz game's listing data as strings. It can be built from explicit values or from a
 * raw string map whose keys differ from the field names. The current user count is not set by
 * either constructor; it is filled in afterwards through setUserCount.
 */
package melvivio.stime.module.event.object;

import java.util.HashMap;

public class QuizGame {
    private String no;
    private String ownerID;
    private String ownerUname;
    private String id;
    private String title;
    private String maxUserCount;
    private String userCount;
    private String quizCount;

    /**
     * Leaves no and userCount null. Note that the argument order puts title before id.
     */
    public QuizGame(String ownerID, String ownerUname, String title, String id, String maxUserCount, String quizCount){
        this.title = title;
        this.id = id;
        this.ownerID = ownerID;
        this.ownerUname = ownerUname;
        this.maxUserCount = maxUserCount;
        this.quizCount = quizCount;
    }

    /**
     * Reads "uid" and "uname" into the owner fields and "user_cnt" into the maximum user count,
     * not the current one. A missing key leaves its field null.
     */
    public QuizGame(HashMap<String,String> rawData){
        this.no = rawData.get("no");
        this.title = rawData.get("title");
        this.id = rawData.get("id");
        this.ownerID = rawData.get("uid");
        this.ownerUname = rawData.get("uname");
        this.maxUserCount = rawData.get("user_cnt");
        this.quizCount = rawData.get("quiz_cnt");
    }

    public String getNo() { return no; }
    public String getTitle() { return title; }
    public String getID() { return id; }
    /**
     * Compares ignoring case, so "AbC" matches "abc"; a null uid returns false.
     */
    public boolean isOwner(String uid){
        return ownerID.equalsIgnoreCase(uid);
    }
    public String getOwnerUname() { return ownerUname; }
    public String getMaxUserCount() { return maxUserCount; }
    public String getQuizCount() { return quizCount; }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }
    public String getUserCount() { return userCount; }
}
