/*
 * Parcelable advertiser data with only getters, so in the code shown its fields are filled only
 * from a Parcel.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The advertiser of a listing: the public phone number (null when hidden) and, for a business
 * account, its business details.
 */
public class Advertiser implements Parcelable {

	private String phone;
	private BusinessAdvertiser businessUserDetail;

	public String getPhone() {
		return phone;
	}

	public BusinessAdvertiser getBusinessUserDetail() {
		return businessUserDetail;
	}

	protected Advertiser(Parcel in) {
		phone = in.readString();
		// The nested business details must be read at the same point they are written below. A
		// null written by writeParcelable reads back as null, so a private advertiser keeps a null
		// here.
		businessUserDetail = in.readParcelable(BusinessAdvertiser.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phone);
		// Keep this order in step with the Parcel constructor: phone first, then the business
		// details.
		dest.writeParcelable(businessUserDetail, flags);
	}

	public static final Parcelable.Creator<Advertiser> CREATOR = new Parcelable.Creator<Advertiser>() {
		@Override
		public Advertiser createFromParcel(Parcel in) {
			return new Advertiser(in);
		}

		@Override
		public Advertiser[] newArray(int size) {
			return new Advertiser[size];
		}
	};
}
