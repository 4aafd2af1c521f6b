/*
 * Groups a ucode with a list of opinion maps and a map of counts for one response to a nominating
 * vote.
 */
package melvivio.stime.module.camp.object;

import java.util.ArrayList;
import java.util.HashMap;

public class CampNominatingVoteResponseItem {
    private ArrayList<HashMap<String,String>> opinionArr;
    private HashMap<String,Integer> responseInfo;
    private String ucode;

    /**
     * Keeps the caller's list and map themselves, so later changes on either side show up on the
     * other.
     */
    public CampNominatingVoteResponseItem(String ucode, ArrayList<HashMap<String,String>> opinionArr, HashMap<String,Integer> responseInfo) {
        this.ucode = ucode;
        this.opinionArr = new ArrayList<>();
        this.opinionArr = opinionArr;
        this.responseInfo = new HashMap<>();
        this.responseInfo = responseInfo;
    }

    public String getUcode() {
        return ucode;
    }

    public ArrayList<HashMap<String, String>> getOpinionArr() {
        return opinionArr;
    }

    public HashMap<String, Integer> getResponseInfo() {
        return responseInfo;
    }
}
