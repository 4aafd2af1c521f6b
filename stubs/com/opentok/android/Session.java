// Stand-in for the OpenTok Android SDK (Session): no video service here (the served SDK wraps a native runtime that isn't served); a session connects locally and reports to its listeners on the main looper.
// Sessions with the same session id in this process see each other: a stream one publishes is reported to the others (received / dropped),
// with its connection's data, which a token carries after "data=" (as the host's token gives {"role":"moderator"}).
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {
    public interface SessionListener {
        void onConnected(Session session);
        void onDisconnected(Session session);
        void onStreamReceived(Session session, Stream stream);
        void onStreamDropped(Session session, Stream stream);
        void onError(Session session, OpentokError opentokError);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);
        void onConnectionDestroyed(Session session, Connection connection);
    }

    public static class SessionOptions {
    }

    public static class Builder {
        public enum TransportPolicy { All }
        public enum IncludeServers { All }
        public static class IceServer {
        }
    }

    /** Connected sessions of this process by session id. */
    private static final Map<String, List<Session>> connected = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Publisher, Stream> published = new LinkedHashMap<>();
    private final String sessionId;
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    private Connection connection;

    protected Session(Context context, String apiKey, String sessionId, boolean connectionEventsSuppressed,
                      SessionOptions options, Builder.TransportPolicy transportPolicy,
                      Builder.IncludeServers includeServers, Builder.IceServer[] iceServers,
                      String proxyUrl, boolean ipWhitelist, String iceConfigToken) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Joins the session as one connection; a missing session id or token is refused. */
    public void connect(final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != null) return;
                if (sessionId == null || sessionId.isEmpty()) {
                    onError(new OpentokError(OpentokError.ErrorCode.InvalidSessionId, "no session id"));
                } else if (token == null || token.isEmpty()) {
                    onError(new OpentokError(OpentokError.ErrorCode.AuthorizationFailure, "no token"));
                } else {
                    int data = token.indexOf("data=");
                    connection = new Connection(UUID.randomUUID().toString(), data < 0 ? null : token.substring(data + 5));
                    if (AudioDeviceManager.getAudioDevice() != null) AudioDeviceManager.getAudioDevice().startRenderer();
                    onConnected();
                    if (connectionListener != null) connectionListener.onConnectionCreated(Session.this, connection);
                    for (Session other : others()) for (Stream stream : other.published.values()) onStreamReceived(stream);
                    if (!connected.containsKey(sessionId)) connected.put(sessionId, new ArrayList<Session>());
                    connected.get(sessionId).add(Session.this);
                }
            }
        });
    }

    public void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection == null) return;
                for (Publisher p : new ArrayList<>(published.keySet())) unpublish(p);
                connected.get(sessionId).remove(Session.this);
                Connection left = connection;
                connection = null;
                if (AudioDeviceManager.getAudioDevice() != null) {
                    AudioDeviceManager.getAudioDevice().stopCapturer();
                    AudioDeviceManager.getAudioDevice().stopRenderer();
                }
                if (connectionListener != null) connectionListener.onConnectionDestroyed(Session.this, left);
                onDisconnected();
            }
        });
    }

    /** The other connected sessions with this session id. */
    private List<Session> others() {
        List<Session> l = new ArrayList<>(connected.containsKey(sessionId) ? connected.get(sessionId) : new ArrayList<Session>());
        l.remove(this);
        return l;
    }

    public void publish(Publisher publisher) {
        if (AudioDeviceManager.getAudioDevice() != null) AudioDeviceManager.getAudioDevice().startCapturer();
        if (connection == null || published.containsKey(publisher)) return;
        final Stream stream = new Stream(connection, publisher.getName());
        published.put(publisher, stream);
        for (final Session other : others()) other.handler.post(new Runnable() {
            @Override
            public void run() {
                other.onStreamReceived(stream);
            }
        });
    }

    public void unpublish(Publisher publisher) {
        if (AudioDeviceManager.getAudioDevice() != null) AudioDeviceManager.getAudioDevice().stopCapturer();
        final Stream stream = published.remove(publisher);
        if (stream != null) for (final Session other : others()) other.handler.post(new Runnable() {
            @Override
            public void run() {
                other.onStreamDropped(stream);
            }
        });
    }

    /** A subscriber is a plain view here: there is no media to start. */
    public void subscribe(Subscriber subscriber) {
    }

    public void unsubscribe(Subscriber subscriber) {
    }

    /** Signals go to every connection of the session, this one included. */
    public void sendSignal(final String type, final String data) {
        final Connection from = connection;
        if (from == null) return;
        List<Session> all = others();
        all.add(this);
        for (final Session to : all) to.handler.post(new Runnable() {
            @Override
            public void run() {
                if (to.connection != null) to.onSignalReceived(type, data, from);
            }
        });
    }

    public void onPause() {
        if (AudioDeviceManager.getAudioDevice() != null) AudioDeviceManager.getAudioDevice().onPause();
    }

    public void onResume() {
        if (AudioDeviceManager.getAudioDevice() != null) AudioDeviceManager.getAudioDevice().onResume();
    }

    protected void onConnected() {
        if (sessionListener != null) sessionListener.onConnected(this);
    }

    protected void onDisconnected() {
        if (sessionListener != null) sessionListener.onDisconnected(this);
    }

    protected void onStreamReceived(Stream stream) {
        if (sessionListener != null) sessionListener.onStreamReceived(this, stream);
    }

    protected void onStreamDropped(Stream stream) {
        if (sessionListener != null) sessionListener.onStreamDropped(this, stream);
    }

    protected void onError(OpentokError error) {
        if (sessionListener != null) sessionListener.onError(this, error);
    }

    protected void onSignalReceived(String type, String data, Connection connection) {
    }
}
