package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.Attribute;
import au.com.solrevo.framework.model.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A suburb field filled from the location suggestions. The suburb id is sent as the attribute
 * value and the suburb label is shown; null means unset.
 */
public class SuburbSchemaItem extends SchemaItem implements Parcelable {

	private Location selectedSuburb;

	public SuburbSchemaItem(JSONObject aField) {
		super(aField);
	}

	public Location getSelectedSuburb() {
		return selectedSuburb;
	}

	public void setSelectedSuburb(Location selectedSuburb) {
		this.selectedSuburb = selectedSuburb;
	}

	@Override
	String getDisplayString() {
		return selectedSuburb != null ? titleString + ": " + selectedSuburb.getSuburb() : "";
	}

	@Override
	List<Attribute> getSearchParameters() {
		List<Attribute> list = null;
		if (selectedSuburb != null) {
			list = new ArrayList<Attribute>();
			list.add(new Attribute(identifier, selectedSuburb.getSuburbId()));
		}
		return list;
	}

	@Override
	public void clearValues() {
		selectedSuburb = null;
	}

	@Override
	void setValuesFromListingValues(HashMap<String, Attribute> listingAttributeMap) {
		if (listingAttributeMap.containsKey(identifier)) {
			// The raw value is the suburb id and the display value its label.
			Attribute attr = listingAttributeMap.get(identifier);
			selectedSuburb = new Location(attr.getRawValue(), attr.getValue());
		} else {
			selectedSuburb = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A presence byte, then the suburb's id and label.
		if (selectedSuburb == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeString(selectedSuburb.getSuburbId());
			dest.writeString(selectedSuburb.getSuburb());
		}
	}

	protected SuburbSchemaItem(Parcel in) {
		super(in);
		if (in.readByte() == 0x01) {
			selectedSuburb = new Location(in.readString(), in.readString());
		} else {
			selectedSuburb = null;
		}
	}

	public static final Parcelable.Creator<SuburbSchemaItem> CREATOR = new Parcelable.Creator<SuburbSchemaItem>() {
		public SuburbSchemaItem createFromParcel(Parcel source) {
			return new SuburbSchemaItem(source);
		}

		public SuburbSchemaItem[] newArray(int size) {
			return new SuburbSchemaItem[size];
		}
	};
}
