/*
 * Records hidden posts as (cafe, post, type) rows. insert adds one row, isPostHide checks whether
 * any match exists, and delete removes every match.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import melvivio.stime.module.util.Debug;

public class CampPostHideDB extends BaseDB{

    public CampPostHideDB(Context context) {
        super(context);
    }

    /**
     * True for one or more matches; duplicates from repeated inserts do not change the answer.
     */
    public Boolean isPostHide(String cafeNo, String postNo, String type){
        String where = "cafe_no=? AND post_no=? AND type=?";
        String[] whereArgs = new String[]{String.valueOf(cafeNo), String.valueOf(postNo), String.valueOf(type)};
        Cursor cursor = sqlDB.query( CAFE_POST_HIDE_TABLE, new String[] { "*" }, where, whereArgs, null, null, "no desc" );
        if(cursor!=null){
            try{
                if ( cursor.getCount() >0 ){
                    cursor.close();
                    return true;
                }
            }catch(Exception e){
                Debug.err(e);
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Both ids must parse as integers; otherwise parseInt throws, the error is logged and 0 is
     * returned instead of a row id.
     */
    public long insert(String cafeNo, String postNo, String type){
        try{
            ContentValues values = new ContentValues();
            values.put("cafe_no", Integer.parseInt(cafeNo));
            values.put("post_no", Integer.parseInt(postNo));
			values.put("type",type);
            return sqlDB.insert( CAFE_POST_HIDE_TABLE, null, values );
        }catch(Exception e){
            Debug.err(e);
        }
        return 0;
    }

    /**
     * Removes all duplicates of the triple at once and returns the number of rows removed.
     */
    public long delete(String cafeNo, String postNo, String type){
        try{
            String where = "cafe_no=? AND post_no=? AND type=?";
            String[] whereArgs = new String[]{String.valueOf(cafeNo), String.valueOf(postNo), String.valueOf(type)};
            return sqlDB.delete (CAFE_POST_HIDE_TABLE, where, whereArgs );
        }catch(Exception e){
            Debug.err(e);
        }
        return 0;
    }
}
