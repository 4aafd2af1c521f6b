/*
 * Keeps one row per entered camp number with the time it was last entered, and lists those camps
 * newest first. put refreshes the stored time when the camp is already present and inserts a row
 * otherwise; getCampList turns the rows into Camp objects.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import melvivio.stime.module.camp.object.Camp;
import melvivio.stime.module.util.Debug;

public class CampEntranceDB extends BaseDB{
    public CampEntranceDB(Context context) {
        super(context);
    }

    public ArrayList<Camp> getCampList(){
        ArrayList<Camp> listOfCamp = new ArrayList<>();
        // date desc puts the most recently entered camp first; camp_no is read as text for the
        // Camp constructor.
        Cursor cursor = sqlDB.query(CAMP_ENTRANCE_TABLE, new String[]{"*"}, null, null, null, null, "date desc");
        if(cursor!=null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        int date = cursor.getInt(cursor.getColumnIndex("date"));
                        String campNo = cursor.getString(cursor.getColumnIndex("camp_no"));
                        listOfCamp.add(new Camp(campNo, date));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Debug.err(e);
            }
        }
        cursor.close();
        return listOfCamp;
    }

    /**
     * A null, empty or non-numeric campNo makes parseInt throw, so the error is logged and 0 is
     * returned. Otherwise the result is the update's row count or the new row id.
     */
    public long put(String campNo){
        try{
            if (campNo == null) {
                campNo = "";
            }
            String where = String.format("camp_no=%d", Integer.parseInt(campNo));
            Cursor cursor = sqlDB.query(CAMP_ENTRANCE_TABLE, new String[]{"no, date, camp_no"}, where, null, null, null, null);
            // Seconds since the epoch, cast to int; for example 1,500,000 ms stores 1500.
            int time = (int) (Calendar.getInstance().getTimeInMillis()/1000);
            ContentValues values = new ContentValues();
            values.put("date",time);
            if(!campNo.isEmpty())
                values.put("camp_no", Integer.parseInt(campNo));

            if(cursor.getCount()>0){
                cursor.close();
                return sqlDB.update( CAMP_ENTRANCE_TABLE, values, where, null);
            }
            cursor.close();
            return sqlDB.insert(CAMP_ENTRANCE_TABLE, null, values);
        }catch(Exception e){
            Debug.err(e);
        }
        return 0;
    }
}
