/*
 * Wraps one ad entry from a raw object map, pulling out its number, heart count, view state, video
 * reference, description, link, keywords and type. setAdContent does all the parsing once, inside
 * the map constructor. The video value is kept whole for Camp_AD paths and otherwise reduced to a
 * YouTube video id by extractYoutubeId. getAdKeywordStr picks one keyword at random on each call.
 * The raw map and the parsed fields travel together in one Bundle, so writeToParcel and the Parcel
 * constructor must use the same keys.
 */
package melvivio.stime.module.camp.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import melvivio.stime.module.util.Debug;

/**
 * @Class CampAdv.java
 * @Brief camp ad 객체클래스
 */
public class CampAdv implements Serializable, Parcelable {
    /**
     * Holds the caller's map itself; setAdContent replaces this initial empty map with it.
     */
    private HashMap<String, Object> data = new HashMap<>();

    private String adNo;
    private float adHeart; // 광고 하트 개수
    private String adVideo;
    private String adDescription;
    private ArrayList<String> keywordList = new ArrayList<>();

    private Boolean watchAd = false; // 광고 시청 여부
    private long viewTime = 0;

    private String adType;
    private String adLink;

    public CampAdv(HashMap<String, Object> ad) {
        setAdContent(ad);
    }

    private void setAdContent(HashMap<String, Object> ad) {
        data = ad;
        adNo = (String) data.get("no");
        // "heart" and "viewTime" are read through toString, so any number type or numeric string
        // works; viewTime drops its fraction, so 12.9 becomes 12.
        adHeart = Float.valueOf(data.get("heart").toString());
        // "view" must be a Double or absent; the ad counts as watched only when it equals 1.
        Double watchYn = (Double) data.get("view");
        viewTime = (long)Double.parseDouble(data.get("viewTime").toString());

        if(watchYn != null && watchYn==1) watchAd = true;

        // A missing video value makes contains throw; that is caught and logged, adVideo stays
        // null, and getAdVideo returns "".
        try {
            String adVdUrl = (String) data.get("video");
            //Camp_AD 경로 : Full_url
            if (adVdUrl.contains("Camp_AD"))
                adVideo = adVdUrl;
            //그 외 : Youtube VideoID
            else {
                adVideo = extractYoutubeId(adVdUrl);
            }
        } catch (Exception e) { Debug.err(e); }

        if (data.get("description") != null)
            adDescription = (String) data.get("description");
        if (data.get("link") != null)
            adLink = (String) data.get("link");

        if (data.get("keywords") != null) {
            String adKeyword = (String)data.get("keywords");

            if ( !adKeyword.isEmpty()) {
                // "a,b" becomes ["a","b"] and "a" becomes ["a"]; no trimming, so "a, b" keeps "
                // b".
                if(adKeyword.contains(",")) {
                    String[] keywordList = adKeyword.split(",");
                    if ( !this.keywordList.isEmpty() )
                        this.keywordList.clear();
                    this.keywordList.addAll(Arrays.asList(keywordList));
                }
                else {
                    if ( !keywordList.isEmpty() )
                        this.keywordList.clear();
                    keywordList.add(adKeyword);
                }
            }
        }
        if (data.get("type") != null)
            adType = (String) data.get("type");
    }

    public String getAdType() {
        return adType == null ? "" : adType;
    }

    public String getAdNo() {
        return adNo == null ? "" : adNo;
    }

    public long getViewTime() {
        return viewTime;
    }

    public Float getAdHeart() {
        return adHeart;
    }

    public void setWatchAd(Boolean navigateHere) {
        watchAd = navigateHere;
    }

    public Boolean getWatchAd() {
        return watchAd;
    }

    public String getAdVideo() {
        return adVideo == null ? "" : adVideo;
    }

    public String getAdDescription() {
        return adDescription == null ? "" : adDescription;
    }

    public String getAdLink() {
        return adLink == null ? "" : adLink;
    }

    //METHOD get Random Keyword
    public String getAdKeywordStr() {
        String keyword = "";

        // nextInt(size) returns 0 to size-1, so every keyword has an equal chance. An empty list
        // gives "".
        if (!keywordList.isEmpty()) {
            Random random = new Random();
            int randNum = random.nextInt(keywordList.size());

            if (randNum < 0)
                randNum = 0;

            keyword = keywordList.get(randNum);
        }

        return keyword;
    }

    public ArrayList<String> getKeywordList() {
        return keywordList;
    }

    /**
     * Parcelable을 Intent로 전달하기 위한 Creator
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CampAdv createFromParcel(Parcel in) {
            return new CampAdv(in);
        }

        @Override
        public CampAdv[] newArray(int size) {
            return new CampAdv[size];
        }
    };

    // get == Intent get
    protected CampAdv(Parcel in) {
        Bundle bundle = in.readBundle();

        data = (HashMap<String, Object>) bundle.getSerializable("data");
        adNo = bundle.getString("adNo");
        adHeart = bundle.getFloat("adHeart");
        adVideo = bundle.getString("adVideo");
        watchAd = bundle.getBoolean("watchAd");
        adDescription = bundle.getString("adDescription");
        adLink = bundle.getString("adLink");
        // May be null if the key was absent, unlike the map path, which always leaves a list.
        keywordList = bundle.getStringArrayList("keywordList");
        viewTime = bundle.getLong("viewTime");
        adType = bundle.getString("adType");
    }

    /**
     * Intent put == Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("data", data);
        bundle.putString("adNo", adNo);
        bundle.putFloat("adHeart", adHeart);
        bundle.putString("adVideo", adVideo);
        // watchAd is unboxed here, so it must not be null.
        bundle.putBoolean("watchAd", watchAd);
        bundle.putString("adDescription", adDescription);
        bundle.putString("adLink", adLink);
        bundle.putStringArrayList("keywordList", keywordList);
        bundle.putLong("viewTime", viewTime);
        bundle.putString("adType", adType);

        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String extractYoutubeId(String url) {
        String id = null;

        try {
            URL u = new URL(url);
            String query = u.getQuery();
            if (query != null) {
                String[] param = query.split("&");
                for (String row : param) {
                    String[] param1 = row.split("=");
                    if (param1[0].equals("v")) {
                        id = param1[1];
                    }
                }
            } else {
                if (url.contains("embed")) {
                    id = url.substring(url.lastIndexOf("/") + 1);
                } else if (url.contains("youtu.be")){
                    id = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception e) { Debug.err(e.toString()); }

        return id;
    }


}
