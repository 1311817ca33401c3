/*
 * Carries a single success flag, fixed at construction, through a Parcel as one byte. The Parcel
 * constructor decodes that byte from the same position it was written to.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ForgotPasswordResult implements Parcelable {

    private final boolean mSuccess;


    public ForgotPasswordResult(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }

    protected ForgotPasswordResult(Parcel in) {
        // A nonzero byte gives true, which matches the 0x01 written for success. 0x00 gives false.
        mSuccess = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes the boolean as 0x01 or 0x00, because the flag travels as a single byte.
        dest.writeByte((byte) (mSuccess ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ForgotPasswordResult> CREATOR = new Parcelable.Creator<ForgotPasswordResult>() {
        @Override
        public ForgotPasswordResult createFromParcel(Parcel in) {
            return new ForgotPasswordResult(in);
        }

        @Override
        public ForgotPasswordResult[] newArray(int size) {
            return new ForgotPasswordResult[size];
        }
    };

}
