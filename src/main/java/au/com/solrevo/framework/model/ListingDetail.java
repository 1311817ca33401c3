/*
 * Extends ListingSummary with detail data: schema and category ids, attribute sections, the
 * advertiser, edit permission, renewal counts, price range and contact details. getValueAsHashMap
 * flattens the sections into a lookup keyed by field id. For Parcel transfer the superclass state
 * goes first, then these fields in one fixed order. The Parcel constructor must read them back in
 * exactly that order, or every later field will decode from the wrong bytes. CREATOR is the entry
 * point the framework uses to rebuild instances.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListingDetail extends ListingSummary {

    private String schema;
    private String schemaId;
    private String categoryName;
    private String categoryId;
    private List<AttributeSection> attributeSections;
    private Advertiser advertiser;
    private boolean canEdit;

    /**
     * The two renewal fields and prevImageCount have getters but no setters in this class. Here
     * they are filled only by the Parcel constructor.
     */
    private int remainingRenewals;
    private String remainingRenewalsText;
    private int prevImageCount;

    private String priceType;
    private String minPrice;
    private String maxPrice;
    private UserDetails contactDetails;

    public String getSchema() {
        return schema;
    }

    /**
     * Builds a new map from field id to Attribute by walking each section and each of its
     * attributes in list order. It requires attributeSections, and each section's attribute list,
     * to be non-null. If two attributes share a field id, HashMap.put keeps the one met last, so
     * an id found in section 1 and again in section 2 maps to the section 2 attribute.
     */
    public HashMap<String,Attribute> getValueAsHashMap(){
        HashMap<String,Attribute> attrMap = new HashMap<>();
        for(AttributeSection eachSection : attributeSections){
            for(Attribute eachAttribute : eachSection.getAttributes()){
                attrMap.put(eachAttribute.getFieldId(), eachAttribute);
            }
        }
        return attrMap;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public List<AttributeSection> getAttributeSections() {
        return attributeSections;
    }

    public void setAttributeSections(List<AttributeSection> attributeSections) {
        this.attributeSections = attributeSections;
    }

    public Advertiser getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(Advertiser advertiser) {
        this.advertiser = advertiser;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getRemainingRenewals() {
        return remainingRenewals;
    }

    public String getRemainingRenewalsText() {
        return remainingRenewalsText;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public UserDetails getUserContactDetails() {
        return contactDetails;
    }

    public void setUserContactDetails(UserDetails userContactDetails) {
        this.contactDetails = userContactDetails;
    }

    public int getPrevImageCount() {
        return prevImageCount;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }


    protected ListingDetail(Parcel in) {
        // The superclass must consume its own portion first, because writeToParcel calls
        // super.writeToParcel before writing anything from this class.
        super(in);
        schema = in.readString();
        schemaId = in.readString();
        categoryName = in.readString();
        categoryId = in.readString();
        remainingRenewals = in.readInt();
        remainingRenewalsText = in.readString();
        // 0x01 means a list of AttributeSection follows. Any other byte leaves attributeSections
        // null, so a null list is kept apart from an empty one.
        if (in.readByte() == 0x01) {
            attributeSections = new ArrayList<AttributeSection>();
            in.readList(attributeSections, AttributeSection.class.getClassLoader());
        } else {
            attributeSections = null;
        }
        // readValue matches the writeValue on the writing side. That pair carries a type tag with
        // the value and can restore null, and the result is cast back to Advertiser.
        advertiser = (Advertiser) in.readValue(Advertiser.class.getClassLoader());
        canEdit = in.readByte() == 0x01;
        priceType = in.readString();
        minPrice = in.readString();
        maxPrice = in.readString();
        // Pairs with writeParcelable, which records the concrete class with the data. The
        // UserDetails class loader is needed to find that class, and a null written here reads
        // back as null.
        contactDetails = in.readParcelable(UserDetails.class.getClassLoader());
        prevImageCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields have to come first so the Parcel constructor's super(in) call
        // lines up with them.
        super.writeToParcel(dest, flags);
        dest.writeString(schema);
        dest.writeString(schemaId);
        dest.writeString(categoryName);
        dest.writeString(categoryId);
        dest.writeInt(remainingRenewals);
        dest.writeString(remainingRenewalsText);
        if (attributeSections == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(attributeSections);
        }
        dest.writeValue(advertiser);
        // canEdit goes out as 0x01 or 0x00, and the reader treats only 0x01 as true.
        dest.writeByte((byte) (canEdit ? 0x01 : 0x00));
        dest.writeString(priceType);
        dest.writeString(minPrice);
        dest.writeString(maxPrice);
        dest.writeParcelable(contactDetails, 0);
        dest.writeInt(prevImageCount);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ListingDetail> CREATOR = new Parcelable.Creator<ListingDetail>() {
        @Override
        public ListingDetail createFromParcel(Parcel in) {
            return new ListingDetail(in);
        }

        @Override
        public ListingDetail[] newArray(int size) {
            return new ListingDetail[size];
        }
    };

}
