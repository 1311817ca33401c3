/*
 * Holds the outcome of a listing renewal: a success flag, the listing id, the new expiry date as
 * text, and the number of renews left with its display text. It is a plain bean with paired
 * getters and setters and no logic of its own.
 */
package au.com.solrevo.framework.model;

public class RenewResult {

    private boolean success;
    private String listingId;
    private String newExpiryDate;
    /**
     * Defaults to 0 until set; nothing here keeps it in step with the text field below.
     */
    private int remainingRenews;
    private String remainingRenwelsText;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getListingId() {
        return listingId;
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    public String getNewExpiryDate() {
        return newExpiryDate;
    }

    public void setNewExpiryDate(String newExpiryDate) {
        this.newExpiryDate = newExpiryDate;
    }

    public int getRemainingRenews() {
        return remainingRenews;
    }

    public void setRemainingRenews(int remainingRenews) {
        this.remainingRenews = remainingRenews;
    }

    public String getRemainingRenwelsText() {
        return remainingRenwelsText;
    }

    public void setRemainingRenwelsText(String remainingRenwelsText) {
        this.remainingRenwelsText = remainingRenwelsText;
    }


}
