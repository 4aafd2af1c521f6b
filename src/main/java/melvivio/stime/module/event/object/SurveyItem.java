/*
 * Holds one survey question parsed from a map: its number, type, answer type, parent number, text
 * and image. It also holds answer data whose shape depends on the question type. Survey links
 * items through their parent numbers and assigns index, while prev, check and submit are mutable
 * fields changed only through their setters.
 */
package melvivio.stime.module.event.object;

import java.util.ArrayList;
import java.util.HashMap;

public class SurveyItem {
    private ArrayList<Answer> multipleAnswerList = new ArrayList<>();
    private String[] answer;

    /**
     * Both start at -1 until set; Survey fills index with the item's position in its ordered list.
     */
    private int prev = -1;
    private int index = -1;
    private boolean check;

    private String no;
    private String questionType;
    private String answerType;
    private int multiCount;
    private String parentNo;
    private String question;
    private String attachImg;

    private String submit;

    public SurveyItem(HashMap<String, Object> map) {
        no = (String) map.get("no");
        questionType = (String) map.get("question_type");
        answerType = (String) map.get("answer_type");
        // An answer type such as "2:3" is split into type "2" and multiCount 3; without a colon,
        // multiCount is 1. A non-numeric part after the colon makes parseInt throw.
        if(answerType != null && answerType.contains(":")) {
            multiCount = Integer.parseInt(answerType.split(":")[1]);
            answerType = answerType.split(":")[0];
        } else {
            multiCount = 1;
        }
        parentNo = (String) map.get("parent_no");
        question = (String) map.get("question");
        attachImg = (String) map.get("attach_img");

        // Switching on a null question type throws NullPointerException. Type 1 builds the choice
        // list, type 2 gets a one-slot array whose element starts null, and type 3 splits the
        // answer string on semicolons. Any other type leaves answer null and the choice list
        // empty.
        switch (questionType) {
            case "1": {
                ArrayList<HashMap<String, String>> answerListKorean = (ArrayList<HashMap<String, String>>) map.get("answer");
                for (HashMap<String, String> obj : answerListKorean) {
                    multipleAnswerList.add(new Answer(obj));
                }
                break;
            }
            case "2": {
                answer = new String[1];
                break;
            }
            case "3": {
                answer = ((String) map.get("answer")).split(";");
                break;
            }
        }
    }

    public String getNo() {
        return no;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getAnswerType() {
        return answerType;
    }

    public int getMultiCount() {
        return multiCount;
    }

    /**
     * Null becomes an empty string, which lets Survey test isEmpty and compare parent numbers
     * without null checks.
     */
    public String getParentNo() {
        if (parentNo == null || parentNo.isEmpty())
            return "";
        return parentNo;
    }

    public String getText() {
        return question;
    }

    public String getImage() {
        return attachImg;
    }


    public ArrayList<Answer> getAnswerList() {
        return multipleAnswerList;
    }

    public String[] getAnswer() {
        return answer;
    }


    /**
     * True only for type 1 with a multiCount of exactly 1.
     */
    public boolean canHaveChild() {
        if(!getQuestionType().equals("1")) {
            return false;
        } else if(getMultiCount() != 1) {
            return false;
        } else {
            return true;
        }
    }

    public void setPrev(int prev) {
        this.prev = prev;
    }

    public int getPrev() {
        return this.prev;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean getCheck() {
        return this.check;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    /**
     * Returns an empty string rather than null when nothing has been set.
     */
    public String getSubmit() {
        if (submit == null || submit.isEmpty())
            return "";
        return this.submit;
    }

    /**
     * A non-static inner class, so each Answer is created through a SurveyItem instance and keeps
     * a reference to it; it stores the answer text and photo of one choice map.
     */
    public class Answer {
        String answer;
        String photo;

        public Answer(HashMap<String, String> map) {
            this.answer = map.get("answer");
            this.photo = map.get("photo");
        }

        public String getText() {
            return answer;
        }

        public String getImage() {
            return photo;
        }
    }
}
