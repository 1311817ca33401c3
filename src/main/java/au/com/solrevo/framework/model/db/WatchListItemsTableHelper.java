package au.com.solrevo.framework.model.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.model.ListingSummary;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Persists watched classified ids and mirrors them in a static set, so list rows can check without
 * a query.
 */
public class WatchListItemsTableHelper extends ACTableHelper {

    public static final String NAME = "watch_list_items";

    public interface Columns {
        public static final String ID = "id";
        public static final String CLASSIFIED_ID = "classified_id";
    }

    public static final String CREATE = "CREATE TABLE " + NAME + " (" + Columns.ID
            + " INTEGER PRIMARY KEY, " + Columns.CLASSIFIED_ID + " TEXT )";

    /**
     * static set that allows easy lookup if items are watched
     */
    private static Set<String> watchedItems = new HashSet<String>();

    /**
     * updates our list of watch list items in the local database. The cache is
     * wiped before insertion of the new items
     *
     * @param items the cache data we wish to store locally
     */
    @SuppressLint("NewApi")
    public static void updateWatchListItems(List<ListingSummary> items) {
        SQLiteDatabase db = getDB();
        String sql = "INSERT INTO " + NAME + " (" + Columns.CLASSIFIED_ID + ") VALUES (?);";
        // The delete runs inside the transaction, so if the inserts fail the old rows stay.
        beginTransaction(db);
        try {
            db.delete(NAME, null, null);
            SQLiteStatement stmt = db.compileStatement(sql);
            for (ListingSummary item : items) {
                stmt.bindString(1, item.getId());
                stmt.execute();
                stmt.clearBindings();
            }
            stmt.close();
            db.setTransactionSuccessful();
            // The set is refilled inside the open transaction. This connection already sees the
            // uncommitted rows.
            synchronized (watchedItems) {
                watchedItems.clear();
                initWatchedItems();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads the watched classifiedIds from the database into our watchedItems
     * Set. This allows for quick lookups when populating views rather than a
     * database call for each list row
     */
    private static void initWatchedItems() {
        // Callers hold the watchedItems lock. This method only adds entries and never clears the
        // set.
        SQLiteDatabase db = ACDatabaseHelper.getInstance(ACApplication.getAppContext()).getMyWritableDatabase();
        String sql = "SELECT * FROM " + NAME + ";";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int classifiedIdColumn = cursor.getColumnIndex(Columns.CLASSIFIED_ID);
                do {
                    String classifiedId = cursor.getString(classifiedIdColumn);
                    watchedItems.add(classifiedId);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Determines if the given classifiedId is being watched
     *
     * @param classifiedId the classifiedId we want to check
     * @return true if it is being watched
     */
    public static boolean isWatched(String classifiedId) {
        synchronized (watchedItems) {
            // An empty set is treated as not loaded, so with no watched items every call queries
            // the table again.
            if (watchedItems.size() == 0) {
                initWatchedItems();
            }
            // A null id never counts as watched.
            if (classifiedId != null) {
                return watchedItems.contains(classifiedId);
            } else {
                return false;
            }
        }
    }

    /**
     * Removes a given classifiedId from our list of watch list items.
     *
     * @param classifiedId the classifiedId to remove
     */
    public static void removeFromWatchListItems(String classifiedId) {
        SQLiteDatabase db = ACDatabaseHelper.getInstance(ACApplication.getAppContext()).getMyWritableDatabase();
        db.delete(WatchListItemsTableHelper.NAME,
                Columns.CLASSIFIED_ID + " = ?", new String[]{classifiedId});
        // Every row with this id is deleted, and the set is updated to match.
        synchronized (watchedItems) {
            watchedItems.remove(classifiedId);
        }
    }

    /**
     * adds a given classifiedId to our list of watch list items. We update
     * our in memory store as well
     *
     * @param classifiedId the classifiedId to add
     */
    public static void addToWatchListItems(String classifiedId) {
        SQLiteDatabase db = ACDatabaseHelper.getInstance(ACApplication.getAppContext()).getMyWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Columns.CLASSIFIED_ID, classifiedId);
        // classified_id has no unique constraint, so adding an id twice stores two rows. The set
        // still holds it once.
        db.insert(WatchListItemsTableHelper.NAME, null, values);
        synchronized (watchedItems) {
            watchedItems.add(classifiedId);
        }
    }
}
