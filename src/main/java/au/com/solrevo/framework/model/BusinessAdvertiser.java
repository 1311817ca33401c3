/*
 * Read-only Parcelable record of a business's contact and registration details, whose fields are
 * set only by the Parcel constructor. The constructor and writeToParcel must list the six strings
 * in the same order. Any field may be null, since writeString and readString carry null through.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The business behind a listing placed by a business account, shown in the listing's business
 * section.
 */
public class BusinessAdvertiser implements Parcelable {

	private String businessName;
	private String abn;
	private String address;
	private String phone;
	private String email;
	private String website;

	public String getBusinessName() {
		return businessName;
	}

	public String getAbn() {
		return abn;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	protected BusinessAdvertiser(Parcel in) {
		// Reads must follow writeToParcel exactly: name, abn, address, phone, email, website.
		// Adding a field means adding it at the same place in both methods.
		businessName = in.readString();
		abn = in.readString();
		address = in.readString();
		phone = in.readString();
		email = in.readString();
		website = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(businessName);
		dest.writeString(abn);
		dest.writeString(address);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(website);
	}

	public static final Parcelable.Creator<BusinessAdvertiser> CREATOR = new Parcelable.Creator<BusinessAdvertiser>() {
		@Override
		public BusinessAdvertiser createFromParcel(Parcel in) {
			return new BusinessAdvertiser(in);
		}

		@Override
		public BusinessAdvertiser[] newArray(int size) {
			return new BusinessAdvertiser[size];
		}
	};
}
