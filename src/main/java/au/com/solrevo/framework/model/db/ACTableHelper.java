/*
 * Shared base for the table helpers: getDB gives each of them the connection owned by the
 * ACDatabaseHelper singleton, and beginTransaction opens a non-exclusive transaction where the
 * platform supports one.
 */
package au.com.solrevo.framework.model.db;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import au.com.solrevo.ACApplication;

public class ACTableHelper {

    @SuppressLint("NewApi")
    public static void beginTransaction(SQLiteDatabase db) {
        // beginTransactionNonExclusive is only available from Honeycomb on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
    }

    public static SQLiteDatabase getDB() {
        return ACDatabaseHelper.getInstance(ACApplication.getAppContext()).getMyWritableDatabase();
    }

}
