package au.com.solrevo.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains the structure of a pricing strategy returned by the server.
 */
public class PricingStrategy implements Parcelable {

    /** Free-text description of the plan */
    private String description;

    private String strategyTypeCode;
    private String chargeType;
    private String strategyBoxType;
    private int strategyBoxValue;
    private int charge;
    private String invoiceSummaryText;

    /**
     * Integer product with a "$" prefix and no decimal formatting. For example, a charge of 3 for
     * 4 items gives "$12".
     */
    public String getPriceForNumberItems(int numberItems) {
        return "$" + (charge * numberItems);
    }

    /**
     * Is this strategy a pay per photo strategy? Based on the strategyTypeCode.
     * 
     * @return Whether or not this is a pay per photo strategy.
     */
    public boolean isPayPerPhoto() {
        // strategyTypeCode must be set before this call, since a null code throws
        // NullPointerException. The match ignores case.
        return strategyTypeCode.equalsIgnoreCase("FORPHOTOSFROMONWARDS");
    }
    
    /**
     * Is this strategy a pay per ad strategy? Based on the strategyTypeCode.
     * 
     * @return Whether or not this is a pay per ad strategy.
     */
    public boolean isPayPerAd() {
        // Same null precondition and case-insensitive match as isPayPerPhoto.
        return strategyTypeCode.equalsIgnoreCase("FOREACHAD");
    }

    /**
     * Calculate and return the number of free items based on the strategy box
     * value.
     * 
     * @return Number of free items, e.g. free photos or free ad.
     */
    public int numberFreeItems() {
        // One less than the box value, so a box value of 4 gives 3 free items. Box values below 1
        // give zero or a negative count.
        return strategyBoxValue - 1;
    }

    /**
     * Get the description of the plan.
     * 
     * @return Free-text description of the plan.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Update the description of the plan object.
     * 
     * @param description
     *            Free-text description of the plan.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getStrategyTypeCode() {
        return strategyTypeCode;
    }

    public void setStrategyTypeCode(String strategyTypeCode) {
        this.strategyTypeCode = strategyTypeCode;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getStrategyBoxType() {
        return strategyBoxType;
    }

    public void setStrategyBoxType(String strategyBoxType) {
        this.strategyBoxType = strategyBoxType;
    }

    public int getStrategyBoxValue() {
        return strategyBoxValue;
    }

    public void setStrategyBoxValue(int strategyBoxValue) {
        this.strategyBoxValue = strategyBoxValue;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public String getInvoiceSummaryText() {
        return invoiceSummaryText;
    }

    public void setInvoiceSummaryText(String invoiceSummaryText) {
        this.invoiceSummaryText = invoiceSummaryText;
    }

    /**
     * Creator for this Parcelable class
     */
    public static final Parcelable.Creator<PricingStrategy> CREATOR = new Parcelable.Creator<PricingStrategy>() {
        @Override
        public PricingStrategy createFromParcel(Parcel in) {
            return new PricingStrategy(in);
        }

        @Override
        public PricingStrategy[] newArray(int size) {
            return new PricingStrategy[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side alone
     * assigns values to the wrong fields.
     */
    protected PricingStrategy(Parcel in) {
        description = in.readString();
        strategyTypeCode = in.readString();
        chargeType = in.readString();
        strategyBoxType = in.readString();
        strategyBoxValue = in.readInt();
        charge = in.readInt();
        invoiceSummaryText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor's read order.
        dest.writeString(description);
        dest.writeString(strategyTypeCode);
        dest.writeString(chargeType);
        dest.writeString(strategyBoxType);
        dest.writeInt(strategyBoxValue);
        dest.writeInt(charge);
        dest.writeString(invoiceSummaryText);
    }
}
