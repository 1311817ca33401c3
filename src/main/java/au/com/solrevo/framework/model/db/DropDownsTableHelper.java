package au.com.solrevo.framework.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDowns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 *
 * Helper class provides access points to read/write for the drop_downs table.
 *
 */
public class DropDownsTableHelper extends ACTableHelper {

    public static final String NAME = "drop_downs";

    public interface Columns {
        public static final String ID = "id";
        public static final String VERSION = "version";
        public static final String JSON_ARRAY = "json_array";
    }

    public static final String CREATE = "CREATE TABLE " + NAME + " (" + Columns.ID
            + " INTEGER PRIMARY KEY, " + Columns.VERSION + " INTEGER," + Columns.JSON_ARRAY + " TEXT )";

    /**
     * updates our list of dropdowns in the local database. The cache is wiped
     * before insertion of the new items
     *
     * @param dropDowns the cache data we wish to store locally
     */
    public static void updateDropDowns(DropDowns dropDowns) {
        Gson gson = new Gson();
        ContentValues row = new ContentValues();
        row.put(Columns.VERSION, dropDowns.getVersion());
        row.put(Columns.JSON_ARRAY, gson.toJson(dropDowns.getDropDowns()));
        SQLiteDatabase db = getDB();
        // Deleting before inserting keeps at most one row. There is no transaction, so a failed
        // insert leaves the table empty.
        db.delete(NAME, null, null);
        db.insert(NAME, null, row);
    }

    /**
     * Retrieves our cached dropDowns from the sqlite db
     *
     * @return null if the cache is empty.
     */
    public static DropDowns getDropDowns() {
        DropDowns dropDowns = null;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(NAME, new String[]{Columns.VERSION, Columns.JSON_ARRAY}, null, null, null, null, null);
            // Only the first row is read. An empty table returns null.
            if (cursor.moveToFirst()) {
                int version = cursor.getInt(cursor.getColumnIndex(Columns.VERSION));
                String json = cursor.getString(cursor.getColumnIndex(Columns.JSON_ARRAY));
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the List<DropDown> element type for Gson.
                Type listType = new TypeToken<List<DropDown>>() {
                }.getType();
                List<DropDown> dropDownsList = gson.fromJson(json, listType);
                dropDowns = new DropDowns(version, dropDownsList);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dropDowns;
    }
}
