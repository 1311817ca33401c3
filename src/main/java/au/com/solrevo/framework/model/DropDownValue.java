package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a drop-down: its id (a GUID) and its title. toString gives the title, so spinners
 * over these options show it.
 */
public class DropDownValue implements Parcelable {

	private String id;
	private String title;

	public DropDownValue(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}

	protected DropDownValue(Parcel in) {
		id = in.readString();
		title = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<DropDownValue> CREATOR = new Parcelable.Creator<DropDownValue>() {
		@Override
		public DropDownValue createFromParcel(Parcel in) {
			return new DropDownValue(in);
		}

		@Override
		public DropDownValue[] newArray(int size) {
			return new DropDownValue[size];
		}
	};
}
