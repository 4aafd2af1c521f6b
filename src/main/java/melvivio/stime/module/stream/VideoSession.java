package melvivio.stime.module.stream;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.util.Debug;

/**
 * Session that shows the local camera in a preview layout. It subscribes to at most one moderator
 * stream, and only when this user is the target player.
 */
public class VideoSession extends Session {
    public static final String TAG = "VideoSession";

    private WebView eventWebView;
    private Context context;

    private TextView messageView;
    private ScrollView messageScroll;

    private Publisher publisher;

    private BaseApp app;
    private String userName;
    private String targetPlayer;

    /**
     * Caps the number of subscribed streams. The list and both maps below stay in step: a
     * subscriber is added to all three and removed from all three together.
     */
    private final int MAX_NUM_SUBSCRIBERS = 1;
    private ArrayList<Subscriber> subscribers= new ArrayList<Subscriber>();
    // A map associating a Stream with its VideoSubscriber
    private HashMap<Stream,VideoSubscriber> subscriberStream = new HashMap<Stream,VideoSubscriber>();

    // A map associating a connection ID with its VideoSubscriber
    private HashMap<String,VideoSubscriber> subscriberConnection = new HashMap<String,VideoSubscriber>();
    private RelativeLayout preview, subscriberViewContainer;

    /*************************************
     * Initialize the session             *
     **************************************/
    public VideoSession(Context context, BaseApp parent, WebView webView,
                        Session.Builder.IceServer[] iceServers) {
        // The key and session id are read here, so SetConfig must run first. The user name comes
        // from getMyUname, and the web view is told when the session connects.
        super(context, OpenTokConfig.ot_api_key , OpenTokConfig.ot_session_id, false,
                DefaultOptions.getDefaultOptions(),
                Builder.TransportPolicy.All,
                Builder.IncludeServers.All,
                iceServers,
                null,
                false,
                null);
        this.context=context;
        app = parent;
        userName = app.getMyUname();
        eventWebView = webView;
    }

    /**
     * Without a web view, the connection is not reported to JavaScript. The user name is the app's
     * code.
     */
    public VideoSession(Context context, BaseApp parent, Session.Builder.IceServer[] iceServers) {
        super(context, OpenTokConfig.ot_api_key , OpenTokConfig.ot_session_id, false,
                DefaultOptions.getDefaultOptions(),
                Builder.TransportPolicy.All,
                Builder.IncludeServers.All,
                iceServers,
                null,
                false,
                null);
        this.context=context;
        app = parent;
        userName = app.getMyCode();
    }

    public VideoSession(Context context, BaseApp parent, Session.Builder.IceServer[] iceServers, String userName) {
        super(context, OpenTokConfig.ot_api_key , OpenTokConfig.ot_session_id, false,
                DefaultOptions.getDefaultOptions(),
                Builder.TransportPolicy.All,
                Builder.IncludeServers.All,
                iceServers,
                null,
                false,
                null);
        this.context=context;
        app = parent;
        this.userName = userName;
    }

    /**
     * Setup view for the outgoing stream
     * @param previewView
     */
    public void setPreviewView(RelativeLayout previewView){
        // Must be set before onConnected, which adds the publisher's view to this layout.
        preview = previewView;
    }

    /**
     * Setup view for the incoming stream
     * @param subscriberViewContainer
     */
    public void setSubscriberViewContainer(RelativeLayout subscriberViewContainer){
        // Must be set before a moderator stream arrives, because onStreamReceived adds the
        // subscriber's view to it.
        this.subscriberViewContainer = subscriberViewContainer;
    }

    /*************************************
     * Configure the services             *
     **************************************/
    /**
     * Connect to the session
     */
    public void connect() {
        connect(OpenTokConfig.ot_session_token);
    }

    public void sendChatMessage(final String message){
        // The signal goes to the whole session. onSignalReceived skips our own echo, so the
        // message is logged here.
        sendSignal("chat", message);
        presentMessage("Me", message);
    }

    /*************************************
     * OT Session Callbacks               *
     **************************************/
    /**
     * Publish the local camera stream and report the connection to the web view
     */
    @Override
    protected void onConnected() {
        // Builds a low-resolution camera publisher named after userName, fills the preview with
        // its view and publishes it to the session.
        publisher =
                new Publisher.Builder(context).
                        name(userName).
                        resolution(Publisher.CameraCaptureResolution.LOW)
                        .build();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        preview.addView(publisher.getView(), layoutParams);
        publish(publisher);

        // The connection is reported only when its id is known. Both values are escaped because
        // they go inside single-quoted JavaScript string literals. String.valueOf turns a null
        // name into "null".
        if (getConnection().getConnectionId()!=null){
            if(eventWebView!=null) {
                eventWebView.loadUrl(String.format("javascript:openTokConnect('%s', '%s')",
                        escapeJsString(String.valueOf(userName)),
                        escapeJsString(getConnection().getConnectionId())));
            }
        }
        publisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        Debug.videoLog(TAG, "This is a Publisher: " + publisher.getName());
    }

