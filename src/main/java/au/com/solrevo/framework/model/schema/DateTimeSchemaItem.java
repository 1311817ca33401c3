package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.model.Attribute;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A date field whose value travels as two attributes: the date part under identifier and the time
 * part under timeGuid. Both must be present to restore it.
 */
public class DateTimeSchemaItem extends DateSchemaItem implements Parcelable {

    // identifier of the hidden Time field that carries the time part of the
    // selected date
    private String timeGuid;

    public DateTimeSchemaItem (JSONObject aField) {
        super (aField);
        try {
            // If "timeGuid" is absent, the exception is only printed and timeGuid stays null. The
            // item is still built.
            timeGuid = aField.getString("timeGuid");
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    // -------------- Getters n Setters
    // ---------------------------------------------
    public String getTimeGuid () {
        return timeGuid;
    }

    public void setTimeGuid (String timeGuid) {
        this.timeGuid = timeGuid;
    }

    // ------------- Parent Class Override Methods
    // ----------------------------------------------
    @Override
    List<Attribute> getSearchParameters () {
        List<Attribute> list;

        // An unset date gives null rather than an empty list. FieldCollection then adds nothing
        // for this field.
        if (selectedDate != null) {
            list = new ArrayList<> ();
            Attribute param;

            // Add the selectedDate using date-only format
            // along with the hidden Time
            // field (which has identifier stored as timeGuid) set as the
            // time-only format.

            param = new Attribute (identifier, ACConstants.ATTRIBUTE_RAW_OUT_DATEONLY_FORMAT.format (selectedDate));
            list.add (param);
            // Both attributes are formatted from the same selectedDate, so the date and time
            // halves always describe one instant.
            param = new Attribute (timeGuid, ACConstants.ATTRIBUTE_RAW_OUT_TIMEONLY_FORMAT.format (selectedDate));
            list.add (param);
        }

        else {
            list = null;
        }
        return list;
    }

    @Override // should override DateSchemaItem's to get itself and its hidden
              // timeGuid part rather than just itself
    void setValuesFromListingValues (HashMap<String, Attribute> listingAttributeMap) {
        // Both halves are needed to rebuild the value. If either key is missing, the date is
        // cleared rather than kept from a previous listing.
        if (listingAttributeMap.containsKey (identifier) && listingAttributeMap.containsKey (timeGuid)) {
            Attribute attr = listingAttributeMap.get (identifier);
            Attribute timeAttr = listingAttributeMap.get (timeGuid);
            try {
                // Need to combine both date and time raw input formats in order
                // to get back the selectedDate
                selectedDate = ACConstants.ATTRIBUTE_RAW_IN_DATETIME_FORMAT.parse (attr.getRawValue () + " " + timeAttr.getRawValue ());
            } catch (ParseException pe) {
                // A parse failure only logs. selectedDate keeps whatever value it had before, not
                // null.
                Log.e ("DateSchemaItem", pe.getMessage (), pe);
            }
        } else {
            selectedDate = null;
        }
    }

    // ---------------------- Parcelable Implementation Code
    // ----------------------------------------
    public static final Creator<DateTimeSchemaItem> CREATOR = new Creator<DateTimeSchemaItem> () {
        @Override
        public DateTimeSchemaItem createFromParcel (Parcel in) {
            return new DateTimeSchemaItem (in);
        }

        @Override
        public DateTimeSchemaItem[] newArray (int size) {
            return new DateTimeSchemaItem[size];
        }
    };

    /**
     * Read order must mirror writeToParcel: parent fields first, then timeGuid.
     */
    protected DateTimeSchemaItem (Parcel in) {
        super (in); // according to Android you should read in parent-class
                    // fields first

        timeGuid = in.readString ();
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest , int flags) {
        super.writeToParcel (dest , flags); // according to Android you should
                                            // write in parent-class fields first
                                            // (so they can be read back in
                                            // correctly)
        dest.writeString (timeGuid);
    }
}
