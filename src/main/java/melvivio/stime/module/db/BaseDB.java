/*
 * Opens one SQLite file through Android's SQLiteOpenHelper and defines every table the table
 * classes in this package read and write. onCreate builds the full current schema on a fresh
 * install, while onUpgrade replays version-numbered steps so an older file reaches the same shape.
 * After the helper opens the file, onOpen stores the handle in sqlDB, which the subclasses use for
 * their queries. Because each subclass passes the same name and version, they all work on the same
 * file and tables.
 */
package melvivio.stime.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import melvivio.stime.module.util.Debug;

public class BaseDB extends SQLiteOpenHelper {
	private static final String DB_NAME     = "thankyouage.db";
	/**
	 * Raising this number makes the helper call onUpgrade with the stored version as oldVersion on
	 * the next open; any new table or column must be added both to onCreate and as a new guarded
	 * step in onUpgrade, or fresh and upgraded installs end up with different schemas.
	 */
	private static final int    DB_VERSION  = 20;

    public static final String MEMBER_TABLE     = "member";
    public static final String HISTORY_TABLE    = "history";

    public static final String CAFE_PUSH_CONF_TABLE = "cafe_push_conf";
    public static final String LINK_TABLE           = "link";
    public static final String ALARM_TABLE          = "alarm";
    public static final String CAFE_NEW_ALARM_TABLE = "cafe_new_alarm";
    public static final String CAFE_POST_HIDE_TABLE = "cafe_post_hide";
    public static final String CAMP_ENTRANCE_TABLE  = "camp_entrance";
    public static final String PAGE_DATA_TABLE  = "page_data";
    public static final String PUSH_HISTORY_TABLE  = "push_history";
    public static final String ERROR_HISTORY_TABLE  = "error_history";
    public static final String ROOM_STREAMING_VIEW_TABLE  = "room_streaming_view";
    public static final String PIN_TABLE    = "pin_table";

	/**
	 * Stays null until the helper opens the database, for example through getWritableDatabase();
	 * every subclass method that touches it needs that open to have happened first.
	 */
	protected SQLiteDatabase sqlDB;

	public BaseDB(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when the file does not exist yet and creates each table with all columns of
	 * version 20 at once, so none of the onUpgrade steps run on a fresh install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
		Debug.err( "DB::onCreate()" );

        // key is the primary key, so each key holds at most one value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MEMBER_TABLE + " ( " +
                "key varchar(30) PRIMARY KEY, " +
                "value varchar(500) " +
        ");");

