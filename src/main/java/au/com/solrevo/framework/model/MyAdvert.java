/*
 * Holds what a user has entered for an advert being placed or edited, and turns it into the JSON
 * body sent to the server. An empty instance is filled screen by screen, or the edit constructor
 * copies an existing ListingDetail. Setting the category also swaps in that category's schema,
 * which decides which optional form rows exist (getFieldIndex) and which attribute sections are
 * posted (getPostParameters). getPostParameters relies on getPredictedPrice for the placement cost
 * and on getNewImageNames for the file names of new bitmaps. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package au.com.solrevo.framework.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.model.schema.ACSchemas;
import au.com.solrevo.framework.model.schema.BookSchemaItem;
import au.com.solrevo.framework.model.schema.Schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object used to store information about a users advert in the process of being placed
 */
public class MyAdvert implements Parcelable {
    //Listing Type
    //Dictionary: 5315929b2e094ac78cc90ec07a868454 | Wanting
    //Dictionary: 0fad306740ff4db7bf2d05de428fc825 | Offering

    //Title
    public static final int MAX_TITLE_LENGTH = 90;
    public static final int MIN_TITLE_LENGTH = 3;

    //Prices
    public static final String SINGLE_PRICE_GUID = "0e237c7f3d684a7bb9579c7ab092e377";
    /**
     * Both price GUIDs are matched case-insensitively against the price type id in isPriceValid,
     * to choose between the one-price check and the min/max range check.
     */
    public static final String PRICE_RANGE_GUID = "3016127e556a4a8b870313343e97a9e3";

    /**
     * Changed through setListingCategory, which also replaces schemaMetadata, so the two stay in
     * step.
     */
    private Category listingCategory;
    private DropDownValue listingType;
    private DropDownValue priceType;
    /**
     * Prices are kept as the strings entered and posted unchanged; only isPriceValid parses them,
     * and only for a range.
     */
    private String minPrice;
    private String maxPrice;
    private String title;
    private String descriptionText;
    private boolean hasAgreedToTerms;
    /**
     * Looked up from the category's schema id; it decides whether the main and additional detail
     * sections exist and supplies their search parameters.
     */
    private Schema schemaMetadata;
    // Listing ID is set if we are editing an existing listing
    private String listingId;
    /**
     * Newly picked bitmaps; their count drives the generated file names, the imagesToUpload flag
     * and the per-photo charge.
     */
    private ArrayList<Bitmap> imagesArray;
    // Existing image array is for any existing images which are re displayed on the upload screen
    private List<ListingImage> existingImagesArray;
    private UserDetails userContactDetails;
    /**
     * Used only when editing with existing images: true places the new images ahead of the
     * existing ones in the posted images array.
     */
    private boolean firstImageOfNewImagesIsFeatured;
    /**
     * The image count the listing had before editing; getPredictedPrice subtracts it from the free
     * photo allowance.
     */
    private int prevImageCount;

    /**
     * Sections of the place-ad form in display order; getFieldIndex turns each into a row position
     * that shifts when optional sections are absent.
     */
    public static enum PlaceAdFieldType {
        AD_TYPE,
        CATEGORY,
        TITLE,
        DESCRIPTION,
        MAIN_DETAILS,
        PRICE,
        IMAGES,
        ADDITIONAL_DETAILS,
        YOUR_DETAILS,
        TERMS
    }

