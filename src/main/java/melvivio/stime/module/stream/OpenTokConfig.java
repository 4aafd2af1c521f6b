package melvivio.stime.module.stream;

/**
 * Process-wide credentials shared by every session class. The fields are static and mutable, so
 * the last SetConfig call applies to every session built after it.
 */
public class OpenTokConfig {
    /*************************************
     * Paste your OpenTok-generated credentials here *
     **************************************/

    // (required) The API key used to create the session
    public static final String API_KEY = "YOUR_OPENTOK_API_KEY";

    // (required) The Session ID for the session you are connecting to
    public static final String SESSION_ID = "YOUR_OPENTOK_SESSION_ID";

    /**
     * Set to true only by SetConfig, once the ot_ fields have been filled.
     */
    public static boolean itWasInit = false;

    // (required) The token used to connect to the session
    public static final String TOKEN = "YOUR_OPENTOK_TOKEN";

    /*************************************
     * Config class setter *
     **************************************/

    public static void SetConfig(String sessionID, String token){
        // This form always takes the key from API_KEY, so only the session id and token vary.
        ot_api_key = API_KEY;
        ot_session_id = sessionID;
        ot_session_token = token;
        itWasInit = true;
    }
    public static void SetConfig(String apiKey, String sessionID, String token){
        ot_api_key = apiKey;
        ot_session_id = sessionID;
        ot_session_token = token;
        itWasInit = true;
    }

    /*************************************
     * Leave these as they are           *
     **************************************/
    public static String ot_api_key;
    public static String ot_session_id;
    public static String ot_session_token;
    public static final boolean SUBSCRIBE_TO_SELF = true;
}