    /**
     * Subscribe to a moderator's stream when this user is the target player
     * @param stream - the incoming stream
     */

    @Override
    protected void onStreamReceived(Stream stream) {
        Debug.videoLog(TAG, "onStreamReceived: New stream " + stream.getStreamId() + " in session " + getSessionId());

        // Streams with no connection data carry no role and are ignored. Otherwise the data must
        // be a JSON object of strings such as {"role":"moderator"}; empty or non-JSON data is
        // ignored the same way.
        if (stream.getConnection().getData()==null){
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
        HashMap<String, String> userCard = null;
        try {
            userCard = gson.fromJson(stream.getConnection().getData(), type);
        } catch (JsonParseException e) {
            Debug.err(e);
        }
        if (userCard == null) {
            return;
        }
        String role = userCard.get("role");

        if((role!=null) && role.equals("moderator")){

            // targetPlayer must be set through setTargetPlayer before a moderator stream arrives.
            // Only the target player subscribes.
            if(!targetPlayer.equals(userName)){
                Debug.videoLog(TAG, "onStreamReceived: this is not the target code");
                return;
            }

            // With a maximum of 1, a second moderator stream is rejected while the first is still
            // held.
            if (subscribers.size() + 1 > MAX_NUM_SUBSCRIBERS) {
                Debug.videoLog(TAG, "New subscriber ignored more than one");
                return; // Ignore new subscribers more than one
            }

            // Create a new VideoSubscriber for the stream received and subscribe to it.
            VideoSubscriber subscriber = new VideoSubscriber (context, stream);
            subscribe(subscriber);
            subscribers.add(subscriber);

            // Maintain a reference of streamId to VideoSubscriber
            subscriberStream.put(stream, subscriber);

            // Maintain a reference of connectionId to VideoSubscriber
            subscriberConnection.put(stream.getConnection().getConnectionId(), subscriber);

            // Populate the subscriberViewContainer
            subscriberViewContainer.addView(subscriber.getView());
            // Made visible here, and hidden again in onStreamDropped.
            subscriberViewContainer.setVisibility(RelativeLayout.VISIBLE);
            // The cast assumes the subscriber view is a GLSurfaceView. Turning off z-order-on-top
            // keeps the video surface behind the window, so the other views draw over it.
            GLSurfaceView surfaceView = (GLSurfaceView) subscriber.getView();
            surfaceView.setZOrderOnTop(false);

            Debug.videoLog(TAG, "onStreamReceived: " + subscriber + " has joined the call.");
        }
    }

    /**
     * Tear down the call when the video display stream of this user is dropped
     * @param stream - the stream that disappeared
     */
    @Override
    protected void onStreamDropped(Stream stream) {
        // Any subscribed stream that drops is taken off the lists and out of the container, so a
        // later moderator stream can be subscribed. Only a stream named with this app's code whose
        // subscriber is named "video_display" also ends the call.
        VideoSubscriber dropped = subscriberStream.get(stream);
        if (dropped!=null) {

            // Take Him/Her off the list of subscribers
            subscribers.remove(dropped);

            // Cut him out of the maps of streams and connections
            subscriberStream.remove(stream);
            subscriberConnection.remove(stream.getConnection().getConnectionId());

            // Clears the whole container, since it holds at most the one subscriber view.
            subscriberViewContainer.removeAllViews();
            subscriberViewContainer.setVisibility(RelativeLayout.GONE);
        }
        if (stream.getName()==null){
            return;
        }
        if (!stream.getName().equals(app.getMyCode()))
            return;
        if ((dropped!=null)
                && "video_display".equals(dropped.getName())) {

            // The view is removed before unpublish and destroy. The field is nulled so the toggles
            // and disconnectSession skip it.
            if (publisher != null){
                preview.removeView(publisher.getView());
                unpublish(publisher);
                publisher.destroy();
                publisher = null;
            }


            // Losing this stream ends the whole call.
            disconnect();


            Debug.videoLog(TAG, "onStreamReceived: " + dropped.getName() + " has left the chat");
        }
    }

    /**
     * Deliver a chat message from another connection, looked up by its connectionId
     * @param type
     * @param message
     * @param connection
     */
    @Override
    public void onSignalReceived(String type, String message, Connection connection) {
        // Only "chat" signals with a sender connection count. Our own messages are skipped because
        // sendChatMessage already logged them, and senders without a subscriber are not shown.
        if (type!=null && "chat".equals(type) && connection!=null) {
            String userConnectionId = getConnection().getConnectionId();
            String senderConnectionId = connection.getConnectionId();
            String sender = userName;

            if (senderConnectionId.equals(userConnectionId)){
                return;
            }

            VideoSubscriber chatter = subscriberConnection.get(senderConnectionId);
            if(chatter!=null) {
                sender = chatter.getName();
                presentMessage(sender, message);
            }
        }
    }

    /*************************************
     * Display                            *
     **************************************/
    /**
     * Display a chat entry
     * @param speaker - the speaker in the entry
     * @param message - the message to display
     */
    private void presentMessage(String speaker, String message){
        String format = "\n" + speaker + ": " + message;
        presentText(format);
    }

    /**
     * Display a debug message
     * @param text - the message to display
     */
    private void presentText(String text){
        Debug.videoLog(TAG, text);
    }

    /**
     * Encode a value for use inside a single-quoted JavaScript string literal
     * @param value - the value to encode
     * @return the encoded value
     */
    private static String escapeJsString(String value){
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /*************************************
     * Getters and Setters                *
     **************************************/
    public void disconnectSession(){
        // Unsubscribes and destroys each subscriber, then replaces all three collections at once
        // so none keeps stale entries.
        if (subscribers.size() > 0) {
            for (Subscriber subscriber : subscribers) {
                if (subscriber != null) {
                    unsubscribe(subscriber);
                    subscriber.destroy();
                }
            }
            subscribers = new ArrayList<>();
            subscriberStream = new HashMap<Stream,VideoSubscriber>();
            subscriberConnection = new HashMap<String,VideoSubscriber>();
        }

        // Same teardown order as in onStreamDropped: remove the view, unpublish, destroy, then
        // null the field.
        if (publisher != null){
            preview.removeView(publisher.getView());
            unpublish(publisher);
            publisher.destroy();
            publisher = null;
        }

        disconnect();
    }

    public String getTargetPlayer() {
        return targetPlayer;
    }

    public void setTargetPlayer(String targetPlayer) {
        this.targetPlayer=targetPlayer;
    }

    /**
     * Toggles outgoing audio. Returns "mute" when audio is now off, "play" when it is on, and null
     * when there is no publisher.
     */
    public String setPublishAudioMute(){
        String audio_state = null;
        if (publisher!=null){
            if (publisher.getPublishAudio()){
                publisher.setPublishAudio(false);
                audio_state="mute";
            } else {
                publisher.setPublishAudio(true);
                audio_state="play";
            }
        }
        return audio_state;
    }

    /**
     * Video and audio switch together: turning video off also stops audio, and turning it on
     * restores both. Returns "disconnect", "connect", or null when there is no publisher.
     */
    public String setPublishVideoConnect(){
        String audio_state = null;
        if (publisher!=null){
            if (publisher.getPublishVideo()){
                publisher.setPublishVideo(false);
                if (publisher.getPublishAudio()){
                    publisher.setPublishAudio(false);
                }
                audio_state="disconnect";
            } else {
                publisher.setPublishVideo(true);
                if (!publisher.getPublishAudio()){
                    publisher.setPublishAudio(true);
                }
                audio_state="connect";
            }
        }
        return audio_state;
    }

    /**
     * Acts on the first subscriber only, since at most one is kept. Returns "mute", "play", or
     * null when there is none.
     */
    public String setSubscriberAudioMute(){
        String audio_state = null;
        if (subscribers!=null && !subscribers.isEmpty()){
            Subscriber subscriber = subscribers.get(0);
            if (subscriber.getSubscribeToAudio()){
                subscriber.setSubscribeToAudio(false);
                audio_state="mute";
            } else {
                subscriber.setSubscribeToAudio(true);
                audio_state="play";
            }
        }
        return audio_state;
    }

    /**
     * Returns false when there is no subscriber.
     */
    public Boolean getSubscriberAudioState(){
        Boolean audio_state = false;
        if (subscribers!=null && !subscribers.isEmpty()){
            Subscriber subscriber = subscribers.get(0);
            audio_state=subscriber.getSubscribeToAudio();
        }
        return audio_state;
    }

    /**
     * Set the identity/nickname of the current user.
     * @param name - the name the user has chosen.
     */
    public void setUserName(String name){
        this.userName = name;
    }

    /*************************************
     * Private classes                    *
     **************************************/

    protected static class DefaultOptions extends Session.SessionOptions{
        /**
         * Returns a new options object per session, with the SessionOptions defaults left
         * unchanged.
         */
        protected static SessionOptions getDefaultOptions(){
            return new DefaultOptions();
        }
    }
}
