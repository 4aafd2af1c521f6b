/*
 * Stores link previews (url, title, photo url, text) for each cafe and post pair. isLink tells
 * whether any row exists for a pair, and getLink returns the newest row with a non-empty url.
 * insert never checks for an existing row, and update only changes rows already present.
 */
package melvivio.stime.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import melvivio.stime.module.camp.object.LinkItem;
import melvivio.stime.module.util.Debug;

public class CampLinkDB extends BaseDB{
    public CampLinkDB(Context context) {
        super(context);
    }

    /**
     * Any row counts, even one with an empty url, so this can return true while getLink returns an
     * empty LinkItem.
     */
    public Boolean isLink(String cafeNo, String postNo){
        String where = "cafe_no=? AND post_no=?";
        // String.valueOf binds a null id as the text "null".
        String[] whereArgs = new String[]{String.valueOf(cafeNo), String.valueOf(postNo)};
        Cursor cursor = sqlDB.query( LINK_TABLE, new String[] { "*" }, where, whereArgs, null, null, "no desc" );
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
     * Checks the newest rows first and skips those with a null or empty url. Returns an empty
     * LinkItem when no usable row exists.
     */
    public LinkItem getLink(String cafeNo, String postNo){
        String where = "cafe_no=? AND post_no=?";
        String[] whereArgs = new String[]{String.valueOf(cafeNo), String.valueOf(postNo)};
        Cursor cursor = sqlDB.query( LINK_TABLE, new String[] { "*" }, where, whereArgs, null, null, "no desc" );
        if(cursor!=null){
            try{
                if ( cursor.getCount() >0 ){
                    // Rows come in descending no order, so given row 3 with an empty url and row 2
                    // with a url, row 2 is returned.
                    cursor.moveToFirst();
                    do {
                        String url = cursor.getString( cursor.getColumnIndex("url") );
                        String title = cursor.getString( cursor.getColumnIndex("title") );
                        String photoUrl = cursor.getString( cursor.getColumnIndex("photoUrl") );
                        String text = cursor.getString( cursor.getColumnIndex("text") );
                        if ( url!=null&&!url.equals("") ){
                            // The cursor must be closed here because this early return skips the
                            // close further down.
                            cursor.close();
                            return new LinkItem(url, title, photoUrl, text);
                        }
                    } while ( cursor.moveToNext() );
                }
            }catch(Exception e){
                Debug.err(e);
            }
        }
        cursor.close();
        return new LinkItem("", "", "", "");
    }

    /**
     * Returns the new row id, or 0 if an exception was logged; the ids are stored as the given
     * strings in integer-declared columns.
     */
    public long insert(LinkItem linkItem, String cafeNo, String postNo){
        try{
            ContentValues values = new ContentValues();
            values.put("cafe_no", cafeNo);
            values.put("post_no", postNo);
            values.put("url", linkItem.getUrl());
            values.put("title", linkItem.getTitle());
            values.put("photoUrl", linkItem.getPhoto());
            values.put("text", linkItem.getDescription());
            return sqlDB.insert( LINK_TABLE, null, values );
        }catch(Exception e){
            Debug.err(e);
        }
        return 0;
    }

    /**
     * Changes every row for the pair and returns how many changed; 0 means no row existed, and no
     * row is inserted in that case.
     */
    public long update(LinkItem linkItem, String cafeNo, String postNo){
        try {
            String where = "cafe_no=? AND post_no=?";
            String[] whereArgs = new String[]{String.valueOf(cafeNo), String.valueOf(postNo)};
            ContentValues values = new ContentValues();
            values.put("url", linkItem.getUrl());
            values.put("title", linkItem.getTitle());
            values.put("photoUrl", linkItem.getPhoto());
            values.put("text", linkItem.getDescription());
            return sqlDB.update(LINK_TABLE, values, where, whereArgs);
        } catch (Exception e) {
            Debug.err(e);
        }
        return 0;
    }
}
