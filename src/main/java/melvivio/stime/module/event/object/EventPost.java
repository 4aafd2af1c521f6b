/*
 * Holds one post built from a string map, with type and comment count set to "0" when they are
 * missing or empty. The constructor copies each field by its key and parses both dates to int, so
 * the map must hold numeric wdate and udate values. Otherwise Integer.parseInt throws and no post
 * is created. The getters return the stored values unchanged.
 */
package melvivio.stime.module.event.object;

import java.util.HashMap;

public class EventPost {

    private String no;
    private String title;
    private String content;
    private String type;
    private String writer;
    private String writerUname; // 작성자 닉네임
    private String commentCount;
    private String ucode; // 유저 코드
    private int wdate;
    private int udate;

    public EventPost(HashMap<String, String> item) {

        no = item.get("no");
        title = item.get("title");
        content = item.get("content");
        type = item.get("type");

        if (type == null || type.isEmpty()) {
            type = "0";
        }

        writer = item.get("writer");
        writerUname = item.get("w_nick");
        ucode = item.get("ucode");
        commentCount = item.get("comment_count");
        if (commentCount == null || commentCount.isEmpty()) {
            commentCount = "0";
        }

        // A missing, non-numeric or out-of-range date throws NumberFormatException here.
        wdate = Integer.parseInt(item.get("wdate"));
        udate = Integer.parseInt(item.get("udate"));
    }

    // ########## getter ##########

    public String getNo() {
        return no;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getWriter() {
        return writer;
    }

    public String getWriterUname() {
        return writerUname;
    }

    public String getWriterCode() {
        return ucode;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public int getWriteDate() {
        return wdate;
    }

    public int getUpdateDate() {
        return udate;
    }
}
