/*
 * An error record with two constructors for two report shapes, one that folds the request details
 * into a single content string and one that records a response time. toString prints all nine
 * fields, including the ones the chosen constructor left null.
 */
package melvivio.stime.module.object;

public class ErrorItem {
    private String wdate;
    private String type;
    private String ip;
    private String content;
    private String uid;
    private String uname;
    private String url;
    private String mode;
    private String time;

    public ErrorItem(int date, String type, String ip, String url,
                     String mode, String ret, String uid, String uname) {
        wdate = String.valueOf(date);
        this.type = type;
        this.ip = ip;
        // Folds the URL, mode and return value into one string, such as URL:a, MODE:b, RET:null
        // when ret is null. The url and mode fields stay null in this form.
        content = "URL:" + url + ", MODE:" + mode + ", RET:" + (ret == null ? "null" : ret);
        this.uid = uid;
        this.uname = uname;
    }

    public ErrorItem(String type, String ip, int time, String url, String mode, String uid){
        this.type = type;
        // Adds an ms suffix, so 250 becomes 250 ms, while wdate, content and uname stay null.
        this.time = String.valueOf(time) + " ms";
        this.ip = ip;
        this.url = url;
        this.mode = mode;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "ErrorItem{" +
                "wdate='" + wdate + '\'' +
                ", type='" + type + '\'' +
                ", ip='" + ip + '\'' +
                ", content='" + content + '\'' +
                ", uid='" + uid + '\'' +
                ", uname='" + uname + '\'' +
                ", url='" + url + '\'' +
                ", mode='" + mode + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
