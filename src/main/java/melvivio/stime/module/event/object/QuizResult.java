/*
 * Collects the outcome of one answered quiz question and the resulting personal and team standings
 * as strings, filled in field by field through setters. The type field holds one of the code
 * constants declared at the top. Score and point fields start at "0" and rank fields at "1", so a
 * reader that never sets them still gets displayable values. The answer, type, user counts and
 * chip value stay null until set.
 */
package melvivio.stime.module.event.object;

public class QuizResult {
    /**
     * Codes compared against the value stored with setType. They are plain strings, so compare
     * them with equals rather than ==.
     */
    public static final String TIMEOUT = "to";
    public static final String CORRECT = "co";
    public static final String INCORRECT = "in";
    public static final String NO_DB = "no_db";
    public static final String NO_ANSWER = "no";
    public static final String NO_WORD = "no_word";

    private String type;
    private String explain;
    private String explainImg;
    private String answerNo;
    /**
     * These defaults apply until the matching setter runs; passing null to a setter replaces them
     * with null.
     */
    private String personalScore = "0";
    private String personalPoint = "0";
    private String rankInCh = "1";
    private String rankInTeam = "1";
    private String teamScore = "0";
    private String teamPoint = "0";
    private String teamRank = "1";
    private String userCountInCh;
    private String userCountInTeam;
    private String spendableChip;

    public void setAnswer(String answerNo){
        this.answerNo = answerNo;
    }

    public String getAnswer(){
        return answerNo;
    }

    public void setType(String type){
        this.type = type;
    }

    public String getType(){
        return type;
    }

    public void setExplain(String explain){
        this.explain = explain;
    }

    /**
     * Returns "" instead of null so callers can display the text without a null check;
     * getExplainImg does the same for the image.
     */
    public String getExplain(){
        if( explain != null )
            return explain;
        return "";
    }

    public void setExplainImg(String explainImg){
        this.explainImg = explainImg;
    }

    public String getExplainImg(){
        if( explainImg != null )
            return explainImg;
        return "";
    }

    public void setPersonalScore(String personalScore){
        this.personalScore = personalScore;
    }

    public String getPersonalScore(){ return personalScore; }

    public void setPersonalPoint(String personalPoint){
        this.personalPoint = personalPoint;
    }

    public String getPersonalPoint(){
        return personalPoint;
    }

    public void setRankInCh(String rankInCh){
        this.rankInCh = rankInCh;
    }

    public String getRankInCh(){
        return rankInCh;
    }

    public void setRankInTeam(String rankInTeam){
        this.rankInTeam = rankInTeam;
    }

    public String getRankInTeam(){
        return rankInTeam;
    }

    public void setTeamScore(String teamScore){
        this.teamScore = teamScore;
    }

    public String getTeamScore(){
        return teamScore;
    }

    public void setTeamPoint(String teamPoint){
        this.teamPoint = teamPoint;
    }

    public String getTeamPoint(){
        return teamPoint;
    }

    public void setTeamRank(String teamRank){
        this.teamRank = teamRank;
    }

    public String getTeamRank(){
        return teamRank;
    }

    public void setUserCountInCh(String userCountInCh){
        this.userCountInCh = userCountInCh;
    }

    public String getUserCountInCh(){
        return userCountInCh;
    }

    public void setUserCountInTeam(String userCountInTeam){
        this.userCountInTeam = userCountInTeam;
    }

    public String getUserCountInTeam(){
        return userCountInTeam;
    }

    public void setSpendableChip(String spendableChip){
        this.spendableChip = spendableChip;
    }

    public String getSpendableChip(){
        return spendableChip;
    }
}
