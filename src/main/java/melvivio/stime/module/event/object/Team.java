/*
 * Describes a team in an event, built either from a map of named fields or from a positional reply
 * message. Rank, score, point and the member, drop and response counts start at zero and are
 * filled in through setters or the message. Apart from rank and score, these values are kept as
 * strings.
 */
package melvivio.stime.module.event.object;

import java.util.HashMap;

import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;

public class Team {
    public static final String AGE = "age";
    public static final String BLOOD = "blood";
    public static final String GENDER = "gender";
    public static final String CAMP = "cafe";
    public static final String MANUAL = "manual";

    private String no;
    private String id;
    private String name;
    private String leaderName;
    private String photoFileName;
    private String campNo;

    private int rank = 0;
    private int score = 0;
    private String point = "0";
    private String memberCount = "0";
    private String dropCount = "0";
    private String responseCount = "0";

    private Boolean isPassword = false;

    /**
     * Only this form sets id, photo file name and camp number; the message form leaves them null.
     */
    public Team(HashMap<String, String> sonarObj) {
        this.no = sonarObj.get("no");
        this.id = sonarObj.get("id");
        this.name = sonarObj.get("teamName");
        this.leaderName = sonarObj.get("panelName");
        this.photoFileName = sonarObj.get("photo");
        this.campNo = sonarObj.get("cafeNo");
    }

    public Team(SegioMessage resp) {
        // EVNG QK_0224 000252
        // led10_5:73:20
        try {
            // Fields are read by position: number before the first colon of field 0, name from
            // field 1, leader before the colon of field 2, member count after the colon of field
            // 3, and point:score from field 4.
            String[] attr = resp.get(0).split(":");
            no = attr[0];
            name = resp.get(1);
            leaderName = resp.get(2).split(":")[0];
            memberCount = resp.get(3).split(":")[1];
            String[] tmpAttr = resp.get(4).split(":");
            point = tmpAttr[0];
            score = Integer.parseInt(tmpAttr[1]);
        } catch (Exception e) {
            // Any failure is logged and stops parsing, so fields set before it keep their values
            // and the rest keep their defaults; a short reply still yields an object.
            Debug.err(e);
        }
    }

    public String getNo() {
        return no;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public String getPhotoFileName() {
        return photoFileName;
    }

    public String getCampNo() {
        return campNo;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return this.rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return this.score;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPoint() {
        return this.point;
    }

    public void setMemberCount(String cnt) {
        this.memberCount = cnt;
    }

    public String getMemberCount() {
        return this.memberCount;
    }

    public void setResponseCount(String cnt) {
        this.responseCount = cnt;
    }

    /**
     * Returns the value stored by setResponseCount.
     */
    public String getAnswerCount() {
        return responseCount;
    }

    public void setDropCount(String cnt) {
        this.dropCount = cnt;
    }

    public String getDropCount() {
        return dropCount;
    }

    public void setIsPassword(Boolean value) {
        isPassword = value;
    }

    public Boolean getIsPassword() {
        return isPassword;
    }
}
