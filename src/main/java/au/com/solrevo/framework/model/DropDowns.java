/*
 * Holds a versioned collection of DropDown definitions and finds entries by name or by id. The
 * lookups scan the list in order and return the first case-insensitive match, or null. For Parcel
 * transfer the version int is written first, then a presence byte and the list, and the Parcel
 * constructor reads them back in that same order.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DropDowns implements Parcelable {


    private int version;
    private List<DropDown> dropDowns;


    public DropDowns(int version, List<DropDown> dropDowns) {
        this.version = version;
        this.dropDowns = dropDowns;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int dropDownVersion) {
        this.version = dropDownVersion;
    }

    public List<DropDown> getDropDowns() {
        return dropDowns;
    }

    public void setDropDowns(List<DropDown> dropDowns) {
        this.dropDowns = dropDowns;
    }

    /**
     * Returns the first DropDown whose name equals dropDownName, ignoring case. A null or empty
     * list, or no match, gives null. When two names differ only in case, the earlier entry wins.
     */
    public DropDown getDropDownByName(String dropDownName){
        if(dropDowns != null && dropDowns.size() > 0){
            for(DropDown dropDown : dropDowns){
                if (dropDown.getName().equalsIgnoreCase(dropDownName)) {
                    return dropDown;
                }
            }
        }
        return null;
    }

    /**
     * Works the same way as the name lookup but compares each DropDown's id with guid, again
     * ignoring case and returning null when nothing matches.
     */
    public DropDown getDropDownByGuid(String guid){
        if(dropDowns != null && dropDowns.size() > 0){
            for(DropDown dropDown : dropDowns){
                if (dropDown.getId().equalsIgnoreCase(guid)) {
                    return dropDown;
                }
            }
        }
        return null;
    }

    protected DropDowns(Parcel in) {
        version = in.readInt();
        // 0x01 means a list follows. Any other byte keeps dropDowns null, so a null collection is
        // kept apart from an empty one.
        if (in.readByte() == 0x01) {
            dropDowns = new ArrayList<DropDown>();
            in.readList(dropDowns, DropDown.class.getClassLoader());
        } else {
            dropDowns = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        if (dropDowns == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(dropDowns);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DropDowns> CREATOR = new Parcelable.Creator<DropDowns>() {
        @Override
        public DropDowns createFromParcel(Parcel in) {
            return new DropDowns(in);
        }

        @Override
        public DropDowns[] newArray(int size) {
            return new DropDowns[size];
        }
    };
}
