package melvivio.stime.module.camp.util;

import android.os.Build;
import android.os.StrictMode;

import melvivio.stime.module.util.Debug;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Url 정보를 이용해서 Doc 파싱 기능을 만들기 위한
 */
public class UrlLinkParsingHelper {


    private String url;

    private String title = "";

    private String src="";

    private String description="";


    public UrlLinkParsingHelper(String url) {
        // Allows network use on the calling thread so the blocking Jsoup call in parsing() is not
        // rejected by StrictMode. The policy stays on that thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        if(!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        this.url = url;
    }

    public boolean parsing(){
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                if(url.contains("http://")){
                    url = url.replace("http://", "https://");
                }
            }
            Document document = Jsoup.connect(this.url).get();

            Elements metaTags = document.select("meta");
            for (int i = 0; i < metaTags.size(); i++) {
                Element tag = metaTags.get(i);
                String type = tag.attr("property");
                if (type == null || type.isEmpty()) continue;

                // Matching is by substring, and a later matching meta tag overwrites an earlier
                // value.
                if (type.contains("og:title")) title = tag.attr("content");
                else if (type.contains("og:image")) src = tag.attr("content");
                else if (type.contains("og:description")) description = tag.attr("content");
            }

            if(title.isEmpty()) {
                Elements titleElement = document.select("title");
                if(titleElement.size() > 0) {
                    title = titleElement.get(0).text();
                }
            }

            if(src.isEmpty()) {
                Elements elements = document.select("img");
                if(elements.size() > 0) {
                    src = elements.get(0).attr("src");
                }
            }
            // Image sources without "http", such as relative paths, become an empty string.
            if(!src.contains("http")) src = "";

            return true;
        } catch (Exception e) {
            Debug.err(e);
        }

        return false;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        // Truncates the stored title to 25 chars without an ellipsis.
        if(title.length() > 25)
            title = title.substring(0, 25);

        return this.title;
    }

    public String getPhoto() {
        return this.src;
    }

    public String getDescription() {
        // Gives at most 53 chars (50 plus "..."). Repeated calls return the same text.
        if(description.length() > 50)
            description = description.substring(0, 50) + "...";

        return this.description;
    }
}