        // log, cafe_no, rank_ui_flag and score_ui_flag are the columns onUpgrade adds at versions
        // 3, 4 and 16; this list and those steps must stay in sync.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE + "( " +
                "no integer PRIMARY KEY autoincrement, " +
                "date integer, " +
                "room_no varchar(30), " +
                "room_id varchar(30), " +
                "owner varchar(50), " +
                "title varchar(100), " +
                "content varchar(5000), " +
                "log text, " +
                "cafe_no integer, " +
                "rank_ui_flag varchar(5), "+
                "score_ui_flag varchar(5)" +
        ");");

        //푸시알람 설정 (카페 별로 저장)
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CAFE_PUSH_CONF_TABLE + "( " +
                "no integer PRIMARY KEY autoincrement, " +
                "cafe_no integer, " +
                "post varchar(1), " +
                "member varchar(1), " +
                "admin varchar(1), " +
                "ch_invite varchar(1), " +
                "comment varchar(1), " +
                "owner varchar(100)" +
                ");");

        //카페 링크
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ LINK_TABLE +"( " +
                "no integer PRIMARY KEY autoincrement, " +
                "cafe_no integer, " +
                "post_no integer, " +
                "url varchar(500), " +
                "title varchar(500), " +
                "photoUrl varchar(500), " +
                "text varchar(1000) " +
                ");");

        //알람 내용
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ ALARM_TABLE +"( " +
                "no integer PRIMARY KEY autoincrement, " +
                "cafe_no integer, " +
                "post_no integer, " +
                "event_no integer, " +
                "type varchar(50), " +
                "cafe_name varchar(100), " +
                "wdate varchar(20), " +
                "uname varchar(100), " +
                "sender varchar(100), " +
                "content varchar(5000), " +
                "text varchar(5000), " +
                "sender_ucode varchar(50), " +
                "camp_host varcahr(100) " +
                ");");

        //카페 새 알림 표시
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CAFE_NEW_ALARM_TABLE + " ( " +
                "key varchar(30) PRIMARY KEY, " +
                "value varchar(1) " +
                ");");

        // No uniqueness constraint covers the cafe, post and type triple, so the same triple can
        // be stored more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CAFE_POST_HIDE_TABLE + " ( " +
                "no integer PRIMARY KEY autoincrement, " +
                "cafe_no integer, " +
                "post_no integer, " +
				"type varchar(50) "+
                ");");

        //내가 입장한 방 리스트
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CAMP_ENTRANCE_TABLE + "( " +
                "no integer PRIMARY KEY autoincrement, " +
                "date integer, " +
                "camp_no integer " +
				");");

        //페이지 데이터 저장
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PAGE_DATA_TABLE + " ( " +
                "key varchar(30) PRIMARY KEY, " +
                "value varchar(20000) " +
        ");");

        //푸시 알림 기록
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PUSH_HISTORY_TABLE + "( " +
                "no integer PRIMARY KEY autoincrement, " +
                "date integer, " +
                "type varchar(10), " +
                "content varchar(500), " +
                "camp_no integer, " +
                "event_no integer " +
                ");");

        //접속 오류 기록
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ERROR_HISTORY_TABLE + "( " +
                "no integer PRIMARY KEY autoincrement, " +
                "date integer, " +
                "network_status varchar(10), " +
                "ip varchar(20), " +
                "delay_time integer, " +
                "url varchar(50), " +
                "mode varchar(30), " +
				"result varchar(1000), " +
                "uid varchar(50), " +
                "uname varchar(50) " +
                ");");

        //방송 중인 이벤트 로컬 저장 테이블
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ROOM_STREAMING_VIEW_TABLE + "( " +
                "event_no integer PRIMARY KEY, " +
                "camp_no integer, " +
                "last_save_time integer, " +
                "play_time integer, " +
                "streaming_url varchar(300) " +
                ");");

        //Pin 형식 데이터를 로컬에 저장하기 위한 테이블
        Debug.log("Create PIN TABLE");
        // Same definition as the version 20 step in onUpgrade; IF NOT EXISTS makes the statement a
        // no-op when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PIN_TABLE + "( " +
                "pin_id varchar(30) PRIMARY KEY, " +
                "pin_data varchar(1000)" +
                ");");
	}

	/**
	 * Each step is guarded by oldVersion<N && newVersion>=N, so a jump runs every step above the
	 * stored version in ascending order; for example an upgrade from 14 to 20 runs the steps for
	 * 15 through 20 and skips the earlier CREATE statements. The order matters because later ALTER
	 * steps need tables made by earlier steps.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Debug.err( "DB::onUpgrade() - "+newVersion);

        if(oldVersion<2 && newVersion>=2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE + "( " +
                    "no integer PRIMARY KEY autoincrement, " +
                    "date integer, " +
                    "room_no varchar(30), " +
                    "room_id varchar(30), " +
                    "owner varchar(50), " +
                    "title varchar(100), " +
                    "content varchar(5000)" +
                    ");");
        }

		// 변경할 테이블에 컬럼을 추가.
		if(oldVersion<3 && newVersion>=3){
			// SQLite rejects ADD COLUMN for a column that already exists, so each ALTER step may
			// run only once per file, which the version guards ensure.
			db.execSQL( "ALTER TABLE "+HISTORY_TABLE+" ADD COLUMN log text" );
		}

        if(oldVersion<4 && newVersion>=4) {
			db.execSQL( "ALTER TABLE "+HISTORY_TABLE+" ADD COLUMN cafe_no integer" );
        }
        // Creates the push settings table without ch_invite; step 6 adds that column right after,
        // in the same pass, when both steps apply.
        if (oldVersion <5 && newVersion>=5){
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CAFE_PUSH_CONF_TABLE + "( " +
                    "no integer PRIMARY KEY autoincrement, " +
                    "cafe_no integer, " +
                    "post varchar(1), " +
                    "member varchar(1), " +
                    "admin varchar(1), " +
                    "comment varchar(1), " +
                    "owner varchar(100)" +
                    ");");
        }
        if (oldVersion <6 && newVersion>=6){
            db.execSQL("ALTER TABLE "+CAFE_PUSH_CONF_TABLE+" ADD COLUMN ch_invite varchar(1)");
        }
        if (oldVersion <8 && newVersion>=8){
            db.execSQL("CREATE TABLE IF NOT EXISTS "+ LINK_TABLE +"( " +
                    "no integer PRIMARY KEY autoincrement, " +
                    "cafe_no integer, " +
                    "post_no integer, " +
                    "url varchar(500), " +
                    "title varchar(500), " +
                    "photoUrl varchar(500), " +
                    "text varchar(1000) " +
                    ");");
        }
        // The alarm table starts without sender_ucode and camp_host (steps 15 and 17), and
        // cafe_new_alarm starts with only its key column until step 10 adds value.
        if (oldVersion <9 && newVersion >=9){
            db.execSQL("CREATE TABLE IF NOT EXISTS "+ ALARM_TABLE +"( " +
                    "no integer PRIMARY KEY autoincrement, " +
                    "cafe_no integer, " +
                    "post_no integer, " +
                    "event_no integer, " +
                    "type varchar(50), " +
                    "cafe_name varchar(100), " +
                    "wdate varchar(20), " +
                    "uname varchar(100), " +
                    "sender varchar(100), " +
                    "content varchar(5000), " +
                    "text varchar(5000) " +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CAFE_NEW_ALARM_TABLE + " ( " +
                    "key varchar(30) PRIMARY KEY " +
                    ");");
        }
		if (oldVersion <10 && newVersion >=10){
			db.execSQL( "ALTER TABLE "+CAFE_NEW_ALARM_TABLE+" ADD COLUMN value varchar(1)");
		}
		if (oldVersion <13 && newVersion >=13){
			db.execSQL("CREATE TABLE IF NOT EXISTS " + CAFE_POST_HIDE_TABLE + " ( " +
					"no integer PRIMARY KEY autoincrement, " +
					"cafe_no integer, " +
					"post_no integer, " +
					"type varchar(50) "+
					");");
		}
        if (oldVersion <14 && newVersion >=14){
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CAMP_ENTRANCE_TABLE + "( " +
                    "no integer PRIMARY KEY autoincrement, " +
                    "date integer, " +
                    "camp_no integer " +
                    ");");
            // The value column is declared varchar(20000), but SQLite does not enforce declared
            // lengths, so longer text is still stored.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + PAGE_DATA_TABLE + " ( " +
                    "key varchar(30) PRIMARY KEY, " +
                    "value varchar(20000)" +
                    ");");
        }
        //알림에 보낸 사람 uCode 추가
        if (oldVersion <15 && newVersion >=15){
            db.execSQL( "ALTER TABLE "+ALARM_TABLE+" ADD COLUMN sender_ucode varchar(50)");
        }

        if (oldVersion <16 && newVersion >=16){
            db.execSQL( "ALTER TABLE "+HISTORY_TABLE+" ADD COLUMN rank_ui_flag varchar(5)");
            db.execSQL( "ALTER TABLE "+HISTORY_TABLE+" ADD COLUMN score_ui_flag varchar(5)");
        }
        if (oldVersion <17 && newVersion >=17){
            db.execSQL( "ALTER TABLE "+ALARM_TABLE+" ADD COLUMN camp_host varcahr(100)");
        }
        if (oldVersion <18 && newVersion >=18){
            db.execSQL("CREATE TABLE IF NOT EXISTS " + PUSH_HISTORY_TABLE + "( " +
                    "no integer PRIMARY KEY autoincrement, " +
                    "date integer, " +
                    "type varchar(10), " +
                    "content varchar(500), " +
                    "camp_no integer, " +
                    "event_no integer " +
                    ");");
        }
        // Error history starts without uid and uname, which step 20 adds.
        if (oldVersion <19 && newVersion >=19){
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ERROR_HISTORY_TABLE + "( " +
                    "no integer PRIMARY KEY autoincrement, " +
                    "date integer, " +
                    "network_status varchar(10), " +
                    "ip varchar(20), " +
                    "delay_time integer, " +
                    "url varchar(50), " +
                    "mode varchar(30), " +
					"result varchar(1000) " +
                    ");");
        }
        // Brings error_history up to date and creates the streaming view and pin tables, matching
        // the last three blocks of onCreate.
        if (oldVersion <20 && newVersion >=20){
            db.execSQL( "ALTER TABLE "+ERROR_HISTORY_TABLE+" ADD COLUMN uid varchar(50)");
            db.execSQL( "ALTER TABLE "+ERROR_HISTORY_TABLE+" ADD COLUMN uname varchar(50)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + ROOM_STREAMING_VIEW_TABLE + "( " +
                    "event_no integer PRIMARY KEY, " +
                    "camp_no integer, " +
                    "last_save_time integer, " +
                    "play_time integer, " +
                    "streaming_url varchar(300) " +
                    ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + PIN_TABLE + "( " +
                    "pin_id varchar(30) PRIMARY KEY, " +
                    "pin_data varchar(1000)" +
                    ");");
        }
	}

	/**
	 * The helper calls this each time the file is opened, after any create or upgrade; keeping the
	 * handle here lets the subclass methods run without opening the database themselves.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		this.sqlDB = db;
	}

	/**
	 * Empties every table above but keeps the tables themselves, since a null where clause deletes
	 * all rows. The deletes run one by one outside any transaction, so if one throws, the
	 * remaining tables keep their rows and the error is only logged.
	 */
	public void allDelete(){
		try{
			sqlDB.delete( MEMBER_TABLE, null, null );
            sqlDB.delete( HISTORY_TABLE, null, null );

            sqlDB.delete(CAFE_PUSH_CONF_TABLE, null, null);
            sqlDB.delete(LINK_TABLE, null, null);
            sqlDB.delete(ALARM_TABLE, null, null);
            sqlDB.delete(CAFE_NEW_ALARM_TABLE, null, null);
            sqlDB.delete(CAFE_POST_HIDE_TABLE, null, null);
            sqlDB.delete(CAMP_ENTRANCE_TABLE, null, null);
            sqlDB.delete(PAGE_DATA_TABLE, null, null);
            sqlDB.delete(PUSH_HISTORY_TABLE, null, null);
            sqlDB.delete(ERROR_HISTORY_TABLE, null, null);
			sqlDB.delete(ROOM_STREAMING_VIEW_TABLE, null, null);
            sqlDB.delete(PIN_TABLE, null, null);
		}catch (Exception e){
			Debug.err(e);
		}
	}
}
