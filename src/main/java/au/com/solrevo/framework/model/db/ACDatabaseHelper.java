/*
 * Owns the one SQLite database file the cached tables live in, and creates each table and index
 * from the CREATE strings the table helpers publish. Callers share a single helper through
 * getInstance, whose volatile field and double-checked lock stop two threads from building two
 * helpers. Reads and writes both go through one connection kept in a static field, which is
 * reopened when it is found closed. onUpgrade drops every table and rebuilds the schema, so any
 * version bump empties all cached data.
 */
package au.com.solrevo.framework.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ACDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "acdb.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an older file, for
     * example onUpgrade(db, 3, 4) for a file stored at version 3.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS ";

	private static volatile ACDatabaseHelper instance;
	
	private static SQLiteDatabase myWritableDb;

	public static ACDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (ACDatabaseHelper.class) {
				if (instance == null) {
					instance = new ACDatabaseHelper (context);
					// Opening here makes onCreate or onUpgrade run on first use of the helper
					// instead of on the first query.
					instance.getMyReadableDatabase();
				}
			}
		}
		return instance;
	}

	/**
	 * create the database helper
	 * 
	 * @param context
	 *            application context
	 * 
	 */
	ACDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DropDownsTableHelper.CREATE);
        db.execSQL(WatchListItemsTableHelper.CREATE);
        db.execSQL(UserDetailsTableHelper.CREATE);
        db.execSQL(LocationsTableHelper.CREATE);
        db.execSQL(LocationsTableHelper.SUBURB_ID_INDEX);
        db.execSQL(LocationsTableHelper.SUBURB_NAME_INDEX);
        db.execSQL(CategoriesTableHelper.CREATE);
        db.execSQL(UrlCacheTableHelper.CREATE);
        // This unique index is what lets UrlCacheTableHelper's replace overwrite the earlier row
        // for the same url instead of adding a second one.
        db.execSQL(UrlCacheTableHelper.UNIQUE_URL_INDEX);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_TABLE + DropDownsTableHelper.NAME);
        db.execSQL(SQL_DROP_TABLE + WatchListItemsTableHelper.NAME);
        db.execSQL(SQL_DROP_TABLE + UserDetailsTableHelper.NAME);
        db.execSQL(SQL_DROP_TABLE + LocationsTableHelper.NAME);
        db.execSQL(SQL_DROP_TABLE + CategoriesTableHelper.NAME);
        db.execSQL(SQL_DROP_TABLE + UrlCacheTableHelper.NAME);
        onCreate(db);
	}
	
	public SQLiteDatabase getMyWritableDatabase() {
		if (myWritableDb == null || !myWritableDb.isOpen()) {
			myWritableDb = getWritableDatabase();
		}
		return myWritableDb;
	}

	public SQLiteDatabase getMyReadableDatabase() {
		// Both accessors return the same cached connection, so a close through one closes the
		// other.
		return getMyWritableDatabase();
	}
	
	@Override
	public void close() {
		super.close();
		if (myWritableDb != null) {
			myWritableDb.close();
			myWritableDb = null;
		}
	}

}
