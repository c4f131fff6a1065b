/*
 * Keeps diary entries in one SQLite table and a single address in a second table, and offers
 * insert, update, delete and query calls over them. Every call gets the writable database from
 * SQLiteOpenHelper, which runs onCreate to build both tables the first time the file is opened.
 * Most calls swallow any exception, so a failure shows up only as a missing row or a null Cursor.
 * The picture column is not in the create statement; it exists only after addColumns has run once.
 */
package mo.in.en.diary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class D_DBHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "dairy_new.db";
	private final static String TABLE_NAME = "dairy_tb";
	private final static String TABLE_NAME_A = "address_tb";
	/**
	 * Passed to SQLiteOpenHelper as the schema version; onUpgrade does nothing, so raising this
	 * number changes no table.
	 */
	private final static int version = 3;
	private final static String ID = "id";
	private final static String CONTENT = "content";
	private final static String MOOD = "mood";
	private final static String WEATHER = "weather_url";
	private final static String TEMP = "temp";
	private final static String DATE = "date";
	private final static String WEEK = "week";
	private final static String TIME = "time";
	private final static String ADDRESS = "address";
	private final static String TWITTER = "twitter";

	public D_DBHelper(Context context) {
		super(context, DATABASE_NAME, null, version);
	}

	/**
	 * The column order here fixes the cursor indexes that callers read: id 0, content 1, mood 2,
	 * weather_url 3, temp 4, date 5, week 6, time 7 and twitter 8, with the later picture column
	 * at 9.
	 */
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sqlStr=new StringBuilder();
		sqlStr.append("create table ")
		.append(TABLE_NAME).append(" (")	
		.append(ID)
		.append(" integer primary key autoincrement , ")
		.append(CONTENT)
		.append(" text ,")
		.append(MOOD)
		.append(" text ,")
		.append(WEATHER)
		.append(" text ,")
		.append(TEMP)
		.append(" text ,")
		.append(DATE)
		.append(" text ,")
		.append(WEEK)
		.append(" text ,")
		.append(TIME)
		.append(" text ,")
		.append(TWITTER)
		.append(" text )")
		.append(";");
		
		StringBuilder sqlStr2=new StringBuilder();
		sqlStr2.append("create table ")
		.append(TABLE_NAME_A).append(" (")	
		.append(ID)
		.append(" integer primary key autoincrement , ")
		.append(ADDRESS)
		.append(" text )")
		.append(";");
		
		db.execSQL(sqlStr.toString());
		db.execSQL(sqlStr2.toString());
		

	}
 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	public void insert_dairy(ContentValues cv){
		SQLiteDatabase db=this.getWritableDatabase();
		try {
			db.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
		}
		
	}
	/**
	 * Matches on the id column with the id bound as an argument, so only that one row is changed.
	 */
	public void update_dairy(String id, ContentValues cv) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String where = ID + "=?";
			db.update(TABLE_NAME, cv, where, new String[] { id });
		} catch (Exception e) {
		}
	}

	public void delete_dairy(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String where = ID + "=?";
			db.delete(TABLE_NAME, where, new String[] { id });
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The where text is raw SQL written by the caller and passed through unbound; rows come back
	 * newest first by string order of date, and the Cursor is null if the query throws.
	 */
	public Cursor getData(String where) {// 历史记录
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = { "*" };
		Cursor cur = null;
		try {
			cur = db.query(TABLE_NAME, columns, where, null, null, null,
					" date desc ");
		} catch (Exception e) {
		}
		return cur;
	}
	/**
	 * Only the row with id 1 is read, so an address inserted after that row is never returned
	 * here.
	 */
	public Cursor getAddress() {// 地址
		Cursor cur = null;
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = { "*" };

		String where = " id = 1 ";

		try {

			cur = db.query(TABLE_NAME_A, columns, where, null, null, null, null);

		} catch (Exception e) {
		}
		return cur;
	}
	/**
	 * The insert fallback runs only when update throws.
	 */
	public void update_address(ContentValues cv) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String where = " id = 1 ";
			db.update(TABLE_NAME_A, cv, where, null);
		} catch (Exception e) {
			insert_address(cv);
		}
	}
	public void insert_address(ContentValues cv) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.insert(TABLE_NAME_A, null, cv);
		} catch (Exception e) {
		}
	}
	/**
	 * This call rethrows so that the caller sees the failure; it empties the diary table but
	 * leaves the address table.
	 */
	public void clearData() throws Exception {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(TABLE_NAME, null, null);
		}  catch (Exception e) {
			throw e;
		}
		
		
	}

   /**
    * Adds picture with no declared type; running this a second time makes the alter throw, and the
    * exception is swallowed.
    */
   public void addColumns(){
	    SQLiteDatabase db=this.getWritableDatabase();
		
		String income_sql = "alter table "+ TABLE_NAME +" add picture ;";
		try{
		db.execSQL(income_sql);
		db.close();
		}catch(Exception e){
		}
	}
}
