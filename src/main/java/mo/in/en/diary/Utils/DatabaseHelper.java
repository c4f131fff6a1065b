/*
 * Opens the SQLite file named by DATABASE_NAME and runs all reads and writes on the diary table
 * dairy_tb, the address table and the tag table tag_tb. onCreate builds only dairy_tb and
 * address_tb. addPictureColumn and migrateTagSchema add the picture, tag_id and location columns
 * and create tag_tb, so they must run before anything uses those names, and only once each, since
 * repeating an ALTER or CREATE throws. insertDiary, updateDiary and deleteDiary catch every
 * exception and report nothing, so a failed write looks the same as a successful one.
 */
package mo.in.en.diary.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import mo.in.en.diary.R;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * the stored version is lower.
	 */
	protected static final int DATABASE_VERSION = 3;
	public static final String DATABASE_NAME = "dairy_new.db";


	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

		// The mood and temp column names are written as literals that match Column.FORMOOD and
		// Column.TEMP, so renaming those constants would not change the schema. Every column is
		// text, so the date and time ordering in queryDiary is plain string order.
		String sql = "create table dairy_tb (" + "id integer primary key autoincrement , " + Column.CONTENT + " text ,"
				+ "mood" + " text ," + Column.WEATHERURL + " text ," + "temp" + " text ," + Column.DATE + " text ,"
				+ Column.WEEK + " text ," + Column.TIME + " text ," + Column.TWITTER + " text );";

		String sql1 = "create table address_tb (" + "id integer primary key autoincrement , " + "address"
				+ " text " + ");";

		sqLiteDatabase.execSQL(sql);
		sqLiteDatabase.execSQL(sql1);
	}

	/**
	 * Column names that callers use as ContentValues keys and in WHERE clauses for dairy_tb.
	 */
	public static interface Column {
		

		public static final String CONTENT = "content";
		public static final String WEATHERURL = "weather_url";
		public static final String FORMOOD = "mood";
		public static final String TEMP = "temp";
		public static final String DATE = "date";
		public static final String WEEK = "week";
		public static final String TIME = "time";
		public static final String TWITTER = "twitter";
	}


	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

	}

	public void addPictureColumn() {
		SQLiteDatabase sd = getWritableDatabase();
		// The column gets no declared type, which SQLite accepts. The call throws if the column
		// already exists.
		sd.execSQL("alter table " + "dairy_tb" + " add " + "picture" + " ;");
		sd.close();
	}

	public void insertDiary(ContentValues cv) {
		SQLiteDatabase sd = getWritableDatabase();
		try {
			// SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, and
			// that result is ignored here.
			sd.insert("dairy_tb", null, cv);
		} catch (Exception e) {

		}
	}

	public void insertDefaultTags(Context context) {


		SQLiteDatabase sd = getWritableDatabase();

		// The tags and colours are paired by index, so both arrays must keep the same length.
		String[] defaultTag= new String[]{ context.getString(R.string.tag1)
				,context.getString(R.string.tag2)
				,context.getString(R.string.tag3)
		};
		String[] defaultColor=new String[]{
				"#ff69b4"
				,"#007bbb"
				,"#ffa500"
		};

		for (int i = 0; i < defaultTag.length; i++) {
			ContentValues values = new ContentValues();
			values.put("tag", defaultTag[i]);
			values.put("tag_color", defaultColor[i]);
			try {
				// Needs tag_tb, which only migrateTagSchema creates.
				sd.insert("tag_tb", null, values);
			} catch (Exception e) {
				Log.v("mou", "e--"+e);
			}
		}
	}
	
	public void deleteDiary(String id) {
		SQLiteDatabase sd = getWritableDatabase();
		String where = "id=?";
		try {
			sd.delete("dairy_tb", where, new String[] { id });
			sd.close();
		} catch (Exception e) {

		}
	}

	
	public void updateDiary(String id, ContentValues cv) {
		SQLiteDatabase sd = getWritableDatabase();
		String where = "id=?";
		try {
			sd.update("dairy_tb", cv, where, new String[] { id });
		} catch (Exception e) {

		}
	}
	
	/**
	 * where is a raw WHERE clause; null selects every row. Returns null if the query throws.
	 */
	public Cursor queryDiary(String where) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor list = null;
		try {
			// The WHERE text is used as is, with no bound arguments. Rows come back newest date
			// first, and by time within the same date.
			list = db.query("dairy_tb", new String[] { "*" }, where, null, null, null, " date desc, time desc");

		} catch (Exception e) {

		}
		return list;
	}

	public void migrateTagSchema() {

		SQLiteDatabase sa = getWritableDatabase();

		// Both columns are added without a type. Running this method a second time fails on the
		// first ALTER, before the CREATE.
		sa.execSQL("alter table " + "dairy_tb" + " add " + "tag_id" + " ;");
		sa.execSQL("alter table " + "dairy_tb" + " add " + "location" + " ;");


		String sql = "create table tag_tb (" + "id integer primary key autoincrement , " + "tag" + " text ,"
				+ "tag_color" + " text );";

		sa.execSQL(sql);
	}

	/**
	 * Like queryDiary, where is a raw WHERE clause; any query error reports false.
	 */
	public Boolean hasDiary(String where) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor list;
		Boolean exist;
		String[] prj = { "id" };

		try {

			list = db.query("dairy_tb", prj, where, null, null, null, null);
			// Any row matching the clause counts as existing. A null clause therefore asks whether
			// the table has any rows at all.
			if (list.getCount() > 0) {
				exist = true;
			} else
				exist = false;
			list.close();
		} catch (Exception e) {

			exist = false;
		}
		return exist;
	}


}
