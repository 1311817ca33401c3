/*
 * A text field paired with a second field id, read from "booleanGuid" in its JSON definition. When
 * text is entered, it sends both the text and a "true" flag under that paired id, so one input
 * sets two server attributes.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.Attribute;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanTextFieldSchemaItem extends TextFieldSchemaItem implements Parcelable {

    private String boolGuid;

    public BooleanTextFieldSchemaItem(JSONObject aField) {
        super(aField);

        try {
            // A missing "booleanGuid" only prints the stack trace and leaves boolGuid null.
            boolGuid = aField.getString("booleanGuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBoolGuid() {
        return boolGuid;
    }

    public void setBoolGuid(String boolGuid) {
        this.boolGuid = boolGuid;
    }

    @Override
    List<Attribute> getSearchParameters() {

        List<Attribute> list = null;

        // Empty text gives null, so neither attribute is sent. For the text "abc" the list is
        // (identifier, "abc") followed by (boolGuid, "true").
        if (valueString.length() > 0) {
            list = new ArrayList<Attribute>();
            Attribute param = new Attribute(identifier, valueString);
            Attribute boolParam = new Attribute(boolGuid, "true");
            list.add(param);
            list.add(boolParam);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first and then boolGuid, matching the read order in the parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.boolGuid);
    }

    protected BooleanTextFieldSchemaItem(Parcel in) {
        super(in);
        this.boolGuid = in.readString();
    }

    public static final Parcelable.Creator<BooleanTextFieldSchemaItem> CREATOR = new Parcelable.Creator<BooleanTextFieldSchemaItem>() {
        public BooleanTextFieldSchemaItem createFromParcel(Parcel source) {
            return new BooleanTextFieldSchemaItem(source);
        }

        public BooleanTextFieldSchemaItem[] newArray(int size) {
            return new BooleanTextFieldSchemaItem[size];
        }
    };
}
