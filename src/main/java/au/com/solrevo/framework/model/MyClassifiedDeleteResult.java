/*
 * Carries the outcome of deleting a listing: the listing id, reason id and price are given at
 * construction, while success starts false until setSuccess is called.
 */
package au.com.solrevo.framework.model;

public class MyClassifiedDeleteResult {
    private boolean success;
    private String listingId;
    private String reasonId;
    /**
     * A boxed Double, so a price may be left null.
     */
    private Double price;

    public MyClassifiedDeleteResult(String listingId, String reasonId, Double price) {
        this.listingId = listingId;
        this.reasonId = reasonId;
        this.price = price;
    }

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

    public String getReasonId() {
        return reasonId;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
