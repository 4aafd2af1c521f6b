/*
 * Turns a loosely typed map of event settings into a typed object that the rest of the program
 * queries through getters, and also holds per-user UI values that callers set after loading. The
 * map constructor reads each key, casts it to its expected type, and fills in defaults for missing
 * values. It also builds Team, Prize, QuizLimit, MessageList and AD objects from nested maps. Ad
 * parsing runs inside a try block, so a malformed ad section is logged and construction goes on.
 * Most getters turn null into a default, but several list getters return null for an empty list,
 * so callers must check. getSubAdKey keeps a rotating index, so successive calls cycle through the
 * sub ads.
 */
package melvivio.stime.module.event.object;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import melvivio.stime.module.util.Debug;

/**
 * Extends SimpleEvent, and the constructors assign its fields such as no, id and title directly.
 */
public class Event extends SimpleEvent {

    private static final long serialVersionUID = 1L;

    /**
     * These three maps of local files are never filled by the constructors; they stay null until
     * their setters are called.
     */
    private HashMap<String, File> downloadedQuizImgList;
    private HashMap<String, File> downloadedSubAdImgList;
    private HashMap<String, File> downloadedBottomAdImgList;

    private String homepage; // 이벤트 홈페이지 주소
    private String studyFlag; // 이벤트 정보 등록 여부
    private HashMap<String, String> agree; // 이벤트 개인정보 동의 --> null 체크 필요
    private String onair; // 이벤트 온에어 여부
    private String openState; // 이벤트 공개 상태
    private String eventPassword; // 이벤트 비밀번호
    /**
     * Only the value "1" makes isAutoExec true, and setAutoExec can replace it after loading.
     */
    private String autoExec;
    private String state;
    private String basicInfo;

    /**
     * After the map constructor this is never null and holds only the text before the first comma
     * of team_base.
     */
    private String teamBase; // 팀 구분
    private ArrayList<Team> teams;
    /**
     * Holds either the prize map, with its rank and random entries replaced by Prize objects, or
     * the string "0" when the input had no map, so callers must check the type before casting.
     */
    private Object prize;
    private ArrayList<String> subOwnerList = new ArrayList<String>(); // 서브 오너 리스트
    private String quizLimitType; // 퀴즈참여 제한 타입
    private ArrayList<QuizLimit> quizLimitList;
    // 퀴즈 랜덤 출제
    private String randomType;
    /**
     * Starts as "0", but the map constructor may set it to null from quiz_count; getQuizCount
     * turns that null back into "0".
     */
    private String quizCount = "0";
    private String slopeType; // 경사 타입
    private String teamMarkType; // 팀 채점 방식
    private ArrayList<MessageList> msgList;

    private String survey_use = "";

    // ad쪽 변수
    private String mainAd; // 채널 메인 광고 이미지 경로
    private String mainAdLink;
    /**
     * subAdList and subAdKeyList are filled together in input order, only for ads with a non-empty
     * image; a repeated name adds a second key but replaces the earlier map entry.
     */
    private HashMap<String, AD> subAdList = new HashMap<String, AD>(); // 서브 광고 이미지 모음
    private ArrayList<String> subAdKeyList = new ArrayList<String>();
    /**
     * Starts at -1 so that the first getSubAdKey call advances it to 0.
     */
    private int subAdIndex = -1; // 서브 광고 이미지 인덱스 값
    private HashMap<String, String> subAdSettingList = new HashMap<String, String>(); // 서브 광고 세팅 모음
    private ArrayList<AD> bottomAdList = new ArrayList<AD>();

    // 영상광고 설정
    private String videoAd;

    // 채널 레이아웃 및 quiz image
    private String background; // 채널 배경 이미지 경로
    private ArrayList<String> eventImgList;

    // ready screen
    private ArrayList<HashMap<String, String>> readyInfoList; // 준비영상 정보

    // 관리자 노출 설정 관련 변수
    private String questionFlag;
    private String statsFlag;
    private String userFlag;
    private String ownerMsgFlag;
    private String commentFlag;
    private String scoreFlag;
    private String rankFlag;

    // 스트리밍 관련
    private boolean isStreaming;
    private String streamingUrl;
    private String iosStramingUrl;
    private String etc_prize; // 기타시상 노출 여부 (default 1, 0)
    private String etc_result; // 기타결과 노출 여부 (default 1, 0)

