package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A year field, such as a year of manufacture or publication. The year text is sent as the
 * attribute value; "" means unset.
 */
public class YearSchemaItem extends SchemaItem implements Parcelable {

	private String yearString = "";

	public YearSchemaItem(JSONObject aField) {
		super(aField);
	}

	public String getYearString() {
		return yearString;
	}

	public void setYearString(String yearString) {
		this.yearString = yearString;
	}

	@Override
	String getDisplayString() {
		return yearString.length() > 0 ? titleString + ": " + yearString : "";
	}

	@Override
	List<Attribute> getSearchParameters() {
		List<Attribute> list = null;
		if (yearString.length() > 0) {
			list = new ArrayList<Attribute>();
			list.add(new Attribute(identifier, yearString));
		}
		return list;
	}

	@Override
	public void clearValues() {
		yearString = "";
	}

	@Override
	void setValuesFromListingValues(HashMap<String, Attribute> listingAttributeMap) {
		if (listingAttributeMap.containsKey(identifier)) {
			yearString = listingAttributeMap.get(identifier).getRawValue();
		} else {
			yearString = "";
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(yearString);
	}

	protected YearSchemaItem(Parcel in) {
		super(in);
		yearString = in.readString();
	}

	public static final Parcelable.Creator<YearSchemaItem> CREATOR = new Parcelable.Creator<YearSchemaItem>() {
		public YearSchemaItem createFromParcel(Parcel source) {
			return new YearSchemaItem(source);
		}

		public YearSchemaItem[] newArray(int size) {
			return new YearSchemaItem[size];
		}
	};
}
