/*
 * Holds one shop product built from a String-to-Object map. It keeps the whole map plus typed
 * copies of eight entries. heart_dc_cnt must hold a Double and the others Strings, or the casts
 * throw ClassCastException during construction. The getters turn null into "" or 0. Parceling
 * writes the map as a Serializable plus every field into one Bundle, and the Parcel constructor
 * reads them back under the same keys.
 */
package melvivio.stime.module.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class ShopProduct implements Serializable, Parcelable {

    private HashMap<String, Object>   data      = new HashMap<>();
    private String title;
    private String img;
    private String markedPrice;
    private String sellPrice;
    private String dcPrice;
    private String link;
    private String heartDc;
    private Double heartDcCnt;


    public ShopProduct(HashMap<String, Object> data) {

        setProductContent(data);

    }


    /**
     * Bundle.getDouble returns 0.0 for a missing key. Because writeToParcel writes the count
     * through its getter, a null count comes back as 0.0 rather than null.
     */
    protected ShopProduct(Parcel in) {


        Bundle bundle = in.readBundle();

        this.data = (HashMap<String, Object>) bundle.getSerializable("data");
        this.title = bundle.getString("title");
        this.img = bundle.getString("img");
        this.markedPrice = bundle.getString("markedPrice");
        this.sellPrice = bundle.getString("sellPrice");
        this.dcPrice = bundle.getString("dcPrice");
        this.link = bundle.getString("link");
        this.heartDc = bundle.getString("heartDc");
        this.heartDcCnt = bundle.getDouble("heartDcCnt");

    }


    private void setProductContent(HashMap<String, Object> data) {

        // The caller's map object itself is stored and later written whole into the parcel.
        this.data = data;


        this.title = (String)data.get("title");
        // The image comes from the list_img key, not a key named img.
        this.img = (String)data.get("list_img");
        this.markedPrice = (String)data.get("marked_price");
        this.sellPrice = (String)data.get("sell_price");
        this.dcPrice = (String)data.get("dc_price");
        this.link = (String)data.get("link");
        this.heartDc = (String)data.get("heart_dc");
        // A count stored as an Integer, such as 3, fails this cast with ClassCastException, while
        // 3.0 as a Double passes.
        this.heartDcCnt = (Double) data.get("heart_dc_cnt");

    }

    public String getTitle() {
        return (title == null) ? "" : title;
    }

    public String getImg() {
        return (img == null) ? "" : img;
    }

    public String getMarkedPrice() {
        return (markedPrice == null) ? "" : markedPrice;
    }

    public String getSellPrice() {
        return (sellPrice == null) ? "" : sellPrice;
    }

    public String getDcPrice() {
        return (dcPrice == null) ? "" : dcPrice;
    };

    public String getLink() {
        return (link == null) ? "" : link;
    }

    public String getHeartDc() {
        return (heartDc == null) ? "" : heartDc;
    }

    public Double getHeartDcCnt() {
        // Returns 0.0 for a null count, and the null check runs before any unboxing.
        return (heartDcCnt == null) ? 0 : heartDcCnt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle bundle = new Bundle();

        // Every value in the map must be Serializable, or writing the Bundle into the parcel
        // fails.
        bundle.putSerializable("data", data);

        bundle.putString("title", title);
        bundle.putString("img", img);
        bundle.putString("markedPrice", markedPrice);
        bundle.putString("sellPrice", sellPrice);
        bundle.putString("dcPrice", dcPrice);
        bundle.putString("link", link);
        bundle.putString("heartDc", heartDc);
        // The getter is used because putDouble takes a primitive, and passing a null Double
        // directly would throw NullPointerException on unboxing.
        bundle.putDouble("heartDcCnt", getHeartDcCnt());

        parcel.writeBundle(bundle);

    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new ShopProduct(source);
        }

        @Override
        public Object[] newArray(int i) {
            return new ShopProduct[i];
        }
    };
}