    private boolean useBettingOpt; // 베팅 기능 노출 옵션
    private String bettingChipIcon = "1"; // 베팅 기능에 사용되는 동전 아이콘 (default 1, 2)

    private String drawOpen; // 이벤트 추첨 발표 여부 플래그(value : 0, 1)

    // 영상통화 기능
    private boolean hasVideoConference;
    private boolean hasVideoCall;
    private String videoStreamHost;

    private String surveyResultOpen;// 연관 설문 결과 열람
    private String surveyNo;// 연관 설문 번호
    private String inviNo;

    private String vcs;
    private String vcsOpt;

    // UI용
    private String bgmFlag = "1";
    private String effectFlag = "1";
    private String myRank;
    private String myScore;
    private String spendableChip;
    private String quizPlayStat;
    private String logSec;
    /**
     * Created empty and only exposed through getPrizeUserList, so callers fill it by adding to the
     * returned list.
     */
    private ArrayList<PrizeUser> prizeUserList = new ArrayList<PrizeUser>();

    public static final String SURVEY = "survey";
    public static final String APPLY = "apply";
    public static final String TEAM_QUIZ = "team_quiz";
    public static final String PERSONAL_QUIZ = "personal_quiz";
    public static final String INVI = "invi";

    /**
     * Builds a bare event with only the number and ID set; every other field keeps its initializer
     * value or null, so for example every isShow flag reads false and getQuizCount returns "0".
     */
    public Event(String no, String id) {
        this.no = no;
        this.id = id;
    }

