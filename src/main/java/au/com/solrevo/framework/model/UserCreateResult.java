/*
 * Carries the outcome of a user creation request: a success flag, an optional message, and the
 * Location header value taken when the response headers are attached. It can be passed between
 * components as a Parcelable, and it exposes the raw header map through HeadersHolder.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.solrevo.framework.network.HeadersHolder;

import java.util.Map;

public class UserCreateResult implements Parcelable, HeadersHolder {

    private boolean mSuccess;
    private String mMessage, mLocation;
    private Map<String, String> mHeaders;

    public UserCreateResult(boolean success) {
        this.mSuccess = success;
    }

    public UserCreateResult(boolean success, String message) {
        this(success);
        this.mMessage = message;
    }

    public void setSuccessful(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
    
    public static final Parcelable.Creator<UserCreateResult> CREATOR = new Parcelable.Creator<UserCreateResult>() {
        
        @Override
        public UserCreateResult createFromParcel(Parcel source) {
            return new UserCreateResult(source);
        }
        
        @Override
        public UserCreateResult[] newArray(int size) {
            return new UserCreateResult[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes: success as a byte, then location, then
     * message. The header map is not parcelled, so a rebuilt instance has null headers.
     */
    protected UserCreateResult(Parcel source) {
        mSuccess = source.readByte() != 0;
        mLocation = source.readString();
        mMessage = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mSuccess ? 1 : 0));
        dest.writeString(mLocation);
        dest.writeString(mMessage);
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
        // Only the Location entry is kept for parcelling; a map without that entry leaves
        // mLocation null.
        mLocation = headers.get("Location");
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
