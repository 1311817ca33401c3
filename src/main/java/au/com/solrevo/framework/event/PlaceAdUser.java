/*
 * Carries a user's details together with a chosen privacy drop-down value, and lets Android
 * flatten it into a Parcel and rebuild it through CREATOR.
 */
package au.com.solrevo.framework.event;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.UserDetails;

public class PlaceAdUser implements Parcelable {

    private UserDetails userDetails;
    private DropDownValue privacyChoice;

    public PlaceAdUser(UserDetails userDetails, DropDownValue privacyChoice) {
        this.userDetails = userDetails;
        this.privacyChoice = privacyChoice;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public DropDownValue getPrivacyChoice() {
        return privacyChoice;
    }

    public void setPrivacyChoice(DropDownValue privacyChoice) {
        this.privacyChoice = privacyChoice;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the details first and the privacy choice second; the Parcel constructor must read
        // them back in this same order.
        dest.writeValue(this.userDetails);
        dest.writeValue(this.privacyChoice);
    }

    protected PlaceAdUser(Parcel in) {
        // readValue needs each type's class loader to rebuild the value, and the cast assumes the
        // slot holds that type.
        this.userDetails = (UserDetails) in.readValue(UserDetails.class.getClassLoader());
        this.privacyChoice = (DropDownValue) in.readValue(DropDownValue.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<PlaceAdUser> CREATOR = new Parcelable.Creator<PlaceAdUser>() {
        @Override
        public PlaceAdUser createFromParcel(Parcel source) {
            return new PlaceAdUser(source);
        }

        @Override
        public PlaceAdUser[] newArray(int size) {
            return new PlaceAdUser[size];
        }
    };
}