    /**
     * Each cast assumes the key holds the expected type; outside the ad block, a value of the
     * wrong type throws ClassCastException out of the constructor.
     */
    @SuppressWarnings("unchecked")
    public Event(HashMap<String, Object> item) {
        super(item);
        homepage = (String) item.get("homepage");
        studyFlag = (String) item.get("study_flag");
        // An empty string counts the same as a missing consent map and leaves agree null.
        if (item.get("agree") != null && !item.get("agree").equals("")) {
            agree = (HashMap<String, String>) item.get("agree");
        } else {
            agree = null;
        }

        onair = (String) item.get("onair");
        openState = (String) item.get("open");
        eventPassword = (String) item.get("password");
        autoExec = (String) item.get("auto_exec");
        state = (String) item.get("state");
        basicInfo = (String) item.get("basic_info");

        teamBase = (String) item.get("team_base");
        // Keeps only the first comma-separated value, so "A,B" becomes "A".
        if (teamBase != null && teamBase.contains(",")) {
            teamBase = teamBase.split(",")[0];
        }

        if (teamBase == null) {
            teamBase = "";
        }

        // A missing survey_use becomes "0", but any present value, even an empty one, is kept as
        // is.
        if (item.get("survey_use") == null) {
            survey_use = "0";
        } else {
            survey_use = (String) item.get("survey_use");
        }

        // Teams are numbered 1, 2, 3 in list order, and each number is written into the input map
        // before Team reads it, so the caller's map is changed.
        if (item.get("teams") != null && !item.get("teams").equals("")) {
            ArrayList<HashMap<String, Object>> teamList = (ArrayList<HashMap<String, Object>>) item
                    .get("teams");
            if (teamList != null && teamList.size() > 0) {
                teams = new ArrayList<Team>();
                int count = 1;
                for (HashMap<String, Object> tmpItem : teamList) {
                    tmpItem.put("no", String.valueOf(count));
                    teams.add(new Team((HashMap) tmpItem));
                    count++;
                }
            }
        }

        // 시상 정보
        Object tmpObj = item.get("prize");
        // The rank and random entries are replaced inside the same map that came from the input,
        // so the input map afterwards holds Prize objects.
        if (tmpObj instanceof HashMap) {
            HashMap<String, Object> tmp = (HashMap<String, Object>) tmpObj;
            if (tmp.get("rank") != null) {
                tmp.put("rank", new Prize((HashMap<String, Object>) tmp.get("rank"), "rank"));
            }
            if (tmp.get("random") != null) {
                tmp.put("random", new Prize((HashMap<String, Object>) tmp.get("random"), "random"));
            }
            prize = tmp;
        } else {
            prize = "0";
        }

        // The split adds the parts exactly as given: "a,b" adds a and b, and an empty string adds
        // one empty entry.
        String owners = (String) item.get("sub_owners");
        if (owners != null) {
            Collections.addAll(subOwnerList, owners.split(","));
        }

        quizLimitType = (String) item.get("quiz_limit_type");
        // null, an empty string and "0" all mean that quiz play has no limit.
        if (quizLimitType == null || quizLimitType.equals("") || quizLimitType.equals("0")) {
            quizLimitType = "NO_LIMIT";
        }

        // A string value means no limits; otherwise a list is expected, and a missing or empty
        // list also leaves quizLimitList null.
        if (item.get("quiz_limit") instanceof String) {
            quizLimitList = null;
            // 예외첲리(아무것도 받지않음)
        } else {
            ArrayList<HashMap<String, Object>> quizLimit = (ArrayList<HashMap<String, Object>>) item
                    .get("quiz_limit");
            if (quizLimit != null && quizLimit.size() > 0) {
                quizLimitList = new ArrayList<QuizLimit>();
                for (HashMap<String, Object> tmpItem : quizLimit) {
                    quizLimitList.add(new QuizLimit((HashMap) tmpItem));
                }
            }
        }

        randomType = (String) item.get("random_type");
        // For random_type "quiz" the count comes from random_count, with blank meaning "0"; any
        // other type reads quiz_count, which may stay null.
        if (randomType != null && randomType.equals("quiz")) {
            quizCount = (String) item.get("random_count");
            if (quizCount == null || quizCount.trim().isEmpty()) {
                quizCount = "0";
            }
        } else {
            quizCount = (String) item.get("quiz_count");
        }

        slopeType = (String) item.get("slope_type");
        teamMarkType = (String) item.get("team_mark_type");

        ArrayList<HashMap<String, Object>> msg = (ArrayList<HashMap<String, Object>>) item
                .get("messages");
        // A missing or empty message list leaves msgList null, which getMessageList also reports
        // as null.
        if (msg != null && msg.size() > 0) {
            msgList = new ArrayList<MessageList>();
            for (HashMap<String, Object> tmpItem : msg) {
                msgList.add(new MessageList((HashMap) tmpItem));
            }
        }

        // 관리자 노출 설정
        HashMap<String, Object> option;
        // Becomes true only when ui_opt gives a non-empty map; otherwise the display defaults
        // further down apply.
        boolean isNotNull = false;

        // If a cast fails partway, the ads filled so far are kept, the error is logged, and the
        // rest of the constructor still runs.
        try {
            // ad param이 불린인 경우 광고 설정 없음
            if (!(item.get("new_ad") instanceof Boolean)) {
                HashMap<String, Object> adData = (HashMap<String, Object>) item.get("new_ad");
                if (adData != null) {
                    ArrayList<HashMap<String, Object>> main = (ArrayList<HashMap<String, Object>>) adData.get("main");
                    // Only the first main ad entry is used, and its image and link are read
                    // together.
                    if (main != null && !main.isEmpty()) {
                        mainAd = (String) main.get(0).get("img");
                        mainAdLink = (String) main.get(0).get("link");
                    }
    
                    // 서브 광고 쪽 설정
                    ArrayList<HashMap<String, Object>> sub = (ArrayList<HashMap<String, Object>>) adData.get("sub");
                    if (sub != null && !sub.isEmpty()) {
                        for (HashMap<String, Object> tmpItem : sub) {
                            AD tmpAd = new AD((HashMap) tmpItem);
                            // Ads without an image are dropped, so they get neither a key nor a
                            // map entry.
                            if (tmpAd.getImage() != null && !tmpAd.getImage().isEmpty()) {
                                subAdList.put(tmpAd.getName(), tmpAd);
                                subAdKeyList.add(tmpAd.getName());
                            }
                        }
                    }
    
                    // 하단 광고 설정
                    ArrayList<HashMap<String, Object>> bottom = (ArrayList<HashMap<String, Object>>) adData.get("bottom");
                    if (bottom != null && !bottom.isEmpty()) {
                        for (HashMap<String, Object> tmpItem : bottom) {
                            AD tmpAd = new AD((HashMap) tmpItem);
                            if (tmpAd.getImage() != null && !tmpAd.getImage().isEmpty()) {
                                bottomAdList.add(tmpAd);
                            }
                        }
                    }
    
                    // 광고 설정값 설정
                    String adSetting = (String) adData.get("ad_setting");
                    if (adSetting != null && !adSetting.isEmpty()) {
                        // 저장 형식 : key1:value1;key2:value2;key3:value3 ...
                        String[] keyAndValues = adSetting.split(";");
                        for (String str : keyAndValues) {
                            // The key is the text before the first colon and the value is
                            // everything after it, so "a:1;b:x:y" gives a=1 and b=x:y. An entry
                            // with no colon maps to itself, because indexOf returns -1 and
                            // substring(0) keeps the whole entry. A repeated key keeps its last
                            // value.
                            subAdSettingList.put(str.split(":")[0], str.substring(str.indexOf(":") + 1));
                        }
                    }
                }
                // Read only when new_ad is not a Boolean, so a Boolean new_ad also leaves videoAd
                // unset.
                videoAd = (String) item.get("ad_video");
            }
        } catch (Exception err) {
            Debug.err(err);
        } // --> 긁어오기 실패해도 전체 진행추 않게끔 처리

        // 스킨 쪽 설정
        option = (HashMap<String, Object>) item.get("skin");
        if (option != null && !option.isEmpty()) {
            background = (String) option.get("bg");
        }

        ArrayList<String> quizImgList = (ArrayList<String>) item.get("quiz_imgs");
        if (quizImgList != null && quizImgList.size() > 0) {
            eventImgList = new ArrayList<String>();
            for (String tmpItem : quizImgList) {
                // Blank image paths are skipped, so the list can be shorter than the input.
                if (!tmpItem.isEmpty()) {
                    eventImgList.add(tmpItem);
                }
            }
        }

        // String.valueOf turns a missing key into "null", so only a false value is excluded, and a
        // missing key simply assigns null.
        if (!String.valueOf(item.get("standby_screen")).equals("false")) { // false 로 넘어오는 경우 제외
            readyInfoList = (ArrayList<HashMap<String, String>>) item.get("standby_screen");
        }

        // ui관련 설정
        if (!String.valueOf(item.get("ui_opt")).isEmpty()) {
            option = (HashMap<String, Object>) item.get("ui_opt");

            if (option != null && !option.isEmpty()) {
                questionFlag = (String) option.get("question");
                statsFlag = (String) option.get("stats");
                userFlag = (String) option.get("user_cnt");
                ownerMsgFlag = (String) option.get("owner_msg");
                commentFlag = (String) option.get("post");
                scoreFlag = (String) option.get("score");
                rankFlag = (String) option.get("rank");

                String tmp = (String) option.get("streaming");
                // Only the exact string "1" turns streaming on; any other value or a missing key
                // turns it off.
                if (tmp != null && tmp.equals("1")) {
                    isStreaming = true;
                } else {
                    isStreaming = false;
                }
                streamingUrl = (String) option.get("android_streaming");
                iosStramingUrl = (String) option.get("ios_streaming");
                etc_prize = (String) option.get("etc_prize");
                etc_result = (String) option.get("etc_result");
                isNotNull = true;
            }
        }

        // ui 설정이 없을 경우
        if (!isNotNull) {
            questionFlag = "1";
            statsFlag = "1";
            userFlag = "1";
            ownerMsgFlag = "1";
            scoreFlag = "1";
            rankFlag = "1";
            etc_result = "1";
            etc_prize = "1";
        }

        // Follows the same empty-string test as ui_opt, so a missing betting_opt passes and is
        // then skipped by the null check.
        if (!String.valueOf(item.get("betting_opt")).isEmpty()) {

            option = (HashMap<String, Object>) item.get("betting_opt");

            if (option != null && !option.isEmpty()) {
                String flag = (String) option.get("use");
                String bettingIconFlag = (String) option.get("betting_icon");

                // useBettingOpt is only ever set to true, so it stays false when use is missing or
                // not "1".
                if (flag != null && flag.equals("1")) {
                    useBettingOpt = true;
                }

                if (bettingIconFlag != null && bettingIconFlag.equals("2")) {
                    bettingChipIcon = "2";
                } else {
                    bettingChipIcon = "1";
                }

            }
        }

        drawOpen = (String) item.get("draw_open");

        String videoFlag1 = (String) item.get("video_conference");
        String videoFlag2 = (String) item.get("video_call");
        String stramHost = (String) item.get("video_host");
        // Each video feature is on only when its flag is exactly "1".
        if (videoFlag1 != null && videoFlag1.equals("1")) {
            hasVideoConference = true;
        }
        if (videoFlag2 != null && videoFlag2.equals("1")) {
            hasVideoCall = true;
        }
        // Falls back to a fixed default host, so getVideoStreamHost never returns null after this
        // constructor.
        if (stramHost != null) {
            videoStreamHost = stramHost;
        } else {
            videoStreamHost = "w44.videohost.example";
        }

        surveyResultOpen = (String) item.get("survey_result_open");
        surveyNo = (String) item.get("survey_no");

        inviNo = (String) item.get("invi_no");

        vcs = (String) item.get("vcs");
        vcsOpt = (String) item.get("vcs_opt");
    }

