/*
 * Holds the profile of the app's user as thirteen strings and two ints, and turns it into the JSON
 * object sent to the server. isValid checks the fields that user creation needs, and
 * toServerDictionary serialises a subset of the fields. The date helpers parse dateOfBirth with
 * format constants inherited from ACConstants. The Parcel constructor and writeToParcel let the
 * object travel between components and must stay in step field by field.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.model.db.LocationsTableHelper;

import ch.boye.httpclientandroidlib.util.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code UserDetails} class contains details of the user of the application.
 */
public class UserDetails implements Parcelable, ACConstants {

    private String firstName;
    private String lastName;
    private String dateOfBirth;
    private String contactName;
    private String additionalContactName;
    private String additionalPhone;
    private String contactPhone;
    private String suburbId;
    /**
     * Display name only; the server receives the suburb as suburbId.
     */
    private String suburb;
    private String streetName;
    private String streetNumber;
    private String email;
    /**
     * Optional for the server dictionary but required by isValid.
     */
    private String publicContactDetails;

    /**
     * Both ints default to 0 and are parcelled, but toServerDictionary does not send them.
     */
    private int accountType;
    private int myPostCount;

    /**
     * User creation will require populating only certain fields in this class. This method 
     * does that validation.
     * @return True if the object contains enough to create a valid user.
     */
    public boolean isValid() {
        // All four of suburb, suburbId, contactPhone and publicContactDetails must be non-null and
        // non-empty. The null checks come first, so the length calls never see null. A freshly
        // constructed instance fails this check.
        return (suburb != null && suburbId != null && contactPhone != null
                && publicContactDetails != null && suburb.length() > 0 && suburbId.length() > 0
                && contactPhone.length() > 0 && publicContactDetails.length() > 0);
                // Make sure these items have at least something in them.
    }

    /**
     * Convert Android object to server-readable dictionary
     * 
     * @return {@code JSONObject} holding the user details to submit.
     * @throws JSONException
     */
    public JSONObject toServerDictionary() throws JSONException {
        // Android's JSONObject.put drops the key when the value is null, so unset fields are
        // absent from the result. Email, suburb name, account type and post count are never sent,
        // and the suburb travels only as suburbId.
        JSONObject userDict = new JSONObject();
        userDict.put("additionalContactName", additionalContactName);
        userDict.put("additionalPhone", additionalPhone);
        userDict.put("contactName", contactName);
        userDict.put("contactPhone", contactPhone);
        userDict.put("streetName", streetName);
        userDict.put("streetNumber", streetNumber);
        userDict.put("lastName", lastName);
        userDict.put("firstName", firstName);
        userDict.put("dateOfBirth", dateOfBirth);
        userDict.put("suburbId", suburbId);

        if (publicContactDetails != null)
            userDict.put("publicContactDetails", publicContactDetails);

        return userDict;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getAdditionalContactName() {
        return additionalContactName;
    }

    public void setAdditionalContactName(String additionalContactName) {
        this.additionalContactName = additionalContactName;
    }

    public String getAdditionalPhone() {
        return additionalPhone;
    }

    public void setAdditionalPhone(String additionalPhone) {
        this.additionalPhone = additionalPhone;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getSuburb() {
        return suburb;
    }

    /**
     * Update the name of the users' suburb.
     * 
     * @param suburb
     *            Name of the users' suburb.
     */
    public void setSuburb(String suburb) {
        // Stored as given; getSuburbName derives its name from suburbId and does not read this
        // field.
        this.suburb = suburb;
    }

    public String getSuburbId() {
        return suburbId;
    }

    public void setSuburbId(String suburbId) {
        this.suburbId = suburbId;
    }

    /**
     * Get the suburb name based on the suburb id. If no location matches the suburb id,
     * then this will return null.
     * @return Name of suburb from our suburbs database that matches the currently set suburb id.
     */
    public String getSuburbName() {
        String suburbName = null;
        // Looks the id up through LocationsTableHelper, independent of the suburb field; when no
        // location comes back, the method returns null.
        Location location = LocationsTableHelper.getLocationForId(suburbId);
        if (location != null) {
            suburbName = location.getSuburb();
        }
        return suburbName;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getMyPostCount() {
        return myPostCount;
    }

    public void setMyPostCount(int myPostCount) {
        this.myPostCount = myPostCount;
    }
    
    /**
     * Parses dateOfBirth with one of two ACConstants formats; getDOBDisplayFormat uses the result
     * to reformat the date for display.
     */
    public Date getDOB() {
        Date d = null;
        // Stays null if parsing fails, because the ParseException is logged under the class's
        // simple name and not rethrown.
        try {
            // Server dates carry a time part; submitted dates do not
            if (dateOfBirth.contains("T")) {
                d = DOB_SERVER_FORMAT.parse(dateOfBirth);
            }
            else {
                d = DOB_SUBMIT_FORMAT.parse(dateOfBirth);
            }
        }
        catch (ParseException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        }
        return d;
    }
    
    /**
     * Falls back to the raw dateOfBirth string both when it is null or empty and when parsing
     * fails, so the result is null only when dateOfBirth is null.
     */
    public String getDOBDisplayFormat() {
        // The empty check runs first, so getDOB is only reached with a non-empty string.
        if (!TextUtils.isEmpty(dateOfBirth)) {
            Date d = getDOB();
            if (d != null)
                return DOB_DISPLAY_FORMAT.format(d);
        }
        return dateOfBirth;
    }

    public String getPublicContactDetails() {
        return publicContactDetails;
    }

    public void setPublicContactDetails(String publicContactDetails) {
        this.publicContactDetails = publicContactDetails;
    }

    /**
     * Creator for this Parcelable class
     */
    public static final Parcelable.Creator<UserDetails> CREATOR = new Parcelable.Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };

    /**
     * Reads 13 strings and then 2 ints in the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later value.
     */
    protected UserDetails(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        dateOfBirth = in.readString();
        contactName = in.readString();
        additionalContactName = in.readString();
        additionalPhone = in.readString();
        contactPhone = in.readString();
        suburbId = in.readString();
        suburb = in.readString();
        streetName = in.readString();
        streetNumber = in.readString();
        email = in.readString();
        publicContactDetails = in.readString();
        accountType = in.readInt();
        myPostCount = in.readInt();
    }

    /**
     * Leaves every field null or 0; fill it through the setters before calling isValid or
     * toServerDictionary.
     */
    public UserDetails() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(dateOfBirth);
        dest.writeString(contactName);
        dest.writeString(additionalContactName);
        dest.writeString(additionalPhone);
        dest.writeString(contactPhone);
        dest.writeString(suburbId);
        dest.writeString(suburb);
        dest.writeString(streetName);
        dest.writeString(streetNumber);
        dest.writeString(email);
        dest.writeString(publicContactDetails);
        dest.writeInt(accountType);
        dest.writeInt(myPostCount);
    }
}
