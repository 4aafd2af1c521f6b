/*
 * Reads connection parameters from a parsed server message: an auth key, a host, a port and an SSL
 * flag. The constructor checks the header first and throws GTimeRoomException, carrying the raw
 * message, when the header is not ROOMNO. Otherwise it reads the first four arguments in order.
 */
package melvivio.stime.module.object;

import melvivio.stime.module.core.exception.GTimeRoomException;

public class GTimeConn {
    private String header;
    private String host;
    private String authKey;
    private String reason;
    private SegioMessage rawMsg;
    private int port;
    private boolean isSSL;

    public GTimeConn(SegioMessage sMsg) throws GTimeRoomException {
        rawMsg = sMsg;
        header = rawMsg.getHeader();

        //에러 체크
        if(!header.matches("ROOMNO")){
            reason = sMsg.get(0);
            throw new GTimeRoomException(sMsg.getRawMsg());
        }

        authKey = rawMsg.get(0);
        // A comma-separated host list keeps only its first entry, so a,b gives a.
        if(rawMsg.get(1).contains(",")){
            host = rawMsg.get(1).split(",")[0];
        } else {
            host = rawMsg.get(1);
        }
        // A non-numeric port throws NumberFormatException out of the constructor.
        port = Integer.parseInt(rawMsg.get(2));
        // SSL is on whenever the fourth argument contains ssl3 anywhere in it.
        isSSL = rawMsg.get(3).contains("ssl3");
    }

    public SegioMessage getRawMsg() {
        return rawMsg;
    }

    public String getHeader() {
        return header;
    }

    public String getAuthKey() {
        // When the key contains a hash, it returns only the text before the first colon, so k:x#y
        // gives k.
        if(authKey.contains("#"))
             return authKey.split(":")[0];
        return authKey;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getReason() { return reason; }
    public boolean isSSL() { return isSSL; }
}
