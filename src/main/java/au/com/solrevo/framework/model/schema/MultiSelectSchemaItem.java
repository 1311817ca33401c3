/*
 * Models a multi-choice field whose chosen options are kept as a list of DropDownValue taken from
 * the option list named by the "dropdown" key. Display text joins the chosen titles, and each
 * chosen option becomes its own search attribute. Restoring from a listing depends on DropDownJob
 * already holding that drop-down, because options are matched by checking which option ids appear
 * as keys in the listing. A null featureArray means nothing is chosen, and a flag byte carries
 * that null through parcelling.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.model.Attribute;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectSchemaItem extends SchemaItem implements Parcelable {

    private String dropDownGUID;

    private List<DropDownValue> featureArray;

    public MultiSelectSchemaItem (JSONObject aField) {
        super (aField);
        try {
            dropDownGUID = aField.getString ("dropdown");
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    // ------------- Superclass Method Overrides
    // -----------------------------------------

    @Override
    String getDisplayString () {
        // Joins the chosen titles with ", ", e.g. "Sunroof" and "Towbar" give "Sunroof, Towbar";
        // unlike the single drop-down there is no title prefix, and a null or empty list yields
        // "".
        String display = "";

        if (featureArray != null) {
            for (DropDownValue eachFeature : featureArray) {
                if (display.length () > 0) {
                    display += ", " + eachFeature.getTitle ();
                } else {
                    display = eachFeature.getTitle ();
                }
            }
        }
        return display;
    }

    @Override
    List<Attribute> getSearchParameters () {
        List<Attribute> list;

        // An empty list after a restore with no matches gives an empty list here rather than null,
        // and the collection then adds nothing for this field either way.
        if (featureArray != null) {
            list = new ArrayList<> ();
            Attribute param;

            for (DropDownValue eachFeature : featureArray) {

                // Each option is sent under its own id with the value "true", so three chosen
                // options yield three attributes and none keyed by this field's identifier.
                param = new Attribute (eachFeature.getId () , "true");
                param.setValue ("true");
                list.add (param);
            }
        } else {
            list = null;
        }
        return list;
    }

    @Override
    public void clearValues () {
        featureArray = null;
    }

    @Override
    void setValuesFromListingValues (HashMap<String, Attribute> listingAttributeMap) {
        // After this call featureArray is never null; if the drop-down cannot be found it stays
        // empty and only a debug log is written. Kept options follow the drop-down's order, not
        // the listing's.
        featureArray = new ArrayList<> ();

        // Selected options show up in the listing as attributes keyed by the
        // option id, so go through the options of the DropDown used to create
        // the MultiSelect and keep those present in the listing.

        DropDown theDropDown = DropDownJob.getDropDownById (dropDownGUID);
        if (theDropDown != null) {
            //For each attribute in the DropDown, see if it is contained
            // in the listing
            for (DropDownValue eachDDOption : theDropDown.getValues ()) {
                // Only the presence of the option id as a key matters; the attribute's value is
                // not checked.
                if (listingAttributeMap.containsKey (eachDDOption.getId ())) {
                    featureArray.add (eachDDOption);
                }
            }
        }
        else {
            Log.d ("MultiSelectSchemaItem","Error: Could not find DropDown for MultiSelect: " + dropDownGUID);
        }
    }

    // -------------- Getters and Setters
    // -------------------------------------------

    public String getDropDownGUID () {
        return dropDownGUID;
    }

    public void setDropDownGUID (String dropDownGUID) {
        this.dropDownGUID = dropDownGUID;
    }

    public List<DropDownValue> getFeatureArray () {
        return featureArray;
    }

    public void setFeatureArray (List<DropDownValue> featureArray) {
        this.featureArray = featureArray;
    }

    // ---------------------- Parcelable Implementation Code
    // ----------------------------------------

    protected MultiSelectSchemaItem (Parcel in) {
        super (in); // according to Android you should read in parent-class
                    // fields first
        dropDownGUID = in.readString ();

        // The flag byte restores null as null and a present list as a list, mirroring the write
        // order in writeToParcel.
        if (in.readByte () == 0x01) {
            featureArray = new ArrayList<DropDownValue> ();
            in.readList (featureArray , DropDownValue.class.getClassLoader ());
        } else {
            featureArray = null;
        }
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

        if (featureArray == null) {
            dest.writeByte ((byte) (0x00));
        } else {
            dest.writeByte ((byte) (0x01));
            dest.writeList (featureArray);
        }
    }

    /**
     * Android uses this CREATOR to rebuild the item from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<MultiSelectSchemaItem> CREATOR = new Creator<MultiSelectSchemaItem> () {
        @Override
        public MultiSelectSchemaItem createFromParcel (Parcel in) {
            return new MultiSelectSchemaItem (in);
        }

        @Override
        public MultiSelectSchemaItem[] newArray (int size) {
            return new MultiSelectSchemaItem[size];
        }
    };
}
