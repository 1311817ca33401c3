package au.com.solrevo.framework.model.schema;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.model.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A free-text field. Its text is sent as the attribute value; "" means unset. keyboardType comes
 * from the field JSON ("DecimalOnly" gives a decimal-number input) and is "" when absent.
 */
public class TextFieldSchemaItem extends SchemaItem implements Parcelable {

	protected String valueString = "";
	private String keyboardType;

	public TextFieldSchemaItem(JSONObject aField) {
		super(aField);
		keyboardType = aField.optString("keyboardType", "");
	}

	public String getValueString() {
		return valueString;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	public String getKeyboardType() {
		return keyboardType;
	}

	@Override
	String getDisplayString() {
		return valueString.length() > 0 ? titleString + ": " + valueString : "";
	}

	@Override
	List<Attribute> getSearchParameters() {
		List<Attribute> list = null;
		if (valueString.length() > 0) {
			list = new ArrayList<Attribute>();
			list.add(new Attribute(identifier, valueString));
		}
		return list;
	}

	@Override
	public void clearValues() {
		valueString = "";
	}

	@Override
	void setValuesFromListingValues(HashMap<String, Attribute> listingAttributeMap) {
		if (listingAttributeMap.containsKey(identifier)) {
			valueString = listingAttributeMap.get(identifier).getRawValue();
		} else {
			valueString = "";
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// BooleanTextFieldSchemaItem appends its own field after these two.
		dest.writeString(valueString);
		dest.writeString(keyboardType);
	}

	protected TextFieldSchemaItem(Parcel in) {
		super(in);
		valueString = in.readString();
		keyboardType = in.readString();
	}

	public static final Parcelable.Creator<TextFieldSchemaItem> CREATOR = new Parcelable.Creator<TextFieldSchemaItem>() {
		public TextFieldSchemaItem createFromParcel(Parcel source) {
			return new TextFieldSchemaItem(source);
		}

		public TextFieldSchemaItem[] newArray(int size) {
			return new TextFieldSchemaItem[size];
		}
	};
}
