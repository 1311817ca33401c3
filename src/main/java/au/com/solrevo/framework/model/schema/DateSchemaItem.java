/*
 * A schema field that holds one optional Date. Listing values are parsed with the input date-only
 * format, while the display text and the search parameter both use the output format. A null date
 * means no value: it shows as empty text, sends no parameter, and is written to a parcel as -1.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.model.Attribute;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DateSchemaItem extends SchemaItem implements Parcelable {

    protected Date selectedDate;

    public DateSchemaItem(JSONObject aField) {
        super(aField);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }


    @Override
    String getDisplayString() {

        // Gives the field title, a colon and the formatted date, or an empty string when no date
        // is set.
        return (selectedDate != null ? titleString + ": " +  ACConstants.ATTRIBUTE_RAW_OUT_DATEONLY_FORMAT.format(selectedDate) : "");
    }

    @Override
    List<Attribute> getSearchParameters() {

        List<Attribute> list = null;

        // Without a date this returns null, so nothing is sent for this field.
        if (selectedDate != null)
        {
            list = new ArrayList<Attribute>();
            Attribute param = new Attribute(identifier, ACConstants.ATTRIBUTE_RAW_OUT_DATEONLY_FORMAT.format(selectedDate));
            list.add(param);
        }
        return list;
    }

    @Override
    public void clearValues() {
        selectedDate = null;
    }

    @Override
    void setValuesFromListingValues(HashMap<String, Attribute> listingAttributeMap) {
        if (listingAttributeMap.containsKey(identifier)) {

            Attribute attr = listingAttributeMap.get(identifier);
            // If the raw value does not parse, the error is logged and selectedDate keeps whatever
            // value it held before.
            try {
                selectedDate = ACConstants.ATTRIBUTE_RAW_IN_DATEONLY_FORMAT.parse(attr.getRawValue());
            } catch (ParseException pe) {
                Log.e("DateSchemaItem", pe.getMessage(), pe);
            }
        } else {
            selectedDate = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // -1 marks a missing date, and the parcel constructor turns -1 back into null.
        dest.writeLong(selectedDate != null ? selectedDate.getTime() : -1);
    }

    protected DateSchemaItem(Parcel in) {
        super(in);
        long tmpSelectedDate = in.readLong();
        this.selectedDate = tmpSelectedDate != -1 ? new Date(tmpSelectedDate) : null;
    }

    public static final Parcelable.Creator<DateSchemaItem> CREATOR = new Parcelable.Creator<DateSchemaItem>() {
        public DateSchemaItem createFromParcel(Parcel source) {
            return new DateSchemaItem(source);
        }

        public DateSchemaItem[] newArray(int size) {
            return new DateSchemaItem[size];
        }
    };
}
