/*
 * A serializable pair of a banner image URL and a link URL, read from a string map.
 */
package melvivio.stime.module.object;

import java.io.Serializable;
import java.util.HashMap;

public class AdvBanner implements Serializable {
    /**
     * A fixed version id, so stored instances stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 9041892307585563036L;
    private String bannerUrl;
    private String linkUrl;

    public AdvBanner(HashMap<String, String> map)
    {
        // The keys are banner and link, and an absent key gives a null field.
        bannerUrl = map.get("banner");
        linkUrl = map.get("link");
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
