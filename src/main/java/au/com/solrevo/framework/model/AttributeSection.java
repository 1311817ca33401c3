/*
 * Holds a named, identified group of Attribute objects and passes it between Android components
 * through a Parcel. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: name, id, a presence byte, then the list. CREATOR is the hook the framework calls to
 * rebuild an instance, or an array of them, from that data.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AttributeSection implements Parcelable {



    private String sectionName;
    private String sectionId;
    private List<Attribute> attributes;

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    protected AttributeSection(Parcel in) {
        sectionName = in.readString();
        sectionId = in.readString();
        // A 0x01 byte means a list follows. Any other value leaves attributes null rather than
        // empty, so a null list and an empty list stay distinct after a round trip.
        if (in.readByte() == 0x01) {
            attributes = new ArrayList<>();
            in.readList(attributes, Attribute.class.getClassLoader());
        } else {
            attributes = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectionName);
        dest.writeString(sectionId);
        if (attributes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes each element, so every Attribute must be a type a Parcel can hold.
            // The reader then needs Attribute's class loader to rebuild the elements.
            dest.writeList(attributes);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AttributeSection> CREATOR = new Parcelable.Creator<AttributeSection>() {
        @Override
        public AttributeSection createFromParcel(Parcel in) {
            return new AttributeSection(in);
        }

        @Override
        public AttributeSection[] newArray(int size) {
            return new AttributeSection[size];
        }
    };
}