    /**
     * Rows 0 to 3 are fixed; main details takes row 4 only when the schema has it, and later rows
     * move up by one for each absent optional section. With main details but no additional
     * details: PRICE 5, IMAGES 6, ADDITIONAL_DETAILS -1, YOUR_DETAILS 7, TERMS 8. With neither:
     * PRICE 4, IMAGES 5, YOUR_DETAILS 6, TERMS 7. With both: YOUR_DETAILS 8, TERMS 9. A null
     * schema counts as having neither section, and a null type gives -1.
     */
    public int getFieldIndex(PlaceAdFieldType type) {
        int typeIndex;

        final boolean hasMainDetails = schemaMetadata != null && schemaMetadata.hasMainDetails() ? true : false;
        final boolean hasAdditionalDetails = schemaMetadata != null && schemaMetadata.hasAdditionalDetails() ? true : false;

        //Some pieces of info are optional depending on category - so need to work out the position dynamically
        if (type == PlaceAdFieldType.AD_TYPE) {
            typeIndex = 0;
        } else if (type == PlaceAdFieldType.CATEGORY) {
            typeIndex = 1;
        } else if (type == PlaceAdFieldType.TITLE) {
            typeIndex = 2;
        } else if (type == PlaceAdFieldType.DESCRIPTION) {
            typeIndex = 3;
        } else if (type == PlaceAdFieldType.MAIN_DETAILS) {
            typeIndex = (hasMainDetails) ? 4 : -1;
        } else if (type == PlaceAdFieldType.PRICE) {
            typeIndex = (hasMainDetails) ? 5 : 4;
        } else if (type == PlaceAdFieldType.IMAGES) {
            typeIndex = (hasMainDetails) ? 6 : 5;
        } else if (type == PlaceAdFieldType.ADDITIONAL_DETAILS) {
            // -1 when there are no additional details; otherwise row 7 or 6, depending on whether
            // main details takes row 4.
            typeIndex = (hasAdditionalDetails) ? (hasMainDetails) ? 7 : 6 : -1;
        } else if (type == PlaceAdFieldType.YOUR_DETAILS) {
            // preCount is the row this section would take without additional details; that section
            // adds one.
            int preCount =(hasMainDetails) ? 7 : 6;
            typeIndex = (hasAdditionalDetails) ? preCount + 1 : preCount;
        } else if (type == PlaceAdFieldType.TERMS) {
            int preCount =(hasMainDetails) ? 8 : 7;
            typeIndex = (hasAdditionalDetails) ? preCount + 1 : preCount;
        } else {
            typeIndex = -1;
        }

        return typeIndex;
    }

    /**
     * Leaves every field null, false or 0; the category, listing type, price type and contact
     * details must be set before getPostParameters runs.
     */
    public MyAdvert() {

    }

    /**
     * Fills the advert from an existing listing for editing. Its images become the existing images
     * and imagesArray stays null, and terms are marked as accepted.
     */
    public MyAdvert(ListingDetail theListing, Category theCategory) {
        // Listing Type
        if (theListing.isWantedAd()) {
            listingType = new DropDownValue(ACConstants.LISTING_TYPE_BUYING_GUID, "Wanting");
        } else {
            listingType = new DropDownValue(ACConstants.LISTING_TYPE_SELLING_GUID, "Offering");
        }

        // Images to keep reference
        existingImagesArray = theListing.getImages();

        // Maps the listing's price type to a DropDownValue through
        // DropDownJob.hackyPriceDropDownGetter.
        priceType = DropDownJob.hackyPriceDropDownGetter(theListing.getPriceType());
        minPrice = theListing.getMinPrice();
        maxPrice = theListing.getMaxPrice();
        prevImageCount = theListing.getPrevImageCount();

        userContactDetails = theListing.getUserContactDetails();
        title = theListing.getTitle();
        descriptionText = theListing.getDescription();
        listingId = theListing.getId();
        hasAgreedToTerms = true;

        // Must run before the next line, because setListingCategory is what assigns
        // schemaMetadata; the schema then takes its field values from the listing.
        setListingCategory(theCategory);
        schemaMetadata.setValuesFromListing(theListing);
    }

    public Category getListingCategory() {
        return listingCategory;
    }

    /**
     * Needs a non-null category. Replaces schemaMetadata with the schema that ACSchemas holds for
     * the category's schema id, so values entered into the previous schema object are no longer
     * referenced here.
     */
    public void setListingCategory(Category listingCategory) {
        this.listingCategory = listingCategory;
        this.schemaMetadata = ACSchemas.getInstance().getSchemaById(listingCategory.getSchema());
    }

    public DropDownValue getListingType() {
        return listingType;
    }

    public void setListingType(DropDownValue listingType) {
        this.listingType = listingType;
    }

    public DropDownValue getPriceType() {
        return priceType;
    }

