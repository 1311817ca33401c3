package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * One search filter as Gson sends it in the search body: a name with either values or a min/max
 * range. The place-ad screens also use it to carry a step's values.
 */
public class SearchFilter implements Parcelable {

	private String name;
	private List<String> values;
	private String minValue;
	private String maxValue;

	public SearchFilter(String name) {
		this.name = name;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(String... values) {
		this.values = Arrays.asList(values);
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	protected SearchFilter(Parcel in) {
		name = in.readString();
		values = in.createStringArrayList();
		minValue = in.readString();
		maxValue = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeStringList(values);
		dest.writeString(minValue);
		dest.writeString(maxValue);
	}

	public static final Parcelable.Creator<SearchFilter> CREATOR = new Parcelable.Creator<SearchFilter>() {
		@Override
		public SearchFilter createFromParcel(Parcel in) {
			return new SearchFilter(in);
		}

		@Override
		public SearchFilter[] newArray(int size) {
			return new SearchFilter[size];
		}
	};
}
