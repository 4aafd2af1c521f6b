/*
 * Wraps an OpenTok subscriber for one stream and records its stream id, its connection id and a
 * display name taken from the connection data; toString joins these into one log line.
 */
package melvivio.stime.module.stream;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.VideoUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class VideoSubscriber extends Subscriber {
    public static final String TAG = "VideoSubscriber";
    private String name;

    private String connectionId;
    private String streamId;

    public VideoSubscriber(Context context, Stream stream) {
        super(context, stream);
        setPreferredResolution(new VideoUtils.Size(320,240));
        setStreamId(stream.getStreamId());

        // Data holding an '=' yields the text between the first and second '=': "name=Ann" gives
        // "Ann" and "a=b=c" gives "b". Data such as "name=" splits into one part, so it goes to
        // the JSON branch instead.
        if (stream.getConnection().getData()!=null && stream.getConnection().getData().split("=").length > 1){
            setName(stream.getConnection().getData().split("=")[1]);
        } else if (stream.getConnection().getData()!=null){
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            HashMap<String, String> userCard;
            try {
                userCard = gson.fromJson(stream.getConnection().getData(), type);
            } catch (JsonParseException e) {
                userCard = null;
            }
            // A parse failure or a null result leaves an empty map, so the lookups below return
            // null and the name stays null rather than throwing.
            if (userCard == null) {
                userCard = new HashMap<>();
            }
            String uname = userCard.get("uname");
            String ucode = userCard.get("ucode");
            String role = userCard.get("role");

            // For data {"uname":"Bob","role":"moderator"} the name becomes Bob; when uname is
            // absent, no name is set.
            if (uname!=null){
                setName(uname);
            }
        }

        setConnectionId(stream.getConnection().getConnectionId());
    }

    public void setConnectionId(String connectionId){
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setStreamId(String streamId){
        this.streamId = streamId;
    }

    public String getStreamId(){
        return streamId;
    }

    @Override
    public String toString(){
        return "New stream: " + getStreamId() + " connectionId: " + getConnectionId() + " name: " + getName();
    }
}
