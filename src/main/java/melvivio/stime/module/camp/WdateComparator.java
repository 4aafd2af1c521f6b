/*
 * Orders post maps by wdate parsed as an int, larger values first, because o2 is compared against
 * o1.
 */
package melvivio.stime.module.camp;

import java.util.Comparator;
import java.util.HashMap;

class WdateComparator implements Comparator<HashMap<String, Object>> {

    @Override
    public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
        return Integer.compare(Integer.parseInt((String)o2.get("wdate")), Integer.parseInt((String)o1.get("wdate")));
    }
}
