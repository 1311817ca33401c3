/*
 * Holds the server's reply to placing an advert: the classified id, a published flag, a result
 * state, a payment URL, an access code, a cost and two message fields. Helper methods derive the
 * next step from these fields: a non-empty payment URL means payment is required, and the result
 * state tells whether the advert awaits approval. getMsg prefers the plain message and falls back
 * to the system message. The object can be parcelled, field by field, in one fixed order.
 */
package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PlaceAdResponse implements Parcelable {

    /**
     * Payment is needed exactly when a non-empty payment URL came back; cost is not consulted.
     */
    public boolean requiresPayment() {
        if (this.paymentUrl != null && this.paymentUrl.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Matches the phrase Awaiting Approval ignoring case, so "awaiting approval" counts; a null
     * state gives false.
     */
    public boolean isAwaitingApproval() {
        if (resultState != null && resultState.equalsIgnoreCase("Awaiting Approval")) {
            return true;
        }
        return false;
    }

    /**
     * Never returns null: message first, then systemMessage, then an empty string.
     */
    public String getMsg() {
        if (this.message != null && this.message.length() > 0) {
            return this.message;
        } else if (this.systemMessage != null && this.systemMessage.length() > 0) {
            return this.systemMessage;
        } else {
            return "";
        }
    }

    /**
     * True when message or systemMessage is non-empty, that is when getMsg has one to give.
     */
    public boolean hasMessage() {
        if ((this.message != null && this.message.length() > 0) || (this.systemMessage != null && this.systemMessage.length() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    private String classifiedId;

    public String getClassifiedId() {
        return classifiedId;
    }

    public void setClassifiedId(String classifiedId) {
        this.classifiedId = classifiedId;
    }


    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    private boolean published;

    public boolean getPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }


    private String resultState;

    public String getResultState() {
        return resultState;
    }

    public void setResultState(String resultState) {
        this.resultState = resultState;
    }


    private String paymentUrl;

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }


    private String accessCode;

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }


    /**
     * Gson fills this from the JSON key Message, separate from the message field, so a reply can
     * carry both.
     */
    @SerializedName("Message")
    private String systemMessage;

    public String getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(String systemMessage) {
        this.systemMessage = systemMessage;
    }


    private String cost;

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public static final Parcelable.Creator<PlaceAdResponse> CREATOR = new Parcelable.Creator<PlaceAdResponse>() {
        @Override
        public PlaceAdResponse createFromParcel(Parcel in) {
            return new PlaceAdResponse(in);
        }

        @Override
        public PlaceAdResponse[] newArray(int size) {
            return new PlaceAdResponse[size];
        }
    };

    /**
     * A response with no outcome and no message, for a request that got no usable reply.
     */
    public PlaceAdResponse() {
    }

    /**
     * Reads in the same order writeToParcel writes; published travels as one byte.
     */
    protected PlaceAdResponse(Parcel in) {
        classifiedId = in.readString();
        message = in.readString();
        published = (in.readByte() != 0);
        resultState = in.readString();
        paymentUrl = in.readString();
        accessCode = in.readString();
        systemMessage = in.readString();
        cost = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classifiedId);
        dest.writeString(message);
        dest.writeByte((byte) (published ? 0x01 : 0x00));
        dest.writeString(resultState);
        dest.writeString(paymentUrl);
        dest.writeString(accessCode);
        dest.writeString(systemMessage);
        dest.writeString(cost);
    }
}
