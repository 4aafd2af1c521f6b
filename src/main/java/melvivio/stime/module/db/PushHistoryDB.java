/*
 * Logs push messages in the push_history table and reads their contents back. Each insert stamps
 * the row with the current epoch seconds, getContentList returns contents newest first by that
 * stamp, and deleteAll empties the table.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import melvivio.stime.module.util.Debug;

public class PushHistoryDB extends BaseDB {

    public PushHistoryDB(Context appContext) {
        super(appContext);
    }

    /**
     * Returns an empty list when the table has no rows.
     */
    public ArrayList<String> getContentList() {
        String[] columns = {String.format("content")};
        Cursor c = sqlDB.query("push_history", columns, null, null, null, null, "date desc");

        ArrayList<String> titleList = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                String content = c.getString(c.getColumnIndex("content"));
                titleList.add(content);
            } while (c.moveToNext());
        }
        c.close();

        return titleList;
    }

    /**
     * camp_no and event_no are set only when given as non-empty text. A non-numeric value throws
     * NumberFormatException, which is logged, and the method returns 0 with no row written.
     */
    public long insert(String type, String content, String campNo, String eventNo ) {
        try{
            Calendar cal = Calendar.getInstance();
            int date = (int)(cal.getTimeInMillis() / 1000);

            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("type", type);
            values.put("content", content);
            if(campNo != null && !campNo.isEmpty())
                values.put("camp_no", Integer.parseInt(campNo));
            if(eventNo != null && !eventNo.isEmpty())
                values.put("event_no", Integer.parseInt(eventNo));

            return sqlDB.insert("push_history", null, values);
        }catch(Exception e){
            Debug.err(e);
            return 0;
        }
    }

    /**
     * Failures are logged and swallowed, so the caller gets no sign that the delete did not
     * happen.
     */
    public void deleteAll() {
        try {
            sqlDB.delete("push_history", null, null);
        }catch(Exception e){
            Debug.err(e);
        }
    }
}
