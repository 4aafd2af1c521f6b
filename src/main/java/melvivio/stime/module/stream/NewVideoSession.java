/*
 * Defines an OpenTok session that reads its API key and session id from OpenTokConfig's static
 * fields when it is constructed, while connect() reads the token stored there at call time. So
 * OpenTokConfig.SetConfig must run before construction, and a later change to the key or session
 * id does not reach an existing instance. The user name is kept on the instance and can be
 * replaced through setUserName. Chat lines built here are written only to the video debug log.
 */
package melvivio.stime.module.stream;

import android.content.Context;

import com.opentok.android.Session;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.util.Debug;

public class NewVideoSession extends Session {
    public static final String TAG = "VideoSession";

    private Context context;
    private BaseApp app;
    private String userName;

    /*************************************
     * Initialize the session             *
     **************************************/
    public NewVideoSession(Context context, BaseApp parent,
                           Session.Builder.IceServer[] iceServers) {
        // Each construction passes a fresh DefaultOptions and the caller's ICE servers, with both
        // transport policy and server inclusion set to All.
        super(context
                ,OpenTokConfig.ot_api_key
                ,OpenTokConfig.ot_session_id
                ,false
                ,DefaultOptions.getDefaultOptions()
                ,Builder.TransportPolicy.All
                ,Builder.IncludeServers.All
                ,iceServers
                ,null
                ,false
                ,null
        );

        this.context=context;
        app = parent;
        // Without an explicit name, the user is identified by the app's code from
        // BaseApp.getMyCode().
        userName = app.getMyCode();
    }

    public NewVideoSession(Context context, BaseApp parent,
                           Session.Builder.IceServer[] iceServers,
                           String userName) {
        super(context
                ,OpenTokConfig.ot_api_key
                ,OpenTokConfig.ot_session_id
                ,false
                ,DefaultOptions.getDefaultOptions()
                ,Builder.TransportPolicy.All
                ,Builder.IncludeServers.All
                ,iceServers
                ,null
                ,false
                ,null
        );

        this.context=context;
        app = parent;
        this.userName = userName;
    }

    /*************************************
     * Configure the services             *
     **************************************/
    /**
     * Connect to the session
     */
    public void connect(){
        // The token is read when this is called, so a SetConfig with a new token takes effect here
        // even for an existing instance; a token that was never set is passed as null.
        connect(OpenTokConfig.ot_session_token);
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
        // For speaker "Me" and message "hi", the logged text is a newline followed by "Me: hi".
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

    /*************************************
     * Getters and Setters                *
     **************************************/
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
        protected static SessionOptions getDefaultOptions(){
            return new DefaultOptions();
        }
    }
}