    // SimpleEvent 정보와 하단 광고만으로 생성
    @SuppressWarnings("unchecked")
    public Event(SimpleEvent event) {
        // Copies the summary fields, including whatever list getSubOwnerList returns; from the raw
        // ad map only bottom ads are read, so the main and sub ads stay empty and the UI flags
        // stay null.
        no = event.getNo();
        type = event.getType();
        id = event.getID();
        title = event.getTitle();
        overview = event.getOverview();
        banner = event.getBanner();
        logo = event.getLogo();
        airTime = event.getAirTime();
        ownerID = event.getOwnerID();
        campName = event.getCampName();
        campNo = event.getCampNo();
        evType = event.getEvType();
        homepage = event.getHomepage();
        subOwnerList = event.getSubOwnerList();

        try {
            // Uses the same image filter as the map constructor; a parse error is logged and the
            // event is still built.
            HashMap<String, Object> rawAdMap = event.getRawAdMap();
            if (rawAdMap != null) {
                // 하단 광고 설정
                ArrayList<HashMap<String, Object>> bottom = (ArrayList<HashMap<String, Object>>) rawAdMap.get("bottom");
                if (bottom != null && !bottom.isEmpty()) {
                    for (HashMap<String, Object> tmpItem : bottom) {
                        AD tmpAd = new AD((HashMap) tmpItem);
                        if (tmpAd.getImage() != null && !tmpAd.getImage().isEmpty()) {
                            bottomAdList.add(tmpAd);
                        }
                    }
                }
            }
        } catch (Exception err) {
            Debug.err(err);
        }
    }

