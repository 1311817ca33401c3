/*
 * Caches JSON responses keyed by request url, with one row per url holding a version string and
 * the response text. insert stores a response through replace, and get reads the stored text back
 * and parses it into a JSONObject. get returns null on a miss and also when reading or parsing
 * fails.
 */
package au.com.solrevo.framework.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONObject;

public class UrlCacheTableHelper extends ACTableHelper {

    public static final String NAME = "url_cache";

    public interface Columns {
        public static final String ID = "id";
        public static final String URL = "url";
        public static final String VERSION = "version";
        public static final String RESPONSE = "response";
    }

    public static final String CREATE = "CREATE TABLE " + NAME + " (" + Columns.ID + " INTEGER PRIMARY KEY, "
            + Columns.URL + " TEXT, "
            + Columns.VERSION + " TEXT, "
            + Columns.RESPONSE + " TEXT )";

    /**
     * Its own statement, since execSQL runs only the first statement it is given.
     */
    public static final String UNIQUE_URL_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS unique_url on " + NAME + " (" + Columns.URL + ")";

    public static void insert(String url, String version, JSONObject response) {
        SQLiteDatabase db = getDB();
        ContentValues insert = new ContentValues();
        insert.put(Columns.URL, url);
        insert.put(Columns.VERSION, version);
        // toString on a null response throws NullPointerException before anything is written.
        insert.put(Columns.RESPONSE, response.toString());
        // Because of the unique url index, replace deletes the row already holding this url and
        // then inserts, so the row gets a new id.
        db.replace(NAME, null, insert);
    }

    public static JSONObject get(String url) {
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(NAME, new String[]{Columns.VERSION, Columns.RESPONSE}, Columns.URL + "=?", new String[]{url}, null, null, null);
            // The unique index on url keeps one row per url.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String responseStr = cursor.getString(cursor.getColumnIndex(Columns.RESPONSE));
                return new JSONObject(responseStr);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so a stored response that fails to parse
            // looks the same to callers as a cache miss.
            Log.e(UrlCacheTableHelper.class.getSimpleName(), e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }
}
