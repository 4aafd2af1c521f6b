/*
 * Holds one notice record built from a string map, keeping every value as a string. The getters
 * convert the two date fields to int when read, and return "" in place of a null link, link type,
 * display timer or display option. Parceling packs all ten fields into one Bundle, and the Parcel
 * constructor reads that Bundle back under the same keys, so the two key lists must change
 * together.
 */
package melvivio.stime.module.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class NoticeItem implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    private String no;
    private String wdate;
    private String ldate;
    private String title;
    private String use;
    private String content;
    private String link;
    private String linkType;
    private String displayTimer;
    private String displayOpt;


    /**
     * The map keys use underscores (link_type, display_timer, display_opt), while the parcel
     * Bundle uses camelCase keys. Any key missing from the map leaves its field null.
     */
    public NoticeItem(HashMap<String, String> data) {
        this.no = data.get("no");
        this.wdate = data.get("wdate");
        this.ldate = data.get("ldate");
        this.title = data.get("title");
        this.use = data.get("use");
        this.content = data.get("content");
        this.link = data.get("link");
        this.linkType = data.get("link_type");
        this.displayTimer = data.get("display_timer");
        this.displayOpt = data.get("display_opt");
    }

    public String getNo() {
        return no;
    }


    /**
     * Parsing happens on every call, not at construction. A stored "1500" returns 1500, but a
     * null, empty or non-numeric wdate throws NumberFormatException here.
     */
    public int getWdate() {
        return Integer.parseInt(wdate);
    }

    /**
     * Follows the same parse rule as getWdate, so a null or non-numeric ldate throws
     * NumberFormatException.
     */
    public int getLdate() {
        return Integer.parseInt(ldate);
    }

    public String getTitle() {
        return title;
    }

    public String getUse() {
        return use;
    }

    public String getContent() {
        return content;
    }

    /**
     * The getters from here down return "" for null. The ones above return null as stored.
     */
    public String getLink() {
        return (link != null) ? link : "";
    }

    public String getLinkType() {
        return (linkType != null) ? linkType : "";
    }

    public String getDisplayTimer() {
        return (displayTimer != null) ? displayTimer : "";
    }

    public String getDisplayOpt() {
        return (displayOpt != null) ? displayOpt : "";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // These ten keys must match the getString keys in the Parcel constructor exactly, or the
        // rebuilt item gets null fields.
        Bundle bundle = new Bundle();

        bundle.putString("no", no);
        bundle.putString("wdate", wdate);
        bundle.putString("ldate", ldate);
        bundle.putString("title", title);
        bundle.putString("use", use);
        bundle.putString("content", content);
        bundle.putString("link", link);
        bundle.putString("linkType", linkType);
        bundle.putString("displayTimer", displayTimer);
        bundle.putString("displayOpt", displayOpt);

        parcel.writeBundle(bundle);
    }

    /**
     * createFromParcel hands the Parcel to the Parcel constructor, which expects exactly the
     * single Bundle written by writeToParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new NoticeItem(source);
        }

        @Override
        public Object[] newArray(int i) {
            return new NoticeItem[i];
        }
    };

    /**
     * Bundle.getString returns null for an absent key, so any field missing from the Bundle comes
     * back null.
     */
    public NoticeItem(Parcel source) {
        Bundle bundle = source.readBundle();

        this.no = bundle.getString("no");
        this.wdate = bundle.getString("wdate");
        this.ldate = bundle.getString("ldate");
        this.title = bundle.getString("title");
        this.use = bundle.getString("use");
        this.content = bundle.getString("content");
        this.link = bundle.getString("link");
        this.linkType = bundle.getString("linkType");
        this.displayTimer = bundle.getString("displayTimer");
        this.displayOpt = bundle.getString("displayOpt");
    }
}
