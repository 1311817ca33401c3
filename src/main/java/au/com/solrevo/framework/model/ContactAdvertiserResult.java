/*
 * Carries a single success flag, fixed at construction, and sends it through a Parcel as one byte.
 * The Parcel constructor reads that byte back in the same position, so both sides stay in step.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactAdvertiserResult implements Parcelable {


    private final boolean mSuccess;


    public ContactAdvertiserResult(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccessful(){
        return mSuccess;
    }

    protected ContactAdvertiserResult(Parcel in) {
        // Any nonzero byte reads as true, which matches the 0x01 written for success. Only 0x00
        // gives false.
        mSuccess = in.readByte() != 0x00;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Exactly one byte is written, and it is the only thing the Parcel constructor reads.
        dest.writeByte((byte) (mSuccess ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ContactAdvertiserResult> CREATOR = new Parcelable.Creator<ContactAdvertiserResult>() {
        @Override
        public ContactAdvertiserResult createFromParcel(Parcel in) {
            return new ContactAdvertiserResult(in);
        }

        @Override
        public ContactAdvertiserResult[] newArray(int size) {
            return new ContactAdvertiserResult[size];
        }
    };
}