    // comment UI setting용
    public void setCommentFlag(String flag) {
        // Only "1" makes isShowUserComment true, which gives the only route to comments when
        // ui_opt had no post value.
        commentFlag = flag;
    }

    // Getter setter영역

    @Override
    public String getHomepage() {
        return homepage;
    }

    public boolean hasStudyInfo() {
        // True only when the study flag is exactly "1".
        return studyFlag != null && studyFlag.equals("1") ? true : false;
    }

    public HashMap<String, String> getAgree() {
        // An empty consent map is reported as null, the same as a missing one.
        return agree == null || agree.isEmpty() ? null : agree;
    }

    public boolean isOnAir() {
        return onair == null || !onair.equals("1") ? false : true;
    }

    public String getSurvey_use() {
        return survey_use;
    }

    public String getOpenState() {
        // Writes the default "1" back into the field on the first read; getEventPassword,
        // getState, getRandomType and getQuizCount use the same pattern with their own defaults.
        if (openState == null) {
            openState = "1";
        }

        return openState;
    }

    public String getEventPassword() {
        if (eventPassword == null) {
            eventPassword = "";
        }

        return eventPassword;
    }

    public String getState() {
        if (state == null) {
            state = "";
        }

        return state;
    }

    public String getBasicInfo() {
        return basicInfo;
    }

    public String getTeamBase() {
        return teamBase;
    }

