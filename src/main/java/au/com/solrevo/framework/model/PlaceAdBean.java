/*
 * Describes one field of the place-ad form: int title and hint values, an int type code, a value
 * of any type and a required flag. A field counts as set only once it holds a non-null value, and
 * the required flag can be switched on fluently while the field is built. The bean can be
 * parcelled; its value goes through Parcel.writeValue, so it must be a type that Parcel can write.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceAdBean<T> implements Parcelable {

    private int title;
    private int hint;
    private int type;
    private T value;
    /**
     * Starts false; setRequired switches it on.
     */
    private boolean required = false;

    /**
     * The value starts null, so isSet is false until setValue is called.
     */
    public PlaceAdBean(int title, int hint, int type) {
        this.title = title;
        this.hint = hint;
        this.type = type;
    }

    /**
     * Uses type 0 when no type is given.
     */
    public PlaceAdBean(int title, int hint) {
        this(title, hint, 0);
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getHint() {
        return hint;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean isSet() {
        return value != null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns this so the flag can be set while building, as in new PlaceAdBean<String>(title,
     * hint).setRequired(true).
     */
    public PlaceAdBean<T> setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.title);
        dest.writeInt(this.hint);
        dest.writeInt(this.type);
        dest.writeValue(this.value);
        dest.writeByte(required ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the order writeToParcel writes. The value is loaded with the thread's context class
     * loader, and the cast to T is unchecked, so a wrong type surfaces only where the value is
     * used.
     */
    protected PlaceAdBean(Parcel in) {
        this.title = in.readInt();
        this.hint = in.readInt();
        this.type = in.readInt();
        this.value = (T) in.readValue(Thread.currentThread().getContextClassLoader());
        this.required = in.readByte() != 0;
    }

    public static final Creator<PlaceAdBean> CREATOR = new Creator<PlaceAdBean>() {
        @Override
        public PlaceAdBean createFromParcel(Parcel source) {
            return new PlaceAdBean(source);
        }

        @Override
        public PlaceAdBean[] newArray(int size) {
            return new PlaceAdBean[size];
        }
    };
}
