/*
 * Parcelable facet from a search reply, whose values are written as a typed list of FacetValue and
 * read back with FacetValue.CREATOR.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One facet of a search reply: the field it counts ("categoryid" or "stateid") and its values.
 */
public class Facet implements Parcelable {

	private String field;
	private List<FacetValue> values;

	public String getField() {
		return field;
	}

	public List<FacetValue> getValues() {
		return values;
	}

	protected Facet(Parcel in) {
		field = in.readString();
		// When writeTypedList was given null, createTypedArrayList gives null back, so callers
		// iterating values must allow for that.
		values = in.createTypedArrayList(FacetValue.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(field);
		dest.writeTypedList(values);
	}

	public static final Parcelable.Creator<Facet> CREATOR = new Parcelable.Creator<Facet>() {
		@Override
		public Facet createFromParcel(Parcel in) {
			return new Facet(in);
		}

		@Override
		public Facet[] newArray(int size) {
			return new Facet[size];
		}
	};
}
