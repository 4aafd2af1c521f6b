/*
 * Remembers playback progress per event in the room_streaming_view table. put saves the camp
 * number, whole seconds played, stream URL and save time for one event_no, updating the row
 * already stored for it. get reads that row back as a RoomStreamingView, and delete or deleteAll
 * remove rows.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

import melvivio.stime.module.event.object.RoomStreamingView;
import melvivio.stime.module.util.Debug;

public class RoomStreamingViewDB extends BaseDB {

    public RoomStreamingViewDB(Context appContext) {
        super(appContext);
    }

    /**
     * Returns null when no row matches. If several rows match, each loop pass replaces the object,
     * so the last row read wins.
     */
    public RoomStreamingView get(String eventNo) {
        String where = "event_no = ?";

        Cursor c = sqlDB.query("room_streaming_view", new String[]{"event_no, camp_no, last_save_time, play_time, streaming_url"}, where, new String[]{String.valueOf(eventNo)}, null, null, null);
        RoomStreamingView streaminView = null;

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                int eventno = c.getInt(c.getColumnIndex("event_no"));
                int campno = c.getInt(c.getColumnIndex("camp_no"));
                int lastSaveTime = c.getInt(c.getColumnIndex("last_save_time"));
                int playTime = c.getInt(c.getColumnIndex("play_time"));
                String url = c.getString(c.getColumnIndex("streaming_url"));

                streaminView =  new RoomStreamingView(eventno, campno, lastSaveTime, playTime, url);

            } while (c.moveToNext());
        }
        c.close();

        return streaminView;
    }

    /**
     * Returns the number of updated rows or the new row id, and 0 when any step throws, for
     * example on a non-numeric campno or a null playSeconds.
     */
    public long put(String eventno, String campno, String playSeconds, String streamingUrl) {
        Cursor c = null;
        try{
            // A null eventno becomes an empty string. When no row matches it, the insert path's
            // parseInt("") throws and the method returns 0.
            if (eventno == null)
                eventno = "";

            String where = "event_no = ?";
            String[] whereArgs = new String[]{eventno};

            c = sqlDB.query("room_streaming_view", new String[]{"event_no"}, where, whereArgs, null, null, null);
            ContentValues cv = new ContentValues();
            long result = -1;

            Calendar cal = Calendar.getInstance();
            int last_save_time = (int)(cal.getTimeInMillis() / 1000);
            // only the whole seconds are stored
            String[] plays = playSeconds.split("\\.");

            // An existing row keeps its event_no, and only the other four columns are overwritten.
            if (c.getCount() > 0) {
                cv.put("camp_no", Integer.parseInt(campno));
                cv.put("last_save_time", last_save_time);
                // plays[0] is the text before the first dot: "125.75" stores 125, while ".5" gives
                // an empty string that parseInt rejects.
                cv.put("play_time", Integer.parseInt(plays[0]));
                cv.put("streaming_url", streamingUrl);
                c.close();
                result = sqlDB.update("room_streaming_view", cv, where, whereArgs);
            } else {
                cv.put("event_no", Integer.parseInt(eventno));
                cv.put("camp_no", Integer.parseInt(campno));
                cv.put("last_save_time", last_save_time);
                cv.put("play_time", Integer.parseInt(plays[0]));
                cv.put("streaming_url", streamingUrl);
                c.close();
                result = sqlDB.insert("room_streaming_view", null, cv);
            }

            return result;

        }catch (Exception e){
            Debug.err(e);
            // The cursor may still be open if the exception came before either branch closed it.
            if (c != null && !c.isClosed())
                c.close();
            return 0;
        }
    }

    public void delete(String eventNo) {
        try {
            String where = "event_no = ?";

            sqlDB.delete("room_streaming_view", where, new String[]{String.valueOf(eventNo)});
        }catch(Exception e){
            Debug.err(e);
        }
    }

    public void deleteAll() {
        try {
            sqlDB.delete("room_streaming_view", null, null);
        }catch(Exception e){
            Debug.err(e);
        }
    }
}
