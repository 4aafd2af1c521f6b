/*
 * Turns a team's answer-statistics reply into per-answer rows with percentages. Each constructor
 * first takes the team number from the reply. It then rebuilds the reply's option part as a STANS
 * message, reads the colon-separated counts from that message's first field, and adds one map per
 * later field. Each map holds the answer number, count, text and two rates. The one-argument form
 * divides by the reply's total and by the total minus no-answers; the other form divides both
 * rates by the given user count.
 */
package melvivio.stime.module.event.object;

import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.object.SegioMessage;

public class Stans {
  private ArrayList<HashMap<String, String>> data = new ArrayList<>();

  private String teamNo;
  private String noAnswerCount;
  private String etcAnswerCount;
  private String answerKindCount;
  private String totalAnswerCount;

  public Stans(SegioMessage resp) {
    // EVNG QK_199 875
    if (resp.get(1).contains(":")) {
      // Takes the text after the first colon of field 1, else of field 2; with no colon in either,
      // the whole of field 1 is used.
      teamNo = resp.get(1).split(":")[1];
    } else if (resp.get(2).contains(":")) {
      teamNo = resp.get(2).split(":")[1];
    } else {
      teamNo = resp.get(1);
    }

    // STANS 33:2:3:0:0 2:dsaf 2:dsfa 2:dsfa
    SegioMessage stateResp = new SegioMessage("STANS;" + resp.getOpt());
    String[] staRstate = stateResp.get(0).split(":");
    noAnswerCount = staRstate[0];
    etcAnswerCount = staRstate[1];
    answerKindCount = staRstate[2];
    totalAnswerCount = staRstate[3]; // include noAnswer, etc and regular answer

    float answerRate = 0;
    float answerRate4stan = 0;
    for (int i = 1; i < stateResp.size(); i++) {
      HashMap<String, String> stateMap = new HashMap<>();
      String[] ansFreq = stateResp.get(i).split(":"); // 33:뭐요

      // Only parse failures are caught here, since float division by a zero total yields Infinity
      // or NaN rather than an exception. After a failure, both rates keep the previous row's
      // values, or 0 on the first row.
      try {
        // Example: count 2, total 5 and no-answers 1 give rate 40.0% and noExceptRate 2*100/(5-1)
        // = 50.0%; the _int values truncate, so 33.3 becomes 33.
        answerRate = (100 * Float.parseFloat(ansFreq[0])) / Float.parseFloat(totalAnswerCount);

        float tempValue = (float) 100 * Float.parseFloat(ansFreq[0]);
        float totalValue = Float.parseFloat(totalAnswerCount);
        answerRate4stan = Float.parseFloat(noAnswerCount);
        answerRate4stan = tempValue / (totalValue - answerRate4stan);
      } catch (Exception e) {
      }

      stateMap.put("answer_no", String.valueOf(i));
      stateMap.put("answer_count", ansFreq[0]);
      // Each entry needs a colon or this index throws outside the try; any text after a second
      // colon is dropped by the split.
      stateMap.put("answer", ansFreq[1]);
      stateMap.put("rate", String.format("%.1f", answerRate) + "%");
      stateMap.put("rate_int", String.valueOf((int) answerRate));

      stateMap.put("noExceptRate", String.format("%.1f", answerRate4stan) + "%");
      stateMap.put("noExceptRate_int", String.valueOf((int) answerRate4stan));

      data.add(stateMap);
    }
  }

  /**
   * totalAnswerCount stays null in this form, and both rates are the same share of userCount, so
   * rate and noExceptRate always match.
   */
  public Stans(SegioMessage resp, String userCount) {
    // EVNG QK_199 875
    if (resp.get(1).contains(":")) {
      teamNo = resp.get(1).split(":")[1];
    } else if (resp.get(2).contains(":")) {
      teamNo = resp.get(2).split(":")[1];
    } else {
      teamNo = resp.get(1);
    }

    // STANS 33:2:3:0:0 2:dsaf 2:dsfa 2:dsfa
    SegioMessage stateResp = new SegioMessage("STANS;" + resp.getOpt());
    String[] staRstate = stateResp.get(0).split(":");
    noAnswerCount = staRstate[0];
    etcAnswerCount = staRstate[1];
    answerKindCount = staRstate[2];

    float answerRate = 0;
    float answerRate4stan = 0;
    for (int i = 1; i < stateResp.size(); i++) {
      HashMap<String, String> stateMap = new HashMap<>();
      String[] ansFreq = stateResp.get(i).split(":"); // 33:뭐요

      try {
        answerRate = (100 * Float.parseFloat(ansFreq[0])) / Float.parseFloat(userCount);
        answerRate4stan = (100 * Float.parseFloat(ansFreq[0])) / Float.parseFloat(userCount);
      } catch (Exception e) {
      }

      stateMap.put("answer_no", String.valueOf(i));
      stateMap.put("answer_count", ansFreq[0]);
      stateMap.put("answer", ansFreq[1]);
      stateMap.put("rate", String.format("%.1f", answerRate) + "%");
      stateMap.put("rate_int", String.valueOf((int) answerRate));

      stateMap.put("noExceptRate", String.format("%.1f", answerRate4stan) + "%");
      stateMap.put("noExceptRate_int", String.valueOf((int) answerRate4stan));

      data.add(stateMap);
    }
  }

  public String getTeamNo() {
    return teamNo;
  }

  public String getNoAnswerCount() {
    return noAnswerCount;
  }

  public String getEtcAnswerCount() {
    return etcAnswerCount;
  }

  public String getAnswerKindCount() {
    return answerKindCount;
  }

  public String getTotalAnswerCount() {
    return totalAnswerCount;
  }

  public ArrayList<HashMap<String, String>> getData() {
    return data;
  }
}
