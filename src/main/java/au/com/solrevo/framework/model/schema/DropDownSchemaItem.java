/*
 * Models a single-choice field built from a JSON field definition whose "dropdown" key names the
 * option list it draws from. The one chosen DropDownValue drives everything else: it produces the
 * display text, the single search attribute keyed by the field's identifier, and is rebuilt from a
 * listing's attribute map or cleared back to null. Parcelling writes the superclass state, then
 * the GUID, then the chosen option, and the Parcel constructor reads them back in that same order.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.Attribute;
import au.com.solrevo.framework.model.DropDownValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DropDownSchemaItem extends SchemaItem implements Parcelable {

    private String dropDownGUID;
    // the drop-down value chosen by the user
    private DropDownValue selectedDropDownOption;

    /**
     * If the "dropdown" key is missing, the JSONException is only printed, so the item is still
     * built but dropDownGUID stays null.
     */
    public DropDownSchemaItem (JSONObject aField) {
        super (aField);
        try {
            dropDownGUID = aField.getString ("dropdown");
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    // ------------------ Methods Overriden from Superclass
    // ------------------------------
    @Override
    String getDisplayString () {
        // Returns an empty string when nothing is chosen, which FieldCollection treats as unset
        // both when joining display text and when checking mandatory fields; e.g. title "Colour"
        // with option "Red" gives "Colour: Red".
        String titleStr = "";
        if (selectedDropDownOption != null) {
            titleStr = titleString + ": " + selectedDropDownOption.getTitle ();
        }
        return titleStr;
    }

    @Override
    List<Attribute> getSearchParameters () {
        // Null rather than an empty list when nothing is chosen, so the collection adds no
        // attribute for this field.
        List<Attribute> list;
        if (selectedDropDownOption != null) {
            list = new ArrayList<> ();
            Attribute param = new Attribute (identifier, selectedDropDownOption.getId ());
            list.add (param);
        } else {
            list = null;
        }
        return list;
    }

    @Override
    public void clearValues () {
        selectedDropDownOption = null;
    }

    @Override
    void setValuesFromListingValues (HashMap<String, Attribute> listingAttributeMap) {
        // The option is rebuilt from the listing attribute's raw value and value instead of being
        // looked up in the drop-down's option list; a missing key resets the selection to null.
        if (listingAttributeMap.containsKey (identifier)) {
            Attribute attr = listingAttributeMap.get (identifier);
            selectedDropDownOption = new DropDownValue (attr.getRawValue (), attr.getValue ());
        } else {
            selectedDropDownOption = null;
        }
    }

    // --------------------- Getters n Setters
    // -------------------------------------------
    public String getDropDownGUID () {
        return dropDownGUID;
    }

    public void setDropDownGUID (String dropDownGUID) {
        this.dropDownGUID = dropDownGUID;
    }

    public DropDownValue getSelectedDropDownOption () {
        return selectedDropDownOption;
    }

    public void setSelectedDropDownOption (DropDownValue selectedDropDownOption) {
        this.selectedDropDownOption = selectedDropDownOption;
    }

    // ---------------------- Parcelable Implementation Code
    // ----------------------------------------

    protected DropDownSchemaItem (Parcel in) {
        super (in); // according to Android you should read in parent-class
                    // fields first
        dropDownGUID = in.readString ();

        // Must stay the last read and match the writeValue call in writeToParcel, since Parcel
        // fields are read strictly by position.
        selectedDropDownOption = (DropDownValue) in.readValue (DropDownValue.class.getClassLoader ());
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
        dest.writeString (dropDownGUID);

        dest.writeValue (selectedDropDownOption);
    }

    /**
     * Android uses this CREATOR to rebuild the item from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DropDownSchemaItem> CREATOR = new Parcelable.Creator<DropDownSchemaItem> () {
        @Override
        public DropDownSchemaItem createFromParcel (Parcel in) {
            return new DropDownSchemaItem (in);
        }

        @Override
        public DropDownSchemaItem[] newArray (int size) {
            return new DropDownSchemaItem[size];
        }
    };
}
