/*
 * Groups a schema's fields into a main and an additional FieldCollection, fills them from a
 * ListingDetail or clears them, and passes between Android components as a Parcelable. The setters
 * label each collection with a fixed section name. setValuesFromListing takes a separate path for
 * the book schema, which passes attribute sections to a single BookSchemaItem instead of a value
 * map.
 */
package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.model.Attribute;
import au.com.solrevo.framework.model.ListingDetail;

import java.util.HashMap;

public class Schema implements Parcelable {

    private String name;
    private String identifier;

    private FieldCollection mainFields;
    private FieldCollection additionalFields;

    /**
     * Goes through the setters so that each non-null collection gets its section name; either
     * collection may be null.
     */
    public Schema(String name, String identifier, FieldCollection mainFields, FieldCollection additionalFields) {
        this.name = name;
        this.identifier = identifier;

        setMainFields(mainFields);
        setAdditionalFields(additionalFields);
    }

    /**
     * For the book schema, only the first item of mainFields is used. It is cast to
     * BookSchemaItem, so mainFields must be non-null and hold such an item first. For other
     * schemas, the listing is turned into a guid-keyed map once, and both collections share it.
     */
    public void setValuesFromListing(ListingDetail theListing) {

        if (theListing.getSchemaId().equalsIgnoreCase(ACConstants.BOOK_SCHEMA_GUID)) {
            BookSchemaItem bookDetails = (BookSchemaItem) mainFields.getFieldsArray().get(0);
            bookDetails.setValuesFromListingValues(theListing.getAttributeSections());
        } else {
            // Create the List Hashmap
            HashMap<String, Attribute> listingValueMap = theListing.getValueAsHashMap();

            if (mainFields != null) {
                mainFields.setValuesFromListingValues(listingValueMap);
            }

            if (additionalFields != null) {
                additionalFields.setValuesFromListingValues(listingValueMap);
            }


        }
    }

    /**
     * Null collections are skipped, so a schema with only main details clears without error.
     */
    public void clearAllValues() {
        if (mainFields != null) {
            mainFields.clearAllValues();
        }

        if (additionalFields != null) {
            additionalFields.clearAllValues();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public FieldCollection getMainFields() {
        return mainFields;
    }

    /**
     * Setting a collection also renames its section to "Main Details"; the same happens for
     * additional fields in the next setter.
     */
    public void setMainFields(FieldCollection mainFields) {
        this.mainFields = mainFields;
        if (this.mainFields != null) {
            this.mainFields.setSectionName("Main Details");
        }
    }

    public FieldCollection getAdditionalFields() {
        return additionalFields;
    }

    public void setAdditionalFields(FieldCollection additionalFields) {
        this.additionalFields = additionalFields;
        if (this.additionalFields != null) {
            this.additionalFields.setSectionName("Additional Details");
        }
    }

    public boolean hasMainDetails() {
        return mainFields != null;
    }

    public boolean hasAdditionalDetails() {
        return additionalFields != null;
    }

    /**
     * The collections are restored with readValue and do not pass through the setters, so no
     * section name is reapplied here.
     */
    protected Schema(Parcel in) {
        name = in.readString();
        identifier = in.readString();
        mainFields = (FieldCollection) in.readValue(FieldCollection.class.getClassLoader());
        additionalFields = (FieldCollection) in.readValue(FieldCollection.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(identifier);
        // writeValue also accepts null, and the order matches the reads in the Parcel constructor.
        dest.writeValue(mainFields);
        dest.writeValue(additionalFields);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Schema> CREATOR = new Parcelable.Creator<Schema>() {
        @Override
        public Schema createFromParcel(Parcel in) {
            return new Schema(in);
        }

        @Override
        public Schema[] newArray(int size) {
            return new Schema[size];
        }
    };
}
