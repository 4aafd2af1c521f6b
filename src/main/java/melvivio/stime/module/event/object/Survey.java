/*
 * Builds a survey from a parsed JSON map: the main block fills the header fields and the list
 * block becomes SurveyItem objects in tempList. sort then copies those items into questionList in
 * display order, with each top-level question followed, depth first, by the follow-up questions
 * tied to its answer choices. Each item placed there is stamped with its position in that list.
 */
package melvivio.stime.module.event.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.util.Debug;

public class Survey {
    private ArrayList<SurveyItem> tempList = new ArrayList<>();
    private ArrayList<SurveyItem> questionList = new ArrayList<>();

    private String no;
    private String uid;
    private String nick;
    private String open;
    private String type;

    private String title;

    private String eventNo;
    private String wdate;
    private Long wdateLong;

    public Survey(HashMap<String, Object> json) {
        HashMap<String, String> mainMap = (HashMap<String, String>) json.get("main");
        no = mainMap.get("no");
        uid = mainMap.get("uid");
        nick = mainMap.get("nick");
        open = mainMap.get("open");
        type = mainMap.get("type");
        title = mainMap.get("title");
        eventNo = mainMap.get("event_no");

        wdate = mainMap.get("wdate");
        try {
            // wdate is parsed as a whole number and multiplied by 1000; a missing or non-numeric
            // value leaves 0.
            wdateLong = Long.parseLong(wdate);
            wdateLong *= 1000;
        } catch (Exception e) {
            wdateLong = 0L;
        }

        ArrayList<HashMap<String, Object>> listMap = (ArrayList<HashMap<String, Object>>) json.get("list");
        for (HashMap<String, Object> obj: listMap) {
            tempList.add(new SurveyItem(obj));
        }

        // Runs once here, so questionList reflects only the items present at construction.
        sort();
    }

    private void sort() {
        for(SurveyItem qObj : this.tempList) {
            // Items with an empty parent number are roots and keep their list order; an item whose
            // parent chain never reaches a type 1 root stays only in tempList.
            if(qObj.getParentNo().isEmpty()) {
                // The index always equals the item's position in questionList.
                qObj.setIndex(questionList.size());
                questionList.add(qObj);

                if(qObj.getQuestionType().equals("1")) {
                    Debug.err("1 "+qObj.getNo());
                    addChildren(qObj);
                }
            }
        }
    }

    /**
     * For a parent numbered 7 with two choices, children whose parent number is 7-1 come before
     * those with 7-2. Children under one choice keep their tempList order, and each type 1 child
     * is expanded before the next, so its subtree directly follows it.
     */
    private void addChildren(SurveyItem parentObj) {
        for(int i = 0; i < parentObj.getAnswerList().size(); i++) {
            for(SurveyItem childObj : this.tempList) {
                String tmpParentNo = String.format(Locale.US, "%s-%d", parentObj.getNo(), i+1);

                if(childObj.getParentNo().equals(tmpParentNo)) {
                    Debug.err("added item: "+childObj.getNo());
                    childObj.setIndex(questionList.size());
                    questionList.add(childObj);

                    if(childObj.getQuestionType().equals("1")) {
                        addChildren(childObj);
                    }
                }
            }
        }
    }

    public String getNo() {
        return no;
    }

    public String getWriterId() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getOpenStatus() {
        return open;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getEventNo() {
        return eventNo;
    }

    public String getWdate() {
        return wdate;
    }

    public Long getWdateLong() {
        return wdateLong;
    }

    public ArrayList<SurveyItem> getQuestionList() {
        return questionList;
    }

    public ArrayList<SurveyItem> getTempList() {
        return tempList;
    }
}
