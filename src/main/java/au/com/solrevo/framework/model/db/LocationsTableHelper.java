/*
 * Stores suburb lookups, with each row pairing a suburb id and a suburb name, and a unique index
 * on each of the two columns. insertOrReplaceLocations writes a batch through one compiled REPLACE
 * statement inside a single transaction. The lookups read the first matching row back as a
 * Location.
 */
package au.com.solrevo.framework.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import au.com.solrevo.framework.model.Location;

import java.util.List;

public class LocationsTableHelper extends ACTableHelper {

    public static final String NAME = "locations";
    /**
     * Because both indexes are unique, a REPLACE whose id or name matches an existing row deletes
     * that row before inserting. A row matching one old row by id and another by name removes
     * both.
     */
    public static final String SUBURB_ID_INDEX = "CREATE UNIQUE INDEX suburbid_idx ON locations(suburb_id);";
    public static final String SUBURB_NAME_INDEX = "CREATE UNIQUE INDEX suburbname_idx ON locations(suburb_name);";

    public interface Columns {
        public static final String ID = "id";
        public static final String SUBURB_ID = "suburb_id";
        public static final String SUBURB_NAME = "suburb_name";
    }

    public static final String CREATE = "CREATE TABLE " + NAME + " (" + Columns.ID + " INTEGER PRIMARY KEY, " + Columns.SUBURB_NAME + " TEXT, "
            + Columns.SUBURB_ID + " TEXT )";

    public static void insertOrReplaceLocations(List<Location> locations) {
        SQLiteDatabase db = getDB();
        String sql = String.format("REPLACE INTO %s (%s, %s) VALUES (?, ?);", NAME, Columns.SUBURB_ID, Columns.SUBURB_NAME);
        // A single transaction around the loop commits the whole batch at once. An exception
        // before setTransactionSuccessful makes endTransaction roll back every row in the batch.
        beginTransaction(db);
        try {
            SQLiteStatement stmt = db.compileStatement(sql);
            for (Location item : locations) {
                // bindString rejects null with an IllegalArgumentException, so a Location with a
                // null id or suburb aborts and rolls back the batch.
                stmt.bindString(1, item.getSuburbId());
                stmt.bindString(2, item.getSuburb());
                stmt.execute();
                // Clearing the bindings resets both parameters before the next row is bound.
                stmt.clearBindings();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static Location getLocationForName(String suburbName) {
        return getLocation(Columns.SUBURB_NAME, suburbName);
    }

    public static Location getLocationForId(String suburbId) {
        return getLocation(Columns.SUBURB_ID, suburbId);
    }

    /**
     * Prefix match on names: "Bon" becomes "Bon%", so "Bondi" matches; a suburb id matches whole.
     * Only the first row is used, and there is no match when null is returned. field is
     * concatenated into the SQL and must be a column name.
     */
    public static Location getLocation(String field, String query) {
        Location location = null;
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(NAME, new String[]{Columns.SUBURB_ID, Columns.SUBURB_NAME},
                    field + " LIKE ?", new String[]{query + (Columns.SUBURB_ID.equals(field) ? "" : "%")}, null, null, null);
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(Columns.SUBURB_ID));
                String name = cursor.getString(cursor.getColumnIndex(Columns.SUBURB_NAME));
                location = new Location(id, name);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return location;
    }

}
