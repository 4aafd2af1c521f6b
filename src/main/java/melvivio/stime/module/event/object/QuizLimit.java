/*
 * Wraps a camp's number and name, read from a raw string map under the keys "cafeNo" and
 * "cafeName"; a missing key leaves its field null.
 */
package melvivio.stime.module.event.object;

import java.util.HashMap;

public class QuizLimit {
    private String campNo;
    private String campName;

    public QuizLimit(HashMap<String,String> rawData){
        this.campNo = rawData.get("cafeNo");
        this.campName = rawData.get("cafeName");
    }

    public String getCampNo(){ return campNo; }
    public String getCampName(){ return campName; }


}
