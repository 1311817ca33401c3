/*
 * Shows a dialog for editing one field of a place-ad form: the ad type, title, description or
 * price type. The caller passes the id of the container view to reveal, a title string resource
 * and the field's current value as a SearchFilter. onCreateView binds every view through
 * findViews, reveals and focuses the chosen container, then prefills it through initForm. When the
 * user saves, onClick checks the input, posts a PlaceAdValueSelected event on the default EventBus
 * carrying the form row index and a new SearchFilter, and closes the dialog. Text watchers and
 * listeners on the price controls keep the single-price and price-range inputs from both holding
 * values.
 */
package au.com.solrevo.framework.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.PlaceAdValueSelected;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.SearchFilter;
import au.com.solrevo.framework.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Serves as the click listener for the ad-type buttons and every save button, and as the
 * checked-change listener for the price-type group.
 */
public class PlaceAdDetailsFragment extends BaseDialogFragment implements View.OnClickListener,
        ACConstants, RadioGroup.OnCheckedChangeListener {

    /**
     * Argument key for the id of the field container to make visible; it must name a view inside
     * fragment_place_ad_details.
     */
    public static final String EXTRA_SHOW_VIEW = "showView";
    public static final String EXTRA_TITLE_RES = "titleRes";
    /**
     * Argument key for the field's current SearchFilter, which may be null; a null value leaves
     * the form empty.
     */
    public static final String EXTRA_AD_ITEMS = "placeAdItems";

    private RadioGroup adType;
    private RadioButton adTypeWanting;
    private RadioButton adTypeOffering;

    private EditText adTitle, adDesc;
    private Button saveAdTitle, saveAdDesc;

    private RadioGroup priceType;
    private EditText priceSingleMin, priceMin, priceMax;
    private RadioButton priceSingle, priceRange, priceContact, priceFree, priceSwapTrade;
    private Button savePriceType;

    /**
     * Time in milliseconds of the last setDirty call; 0 means it was never set, so isDirty starts
     * out false.
     */
    private long dirty = 0;

    /**
     * Binds every view and wires the listeners; it must run before initForm, because the init
     * methods write into these views.
     */
    @SuppressLint("WrongViewCast")
    private void findViews(View v) {
        adType = (RadioGroup) v.findViewById(R.id.ad_type);
        adTypeWanting = (RadioButton) v.findViewById(R.id.ad_type_wanting);
        adTypeOffering = (RadioButton) v.findViewById(R.id.ad_type_offering);

        adTitle = (EditText) v.findViewById(R.id.ad_title);
        saveAdTitle = (Button) v.findViewById(R.id.save_ad_title);

        adDesc = (EditText) v.findViewById(R.id.ad_desc);
        saveAdDesc = (Button) v.findViewById(R.id.save_ad_desc);

        priceType = (RadioGroup) v.findViewById(R.id.price_type);
        priceSingle = (RadioButton) v.findViewById(R.id.price_single);
        priceSingleMin = (EditText) v.findViewById(R.id.price_single_min);
        // Typing a single price switches the form to single-price mode by emptying the range
        // fields.
        priceSingleMin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The non-empty check stops a loop: the watchers clear each other's fields with
                // "", and that empty text fires the other watcher without it acting again.
                if (s.length() > 0) {
                    // clearCheck fires onCheckedChanged, which unchecks priceSingle, so
                    // priceSingle has to be checked again afterwards.
                    priceType.clearCheck();
                    priceMin.setText("");
                    priceMax.setText("");
                    priceRange.setChecked(false);
                    priceSingle.setChecked(true);
                }

            }
        });
        priceRange = (RadioButton) v.findViewById(R.id.price_range);
        priceMin = (EditText) v.findViewById(R.id.price_min);
        // Typing a minimum switches the form to range mode and empties the single price.
        priceMin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    priceType.clearCheck();
                    // The single price is emptied before priceRange is checked, so the copy in
                    // onCheckedChanged finds nothing to move and cannot overwrite the minimum
                    // being typed.
                    priceSingleMin.setText("");
                    priceSingle.setChecked(false);
                    priceRange.setChecked(true);
                }
            }
        });
        priceMax = (EditText) v.findViewById(R.id.price_max);
        // The maximum field switches the form to range mode in the same way as the minimum field.
        priceMax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    priceType.clearCheck();
                    priceSingleMin.setText("");
                    priceSingle.setChecked(false);
                    priceRange.setChecked(true);
                }
            }
        });
        priceContact = (RadioButton) v.findViewById(R.id.price_contact);
        priceFree = (RadioButton) v.findViewById(R.id.price_free);
        priceSwapTrade = (RadioButton) v.findViewById(R.id.price_swap_trade);
        savePriceType = (Button) v.findViewById(R.id.save_price_type);

        priceType.setOnCheckedChangeListener(this);
        // Tapping single price moves any range minimum into the single field, then empties both
        // range fields; for example, min "50" and max "80" become a single price of "50".
        priceSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceType.clearCheck();
                priceSingle.setChecked(true);
                if (!TextUtils.isEmpty(priceMin.getText())) {
                    priceSingleMin.setText(priceMin.getText());
                }
                priceMax.setText("");
                priceMin.setText("");
            }
        });

        adTypeWanting.setOnClickListener(this);
        adTypeOffering.setOnClickListener(this);
        saveAdTitle.setOnClickListener(this);
        saveAdDesc.setOnClickListener(this);
        savePriceType.setOnClickListener(this);
    }

    /**
     * Each change in the price group unchecks priceSingle. When the range option becomes checked,
     * a single price typed earlier moves into the minimum field, so "120" in the single field
     * becomes min "120" and the single field is emptied.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        priceSingle.setChecked(false);
        int id = priceType.getCheckedRadioButtonId();
        // clearCheck reports id -1, and findViewById returns null for a negative id, so the null
        // check skips that case.
        RadioButton selectedPriceType = (RadioButton) priceType.findViewById(id);
        if (selectedPriceType != null) {
            if (selectedPriceType == priceRange) {
                if (selectedPriceType.isChecked()) {
                    String priceSingleMinText = priceSingleMin.getText().toString();
                    priceSingleMin.setText("");
                    if (!TextUtils.isEmpty(priceSingleMinText)) {
                        priceMin.setText(priceSingleMinText);
                    }
                }
            } else if (selectedPriceType == priceContact) {

            } else if (selectedPriceType == priceFree) {

            } else if (selectedPriceType == priceSwapTrade) {

            }
        }
    }

    /**
     * Handles the view that was clicked, posts at most one event and then dismisses. A failed
     * check returns early, so the dialog stays open and shows the error on the field.
     */
    @Override
    public void onClick(View v) {

        // Taps that come within 500 ms of initAdType restoring a saved type are dropped: nothing
        // is posted and the dialog stays open.
        if (isDirty()) {
            return;
        }

        // Reads whichever ad-type button is checked when the tap happens; if neither is checked,
        // the filter is posted without values.
        if (v == adTypeWanting || v == adTypeOffering) {
            SearchFilter filter = new SearchFilter("classified purpose");
            RadioButton type = (RadioButton) adType.findViewById(adType.getCheckedRadioButtonId());
            if (type != null) {
                DropDownValue selectedDD = null;
                if (type == adTypeOffering) {
                    selectedDD = new DropDownValue(LISTING_TYPE_SELLING_GUID, type.getText().toString());
                } else if (type == adTypeWanting) {
                    selectedDD = new DropDownValue(LISTING_TYPE_BUYING_GUID, type.getText().toString());
                }
                if (selectedDD != null) {
                    filter.setValues(selectedDD.getId(), selectedDD.getTitle());
                }
            }
            // The first argument is the field's row position, different for each field.
            EventBus.getDefault().post(new PlaceAdValueSelected<SearchFilter>(PLACE_AD_TYPE_INDEX, filter));
        } else if (v == saveAdTitle) {
            // Accepts titles from 3 to 90 characters inclusive; for example, "ab" is rejected and
            // "abc" is accepted.
            if (adTitle.getText().length() < 3 || adTitle.getText().length() > 90) {
                adTitle.setError(getString(R.string.validation_min_four_chars));
                return;
            }
            SearchFilter filter = new SearchFilter("title");
            filter.setValues(adTitle.getText().toString());
            EventBus.getDefault().post(new PlaceAdValueSelected<SearchFilter>(PLACE_AD_TITLE_INDEX, filter));
        } else if (v == saveAdDesc) {
            // The description needs at least 3 characters and has no upper length limit.
            if (adDesc.getText().length() < 3) {
                adDesc.setError(getString(R.string.validation_min_four_chars));
                return;
            }
            SearchFilter filter = new SearchFilter("description");
            filter.setValues(adDesc.getText().toString());
            EventBus.getDefault().post(new PlaceAdValueSelected<SearchFilter>(PLACE_AD_DESCRIPTION_INDEX, filter));
        } else if (v == savePriceType) {
            SearchFilter filter = new SearchFilter("price type");
            DropDownValue selectedDD = null;
            // For a single price, the price must not be empty, and it is sent as the filter's
            // minimum value.
            if (priceSingle.isChecked()) {
                selectedDD = DropDownJob.hackyPriceDropDownGetter(PRICE_SINGLE_GUID);
                if (TextUtils.isEmpty(priceSingleMin.getText())) {
                    priceSingleMin.setError(getString(R.string.validation_not_empty));
                    return;
                }
                filter.setMinValue(priceSingleMin.getText().toString());

            } else if (priceRange.isChecked()) {
                // A range needs both a minimum and a maximum; if either is missing, the method
                // returns and the partly filled filter is discarded.
                if (TextUtils.isEmpty(priceMin.getText())) {
                    priceMin.setError(getString(R.string.validation_not_empty));
                    return;
                }
                filter.setMinValue(priceMin.getText().toString());
                if (TextUtils.isEmpty(priceMax.getText())) {
                    priceMax.setError(getString(R.string.validation_not_empty));
                    return;
                }
                filter.setMaxValue(priceMax.getText().toString());
                selectedDD = DropDownJob.hackyPriceDropDownGetter(PRICE_RANGE_GUID);
            } else if (priceContact.isChecked()) {
                selectedDD = DropDownJob.hackyPriceDropDownGetter(PRICE_CONTACT_GUID);
            } else if (priceFree.isChecked()) {
                selectedDD = DropDownJob.hackyPriceDropDownGetter(PRICE_FREE_GUID);
            } else if (priceSwapTrade.isChecked()) {
                selectedDD = DropDownJob.hackyPriceDropDownGetter(PRICE_TRADE_GUID);
            }
            // If no price option is checked, nothing is posted, but the dialog is still dismissed
            // below.
            if (selectedDD != null) {
                filter.setValues(selectedDD.getId(), selectedDD.getTitle());
                EventBus.getDefault().post(new PlaceAdValueSelected<SearchFilter>(PLACE_AD_PRICE_TYPE_INDEX, filter));
            }
        }
        // dismiss runs only when the fragment is showing as a dialog.
        if (getDialog() != null) {
            dismiss();
        }

    }

    /**
     * Puts the container id, title resource and current value into the arguments, which
     * onCreateView reads back.
     */
    public static PlaceAdDetailsFragment newInstance(int titleResId, int viewId, SearchFilter currentFieldValues) {

        Bundle args = new Bundle();
        args.putInt(EXTRA_SHOW_VIEW, viewId);
        args.putInt(EXTRA_TITLE_RES, titleResId);
        args.putParcelable(EXTRA_AD_ITEMS, currentFieldValues);

        PlaceAdDetailsFragment f = new PlaceAdDetailsFragment();
        f.setArguments(args);
        return f;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_place_ad_details, null);

        Bundle args = getArguments();
        // A missing key gives 0 for both ints, so the caller must always supply them.
        int viewId = args.getInt(EXTRA_SHOW_VIEW);
        int titleResId = args.getInt(EXTRA_TITLE_RES);
        SearchFilter currentFieldValues = args.getParcelable(EXTRA_AD_ITEMS);

        findViews(v);
        // Throws a NullPointerException if viewId does not match a view in the inflated layout.
        View fieldContainer = v.findViewById(viewId);
        fieldContainer.setVisibility(View.VISIBLE);
        // Focuses the first EditText that is a direct child of the container, and in landscape
        // also forces the soft keyboard open; nested EditTexts are not searched.
        if (fieldContainer instanceof ViewGroup) {
            int childCount = ((ViewGroup) fieldContainer).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup) fieldContainer).getChildAt(i);
                if (child instanceof EditText) {
                    child.requestFocus();
                    if (UIUtils.isInLandscape(getActivity())) {
                        ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                    break;
                }
            }

        }

        // Prefilling happens after findViews, so the listeners are already attached and the
        // watchers react to the restored text.
        initForm(viewId, currentFieldValues);

        ((TextView) v.findViewById(R.id.title)).setText(titleResId);

        if (getDialog() != null) {
            // A window feature must be requested before the dialog's content is set, which is why
            // it is done while the view is still being created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return v;
    }

    /**
     * Fills only the section whose container id matches; a null value or an id not listed here
     * leaves the form unchanged.
     */
    private void initForm(int viewResId, SearchFilter currentFieldValues) {
        if (viewResId == R.id.ad_type_container) {
            if (currentFieldValues != null) {
                initAdType(currentFieldValues);
            }
        } else if (viewResId == R.id.ad_title_container) {
            if (currentFieldValues != null) {
                initAdTitle(currentFieldValues);
            }
        } else if (viewResId == R.id.ad_desc_container) {
            if (currentFieldValues != null) {
                initAdDesc(currentFieldValues);
            }
        } else if (viewResId == R.id.price_type_container) {
            if (currentFieldValues != null) {
                initPriceType(currentFieldValues);
            }
        }
    }

    /**
     * The first value is the price type id, compared case-insensitively against the known ids. For
     * the range and single types, the stored minimum and maximum strings are restored as well.
     */
    private void initPriceType(SearchFilter currentFieldValues) {
        List<String> values = currentFieldValues.getValues();
        String min = currentFieldValues.getMinValue();
        String max = currentFieldValues.getMaxValue();
        if (values != null && values.size() > 0) {
            String priceTypeId = values.get(0);
            if (priceTypeId.equalsIgnoreCase(PRICE_RANGE_GUID)) {
                priceRange.setChecked(true);
                if (!TextUtils.isEmpty(min)) {
                    // Setting this text also fires the minimum field's watcher, which checks
                    // priceRange again; that agrees with the selection made just above.
                    priceMin.setText(min);
                }
                if (!TextUtils.isEmpty(max)) {
                    priceMax.setText(max);
                }
            } else if (priceTypeId.equalsIgnoreCase(PRICE_SINGLE_GUID)) {
                priceSingle.setChecked(true);
                if (!TextUtils.isEmpty(min)) {
                    priceSingleMin.setText(min);
                }
            } else if (priceTypeId.equalsIgnoreCase(PRICE_CONTACT_GUID)) {
                priceContact.setChecked(true);
            } else if (priceTypeId.equalsIgnoreCase(PRICE_FREE_GUID)) {
                priceFree.setChecked(true);
            } else if (priceTypeId.equalsIgnoreCase(PRICE_TRADE_GUID)) {
                priceSwapTrade.setChecked(true);
            }
        }
    }

    /**
     * Restores the first stored value as the description; an empty or null list leaves the field
     * as it is.
     */
    private void initAdDesc(SearchFilter currentFieldValues) {
        List<String> values = currentFieldValues.getValues();
        if (values != null && values.size() > 0) {
            String desc = values.get(0);
            adDesc.setText(desc);
        }
    }

    /**
     * Restores the first stored value as the title in the same way.
     */
    private void initAdTitle(SearchFilter currentFieldValues) {
        List<String> values = currentFieldValues.getValues();
        if (values != null && values.size() > 0) {
            String title = values.get(0);
            adTitle.setText(title);
        }
    }

    /**
     * Checks the button that matches the stored listing type id. An unknown id checks neither
     * button, but it still sets the dirty time.
     */
    private void initAdType(SearchFilter currentFieldValues) {
        List<String> values = currentFieldValues.getValues();
        if (values != null && values.size() > 0) {
            String selectedAdTypeGuid = values.get(0);
            // Marked dirty before the button is checked, so onClick ignores clicks for the next
            // 500 ms.
            setDirty();
            if (selectedAdTypeGuid.equalsIgnoreCase(LISTING_TYPE_BUYING_GUID)) {
                adTypeWanting.setChecked(true);
            } else if (selectedAdTypeGuid.equalsIgnoreCase(LISTING_TYPE_SELLING_GUID)) {
                adTypeOffering.setChecked(true);
            }
        }
    }

    /**
     * Records the current time so that isDirty can measure how long ago it was set.
     */
    private void setDirty() {
        dirty = System.currentTimeMillis();
    }

    /**
     * True for 500 ms after setDirty: with dirty at 10000, a click at 10499 gives 499 < 500 and is
     * ignored, while a click at 10500 gives 500 and is handled.
     */
    private boolean isDirty() {
        return System.currentTimeMillis() - dirty < 500;
    }

}
