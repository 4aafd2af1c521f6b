/*
 * Turns the server's configuration map into version, web domain, maintenance, intro image and
 * country list settings. It also builds endpoint URLs from the stored scheme and host. The static
 * set and get methods write a whole instance to one cache file and read it back. Both call
 * checkDir first, which fixes the file path on its first use. The two event numbers are static, so
 * each new construction replaces them for every instance, and serialization never stores them.
 * Some getters return relative paths, to which callers must add a host.
 */
package melvivio.stime.module.object;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.util.Debug;

public class MetaData implements Serializable
{
    /**
     * A fixed version id, so cache files written earlier still read back after compatible changes.
     */
    private static final long serialVersionUID = -5899259677069492890L;
    /**
     * These are static, so all instances share them and Java serialization skips them. An instance
     * read from the cache reports what the last constructor in this process set, or empty strings
     * if none ran.
     */
    private static Double mainEventNo;
    private static Double loveCoinEvent;

    /**
     * Stays 0 when the ver section is absent.
     */
    private int verCode;
    private boolean forceUpdateFlag = false;

    private String app_open;

    //웹 도메인
    private String host;
    /**
     * Used as the prefix of most URLs, with no default applied when it is missing.
     */
    private String scheme;

    private String about;
    private String help;
    private String serverType;
    private String eventPage;

    //점검관련
    private String overhaulFlag;
    private String overhaulSDate;
    private String overhaulEDate;


    private String androidVideoUrl;

    /**
     * Filled only when both intro and intro.image exist, and null otherwise.
     */
    private ArrayList<String> introProgramList;
    private ArrayList<String> introBroadcasterList;

    /**
     * Taken as they are from cont, and null when their keys are missing.
     */
    private ArrayList<String> chargeCountryList;
    private ArrayList<String> adPurchaseCountryList;
    private ArrayList<String> useZipWebCountryList;

    /**
     * A static path pair worked out once by checkDir and used by both set and get.
     */
    private static String root;
    private static String cache;

    public MetaData(HashMap<String, Object> map)
    {
        // The ver section is optional: without it, forceUpdateFlag stays false and about and help
        // stay null.
        HashMap<String, Object> ver = (HashMap<String, Object>) map.get("ver");
        if (ver != null) {
            try {
                // A missing or non-integer android_code is logged and replaced by 1, because
                // parseInt throws on both.
                verCode = Integer.parseInt((String) ver.get("android_code"));
            }catch(Exception e){
                Debug.err(e);
                verCode = 1;
            }
            String forceFlag = (String) ver.get("android_force_update");
            // Only the exact string 1 turns on the forced update.
            if (forceFlag != null && forceFlag.equals("1"))
                forceUpdateFlag = true;
            about = (String) ver.get("about");
            help = (String) ver.get("help");
        }
        // Unlike ver, cont is required: if it is missing, the next line throws
        // NullPointerException out of the constructor.
        HashMap<String, Object> cont = (HashMap<String, Object>) map.get("cont");

        scheme = (String) cont.get("scheme");
        host = (String) cont.get("host");
        // Falls back to a fixed default domain, so the URL getters have a host even when the
        // server omits one.
        if(host == null) host = "stime.example";
        // String.valueOf turns a missing value into the text null, not a null reference.
        app_open = String.valueOf(cont.get("app_open_android"));
        if(app_open == null) app_open = "null";

        // A value of another numeric type would throw ClassCastException. Because the field is
        // static, this replaces the value that every instance reports.
        mainEventNo = (Double) cont.get("main_event");

        androidVideoUrl = (String) cont.get("android_video_url");
        // These two keys are read from the top-level map, not from cont.
        serverType = (String) map.get("server_type");
        eventPage = (String) map.get("event_page");

        // The overhaul section is optional: without it, isOverhaul is false and both dates are -1.
        HashMap<String, String> overhaul = (HashMap<String, String>) cont.get("overhaul");
        if(overhaul != null){
            overhaulFlag = overhaul.get("flag");
            overhaulSDate = overhaul.get("sdate");
            overhaulEDate = overhaul.get("edate");
        }

        HashMap<String, Object> intro = (HashMap<String, Object>) map.get("intro");
        if(intro != null) {
            HashMap<String, Object> image = (HashMap<String, Object>) intro.get("image");
            if(image != null) {
                introProgramList = (ArrayList<String>) image.get("type1");
                introBroadcasterList = (ArrayList<String>) image.get("type2");
            }
        }

        loveCoinEvent = (Double) cont.get("lovecoin_event");

        chargeCountryList = (ArrayList<String>) cont.get("charge_country_code");
        adPurchaseCountryList = (ArrayList<String>) cont.get("ad_purchase_country_code");
        useZipWebCountryList = (ArrayList<String>) cont.get("use_zipweb_country");

    }

