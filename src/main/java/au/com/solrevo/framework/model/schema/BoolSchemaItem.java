/*
 * A yes/no schema field that always reports its state as a search parameter, sending "true" or
 * "false" under its identifier. Its value is read from a listing attribute, and it is parceled as
 * one byte after the base fields.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BoolSchemaItem extends SchemaItem implements Parcelable {

    private boolean boolIsSet;

    public BoolSchemaItem(JSONObject aField) {
        super(aField);
    }

    public boolean isBoolIsSet() {
        return boolIsSet;
    }

    public void setBoolIsSet(boolean boolIsSet) {
        this.boolIsSet = boolIsSet;
    }

    @Override
    String getDisplayString() {
        // Adds nothing to display text, whether the flag is set or not.
        return "";
    }

    @Override
    List<Attribute> getSearchParameters() {
        // Fields that return null when unset send nothing, but this one always yields one
        // attribute, so an unset flag is still sent as "false".
        List<Attribute> params = new ArrayList<Attribute>();

        String rawVal = "false";

        if (boolIsSet) {
            rawVal = "true";
        }
        Attribute param = new Attribute(identifier, rawVal);
        params.add(param);
        return params;
    }

    @Override
    public void clearValues() {
        boolIsSet = false;
    }

    @Override
    void setValuesFromListingValues(HashMap<String, Attribute> listingAttributeMap) {

        // Matches "yes" or "true" ignoring case. Any other value, or no attribute for this
        // identifier, clears the flag.
        if (listingAttributeMap.containsKey(identifier)) {

            Attribute attr = listingAttributeMap.get(identifier);

            if (attr.getRawValue().equalsIgnoreCase("yes") || attr.getRawValue().equalsIgnoreCase("true")) {
                boolIsSet = true;
            } else {
                boolIsSet = false;
            }

        } else {
            boolIsSet = false;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(boolIsSet ? (byte) 1 : (byte) 0);
    }

    protected BoolSchemaItem(Parcel in) {
        super(in);
        this.boolIsSet = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BoolSchemaItem> CREATOR = new Parcelable.Creator<BoolSchemaItem>() {
        public BoolSchemaItem createFromParcel(Parcel source) {
            return new BoolSchemaItem(source);
        }

        public BoolSchemaItem[] newArray(int size) {
            return new BoolSchemaItem[size];
        }
    };
}
