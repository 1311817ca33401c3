/*
 * Carries one listing's fields and moves them through a Parcel, where the constructor must read in
 * exactly the order writeToParcel writes: eleven strings, two flag bytes, the image count, then
 * the image list. Most fields only have getters. The id, the expiry date and the renew flag also
 * have setters, so a renewal can be copied onto a listing in place.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One listing as search results, watch lists and my classifieds carry it. Dates are server text in
 * the yyyy-MM-dd'T'HH:mm:ss form; price is display text. ListingDetail extends it, and its parcel
 * starts with these fields.
 */
public class ListingSummary implements Parcelable {

	private String id;
	private String title;
	private String description;
	private String price;
	private String suburb;
	private String state;
	private String postcode;
	private String created;
	private String updated;
	private String expiryDate;
	private String status;
	private boolean canRenew;
	private boolean wantedAd;
	/**
	 * Kept apart from images: getImagesCount returns this field, not the size of the list, so the
	 * two can differ.
	 */
	private int imageCount;
	private List<ListingImage> images;

	public ListingSummary() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getSuburb() {
		return suburb;
	}

	public String getState() {
		return state;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getCreated() {
		return created;
	}

	public String getUpdated() {
		return updated;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getStatus() {
		return status;
	}

	public boolean isCanRenew() {
		return canRenew;
	}

	public void setCanRenew(boolean canRenew) {
		this.canRenew = canRenew;
	}

	public boolean isWantedAd() {
		return wantedAd;
	}

	public int getImagesCount() {
		return imageCount;
	}

	public List<ListingImage> getImages() {
		return images;
	}

	/**
	 * False when the listing was never published: the server then sends no created date or the
	 * empty date 0001-01-01T00:00:00.
	 */
	public boolean hasValidPostedDate() {
		// This is a prefix test, so any time of day on that empty date still counts as
		// unpublished, and a null created also gives false.
		return created != null && !created.startsWith("0001-01-01");
	}

	/**
	 * Reads in writeToParcel's order; ListingDetail reads its own fields after this.
	 */
	protected ListingSummary(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
		price = in.readString();
		suburb = in.readString();
		state = in.readString();
		postcode = in.readString();
		created = in.readString();
		updated = in.readString();
		expiryDate = in.readString();
		status = in.readString();
		// Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
		// back as true.
		canRenew = in.readByte() != 0x00;
		wantedAd = in.readByte() != 0x00;
		imageCount = in.readInt();
		// Reads the list that writeTypedList wrote; a null list written there comes back as null,
		// not as an empty list.
		images = in.createTypedArrayList(ListingImage.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(price);
		dest.writeString(suburb);
		dest.writeString(state);
		dest.writeString(postcode);
		dest.writeString(created);
		dest.writeString(updated);
		dest.writeString(expiryDate);
		dest.writeString(status);
		dest.writeByte((byte) (canRenew ? 0x01 : 0x00));
		dest.writeByte((byte) (wantedAd ? 0x01 : 0x00));
		dest.writeInt(imageCount);
		// Must stay in step with the reading constructor: a new field has to be written and read
		// at the same place in both, or every field after it is misread.
		dest.writeTypedList(images);
	}

	public static final Parcelable.Creator<ListingSummary> CREATOR = new Parcelable.Creator<ListingSummary>() {
		@Override
		public ListingSummary createFromParcel(Parcel in) {
			return new ListingSummary(in);
		}

		@Override
		public ListingSummary[] newArray(int size) {
			return new ListingSummary[size];
		}
	};
}