    public ArrayList<Team> getTeamList() {
        // Returns null rather than an empty list, and getQuizLimitList, getMessageList and
        // getReadyInfoList do the same, so callers must check for null before looping.
        return teams == null || teams.isEmpty() || teams.size() < 1 ? null : teams;
    }

    public Object getPrize() {
        return prize;
    }

    @Override
    public ArrayList<String> getSubOwnerList() {
        return subOwnerList;
    }

    public String getQuizLimitType() {
        return quizLimitType;
    }

    public ArrayList<QuizLimit> getQuizLimitList() {
        return quizLimitList == null || quizLimitList.isEmpty() || quizLimitList.size() < 1 ? null
                : quizLimitList;
    }

    public String getRandomType() {
        if (randomType == null) {
            randomType = "";
        }

        return randomType;
    }

    public String getQuizCount() {
        if (quizCount == null) {
            quizCount = "0";
        }

        return quizCount;
    }

    public String getSlopeType() {
        // A missing or empty slope type reads as "0".
        return slopeType == null || slopeType.isEmpty() ? "0" : slopeType;
    }

    public String getTeamScoringType() {
        return teamMarkType == null ? "" : teamMarkType;
    }

    public ArrayList<MessageList> getMessageList() {
        return msgList == null || msgList.isEmpty() || msgList.size() < 1 ? null : msgList;
    }

    public String getMainAd() {
        return mainAd == null ? "" : mainAd;
    }

    public String getMainAdLink() {
        return mainAdLink == null ? "" : mainAdLink;
    }

    public HashMap<String, AD> getSubAdList() {
        // Returns the live map, so any changes made by callers show up in the event.
        return subAdList == null ? new HashMap<String, AD>() : subAdList;
    }

    public HashMap<String, String> getSubAdSettingList() {
        return subAdSettingList == null ? new HashMap<String, String>() : subAdSettingList;
    }

    public String getSubAdKey() {
        // Picks keys round robin in insertion order: with three keys, the calls return the keys at
        // 0, 1 and 2, then 0 again. The index is stored in the object, so every call moves it on,
        // whether or not the caller uses the key.
        int size = subAdKeyList.size();
        if (subAdKeyList != null && size > 0) {
            subAdIndex++;

            // Wraps around once the index passes the last key.
            if (subAdIndex >= size) {
                subAdIndex = 0;
            }

            String key = subAdKeyList.get(subAdIndex);
            // An empty key name is returned as null, the same as having no sub ads.
            return key == null || key.isEmpty() ? null : key;

        } else {
            return null;
        }
    }

    public ArrayList<AD> getBottomAdList() {
        return bottomAdList == null ? new ArrayList<AD>() : bottomAdList;
    }

    public String getVideoAd() {
        return videoAd == null ? "" : videoAd;
    }

    public String getEtcResult() {
        return etc_result == null ? "1" : etc_result;
    }

    public String getEtcPrize() {
        return etc_prize == null ? "1" : etc_prize;
    }

    public String getBackground() {
        return background;
    }

    public ArrayList<String> getQuizImgList() {
        return (eventImgList != null) ? eventImgList : new ArrayList<String>();
    }

    public ArrayList<HashMap<String, String>> getReadyInfoList() {
        return readyInfoList == null || readyInfoList.isEmpty() || readyInfoList.size() < 1 ? null
                : readyInfoList;
    }

