/*
 * Loads the schema definitions once, from a raw JSON resource, on the first getInstance call, and
 * keeps them in static state that every caller shares. Each entry of the "schemas" array becomes a
 * Schema keyed by its id. The "main" JSON of the single-book and multi-book schemas is also kept,
 * so a new FieldCollection can be built from it on each request.
 */
package au.com.solrevo.framework.model.schema;

import android.content.Context;
import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACSchemas {

    private static ACSchemas instance = null;
    /**
     * Keyed by the id exactly as written in the resource, so lookups here are case-sensitive, even
     * though the book-schema ids are matched ignoring case below.
     */
    private static HashMap<String, Schema> schemaMap;

    private static JSONObject multiBookFields;
    private static JSONObject singleBookFields;

    protected ACSchemas() {
        // Exists only to defeat instantiation.
    }

    public static ACSchemas getInstance() {
        if (instance == null) {
            instance = new ACSchemas();
            loadSchemas();
        }
        return instance;
    }


    private static void loadSchemas() {

        Context context = ACApplication.getAppContext();
        InputStream inputStream = context.getResources().openRawResource(R.raw.schemas);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int byteRead;
        try {
            // Copies the resource one byte at a time until read returns -1. If an IOException
            // occurs, the bytes read so far are still parsed below.
            byteRead = inputStream.read();
            while (byteRead != -1) {
                byteArrayOutputStream.write(byteRead);
                byteRead = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jSchemaCollection = new JSONObject(byteArrayOutputStream.toString());
            JSONArray jArray = jSchemaCollection.getJSONArray("schemas");

            schemaMap = new HashMap<String, Schema>();

            // A missing "name" or "id" throws out to the outer catch. That skips the rest of the
            // array, while schemas added before it stay in schemaMap.
            for (int i = 0; i < jArray.length(); i++) {

                //Create the schema
                String name = jArray.getJSONObject(i).getString("name");
                String id = jArray.getJSONObject(i).getString("id");
                FieldCollection mainFields = null;
                FieldCollection additionalFields = null;

                // A schema without a "main" or "additional" object keeps null for that group, and
                // the rest of the load carries on.
                try {
                    JSONObject mainJson = jArray.getJSONObject(i).getJSONObject("main");
                    if (id.equalsIgnoreCase(ACConstants.MULTIPLE_BOOK_SCHEMA_GUID)) {
                        ACSchemas.multiBookFields = mainJson;
                    }
                    if (id.equalsIgnoreCase(ACConstants.SINGLE_BOOK_SCHEMA_GUID)) {
                        ACSchemas.singleBookFields = mainJson;
                    }
                    mainFields = new FieldCollection(mainJson);

                } catch (JSONException e) {
                    // nothing
                }
                try {
                    JSONObject additionalJson = jArray.getJSONObject(i).getJSONObject("additional");
                    additionalFields = new FieldCollection(additionalJson);

                } catch (JSONException e) {
                    // nothing
                }

                Schema aSchema = new Schema(name, id, mainFields, additionalFields);

                schemaMap.put(id, aSchema);
                Log.v("Create Schema", name + " " + id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Schema getSchemaById(String id) {
        Schema theSchema = schemaMap.get(id);
        if (theSchema != null) {
            // All callers share the same Schema object, so clearing it here also resets values
            // held by anyone who fetched it earlier.
            theSchema.clearAllValues();
        }
        return theSchema;
    }

    public FieldCollection getSingleBookSchemaFields() {
        // Each call builds a new FieldCollection from the stored JSON, so callers can fill it
        // without touching another caller's copy.
        return new FieldCollection(singleBookFields);
    }

    public FieldCollection getMultiBookSchemaFields() {
        return new FieldCollection(multiBookFields);
    }
}
