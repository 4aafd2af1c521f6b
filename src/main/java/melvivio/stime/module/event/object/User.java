/*
 * Holds a user's nickname, codes, score and ranks, built from plain values, a parsed map, or a
 * rank message delimited by colons and slashes; fields a constructor does not set stay null.
 */
package melvivio.stime.module.event.object;

import java.util.HashMap;

public class User {

  private String rankInCh;    //전체 채널에서의 현재 유저의 등수
  private String rankInTeam;    //팀원들끼리의 등수.
  private String teamNo;    //팀넘버.
  private String ucode;    //유저 고유번호.
  private String shareId;    //유저 공유 ID
  private String uname;    //유저 닉.

  private String score;

  public User(String uname, String score, String rankInCh) {
    this.uname = uname;
    this.score = score;
    this.rankInCh = rankInCh;
  }

  public User(String uname, String ucode, String shareId, String score, String rankInCh) {
    this.uname = uname;
    this.ucode = ucode;
    this.shareId = shareId;
    this.score = score;
    this.rankInCh = rankInCh;
  }

  //원시 메시지 문자열을 받아서 User 클래스 셋팅
  public User(String rawMsg) throws Exception {
    // RANKSOMEONE  rankInCh/score:rankInTeam/teamNo:ucode/shareId/uname
    String[] buffer0 = rawMsg.split(":");

    // Exactly three colon groups are required, and String.split drops trailing empty groups, so a
    // message ending in a colon also fails. A group without a slash throws
    // ArrayIndexOutOfBoundsException further down.
    if (buffer0.length != 3) {
      throw new Exception("End of buffer");
    }

    String[] buffer1 = buffer0[0].split("/");

    this.rankInCh = buffer1[0];
    this.score = buffer1[1];

    String[] buffer2 = buffer0[1].split("/");

    this.rankInTeam = buffer2[0];
    this.teamNo = buffer2[1];

    String[] buffer3 = buffer0[2].split("/");

    this.ucode = buffer3[0];
    this.shareId = buffer3[1];

    // The nickname is optional and becomes an empty string when absent; a slash inside it cuts it
    // short.
    if (buffer3.length > 2) {
      this.uname = buffer3[2];
    } else {
      this.uname = "";
    }
  }

  /**
   * The rank comes from the caller, and the score comes from the map's single_point key.
   */
  public User(int rank, HashMap<String, String> userObj) throws Exception {
    this.rankInCh = String.valueOf(rank);
    this.uname = userObj.get("uname");
    this.ucode = userObj.get("ucode");
    this.score = userObj.get("single_point");
  }

  public String getRankInTeam() {
    return rankInTeam;
  }

  public String getRankInCh() {
    return rankInCh;
  }

  public String getNickname() {
    return uname;
  }

  public String getUcode() { return ucode; }

  public String getShareId() { return shareId; }

  public String getScore() {
    return score;
  }

  public String getTeamNo() {
    return teamNo;
  }
}
