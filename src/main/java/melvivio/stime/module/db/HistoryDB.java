/*
 * Reads and writes rows of the history table through the inherited sqlDB handle. getList turns
 * every row of one room into History objects, highest no first, and insert adds one row stamped
 * with the current time in whole seconds.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import melvivio.stime.module.event.object.History;
import melvivio.stime.module.util.Debug;

public class HistoryDB extends BaseDB {

    public HistoryDB(Context appContext) {
        super(appContext);
    }

    /**
     * Returns an empty list when the room has no rows; otherwise one History per row. The
     * constructor takes its arguments in its own order, which differs from the column order listed
     * in the query.
     */
    public ArrayList<History> getList(String room_id) {
        String[] columns = {String.format("no, date, title, content, owner, room_id, room_no, log, cafe_no, rank_ui_flag, score_ui_flag")};
        String selection = "room_id=?";
        Cursor c = sqlDB.query("history", columns, selection, new String[]{String.valueOf(room_id)}, null, null, "no desc");

        ArrayList<History> historyList = new ArrayList<>();
        // moveToFirst is needed before the do-while because the loop reads the current row before
        // advancing; moveToNext returning false ends it.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                String title = c.getString(c.getColumnIndex("title"));
                String content = c.getString(c.getColumnIndex("content"));
                String log = c.getString(c.getColumnIndex("log"));
                String owner = c.getString(c.getColumnIndex("owner"));
                String roomId = c.getString(c.getColumnIndex("room_id"));
                String roomNo = c.getString(c.getColumnIndex("room_no"));
                int cafeNo = c.getInt(c.getColumnIndex("cafe_no"));
                int no = c.getInt(c.getColumnIndex("no"));
                int date = c.getInt(c.getColumnIndex("date"));
                String rank_ui = c.getString(c.getColumnIndex("rank_ui_flag"));
                String score_ui = c.getString(c.getColumnIndex("score_ui_flag"));

                History history = new History(no, date, title, content, roomNo, roomId, owner, log, cafeNo, rank_ui, score_ui);
                historyList.add(history);
            } while (c.moveToNext());
        }
        c.close();

        return historyList;
    }

    /**
     * Returns the new row id, or 0 when any step throws, such as a cafeNo that is not a number, in
     * which case nothing is written.
     */
    public long insert(String roomNo, String roomId, String title, String content, String owner, String log, String cafeNo, String rank_ui, String score_ui) {
        try{
            Calendar cal = Calendar.getInstance();
            // Milliseconds divided by 1000 give epoch seconds: 1700000000123 ms becomes
            // 1700000000, which is then cast to int for the date column.
            int date = (int)(cal.getTimeInMillis() / 1000);

            ContentValues values = new ContentValues();
            values.put("date", date);
            values.put("room_id", roomId);
            values.put("room_no", roomNo);
            values.put("owner", owner);
            values.put("title", title);
            values.put("content", content);
            values.put("log", log);
            // A null or empty cafeNo leaves cafe_no out of the row instead of reaching parseInt
            // and failing.
            if(cafeNo != null && !cafeNo.isEmpty())
                values.put("cafe_no", Integer.parseInt(cafeNo));
            values.put("rank_ui_flag", rank_ui);
            values.put("score_ui_flag", score_ui);

            return sqlDB.insert("history", null, values);
        }catch(Exception e){
            Debug.err(e);
            return 0;
        }
    }


}
