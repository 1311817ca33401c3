/*
 * Holds one section of a form as an ordered list of SchemaItem fields parsed from JSON, and fans
 * each form-level operation out to those fields. The JSON constructor reads "hasMandatoryFields",
 * "prompt" and the "fields" array, mapping each entry's "type" (case-insensitive) to a SchemaItem
 * subclass. Display text, search parameters, the mandatory check, clearing and restoring from a
 * listing all loop over the same list, so each field's own override decides its part. sectionName,
 * isMainDetails and tag are not read from JSON; they only come in through setters or a Parcel, and
 * sectionName ends up in the search JSON.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldCollection implements Parcelable {

    // ------------------------- Member Variables
    // -----------------------------------------

    private List<SchemaItem> fieldsArray;

    private String prompt;
    private boolean isMainDetails;
    private boolean hasMandatoryFields;
    private String sectionName;
    private int tag;

    // ---------------------------- Object Creation
    // -------------------------------------------
    public FieldCollection (JSONObject fieldsJson) {

        // A missing or malformed key stops parsing at that point; fields already added stay, and
        // if the failure happens before the list is created fieldsArray is left null.
        try {
            hasMandatoryFields = fieldsJson.getBoolean ("hasMandatoryFields");
            prompt = fieldsJson.getString ("prompt");

            JSONArray jArray = fieldsJson.getJSONArray ("fields");
            fieldsArray = new ArrayList<SchemaItem> ();

            // The JSON order is kept, which fixes the order of display text and of search
            // attributes.
            for (int i = 0; i < jArray.length (); i++) {
                JSONObject aField = jArray.getJSONObject (i);
                String type = aField.getString ("type");

                // Types not matched by any branch are skipped without notice, so the list can hold
                // fewer items than the JSON array.
                if (type.equalsIgnoreCase ("TextField")) {
                    fieldsArray.add (new TextFieldSchemaItem (aField));
                } else if (type.equalsIgnoreCase ("DropDown")) {
                    fieldsArray.add (new DropDownSchemaItem (aField));
                } else if (type.equalsIgnoreCase ("DateValue")) {
                    fieldsArray.add (new DateSchemaItem (aField));
                } else if (type.equalsIgnoreCase ("DateTime")) {
                    fieldsArray.add (new DateTimeSchemaItem (aField));
                } else if (type.equalsIgnoreCase ("Year")) {
                    fieldsArray.add (new YearSchemaItem (aField));
                }
                else if (type.equalsIgnoreCase ("Suburb")) {
                    fieldsArray.add (new SuburbSchemaItem (aField));
                }
                else if (type.equalsIgnoreCase ("BooleanTextField")) {
                    fieldsArray.add (new BooleanTextFieldSchemaItem (aField));
                } else if (type.equalsIgnoreCase ("MultiSelect")) {
                    fieldsArray.add (new MultiSelectSchemaItem (aField));
                } else if (type.equalsIgnoreCase ("BoolValue")) {
                    fieldsArray.add (new BoolSchemaItem (aField));
                } else if (type.equalsIgnoreCase ("RecurringEvent")) {
                    fieldsArray.add (new RecurringEventSchemaItem (aField));
                } else if (type.equalsIgnoreCase ("CustomBookScreen")) {
                    fieldsArray.add (new BookSchemaItem (aField));
                }
            } // end ... iteration of fields array
        } // end ... try
        catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    // ------------------------------- Getters n Setters
    // ---------------------------------------------

    // +++++++ gets and sets for instance variables
    public List<SchemaItem> getFieldsArray () {
        return fieldsArray;
    }

    public void setFieldsArray (List<SchemaItem> fieldsArray) {
        this.fieldsArray = fieldsArray;
    }

    public String getPrompt () {
        return prompt;
    }

    public void setPrompt (String prompt) {
        this.prompt = prompt;
    }

    public boolean isMainDetails () {
        return isMainDetails;
    }

    public void setMainDetails (boolean isMainDetails) {
        this.isMainDetails = isMainDetails;
    }

    public boolean isHasMandatoryFields () {
        return hasMandatoryFields;
    }

    public void setHasMandatoryFields (boolean hasMandatoryFields) {
        this.hasMandatoryFields = hasMandatoryFields;
    }

    public String getSectionName () {
        return sectionName;
    }

    public void setSectionName (String sectionName) {
        this.sectionName = sectionName;
    }

    public int getTag () {
        return tag;
    }

    public void setTag (int tag) {
        this.tag = tag;
    }

    // ------------------------------ Interface to Child Classes (SchemaItem,
    // etc)--------------------------------

    public String getDisplayString () {
        // Joins the non-empty display strings with "; ", e.g. "Colour: Red", "" and "Seats: 4"
        // give "Colour: Red; Seats: 4"; the result is empty when no field has a value.
        String fullStr = "";
        for (SchemaItem eachField : fieldsArray) {
            String fieldVal = eachField.getDisplayString ();
            if (fieldVal.length () > 0) {
                if (fullStr.length () > 0) {
                    fullStr += "; " + fieldVal;
                } else {
                    fullStr = fieldVal;
                }
            }
        }
        return fullStr;
    }

    // returns null if no search parameters are set, or a JSONObject set of
    // search parameters
    public JSONObject getSearchParameters () throws JSONException {

        // Flattens every field's attribute list into one array of Attribute parameter objects;
        // fields returning null add nothing, while some fields add several entries.
        JSONArray secArray = new JSONArray ();
        for (SchemaItem eachField : fieldsArray) {
            List<Attribute> fieldParams = eachField.getSearchParameters ();
            if (fieldParams != null) {
                for (Attribute eachParam : fieldParams) {
                    secArray.put (eachParam.getParameters ());
                }
            }
        }

        JSONObject object;
        // Returns null when no field contributed, so callers can leave the section out; otherwise
        // the shape is {"sectionName": ..., "attributes": [...]}, and with a null sectionName
        // JSONObject.put simply omits that key.
        if (secArray.length () > 0) {
            object = new JSONObject ();
            object.put ("sectionName",sectionName);
            object.put ("attributes",secArray);
        } else
        {
            object = null;
        }

        return object;
    }

    // Checks if all mandatory fields have been filled
    public boolean mandatoryFieldsComplete () {

        // A mandatory field counts as filled only if its display string is non-empty; the loop
        // stops at the first empty one, and a collection with no mandatory fields returns true.
        boolean completeOrNot = true;

        for (SchemaItem eachField : fieldsArray) {
            // no getting tripped up by what is empty or not if you don't care
            if (eachField.isMandatory) {
                // Check its display string to see if anything is set into it
                String fieldVal = eachField.getDisplayString ();

                if (fieldVal.length () == 0) {
                    completeOrNot = false;
                    break;
                }
            }
        }

        return completeOrNot;
    }

    // Requires special treatment in UI (when first encountered)
    public boolean requiresSpecialRecurringEventScreen () {
        // True only when the section holds exactly one field and it is a RecurringEventSchemaItem;
        // any extra field turns the special screen off.
        return fieldsArray.size () == 1 && fieldsArray.get (0) instanceof RecurringEventSchemaItem;
    }

    public boolean requiresSpecialMultiBookScreen () {
        return fieldsArray.size () == 1 && fieldsArray.get (0) instanceof BookSchemaItem;
    }

    public void clearAllValues () {
        for (SchemaItem eachField : fieldsArray) {
            eachField.clearValues ();
        }
    }

    /**
     * Every field reads its own keys from the same shared map, and fields whose keys are absent
     * reset themselves rather than keeping old values.
     */
    public void setValuesFromListingValues (HashMap<String, Attribute> listingValueMap) {
        for (SchemaItem eachField : fieldsArray) {
            eachField.setValuesFromListingValues (listingValueMap);
        }
    }

    // Returns null if no field with that GUID exists in this field collection
    public SchemaItem getSchemaItemById (String fieldGuid) {

        // Returns the first field whose identifier matches case-insensitively, or null when none
        // does.
        Iterator<SchemaItem> iterator = fieldsArray.iterator ();
        SchemaItem matchingField = null;

        while (iterator.hasNext ()) {
            SchemaItem eachField = iterator.next ();

            if (eachField.getIdentifier ().equalsIgnoreCase (fieldGuid)) {
                matchingField = eachField;
                break;
            }
        }
        return matchingField;
    }

    // ---------------------- Parcelable Implementation Code
    // ----------------------------------------

    protected FieldCollection (Parcel in) {
        // The leading flag byte tells a null list apart from an empty one, and the SchemaItem
        // class loader lets readList rebuild each concrete subclass; the read order must mirror
        // writeToParcel exactly.
        if (in.readByte () == 0x01) {
            fieldsArray = new ArrayList<SchemaItem> ();
            in.readList (fieldsArray , SchemaItem.class.getClassLoader ());
        } else {
            fieldsArray = null;
        }
        prompt = in.readString ();
        sectionName = in.readString ();
        isMainDetails = in.readByte () != 0x00;
        hasMandatoryFields = in.readByte () != 0x00;
        tag = in.readInt ();
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest , int flags) {
        // This write order is what the Parcel constructor depends on; changing one side without
        // the other shifts every later field.
        if (fieldsArray == null) {
            dest.writeByte ((byte) (0x00));
        } else {
            dest.writeByte ((byte) (0x01));
            dest.writeList (fieldsArray);
        }
        dest.writeString (prompt);
        dest.writeString (sectionName);
        dest.writeByte ((byte) (isMainDetails ? 0x01 : 0x00));
        dest.writeByte ((byte) (hasMandatoryFields ? 0x01 : 0x00));
        dest.writeInt (tag);
    }

    public static final Parcelable.Creator<FieldCollection> CREATOR = new Parcelable.Creator<FieldCollection> () {
        @Override
        public FieldCollection createFromParcel (Parcel in) {
            return new FieldCollection (in);
        }

        @Override
        public FieldCollection[] newArray (int size) {
            return new FieldCollection[size];
        }
    };

}
