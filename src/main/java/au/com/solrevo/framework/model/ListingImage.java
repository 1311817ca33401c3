/*
 * Holds one listing image's URL and moves it through a Parcel: writeToParcel writes the single
 * string, and CREATOR rebuilds the image with the protected constructor.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a listing: its absolute URL.
 */
public class ListingImage implements Parcelable {

	private String url;

	public String getUrl() {
		return url;
	}

	/**
	 * Reads back the one string writeToParcel wrote; a null URL survives the round trip as null.
	 */
	protected ListingImage(Parcel in) {
		url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
	}

	public static final Parcelable.Creator<ListingImage> CREATOR = new Parcelable.Creator<ListingImage>() {
		@Override
		public ListingImage createFromParcel(Parcel in) {
			return new ListingImage(in);
		}

		@Override
		public ListingImage[] newArray(int size) {
			return new ListingImage[size];
		}
	};
}