    public boolean isShowUserComment() {
        return commentFlag == null || !commentFlag.equals("1") ? false : true;
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    public void setStreamingUrl(String url) {
        // url must be non-null because isEmpty is called on it; an empty string turns streaming
        // off and any other value turns it on.
        if (!url.isEmpty()) {
            isStreaming = true;
        } else {
            isStreaming = false;
        }

        streamingUrl = url;
    }

    public String getStreamingUrl() {
        return streamingUrl != null ? streamingUrl : "";
    }

    public String getIosStreamingUrl() {
        return iosStramingUrl != null ? iosStramingUrl : "";
    }

    public boolean useBettingOpt() {
        return useBettingOpt;
    }

    public String getBettingChipIcon() {
        return bettingChipIcon;
    }

    public boolean isDrawOpen() {
        return drawOpen != null && drawOpen.equals("1");
    }

    public boolean hasVideoConference() {
        return hasVideoConference;
    }

    public boolean hasVideoCall() {
        return hasVideoCall;
    }

    public String getVideoStreamHost() {
        return videoStreamHost;
    }

    public boolean isSurveyResultOpen() {
        return surveyResultOpen != null && surveyResultOpen.equals("1");
    }

    public String getSurveyNo() {
        // A missing or empty number reads as "0"; getInviNo applies the same rule.
        return surveyNo != null && !surveyNo.isEmpty() ? surveyNo : "0";
    }

    public String getInviNo() {
        return inviNo != null && !inviNo.isEmpty() ? inviNo : "0";
    }

    public void setAutoExec(String flag) {
        autoExec = flag;
    }

    public boolean isAutoExec() {
        return autoExec != null && autoExec.equals("1");
    }

    public void setDownloadedQuizImgList(HashMap<String, File> list) {
        downloadedQuizImgList = list;
    }

    public HashMap<String, File> getDownloadedQuizImgList() {
        // When no map was set, a fresh empty map is returned each time, so entries put into it are
        // lost and only the setter stores a map.
        return downloadedQuizImgList == null ? new HashMap<String, File>() : downloadedQuizImgList;
    }

    public void setDownloadedSubAdImgList(HashMap<String, File> list) {
        downloadedSubAdImgList = list;
    }

    public HashMap<String, File> getDownloadedSubAdImgList() {
        return downloadedSubAdImgList == null ? new HashMap<String, File>()
                : downloadedSubAdImgList;
    }

    public void setDownloadedBottomAdImgList(HashMap<String, File> list) {
        downloadedBottomAdImgList = list;
    }

    public HashMap<String, File> getDownloadedBottomAdImgList() {
        return downloadedBottomAdImgList == null ? new HashMap<String, File>()
                : downloadedBottomAdImgList;
    }

    // 관리자 설정 노출 setter, getter 연결

    public boolean isShowQuestion() {
        // Only the exact string "1" shows the element; any other value, or null after the bare
        // constructors, hides it.
        return questionFlag == null || !questionFlag.equals("1") ? false : true;
    }

    public boolean isShowStats() {
        return statsFlag == null || !statsFlag.equals("1") ? false : true;
    }

    public boolean isShowUser() {
        return userFlag == null || !userFlag.equals("1") ? false : true;
    }

    public boolean isShowOwnerMsg() {
        return ownerMsgFlag == null || !ownerMsgFlag.equals("1") ? false : true;
    }

    public String getScoreFlag() {
        // Returns the raw flag string rather than a boolean, with null turned into an empty
        // string.
        return scoreFlag != null ? scoreFlag : "";
    }

    public String getRankFlag() {
        return rankFlag != null ? rankFlag : "";
    }

    // 유저 ui 부분
    public void setBGMFlag(String flieHash) {
        // Stores the value as given, and getBGMFlag turns a stored null into an empty string.
        bgmFlag = flieHash;
    }

    public String getBGMFlag() {
        return bgmFlag != null ? bgmFlag : "";
    }

    public void setEffectFlag(String fileHash) {
        effectFlag = fileHash;
    }

    public String getEffectFlag() {
        return effectFlag != null ? effectFlag : "";
    }

    /**
     * These channel values are plain holders that callers set and read, and nothing in this class
     * computes them.
     */
    public void setMyRankInCh(String rank) {
        myRank = rank;

    }

    public String getMyRankFromCh() {
        return myRank;
    }

    public void setMyScoreInCh(String score) {
        myScore = score;
    }

    public String getMyScoreFromCh() {
        return myScore;
    }

    public void setSpendableChipInCh(String value) {
        spendableChip = value;
    }

    public String getSpendableChipFromCh() {
        return spendableChip;
    }

    public void setQuizPlayStat(String value) {
        quizPlayStat = value;
    }

    public String getQuizPlayStat() {
        return quizPlayStat;
    }

    public void setLogSec(String value) {
        logSec = value;
    }

    public String getLogSec() {
        return logSec;
    }

    public ArrayList<PrizeUser> getPrizeUserList() {
        return prizeUserList;
    }

    public Boolean useVCS() {
        // Returns a boxed Boolean that is never null; it is true only when vcs is "1".
        return vcs != null && vcs.equals("1");
    }

    public String getVCSOpt() {
        return vcsOpt;
    }
}
