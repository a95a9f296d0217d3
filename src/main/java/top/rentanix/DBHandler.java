/*
 * Wraps the SQLite file top.db with two tables. Slideshow rows hold a music URI, a cover URL and a
 * save time, and photos rows are linked back to a slideshow through their _id column. The
 * constructor opens the database at once. addSlideShow writes one show row and then one photo row
 * per URL, keyed by the new show's row id. The cursor getters read the tables back, and the nested
 * helper creates both tables when the file is first made.
 */
package top.rentanix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class DBHandler {
	private static final String TAG = "KM";
	
	/**
	 * Returns the context passed to the constructor.
	 */
	public Context getContext() {
		return context;
	}
	//database variables	
	private static final byte DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "top.db";
	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase db;
	private Context context;
	//Constructor
	public DBHandler(Context ctx) {
		mOpenHelper = new DatabaseHelper(ctx,DATABASE_NAME, null, DATABASE_VERSION);
		this.context=ctx;
	    open();
	}
	/**
	 * Open database, falling back to read-only access if it cannot be written
	 * @return this handler
	 * @throws SQLiteException if the database could be neither opened or created
	 */
	public DBHandler open() throws SQLiteException {
		try {
			// If a writable handle cannot be had, a read-only one is used, and inserts then fail.
			// If that also throws, the exception reaches the caller, including the constructor.
			db = mOpenHelper.getWritableDatabase();
		}catch (SQLiteException ex){
			db = mOpenHelper.getReadableDatabase();
		}		
		return this;
	}
	/**
	 * Close database
	 */
	public void close() {
		// Null or already closed handles are skipped, so repeated calls only log.
		if(db!=null && db.isOpen())
			db.close();
		Log.d("dbadapter","********* DB Adapter Close***************");
	}
	public  boolean isOpen(){
		// False before the first open and after close.
		return (db!=null)?db.isOpen():false;
	}
	/**
	 * drop a database table
	 * @param tableName
	 */
	public void dropTable(String tableName) {
		db.execSQL("DROP TABLE IF EXISTS "+tableName+";");
	}
	/**
	 * create the slideshow and photos tables
	 */
	public void createTables() {
		Log.e("dbadapter","**********OnCreate***********************");
		mOpenHelper.createTables(db);
	}
	
	 public void addSlideShow(String music,ArrayList<String> urls){
	 	ContentValues  cv=new ContentValues();
	 	cv.put(SlideShow.music, music);
	 	// The first URL becomes the cover, or null for an empty list. The date is the current time
	 	// in epoch milliseconds.
	 	cv.put(SlideShow.front_url, urls.size()>0?urls.get(0):null);
	 	cv.put(SlideShow.date,System.currentTimeMillis());
	 	long rowID=db.insertWithOnConflict(SLIDESHOW, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	 	
	 	// -1 means the show row was not written, and in that case no photo rows are written
	 	// either.
	 	if(rowID!=-1){
	 		for (String url : urls){
	 			cv=new ContentValues();
	 			// Stores the show's row id, not the photo's own key, which is photoid. For
	 			// example, a show saved as row 5 with three URLs gives three photos rows with _id
	 			// 5.
	 			cv.put(Photos._id, rowID);
	 			cv.put(Photos.url, url);
	 			db.insertWithOnConflict(PHOTOS, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	 			Log.v(TAG, "Saving URL :"+url);
	 		}
	 	}
	 	
	}
	//sql
	 private static class DatabaseHelper extends SQLiteOpenHelper {
		 DatabaseHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(cont, name, factory, version);
		}
		//On creating a new database
		 @Override
		 public void onCreate(SQLiteDatabase db) {
			 // The helper calls this only when the database file is first created.
			 createTables(db);	
		 }
		//On upgrading database
		 @Override
		 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 	Log.e("dbadapter","***************OnUpgrade*********************");
		        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
		                + newVersion + ", which will destroy all old data");
		        onCreate(db);
		 }
		 /**	
			 * 
			 * @param db
			 * 			SQLiteDatabase
			 */
			public void createTables(SQLiteDatabase db) {
				Log.e("dbadapter","***********Database Created*****************");
				// Only addSlideShow keeps the link between the two tables, because no foreign key
				// constraint is declared.
				db.execSQL(SLIDE_SHOW_TABLE_CREATE);
				db.execSQL(PHOTOS_TABLE_CREATE);
			}
		 
	 }
	 //Slide table info
	public static interface SlideShow {

		public static final String _id = "_id";
		public static final String music="music";
		public static final String front_url="front_url";
		public static final String date="date";
	}
	private static final String SLIDESHOW = "slideshow";
	public static final String SLIDE_SHOW_TABLE_CREATE = 	"CREATE TABLE "
			+ SLIDESHOW + " ("
			+ SlideShow._id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SlideShow.music + " TEXT, "
			+ SlideShow.front_url + " TEXT, "
			+ SlideShow.date + " INTEGER NOT NULL "+
			" );";
	public static interface Photos {

		/**
		 * The photo's own autoincrement key. The _id below holds the owning slideshow's id.
		 */
		public static final String photoid = "photoid";
		public static final String _id = "_id";
		public static final String url = "url";

	}
	private static final String PHOTOS = "photos";
	public static final String PHOTOS_TABLE_CREATE = "CREATE TABLE "
			+ PHOTOS + " ("
			+ Photos.photoid + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Photos._id + " INTEGER, "
			+ Photos.url + " TEXT"
			+ " );";
	
	public void deleteTable(String table) {
		// Removes every row but keeps the table, unlike dropTable.
		db.execSQL("DELETE FROM " + table + ";");
	}

		public Cursor getAllSlideShowCursor()	{
			Cursor cursor=null;
		try {
			// Columns come back in the order _id, date, music, front_url. The cursor is moved to
			// the first row, and the method returns null if the query throws.
			cursor=db.rawQuery(
							"SELECT " + SLIDESHOW+"._id,date,music,front_url" 
							+ " from "+SLIDESHOW+";",
							null);
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return cursor;
	}
	
		
		public Cursor getShowCursor(String _id)	{
			Cursor cursor=null;
		try {
			// bound parameter; an unbound one compares as NULL and matches nothing
			cursor=db.rawQuery(
							"SELECT _id,url"
							+ " from "+PHOTOS+" where _id=?;",
							_id != null ? new String[] { _id } : null);
			// Returns the photo rows whose _id equals the given show id, already on the first row,
			// or null if the query throws.
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return cursor;
	}
}
