package au.com.solrevo.framework.model;

import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;

import au.com.solrevo.framework.R;

/**
 * Holds search filter view state across activity pause and resume, keyed by view id. A fresh cache
 * has every price type and both ad types checked, images unchecked, no prices and ad age position
 * 0.
 */
public class SearchFiltersCache {

    // Private member variables
    private boolean containsImages = false;
    private boolean priceSingle = true;
    private boolean priceRange = true;
    private boolean priceContact = true;
    private boolean priceFree = true;
    private boolean swapOrTrade = true;
    private boolean adTypeOffering = true;
    private boolean adTypeWanting = true;
    private String minPrice = null;
    private String maxPrice = null;
    private int adAge = 0;

    public SearchFiltersCache() {
    }

    /**
     * The toggled values. Typically hooked up to the onClick of the view.
     * @param view The CheckedTextView that was toggled.
     */
    public void toggleState(CheckedTextView view) {

        if (view != null) {
            // Update its state
            view.setChecked(!view.isChecked());
            if (!view.isChecked())
                view.setTag(null);

            // Save state to cache
            boolean state = view.isChecked();
            int id = view.getId();

            // Views whose id is not listed here are still toggled but nothing is cached for them.
            if (id == R.id.contains_images)
                containsImages = state;
            else if (id == R.id.price_single)
                priceSingle = state;
            else if (id == R.id.price_range)
                priceRange = state;
            else if (id == R.id.price_contact)
                priceContact = state;
            else if (id == R.id.price_free)
                priceFree = state;
            else if (id == R.id.price_swap_trade)
                swapOrTrade = state;
            else if (id == R.id.ad_type_offering)
                adTypeOffering = state;
            else if (id == R.id.ad_type_wanting)
                adTypeWanting = state;
        }
    }

    /**
     * The current values. Typically called during Activity pause.
     * @param views The array of CheckedTextViews that should be saved.
     */
    public void saveState(CheckedTextView... views) {
        // Save to cache
        if (views != null) {
            // Unlike setState, null elements are not skipped here; every view passed must be
            // non-null.
            for (CheckedTextView view : views) {
                // Save state
                boolean state = view.isChecked();
                int id = view.getId();

                if (id == R.id.contains_images)
                    containsImages = state;
                else if (id == R.id.price_single)
                    priceSingle = state;
                else if (id == R.id.price_range)
                    priceRange = state;
                else if (id == R.id.price_contact)
                    priceContact = state;
                else if (id == R.id.price_free)
                    priceFree = state;
                else if (id == R.id.price_swap_trade)
                    swapOrTrade = state;
                else if (id == R.id.ad_type_offering)
                    adTypeOffering = state;
                else if (id == R.id.ad_type_wanting)
                    adTypeWanting = state;
            }
        }
    }

    /**
     * The saved values. Typically called during Activity resume.
     * @param views The array of CheckedTextViews that should be set.
     */
    public void setState(CheckedTextView... views) {

        if (views != null) {
            for (CheckedTextView view : views) {
                if (view != null) {
                    // Load from cached values
                    Boolean state = null;
                    int id = view.getId();

                    if (id == R.id.contains_images)
                        state = containsImages;
                    else if (id == R.id.price_single)
                        state = priceSingle;
                    else if (id == R.id.price_range)
                        state = priceRange;
                    else if (id == R.id.price_contact)
                        state = priceContact;
                    else if (id == R.id.price_free)
                        state = priceFree;
                    else if (id == R.id.price_swap_trade)
                        state = swapOrTrade;
                    else if (id == R.id.ad_type_offering)
                        state = adTypeOffering;
                    else if (id == R.id.ad_type_wanting)
                        state = adTypeWanting;

                    // Update its state
                    if (state != null) {
                        view.setChecked(state);
                    }
                }
            }
        }
    }

    /**
     * The current values. Typically called during Activity pause.
     * @param minPriceView The min price EditText to be saved
     * @param maxPriceView The max price EditText to be saved
     */
    public void saveState(EditText minPriceView, EditText maxPriceView) {
        // Save to cache
        if (minPriceView != null)
            minPrice = minPriceView.getText().toString();
        // A null view leaves the matching cached price unchanged.
        if (maxPriceView != null)
            maxPrice = maxPriceView.getText().toString();
    }

    /**
     * The saved values. Typically called during Activity resume.
     * @param minPriceView The min price EditText that should be set.
     * @param maxPriceView The max price EditText that should be set.
     */
    public void setState(EditText minPriceView, EditText maxPriceView) {
        // Both prices stay null until saveState(EditText, EditText) has run.
        if (minPriceView != null)
            minPriceView.setText(minPrice);
        if (maxPriceView != null)
            maxPriceView.setText(maxPrice);
    }

    /**
     * The current values. Typically called during Activity pause.
     * @param views The Spinners that should be saved
     */
    public void saveState(Spinner... views) {
        // Save to cache
        if (views != null) {
            for (Spinner view : views) {
                // Only the ad_age spinner is cached, and the value stored is the selected position
                // rather than the item.
                if (view != null && (view.getId() == R.id.ad_age)) {
                    adAge = view.getSelectedItemPosition();
                }
            }
        }
    }

    /**
     * The saved values. Typically called during Activity resume.
     * @param spinners The Spinners that should be set.
     */
    public void setState(Spinner... spinners) {
        // The spinners array itself must not be null; only null elements are skipped.
        for (Spinner view : spinners) {
            if (view != null && (view.getId() == R.id.ad_age)) {
                // Restored by position, so the adapter must list items in the same order as when
                // saved.
                view.setSelection(adAge);
            }
        }
    }

    public boolean isContainsImages() {
        return containsImages;
    }

    public boolean isPriceSingle() {
        return priceSingle;
    }

    public boolean isPriceRange() {
        return priceRange;
    }

    public boolean isPriceContact() {
        return priceContact;
    }

    public boolean isPriceFree() {
        return priceFree;
    }

    public boolean isSwapOrTrade() {
        return swapOrTrade;
    }

    public boolean isAdTypeOffering() {
        return adTypeOffering;
    }

    public boolean isAdTypeWanting() {
        return adTypeWanting;
    }
    
    public String getMinPrice() {
        return minPrice;
    }
    
    public String getMaxPrice() {
        return maxPrice;
    }

    public int getAdAge() {
        return adAge;
    }

}