    public void setPriceType(DropDownValue priceType) {
        this.priceType = priceType;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getListingId() {
        return listingId;
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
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

    public ArrayList<Bitmap> getImagesArray() {
        return imagesArray;
    }

    public void setImagesArray(ArrayList<Bitmap> imagesArray) {
        this.imagesArray = imagesArray;
    }

    public List<ListingImage> getExistingImagesArray() {
        return existingImagesArray;
    }

    public void setExistingImagesArray(List<ListingImage> existingImagesArray) {
        this.existingImagesArray = existingImagesArray;
    }

    public Schema getSchemaMetadata() {
        return schemaMetadata;
    }

    public void setSchemaMetadata(Schema schemaMetadata) {
        this.schemaMetadata = schemaMetadata;
    }

    public UserDetails getUserContactDetails() {
        return userContactDetails;
    }

    public void setUserContactDetails(UserDetails userContactDetails) {
        this.userContactDetails = userContactDetails;
    }

    public boolean isHasAgreedToTerms() {
        return hasAgreedToTerms;
    }

    public void setHasAgreedToTerms(boolean hasAgreedToTerms) {
        this.hasAgreedToTerms = hasAgreedToTerms;
    }

    public boolean isFirstImageOfNewImagesIsFeatured() {
        return firstImageOfNewImagesIsFeatured;
    }

    public void setFirstImageOfNewImagesIsFeatured(boolean firstImageOfNewImagesIsFeatured) {
        this.firstImageOfNewImagesIsFeatured = firstImageOfNewImagesIsFeatured;
    }

    public int getPrevImageCount() {
        return prevImageCount;
    }

    public void setPrevImageCount(int prevImageCount) {
        this.prevImageCount = prevImageCount;
    }

    /**
     * Builds a new array holding arr1's items followed by arr2's, leaving both inputs unchanged;
     * for example [a, b] and [c] give [a, b, c].
     */
    private JSONArray concatArray(JSONArray arr1, JSONArray arr2)
            throws JSONException {

        JSONArray result = new JSONArray();
        int i;

        for (i = 0; i < arr1.length(); i++) {
            result.put(arr1.get(i));
        }

        for (i = 0; i < arr2.length(); i++) {
            result.put(arr2.get(i));
        }
        return result;
    }

    /**
     * Dereferences the title, category, listing type, price type, contact details and schema, so
     * all of them must be set. If the JSON library throws, the stack trace is printed and the
     * partly built object is still returned.
     */
    public JSONObject getPostParameters() {
        JSONObject postParams = new JSONObject();
        try {
            // Predicted price
            String predictedCost = getPredictedPrice();

            postParams.put("title", title.replaceAll("\n", " "));
            postParams.put("description", descriptionText);

            // Sent as the string "true" without reading hasAgreedToTerms.
            postParams.put("isTermsAndConditionsAccepted", "true");
            postParams.put("categoryId", listingCategory.getId());
            postParams.put("purpose", listingType.getId());
            postParams.put("contactDetails", userContactDetails.toServerDictionary());
            postParams.put("priceType", priceType.getId());
            // The predicted price has its dollar sign removed, so "$4.40" is posted as "4.40".
            postParams.put("placementCost", predictedCost.replace("$", ""));
            postParams.put("suburb", userContactDetails.getSuburbId());


            // Editing with existing images: existing ones are sent as {"url": ...} objects and new
            // ones as {"fileName": ...} objects in a single images array.
            if (existingImagesArray != null && existingImagesArray.size() > 0) {
                // Changing images
                JSONArray arrayOfExistingImage = new JSONArray();

                JSONArray arrayOfNewImage = new JSONArray();
                // Add existing images
                for (ListingImage eachImage : existingImagesArray) {
                    JSONObject imageObj = new JSONObject();
                    imageObj.put("url", eachImage.getUrl());
                    arrayOfExistingImage.put(imageObj);
                }

                // Add new images
                arrayOfNewImage = getNewImageNames();
                // Featured image
                JSONArray combinedArray = null;
                // For example, with existing images u1 and u2, one new bitmap and listing id L1,
                // the flag gives [{fileName: L10.jpg}, {url: u1}, {url: u2}]; without it the new
                // entry comes last.
                if (firstImageOfNewImagesIsFeatured) {
                    combinedArray = concatArray(arrayOfNewImage, arrayOfExistingImage);
                } else {
                    combinedArray = concatArray(arrayOfExistingImage, arrayOfNewImage);
                }
                postParams.put("images", combinedArray);

            } else {
                // New listing or new images added
                if (hasImages()) {
                    // Add all images
                    postParams.put("images", getNewImageNames());
                } else {
                    // An empty array is sent rather than leaving the key out.
                    postParams.put("images", new JSONArray());
                }
            }

            // Each price key is left out only when it is null; an empty string is still sent.
            if (minPrice != null) {
                postParams.put("minPrice", minPrice);
            }

            if (maxPrice != null) {
                postParams.put("maxPrice", maxPrice);
            }

            // Reflects only new bitmaps; existing images never set this to "true".
            if (hasImages()) {
                postParams.put("imagesToUpload", "true");
            } else {
                postParams.put("imagesToUpload", "false");
            }

            JSONArray attributeSecArray = new JSONArray();

            // Main Search Fields
            if(schemaMetadata.hasMainDetails() && schemaMetadata.getMainFields().requiresSpecialMultiBookScreen()){
                BookSchemaItem bookDetails = (BookSchemaItem) schemaMetadata.getMainFields().getFieldsArray().get(0);
                JSONObject bookParams = bookDetails.getJsonSearchParameters();
                Iterator<?> keys = bookParams.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    postParams.put(key, bookParams.get(key));
                }
            } else {
                // Otherwise each section that exists and returns non-null parameters becomes one
                // entry of attributeSections, and the key is left out when neither does.
                if(schemaMetadata.hasMainDetails()){
                    JSONObject mainParams = schemaMetadata.getMainFields().getSearchParameters();
                    if (mainParams != null) {
                        attributeSecArray.put(mainParams);
                    }
                }
                if(schemaMetadata.hasAdditionalDetails()){
                    JSONObject additionalParams = schemaMetadata.getAdditionalFields().getSearchParameters();
                    if(additionalParams != null){
                        attributeSecArray.put(additionalParams);
                    }
                }

                if(attributeSecArray.length() > 0){
                    postParams.put("attributeSections", attributeSecArray);
                }
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("xxx", postParams.toString());

        return postParams;
    }

    /**
     * Gives one {"fileName": prefix + index + ".jpg"} per bitmap, with indexes from 0 in list
     * order; listing id L1 with two bitmaps gives L10.jpg and L11.jpg. The prefix is computed
     * once, so all names share it. The array is empty when imagesArray is null.
     */
    private JSONArray getNewImageNames() throws JSONException {
        JSONArray arrayOfNewImage = new JSONArray();
        String uniqueListingId = getUniqueFileNamePrefix();
        if (imagesArray != null) {
            for (int count = 0; count < imagesArray.size(); count++) {
                String imageName = uniqueListingId + "" + count + ".jpg";
                JSONObject imageObj = new JSONObject();
                imageObj.put("fileName", imageName);
                arrayOfNewImage.put(imageObj);
            }
        }
        return arrayOfNewImage;
    }

    /**
     * The listing id when one is set; otherwise the current time formatted with
     * IMAGE_FILENAME_FORMAT, so for a new listing, calls made at different moments may give
     * different prefixes.
     */
    public String getUniqueFileNamePrefix() {
        return (listingId != null && listingId.length() > 0) ? listingId : ACConstants.IMAGE_FILENAME_FORMAT.format(new Date());
    }

    public boolean hasImages() {
        return (imagesArray != null && imagesArray.size() > 0) ? true : false;
    }

    public boolean hasListingId() {
        return (listingId != null && listingId.length() > 0) ? true : false;
    }

    /**
     * Empty when there is no price type. A non-empty max gives "$10 - $20", a non-empty min alone
     * gives "$10", and with neither the price type's own title is shown.
     */
    public String getPriceSummary() {
        String summary = "";
        if (priceType != null) {
            if (maxPrice != null && maxPrice.length() > 0) {
                summary = "$" + minPrice + " - $" + maxPrice;
            } else if (minPrice != null && minPrice.length() > 0) {
                summary = "$" + minPrice;
            } else {
                summary = priceType.getTitle();
            }
        }
        return summary;
    }

    /**
     * False when no price type is chosen. A single price needs a non-empty min. A range parses
     * both values as floats and fails when min exceeds max or either is zero: 50 and 20 fails, 20
     * and 50 passes. Any other price type id passes without a price.
     */
    public boolean isPriceValid() {
        boolean isValid = true;
        if (null != priceType) {
            String priceGuid = priceType.getId();
            if (priceGuid.equalsIgnoreCase(SINGLE_PRICE_GUID)) {
                if (minPrice == null || minPrice.length() <= 0) {
                    isValid = false;
                }
            } else if (priceGuid.equalsIgnoreCase(PRICE_RANGE_GUID)) {
                float minFloatPrice = Float.parseFloat(minPrice);
                float maxFloatPrice = Float.parseFloat(maxPrice);
                if (minFloatPrice > maxFloatPrice || minFloatPrice == 0 || maxFloatPrice == 0) {
                    isValid = false;
                }
            }
        } else {
            isValid = false;
        }

        return isValid;
    }

    /**
     * New bitmaps take precedence: 3 new and 2 existing gives "3 new images". Existing images are
     * counted only when there are no new ones, and with neither the result is empty.
     */
    public String getImageSummaryString() {
        String summary = "";
        int newImageCount = 0;
        if (imagesArray != null) {
            newImageCount = imagesArray.size();
        }

        if (newImageCount > 0) {

            if (newImageCount == 1) {
                summary = "1 new image";
            } else {
                summary = newImageCount + " new images";
            }

        } else {

            int existingImageCount = 0;
            if (existingImagesArray != null) {
                existingImageCount = existingImagesArray.size();
            }

            if (existingImageCount == 1) {
                summary = "1 existing image";
            } else if (existingImageCount > 1) {
                summary = existingImageCount + " existing images";
            }
        }
        return summary;
    }

    /**
     * Needs contact details set. The public contact id is compared case-insensitively with three
     * fixed ids that choose the phone, email or phone-or-email wording; any other id gives just
     * the name and suburb.
     */
    public String getUserContactSummary() {
        String contactGUID = userContactDetails.getPublicContactDetails();

        if (contactGUID.equalsIgnoreCase("84f2e4b5c79d44e48370d6f0d88ee9f6")) {
            return "Contact " + userContactDetails.getContactName() + " by phone (" + userContactDetails.getSuburb() + ")";
        } else if (contactGUID.equalsIgnoreCase("1a9041241f88402b9ca5eec4fa4e454d")) {
            return "Contact " + userContactDetails.getContactName() + " by email (" + userContactDetails.getSuburb() + ")";
        } else if (contactGUID.equalsIgnoreCase("8be5c7e75a9b4b86b83c4d0bd30a70c7")) {
            return "Contact " + userContactDetails.getContactName() + " by phone or email (" + userContactDetails.getSuburb() + ")";
        } else {
            return "Contact " + userContactDetails.getContactName() + " (" + userContactDetails.getSuburb() + ")";
        }
    }

    /**
     * Only the first pricing strategy counts, and "$0" is returned when there is no category, no
     * strategy, or a strategy that is neither per photo nor per ad. When editing per photo, free
     * photos left is the free allowance minus prevImageCount, floored at 0: with 3 free, 2
     * previous and 4 new bitmaps, 1 is free and 3 are charged. Per ad, edits cost nothing. For a
     * new listing per photo, 5 bitmaps with 3 free charges 2; per ad charges for 1.
     */
    public String getPredictedPrice() {
        if (listingCategory == null) {
            Log.d("MyAdvert - Price Calc", "Missing Category");
            return "$0";
        }
        if (listingCategory.getPricingStrategies().size() > 0) {
            PricingStrategy theStrategy = listingCategory.getPricingStrategies().get(0);

            if (this.hasListingId()) {
                if (theStrategy.isPayPerPhoto()) {
                    if (hasImages()) {

                        int numberOfFreePhotosRemaining = theStrategy.numberFreeItems() - prevImageCount;
                        if (numberOfFreePhotosRemaining < 0) {
                            numberOfFreePhotosRemaining = 0;
                        }

                        int newPhotoCount = imagesArray.size();

                        int photosToCharge = newPhotoCount - numberOfFreePhotosRemaining;
                        photosToCharge = (photosToCharge < 0) ? 0 : photosToCharge;

                        return theStrategy.getPriceForNumberItems(photosToCharge);
                    } else {
                        // Ad doesn't have images therefore is free to re publish
                        return "$0";
                    }

                } else if (theStrategy.isPayPerAd()) {
                    // Existing listings don't get charged anything extra
                    return "$0";
                }
            } else {

                if (theStrategy.isPayPerPhoto()) {
                    if (hasImages()) {
                        int numImageToAdd = imagesArray.size();
                        if (numImageToAdd > theStrategy.numberFreeItems()) {
                            return theStrategy.getPriceForNumberItems(numImageToAdd - theStrategy.numberFreeItems());
                        } else {
                            return "$0";
                        }
                    } else {
                        // No images, and no charge
                        return "$0";
                    }

                } else if (theStrategy.isPayPerAd()) {
                    return theStrategy.getPriceForNumberItems(1);
                }
            }
        }

        Log.d("Price Calc", "unknown");
        return "$0";
    }

    /**
     * Android uses this to rebuild adverts from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MyAdvert> CREATOR = new Parcelable.Creator<MyAdvert>() {
        @Override
        public MyAdvert createFromParcel(Parcel in) {
            return new MyAdvert(in);
        }

        @Override
        public MyAdvert[] newArray(int size) {
            return new MyAdvert[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other, or later fields get misread.
     */
    protected MyAdvert(Parcel in) {
        listingCategory = (Category) in.readValue(Category.class.getClassLoader());
        listingType = (DropDownValue) in.readValue(DropDownValue.class.getClassLoader());
        priceType = (DropDownValue) in.readValue(DropDownValue.class.getClassLoader());
        descriptionText = in.readString();
        title = in.readString();
        listingId = in.readString();
        minPrice = in.readString();
        maxPrice = in.readString();
        prevImageCount = in.readInt();
        // A leading 0x01 byte marks a list that was present, so a null list comes back as null
        // rather than as an empty list.
        if (in.readByte() == 0x01) {
            imagesArray = new ArrayList<Bitmap>();
            in.readList(imagesArray, Bitmap.class.getClassLoader());
        } else {
            imagesArray = null;
        }
        if (in.readByte() == 0x01) {
            existingImagesArray = new ArrayList<ListingImage>();
            in.readList(existingImagesArray, ListingImage.class.getClassLoader());
        } else {
            existingImagesArray = null;
        }
        schemaMetadata = (Schema) in.readValue(Schema.class.getClassLoader());
        userContactDetails = (UserDetails) in.readValue(UserDetails.class.getClassLoader());
        // Booleans travel as single bytes, with any non-zero byte read as true.
        hasAgreedToTerms = (in.readByte() != 0);
        firstImageOfNewImagesIsFeatured = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue needs the category, drop-down values, schema and contact details to be types a
     * Parcel can write, such as Parcelable; the bitmaps themselves are written into the parcel
     * with writeList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(listingCategory);
        dest.writeValue(listingType);
        dest.writeValue(priceType);
        dest.writeString(descriptionText);
        dest.writeString(title);
        dest.writeString(listingId);
        dest.writeString(minPrice);
        dest.writeString(maxPrice);
        dest.writeInt(prevImageCount);
        if (imagesArray == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(imagesArray);
        }
        if (existingImagesArray == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(existingImagesArray);
        }
        dest.writeValue(schemaMetadata);
        dest.writeValue(userContactDetails);
        dest.writeByte((byte) (hasAgreedToTerms ? 0x01 : 0x00));
        dest.writeByte((byte) (firstImageOfNewImagesIsFeatured ? 0x01 : 0x00));
    }

}
