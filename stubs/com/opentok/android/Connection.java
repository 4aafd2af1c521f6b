// Stand-in for the OpenTok Android SDK (Connection): one client's place in a stand-in session, with its id and data.
package com.opentok.android;

public class Connection {
    private final String connectionId;
    private final String data;

    Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getData() {
        return data;
    }
}
