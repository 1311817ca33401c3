package au.com.solrevo.framework.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.solrevo.framework.model.UserDetails;

import com.google.gson.Gson;

/**
 *
 * Helper class provides access points to read/write for the user_details table.
 *
 */
public class UserDetailsTableHelper extends ACTableHelper {

    public static final String NAME = "user_details";

    public interface Columns {
        public static final String ID = "id";
        public static final String DETAILS = "details";
    }

    public static final String CREATE = "CREATE TABLE " + NAME + " (" + Columns.ID
            + " INTEGER PRIMARY KEY, " + Columns.DETAILS + " TEXT )";

    /**
     * updates our user details in the local database. The cache is wiped
     * before insertion of the new details
     *
     * @param userDetails the cache data we wish to store locally
     */
    public static void updateUserDetails(UserDetails userDetails) {
        Gson gson = new Gson();
        ContentValues row = new ContentValues();
        row.put(Columns.DETAILS, gson.toJson(userDetails));
        SQLiteDatabase db = getDB();
        // Deleting before inserting keeps at most one row. There is no transaction, so a failed
        // insert leaves the table empty.
        db.delete(NAME, null, null);
        db.insert(NAME, null, row);
    }

    /**
     * Retrieves our cached user details from the sqlite db
     *
     * @return null if the cache is empty.
     */
    public static UserDetails getUserDetails() {
        UserDetails userDetails = null;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(NAME, new String[]{Columns.DETAILS}, null, null, null, null, null);
            // Only the first row is read. An empty table returns null.
            if (cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex(Columns.DETAILS));
                Gson gson = new Gson();
                userDetails = gson.fromJson(json, UserDetails.class);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDetails;
    }
}
