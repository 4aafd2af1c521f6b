/*
 * Holds four address strings copied from a string map when the object is built. It offers a getter
 * for each and a display form that joins three of them with spaces.
 */
package melvivio.stime.module.object;

import java.util.HashMap;

public class Address {
    private String zipcode;
    private String sido;
    private String sigungu;
    private String eupmyeondong;

    /**
     * Each field reads its own key, and a missing key leaves that field null.
     */
    public Address(HashMap<String, String> map){
        zipcode = map.get("zipcode");
        sido = map.get("sido");
        sigungu = map.get("sigungu");
        eupmyeondong = map.get("eupmyeondong");
    }

    public String getZipcode() {
        return zipcode;
    }
    public String getSido() {
        return sido;
    }
    public String getSigungu() {
        return sigungu;
    }
    public String getEupmyeondong() {
        return eupmyeondong;
    }

    @Override
    public String toString() {
        // Leaves out the zipcode and joins the three region parts with single spaces, so a null
        // part prints as the text null.
        return String.format("%s %s %s", sido, sigungu, eupmyeondong);
    }
}
