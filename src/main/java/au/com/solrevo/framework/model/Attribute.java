package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attribute of a listing: the schema field it belongs to, its raw value, its display value and
 * the field's display name. Only fieldId and rawValue are sent back to the server.
 */
public class Attribute implements Parcelable {

	private String fieldId;
	private String rawValue;
	private String value;
	private String name;

	public Attribute(String fieldId, String rawValue) {
		this.fieldId = fieldId;
		this.rawValue = rawValue;
	}

	public String getFieldId() {
		return fieldId;
	}

	public String getRawValue() {
		return rawValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * The attribute as the place-ad body sends it: {"fieldId": ..., "rawValue": ...}.
	 */
	public JSONObject getParameters() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("fieldId", fieldId);
		object.put("rawValue", rawValue);
		return object;
	}

	protected Attribute(Parcel in) {
		fieldId = in.readString();
		rawValue = in.readString();
		value = in.readString();
		name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fieldId);
		dest.writeString(rawValue);
		dest.writeString(value);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Attribute> CREATOR = new Parcelable.Creator<Attribute>() {
		@Override
		public Attribute createFromParcel(Parcel in) {
			return new Attribute(in);
		}

		@Override
		public Attribute[] newArray(int size) {
			return new Attribute[size];
		}
	};
}
