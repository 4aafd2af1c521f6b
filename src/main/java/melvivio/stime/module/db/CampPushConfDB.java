/*
 * Reads and writes push settings rows keyed by cafe and owner. get parses the cafe number and
 * returns the newest matching row as a CampPushConf, or a fresh object built from the cafe number
 * and owner when no row exists. insert adds a row, and update rewrites the row whose no matches
 * the object's.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import melvivio.stime.module.camp.object.CampPushConf;
import melvivio.stime.module.util.Debug;

public class CampPushConfDB extends BaseDB{
    public CampPushConfDB(Context context) {
        super(context);
    }

    public CampPushConf get(String cafeNoTxt, String owner){
        // -1 remains after a failed parse, so null, empty or non-numeric text reaches the null
        // return below, as does "0" or any negative number.
        int cafeNo = -1;
        try{
            cafeNo = Integer.parseInt(cafeNoTxt);
        }catch(Exception e){

            Debug.err(e);
        }
        if(cafeNo<1)return null;
        // Locale.US keeps %d as ASCII digits whatever the device locale is.
        String where = String.format(Locale.US, "cafe_no=%d AND owner=?", cafeNo );
        String[] whereArgs = new String[]{String.valueOf(owner)};
        // Sorting by no desc and reading only the first row means the newest row wins when several
        // match.
        Cursor cursor = sqlDB.query(CAFE_PUSH_CONF_TABLE, new String[]{"*"}, where, whereArgs, null, null, "no desc");
        if(cursor!=null){
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                int no = cursor.getInt(cursor.getColumnIndex("no"));
                int campNo = cursor.getInt( cursor.getColumnIndex("cafe_no") );
                String post = cursor.getString( cursor.getColumnIndex("post") );
                String member = cursor.getString( cursor.getColumnIndex("member") );
                String admin = cursor.getString( cursor.getColumnIndex("admin") );
                String comment = cursor.getString( cursor.getColumnIndex("comment") );
                String _owner = cursor.getString( cursor.getColumnIndex("owner"));
                String chInvite = cursor.getString(cursor.getColumnIndex("ch_invite"));
                cursor.close();
                // The constructor takes comment and owner before chInvite, an order that differs
                // from the table's column order.
                return new CampPushConf(no, campNo, post, member, admin, comment, _owner, chInvite);
            }
            cursor.close();
        }
        // This object is not stored; a later insert is needed before the next get can find it.
        return new CampPushConf(cafeNo, owner);
    }

    public long insert(CampPushConf campPushConf){
        try{
            ContentValues values = new ContentValues();
            values.put("cafe_no", campPushConf.getCampNo());
            values.put("post", campPushConf.getPost());
            values.put("member", campPushConf.getMember());
            values.put("admin", campPushConf.getAdmin());
            values.put("ch_invite", campPushConf.getEventInvite());
            values.put("comment", campPushConf.getCommentType());
            values.put("owner", campPushConf.getOwner());
            return sqlDB.insert(CAFE_PUSH_CONF_TABLE, null, values);
        }catch(Exception e){
            Debug.err(e);
        }
        return 0;
    }

    /**
     * Matches on no alone, so conf must carry a row number read from the table; returns the count
     * of rows changed.
     */
    public long update(CampPushConf conf){
        try {
            String where = String.format(Locale.US, "no=%d", conf.getNo());
            ContentValues values = new ContentValues();
            values.put("cafe_no", conf.getCampNo());
            values.put("post", conf.getPost());
            values.put("member", conf.getMember());
            values.put("admin", conf.getAdmin());
            values.put("ch_invite", conf.getEventInvite());
            values.put("comment", conf.getCommentType());
            values.put("owner", conf.getOwner());
            return sqlDB.update(CAFE_PUSH_CONF_TABLE, values, where, null);
        } catch (Exception e) {
            Debug.err(e);
        }
        return 0;
    }
}
