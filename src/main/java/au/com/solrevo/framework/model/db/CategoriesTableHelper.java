/*
 * Caches the category list as a single row holding a version number and the whole list serialised
 * to JSON with Gson. updateCategories empties the table and then inserts the new row.
 * getCategories reads the first row back and rebuilds a Categories from it.
 */
package au.com.solrevo.framework.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.solrevo.framework.model.Categories;
import au.com.solrevo.framework.model.Category;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CategoriesTableHelper extends ACTableHelper {

    public static final String NAME = "categories";

    public interface Columns {
        public static final String ID = "id";
        public static final String VERSION = "version";
        public static final String JSON_ARRAY = "json_array";
    }

    public static final String CREATE = "CREATE TABLE " + NAME + " (" + Columns.ID
            + " INTEGER PRIMARY KEY, " + Columns.VERSION + " INTEGER," + Columns.JSON_ARRAY + " TEXT )";

    /**
     * updates our list of categories in the local database. The cache is wiped
     * before insertion of the new items
     *
     * @param categories the cache data we wish to store locally
     */
    public static void updateCategories(Categories categories) {
        Gson gson = new Gson();
        ContentValues row = new ContentValues();
        row.put(Columns.VERSION, categories.getVersion());
        row.put(Columns.JSON_ARRAY, gson.toJson(categories.getCategories()));
        SQLiteDatabase db = getDB();
        // Deleting first keeps the table at one row. The delete and the insert are separate calls
        // outside any transaction, so if the insert fails the table is left empty and
        // getCategories returns null.
        db.delete(NAME, null, null);
        db.insert(NAME, null, row);
    }

    /**
     * Retrieves our cached Categories from the sqlite db
     *
     * @return null if the cache is empty.
     */
    public static Categories getCategories() {
        Categories cats = null;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(NAME, new String[]{Columns.VERSION, Columns.JSON_ARRAY}, null, null, null, null, null);
            // moveToFirst is false on an empty table, which leaves cats null.
            if (cursor.moveToFirst()) {
                int version = cursor.getInt(cursor.getColumnIndex(Columns.VERSION));
                String json = cursor.getString(cursor.getColumnIndex(Columns.JSON_ARRAY));
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<Category>, which
                // Gson needs in order to build Category objects rather than plain maps.
                Type listType = new TypeToken<List<Category>>() {
                }.getType();
                List<Category> categories = gson.fromJson(json, listType);
                cats = new Categories(version, categories);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cats;
    }
}
