/*
 * Pulls connection details from a parsed SegioMessage, where data fields 1 to 4 give the event id,
 * connection info, host and port. SegioMessage.get returns "" for a missing field.
 */
package melvivio.stime.module.object;

public class Stime {

    private SegioMessage      rawMsg      ;
    private String eventId    ;
    private String connInfo   ;
    private String ip;

    public int getPort() {
        return port;
    }

    private int port;

    public Stime(SegioMessage rawMsg) throws Exception {

        this.rawMsg = rawMsg;

        eventId = rawMsg.get(1);
        connInfo = rawMsg.get(2);
        // only the first host is used when several are listed
        if(rawMsg.get(3).contains(",")) {
            ip = rawMsg.get(3).split(",")[0];
        }
        else {
            ip = rawMsg.get(3);
        }

        // A port of "" or a non-numeric value throws NumberFormatException out of the constructor.
        port = Integer.parseInt(rawMsg.get(4));
    }

    public SegioMessage getRawMsg() {
        return rawMsg;
    }

    public String getEventId() {
        return eventId;
    }

    public String getConnInfo() {
        return connInfo;
    }

    public String getHost() {
        return ip;
    }





}
