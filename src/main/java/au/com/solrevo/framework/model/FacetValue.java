/*
 * Parcelable facet value that carries a name, a value and a count, written and read as two strings
 * then an int. The field order must match in both directions.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value of a facet: its display name, the id a filter sends back and how many listings match
 * it.
 */
public class FacetValue implements Parcelable {

	private String name;
	private String value;
	private int aggregateCount;

	public FacetValue(String name, String value) {
		this.name = name;
		// aggregateCount is left at 0 here, so a value built this way reports no matching
		// listings.
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getAggregateCount() {
		return aggregateCount;
	}

	protected FacetValue(Parcel in) {
		name = in.readString();
		value = in.readString();
		// The count is read last, after both strings, as writeToParcel writes it.
		aggregateCount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(value);
		dest.writeInt(aggregateCount);
	}

	public static final Parcelable.Creator<FacetValue> CREATOR = new Parcelable.Creator<FacetValue>() {
		@Override
		public FacetValue createFromParcel(Parcel in) {
			return new FacetValue(in);
		}

		@Override
		public FacetValue[] newArray(int size) {
			return new FacetValue[size];
		}
	};
}