    /**
     * Writes the instance to the single cache file after removing any old one. Failures are only
     * logged, so a failed write can leave a file that get later fails to read, and get then
     * returns null.
     */
    public static void set(MetaData metaData, Context context) {
        checkDir(context);
        File cacheFile = new File(cache);
        if (cacheFile.isFile()) {
            cacheFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(metaData);
            // Closing the object stream flushes its buffer to the file. The finally block then
            // closes the file stream a second time through closeQuietly.
            out.close();
        }catch(Exception e){
            Debug.err(e);
        }finally {
            closeQuietly(fos);
        }
    }

    /**
     * Returns null when no cache file exists or when the file cannot be read back as a MetaData,
     * for example because it is corrupt.
     */
    public static MetaData get(Context context) {
        checkDir(context);
        File cacheFile = new File(cache);
        if (!cacheFile.isFile()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cacheFile);
            ObjectInputStream in = new ObjectInputStream(fis);
            // The static event numbers are not restored here and keep their current values in this
            // process.
            MetaData metaData = (MetaData) in.readObject();
            in.close();
            return metaData;
        }catch(Exception e){
            Debug.err(e);
        }finally {
            closeQuietly(fis);
        }
        return null;
    }

    /**
     * Closes a non-null stream and only logs a failure, so a close error cannot replace the
     * caller's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            Debug.err(e);
        }
    }

    /**
     * Only the first call sets root and cache, using that call's Context cache directory, and
     * later calls reuse them. The directory is created if it is missing, so the file can be opened
     * for writing.
     */
    private static void checkDir(Context context) {
        if (root == null) {
            root = context.getCacheDir() + "/gt/data/";
            cache = root + "meta_bonihani.gt";
            File f = new File(root);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
        }
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getVerCode() {
        return verCode;
    }
    public String getAppOpen() { return app_open; }
    public boolean getForceUpdateFlag() {
        return forceUpdateFlag;
    }
    public String getAboutUrl() {
        return about;
    }

    public String getHelpUrl() {
        return help;
    }

    /**
     * Returns a path with no scheme or host, so the caller must add the host. String.format with
     * no arguments just returns the literal text.
     */
    public String getAdPurchaseUrl() { return String.format("/gt/coin/kr/m/my_ad_list.php"); }
    public String getVNAdPurchaseUrl() { return String.format("/gt/coin/vn/m_ad_charge.php"); }

    public String getAdPurchaseHistoryUrl() { return String.format("/gt/coin/kr/m_my_ad_list.php"); }
    public String getVNAdPurchaseHistoryUrl() { return String.format("/gt/coin/vn/m_my_ad_list.php"); }

    public String getMemberManagementUrl() {
        // Always uses https, whatever the stored scheme is, as do the other getters that hard-code
        // https.
        return String.format("https://%s/gt/stime/lib/uuser.action_sobang.php", host);
    }

    public String getPwFinderUrl() {
        return String.format("%s://%s/gt/pw_finder/index.php", scheme, host);
    }

    public String getRelayUrl() {
        return String.format("https://%s/gt/lib/login.php", host);
    }

    public String getZipcodeUrl() {
        return String.format("%s://%s/gt/zipcode_center.php", scheme, host);
    }

    public String getEventActionUrl() {
        return String.format("%s://%s/gt/stime/lib/room.action.php", scheme, host);
    }

    public String getCluaseActionUrl(){return String.format("%s://%s/gt/stime/lib/clause.action.php", scheme, host); }
    public String getUserExtUrl(){return String.format("%s://%s/gt/stime/lib/user_ext.action.php", scheme, host); }

    public String getFrontWebUrl(){
        // Always uses http and ignores the stored scheme.
        return String.format("http://%s/gt/web_event/", host);
    }

    public String getMainActionUrl() {
        return String.format("%s://%s/gt/stime/lib/app_main.action.php", scheme, host);
    }

    public String getCoinUrl() {
        return String.format("%s://%s/gt/coin/lib/inapp.action.php", scheme, host);
    }

    public String getHeartUrl(){
        return String.format("%s://%s/gt/coin/lib/heart.action.php", scheme, host);
    }
    public String getHeartChargeUrlKor(){
        return String.format("/gt/heart/kr/charge.php");
    }
    public String getHeartChargeUrlVn() { return String.format("/gt/heart/vn/charge.php"); }

    public String getHeartChargeUrl(){
        return String.format("%s://%s/gt/coin/lib/inapp_charge.action.php", scheme, host);
    }

    public String getHeartChargeListUrl(){
        return String.format("%s://%s/gt/coin/lib/charge.action.php", scheme, host);
    }

    public String getHeartAdUpUrl(){
        return String.format("%s://%s/gt/coin/lib/ad.action.php", scheme, host);
    }

    public String getShopUrlKor() { return String.format("https://shop.stime.example/html/consume/tya_shop.php"); }

    public String getShopUrlVn() { return String.format("https://dnshop.stime.example/html/consume/tya_shop.php"); }

    public String getDevActionUrl() {
        return String.format("%s://%s/gt/stime/lib/dev.action_sobang.php", scheme, host);
    }

    public String getBoardActionUrl() {
        return String.format("%s://%s/gt/stime/lib/brd.action.php", scheme, host);
    }

    public String getCampActionUrl() {
        return String.format("%s://%s/gt/stime/lib/cafe.action.php", scheme, host);
    }
    /**
     * The host parameter hides the field, so these four URLs use the caller's host with the stored
     * scheme.
     */
    public String getCampPostActionUrl(String host) { return String.format("%s://%s/gt/stime/lib/cafe_post.action.php", scheme, host); }
    public String getCampCommentActionUrl(String host) { return String.format("%s://%s/gt/stime/lib/cafe_comment.action.php", scheme, host); }
    public String getCampVoteActionUrl(String host) { return String.format("%s://%s/gt/stime/lib/cafe_vote.action.php", scheme, host); }
    public String getCampApplyActionUrl(String host) { return String.format("%s://%s/gt/stime/lib/camp_apply.action.php", scheme, host); }
    public String getCampUserActionUrl() { return String.format("%s://%s/gt/stime/lib/cafe_user_info.action.php", scheme, host); }
    public String getUserDelUrl() { return String.format("%s://%s/gt/stime/lib/user_urm.php", scheme, host); }

    public String getHistoryActionUrl() {
        return String.format("%s://%s/gt/stime/lib/cafe_history.action.php", scheme, host);
    }

    public String getNoticeViewUrl() {
        return String.format("%s://%s/gt/stime/m/brd/notice_view.php", scheme, host);
    }

    public String getNewsFeedActionUrl() { return String.format("%s://%s/gt/stime/lib/news_feed.action.php", scheme, host);}

    public String getNoticeActionUrl() { return String.format("%s://%s/gt/stime/lib/pop_notice.action.php", scheme, host);}

    public String getSurveyActionUrl() { return String.format("%s://%s/gt/stime/lib/survey.action.php", scheme, host);}

    public String getSurveyAnswerActionUrl() { return String.format("%s://%s/gt/stime/lib/survey_answer.action.php", scheme, host);}
    public String getInviActionUrl() { return String.format("%s://%s/gt/stime/lib/invi_event.action.php", scheme, host);}

    public String getQuizActionUrl() { return String.format("%s://%s/gt/stime/lib/quiz.action.php", scheme, host);}
    public String getEventOpenActionUrl() { return String.format("%s://%s/gt/ch_open.php", scheme, host);}
    public String getBlackListActionUrl() { return String.format("%s://%s/gt/stime/lib/blacklist.action.php", scheme, host);}

    public String getAuthManagementUrl() { return String.format("https://%s/gt/lib/auth.php", host);}

    public String getCampGuideUrl(){ return String.format("%s://%s/gt/stime/admin/guide_camp.php", scheme, host); }
    public String getGuardianAgreeUrl(){ return String.format("https://%s/gt/stime/m/homepage/checkplus_main.php", host); }

    public String getPhotoQuizUrl(){ return String.format("%s://%s/gt/stime/lib/photo_quiz.action.php", scheme, host); }
    public String getDebugActionUrl(){ return String.format("%s://%s/gt/stime/lib/debug.action.php", scheme, host); }
    public String getRoomStreamingActionUrl(){ return String.format("%s://%s/gt/stime/lib/room_streaming_view.action.php", scheme, host); }
    public String getReceiptUrl(){ return String.format("%s://%s/gt/stime/lib/event_receipt.action.php", scheme, host); }
    public String getClauseActionUrl(){ return String.format("%s://%s/gt/stime/lib/clause.action.php", scheme, host); }

    public String getQuizGameActionUrl() { return String.format("%s://%s/gt/stime/lib/qz_game.action.php", scheme, host);}
    public String getMainHomePageUrl(){ return String.format("%s://%s/gt/stime/m/homepage/ebsebs_main.php", scheme, host); }

    /**
     * Maps a view key to a relative path. An unknown key or a key with different case gives an
     * empty string, and a null key throws NullPointerException from the string switch.
     */
    public String getViewUrls(String key) {
        String url = "";
        switch (key){
            case "roomStudy":
                url = "/gt/stime/m/admin/study_info.php";
                break;
            case "surveyResult":
                url = "/gt/stime/m/admin/survey_result.php";
                break;
            case "quizList":
                url = "/gt/stime/m/admin/quiz_register.php";
                break;
            case "room":
                url = "/gt/stime/m/admin/room_edit_list.php";
                break;
            case "inviEventForm":
                url = "/gt/stime/m/admin/invi_form.php";
                break;
            case "cafe_post_vote":
                url = "/gt/stime/lib/cafe_post.vote.php";
                break;
            case "cafe_post_photo":
                url = "/gt/stime/lib/cafe_post.photo.php";
                break;
        }
        return url;
    }

    /**
     * Uses the same lookup as getViewUrls: each key gives a relative image directory ending in a
     * slash, and an unknown key gives an empty string.
     */
    public String getImgDir(String key){
        String dir = "";
        switch (key){
            case "default":
                dir = "/gt/data/image/default/";
                break;
            case "oper":
                dir = "/gt/data/image/oper/";
                break;
            case "room":
                dir = "/gt/data/image/room/";
                break;
            case "quiz":
                dir = "/gt/data/image/quiz/";
                break;
            case "survey":
                dir = "/gt/data/image/survey/";
                break;
            case "profile":
                dir = "/gt/data/image/profile/";
                break;
            case "profileThumb":
                dir = "/gt/data/image/profile/thumb/";
                break;
            case "panel":
                dir = "/gt/data/image/panel/";
                break;
            case "cafe":
                dir = "/gt/data/image/cafe/";
                break;
            case "standbyScreen":
                dir = "/gt/data/image/screen/";
                break;
            case "profileCover":
                dir = "/gt/data/image/profile_cover/";
                break;
            case "profileCoverThumb":
                dir = "/gt/data/image/profile_cover/thumb/";
                break;
            case "apply":
                dir = "/gt/cafe/photo/";
                break;
        }
        return dir;
    }

    /**
     * Only camp_vod is recognized, and any other key gives an empty string; getAttachDir works the
     * same way for camp_attach.
     */
    public String getVodDir(String key){
        String dir = "";
        switch (key){
            case "camp_vod":
                dir = "/gt/cafe/vod/";
                break;
        }
        return dir;
    }

    public String getAttachDir(String key){
        String dir = "";
        switch (key){
            case "camp_attach":
                dir = "/gt/cafe/attach/";
                break;
        }
        return dir;
    }

    public String getMainEventNo()
    {
        if(mainEventNo != null){
            // Rounds to the nearest long so the number prints without a decimal point: 12.0 gives
            // 12, and 12.5 gives 13.
            long roundVal = Math.round(mainEventNo);
            return String.valueOf(roundVal);
        }
        return "";
    }

    public String getLoveCoinEventNo()
    {
        // Uses the same rounding as getMainEventNo, so 7.0 gives 7, and gives an empty string when
        // the value is unset.
        if(loveCoinEvent != null){
            long roundVal = Math.round(loveCoinEvent);
            return String.valueOf(roundVal);
        }

        return "";
    }

    public String getServerType()
    {
        return serverType;
    }
    public String getEventPage(){
        return eventPage;
    }


    public String getAndroidVideoUrl()
    {
        return androidVideoUrl;
    }
    
    //점검 관련 접근자
    public boolean isOverhaul(){
        // Only the exact string 1 counts as maintenance, so null or any other value returns false.
        if(overhaulFlag != null && overhaulFlag.equals("1"))
            return true;
        return false;
    }
    public long getOverhaulSDate(){
        // Returns -1 when the start date is absent. A non-numeric value throws
        // NumberFormatException to the caller, and getOverhaulEDate behaves the same way.
        if(overhaulSDate != null)
            return Long.parseLong(overhaulSDate);
        return -1;
    }
    public long getOverhaulEDate(){
        if(overhaulEDate != null)
            return Long.parseLong(overhaulEDate);
        return -1;
    }

    public ArrayList<String> getIntroProgramList(){
        // Returns the stored list itself, which may be null, so a change made by the caller shows
        // in this object; the other list getters behave the same way.
        return introProgramList;
    }
    public ArrayList<String> getIntroBroadcasterList(){
        return introBroadcasterList;
    }

    public ArrayList<String> getChargeCountryList(){
        return chargeCountryList;
    }
    public ArrayList<String> getAdPurchaseCountryList() { return adPurchaseCountryList; }

    public ArrayList<String> getUseZipWebCountryList(){
        return useZipWebCountryList;
    }
    public String getBonihaniLoginUrl(){ return String.format("https://%s/gt/lib/login_bonihani.php", host); }
    /**
     * A relative directory with no host, unlike the image hosts below.
     */
    public String getEventAdvDir(){ return String.format( "/gt/data/ad_img/"); }

    //이미지 서버 주소
    public String getMainImgHost() { return String.format("http://mimg.stime.example"); }
    public String getSubImgHost() { return String.format("http://img.stime.example"); }
}
