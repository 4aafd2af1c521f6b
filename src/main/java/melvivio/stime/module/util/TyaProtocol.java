/*
 * Rewrites protocol messages by replacing short codes with names from CS_ETC. The part before the
 * first tab-colon separator is split on semicolons, and its first field picks the message type.
 * Only two cases are rewritten: CHOK messages that have a fifth field, and CS messages whose
 * second field is ETC. In both, that field is a colon-separated list of comma-separated entries,
 * and each entry's first item is translated. Any other message is returned unchanged.
 */
package melvivio.stime.module.util;

public class TyaProtocol {

    /**
     * Maps each code to a name. The lookup compares the code exactly and stops at the first match.
     */
    private static final String[][] CS_ETC = {
            {"A", "bgm"},
            {"B", "effect"}
    };

    public static String gtDec(String msg) {

        String gtMsg = msg;
        // The separator is a regex split, so head[0] is the text before the first tab-colon.
        String[] head = msg.split("\t:");
        String[] body = head[0].split(";");
        String type = body[0];
        String strBody = "";

        if(type.equals("CHOK")) {
            // At least five fields are needed, so body[1] to body[3] exist when the message is
            // rebuilt below.
            if (body.length > 4) {
                String[] applicants = body[4].split(":");

                for (int i = 0; i < applicants.length; i++) {
                    String[] temp = applicants[i].split(",");
                    // An entry with no comma is kept as it is, so a bare "A" is not translated.
                    // For example, "A,3:B,5:C,1" becomes "bgm,3:effect,5:C,1", because C is not in
                    // the table.
                    if (temp.length > 1) {
                        for (int j = 0; j < CS_ETC.length; j++) {
                            if (CS_ETC[j][0].equals(temp[0])) {
                                temp[0] = CS_ETC[j][1];
                                break;
                            }
                        }

                        applicants[i] = temp[0];
                        for (int j = 1; j < temp.length; j++) {
                            applicants[i] += "," + temp[j];
                        }
                    }
                    if (!strBody.isEmpty())
                        strBody += ":";
                    strBody += applicants[i];
                }
                gtMsg = body[0] + ";" + body[1] + ";" + body[2] + ";" + body[3] + ";" + strBody;
                for (int k = 5; k < body.length; k++)
                    gtMsg += ";" + body[k];
                // The separator is appended even when the input had none, and head[1] follows it
                // only if present.
                gtMsg += "\t:";
                if (head.length > 1)
                    gtMsg += head[1];
            }
        }else if(type.equals("CS")) {

            // ETC 정보(bgm, effect) GT 변환
            if(body[1].equals("ETC")){
                // This branch expects at least three fields, since body[1] and body[2] are read
                // without a length check.
                String[] applicants = body[2].split(":");

                for (int i = 0; i < applicants.length; i++) {
                    String[] temp = applicants[i].split(",");
                    if (temp.length > 1) {
                        for (int j = 0; j < CS_ETC.length; j++) {
                            if (CS_ETC[j][0].equals(temp[0])) {
                                temp[0] = CS_ETC[j][1];
                                break;
                            }
                        }

                        applicants[i] = temp[0];
                        for (int j = 1; j < temp.length; j++) {
                            applicants[i] += "," + temp[j];
                        }
                    }
                    if (!strBody.isEmpty())
                        strBody += ":";
                    strBody += applicants[i];
                }
                strBody = "ETC;"+strBody;
                // The output holds only the type, ETC and the translated list. Fields after
                // body[2] and any text after the separator are not carried over.
                gtMsg = "CS;"+strBody;
            }
        }

        return gtMsg;
    }
}
