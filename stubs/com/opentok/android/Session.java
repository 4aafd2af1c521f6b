// Stand-in for the OpenTok Android SDK (Session): no video service here (the served SDK wraps a native runtime that isn't served); a session connects locally and reports to its listeners on the main looper.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

    private final Handler handler = new Handler(Looper.getMainLooper());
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
                    connection = new Connection(UUID.randomUUID().toString(), null);
                    if (AudioDeviceManager.getAudioDevice() != null) AudioDeviceManager.getAudioDevice().startRenderer();
                    onConnected();
                    if (connectionListener != null) connectionListener.onConnectionCreated(Session.this, connection);
                }
            }
        });
    }

    public void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection == null) return;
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

    public void publish(Publisher publisher) {
        if (AudioDeviceManager.getAudioDevice() != null) AudioDeviceManager.getAudioDevice().startCapturer();
    }

    public void unpublish(Publisher publisher) {
        if (AudioDeviceManager.getAudioDevice() != null) AudioDeviceManager.getAudioDevice().stopCapturer();
    }

    /** No other client streams here, so there is nothing to receive. */
    public void subscribe(Subscriber subscriber) {
    }

    public void unsubscribe(Subscriber subscriber) {
    }

    /** Signals go to every connection of the session; here that is this one. */
    public void sendSignal(final String type, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != null) onSignalReceived(type, data, connection);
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
