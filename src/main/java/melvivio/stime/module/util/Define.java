/*
 * Holds shared constants and the string codecs for a '#'-marker text format and for voting text.
 * gtEnc turns reserved characters into short "#x#" markers. gtDec undoes both those markers and
 * longer "@#NAME#@" forms: it decodes the long forms first, then the short ones in a single regex
 * pass. voteEnc and voteDec are a separate matching pair, and newMacDec strips "{{name}}" macros
 * from text.
 */
package melvivio.stime.module.util;

import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Define {
    public static final String HOST = "service.example";
    public static final String HOME_URL = "http://"  + HOST;

    public static final int MAX_PHOTO_SIZE = 1440;

    // middleware
    public static final String META_URL = "https://" + HOST + "/gt/stime/meta_bonihani.gt";   // META 설정
    /**
     * Short markers written by gtEnc; each begins and ends with '#', which is why '#' itself needs
     * its own marker.
     */
    public static final String SLASH_NEW = "#s#";
    public static final String TAG_BEGIN = "#tb#";
    public static final String TAG_END = "#te#";
    public static final String SHARP_NEW = "#0#";
    public static final String TAB_NEW = "#t#";
    public static final String D_QUOTA_NEW = "#dq#";
    public static final String NEW_LINE_NEW = "#n#";
    /**
     * Long markers that gtDec accepts on input but gtEnc never produces.
     */
    public static final String NEW_LINE = "@#NL#@";

    public static final String COLON_NEW = "#C#";
    public static final String SEMICOLON_NEW = "#S#";
    public static final String DOT_NEW = "#e#";
    public static final String COMMA_NEW = "#c#";

    public static final String COLON = "@#COLON#@";
    public static final String SEMICOLON = "@#SEMICOLON#@";
    public static final String DOT = "@#DOT#@";

    public static final String TAB = "@#TAB#@";
    public static final String D_QUOTA = "@#D_QUOTA#@";

    // voting
    public static final String D_COLON = "@#D_COLON#@";
    public static final String GRAVE_ACCENT = "@#GA#@";
    public static final String UCODE = "@#UC#@";
    public static final String NUM_AND = "@#NA#@";

    /**
     * '#' must be replaced first: "a:b" becomes "a#C#b", and if '#' were escaped later that marker
     * would turn into "#0#C#0#". All line-break forms ("\r\n", "\r", "\n") collapse into one
     * "#n#", so gtDec restores them as "\n".
     */
    public static String gtEnc(String text) {
        return text == null ? null : text.replace("#", SHARP_NEW).replace("\t", TAB_NEW).replace("\"", D_QUOTA_NEW).replaceAll("\r\n|\r|\n", NEW_LINE_NEW).replace(":", COLON_NEW).replace(";", SEMICOLON_NEW).replace(".", DOT_NEW).replace(",", COMMA_NEW).replace("/", SLASH_NEW);
    }
    public static String gtDec(String text) {
        return text == null ? null : decodeNewMarkers(text.replace(TAB, "\t").replace(D_QUOTA, "\"").replace(NEW_LINE, "\n").replace(COLON, ":").replace(SEMICOLON, ";").replace(DOT, "."));
    }

    // Replaces the #...# markers in one left-to-right pass so a restored '#' never joins a marker.
    private static String decodeNewMarkers(String text) {
        // m.find resumes after the previous match, so encoded "#0#C#0#" matches "#0#" at index 0
        // and again at index 4, giving "#C#" and never the "#C#" that starts at index 2.
        Matcher m = Pattern.compile("#(0|t|dq|n|C|S|e|c|s)#").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String r;
            switch (m.group()) {
                case SHARP_NEW: r = "#"; break;
                case TAB_NEW: r = "\t"; break;
                case D_QUOTA_NEW: r = "\""; break;
                case NEW_LINE_NEW: r = "\n"; break;
                case COLON_NEW: r = ":"; break;
                case SEMICOLON_NEW: r = ";"; break;
                case DOT_NEW: r = "."; break;
                case COMMA_NEW: r = ","; break;
                // The regex has nine alternatives and the cases cover eight, so only "#s#" reaches
                // the default.
                default: r = "/"; break;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }
    /**
     * The colon pair is replaced first, leftmost and without overlap, so ":::" becomes
     * "@#D_COLON#@:"; voteDec restores the four markers in the same order.
     */
    public static String voteEnc(String text){return text == null ? null : text.replace("::",D_COLON).replace("`",GRAVE_ACCENT).replace("#&",NUM_AND).replace("#u#",UCODE);}
    public static String voteDec(String text){return text == null ? null : text.replace(D_COLON,"::").replace(GRAVE_ACCENT,"`").replace(NUM_AND,"#&").replace(UCODE,"#u#");}

    // {{...}} 매크로를 제거하고, 매크로 바로 뒤의 줄바꿈도 함께 제거한다.
    public static String newMacDec(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Each pass handles the first "{{" and the first "}}" after it; the update step copies the
        // builder back into text, so the returned text reflects every removal.
        for (; text.contains("{{"); text = builder.toString()) {
            int start = text.indexOf("{{");
            int end = text.indexOf("}}", start);
            // An unclosed macro ends the loop, so "a{{b" is returned unchanged.
            if (end <= -1) {
                break;
            }
            int nameStart = start + 2;
            // "v-enter" and "v-tab" are matched case-insensitively and removed without the
            // character that follows them.
            if (text.substring(nameStart, end).toLowerCase().equals("v-enter")) {
                builder.replace(start, end + 2, "");
            } else if (text.substring(nameStart, end).toLowerCase().equals("v-tab")) {
                builder.replace(start, end + 2, "");
            } else {
                int afterEnd = end + 2;
                int afterNewLine = end + 3;
                // The bounds check keeps subSequence inside the builder. Where the line separator
                // is "\n", "a{{x}}\nb" has start 1 and end 4, the character at 6 is "\n", and
                // delete(1, 7) leaves "ab".
                if (afterNewLine <= builder.length()
                        && builder.subSequence(afterEnd, afterNewLine).toString().equals(System.getProperty("line.separator"))) {
                    builder.delete(start, afterNewLine);
                } else {
                    builder.delete(start, afterEnd);
                }
            }
        }
        return text;
    }

    public static final String INSTALL_URL = "http://play.google.com/store/apps/details?id=melvivio.stime.bonihaniapp";
    public static final String FACEBOOK_APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Plain identifier strings and, below, two package names; nothing in this class reads them.
     */
    public static final String ISP = "ispmobile";
    public static final String BANKPAY = "kftc-bankpay";
    public static final String KB_APPCARD = "kb-acp";
    public static final String HYUNDAI_APPCARD = "hdcardappcardansimclick";
    public static final String TARGET_APP = "ebsebsapp";

    public static final String PACKAGE_ISP = "kvp.jjy.MispAndroid320";
    public static final String PACKAGE_BANKPAY = "com.kftc.bankpay.android";
}
