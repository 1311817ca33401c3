/*
 * Describes one drop-down list: a name, an id, a default, and its selectable DropDownValue
 * entries. Gson can fill the fields from JSON, and the Parcel methods move the object between
 * components. getIdOfValue turns a title the user sees into the matching value id. writeToParcel
 * and the Parcel constructor must agree on field order, and CREATOR is what the framework calls to
 * rebuild instances.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DropDown implements Parcelable {

    private String name;
    private String id;
    /**
     * Gson maps the JSON key "default" onto this field because default is a reserved word in Java
     * and can't be a field name.
     */
    @SerializedName("default") private String defaultValue;
    private List<DropDownValue> values;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<DropDownValue> getValues() {
        return values;
    }

    public void setValues(List<DropDownValue> values) {
        this.values = values;
    }

    /**
     * Scans the values in list order and returns the id of the first entry whose title equals
     * valueTitle, ignoring case. For example, "RED" matches a title "Red". It returns null when
     * the list is null or empty or when no title matches.
     */
    public String getIdOfValue(String valueTitle) {
        if (values != null && values.size() > 0) {
            for (DropDownValue ddv : values) {
                if (ddv.getTitle().equalsIgnoreCase(valueTitle)) {
                    return ddv.getId();
                }
            }
        }
        return null;
    }


    /**
     * Reads must mirror writeToParcel: name, id, defaultValue, a presence byte, then the list. A
     * 0x00 byte restores values as null.
     */
    protected DropDown(Parcel in) {
        name = in.readString();
        id = in.readString();
        defaultValue = in.readString();
        if (in.readByte() == 0x01) {
            values = new ArrayList<DropDownValue>();
            in.readList(values, DropDownValue.class.getClassLoader());
        } else {
            values = null;
        }
    }

@Override
    public int describeContents() {
        return 0;
    }

@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(defaultValue);
        // The presence byte written here is the one the Parcel constructor checks to decide
        // whether to read a list or to leave values null.
        if (values == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(values);
        }
    }

@SuppressWarnings("unused")
    public static final Parcelable.Creator<DropDown> CREATOR = new Parcelable.Creator<DropDown>() {
        @Override
        public DropDown createFromParcel(Parcel in) {
            return new DropDown(in);
        }

        @Override
        public DropDown[] newArray(int size) {
            return new DropDown[size];
        }
    };

}
