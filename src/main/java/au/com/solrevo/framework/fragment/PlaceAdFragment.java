/*
 * Builds a new classified advert as a list of rows, all backed by one MyAdvert held in theAdvert.
 * Tapping a row opens an editor for that field: a dialog or pushed fragment on phones, or the
 * detail pane on landscape tablets. Edited values come back as EventBus events, which write into
 * theAdvert and redraw the list. Submit validates the advert and queues a PlaceAdJob in the
 * background; the PlaceAdResponse handler then shows a confirmation, a payment screen or an error.
 * theAdvert is saved in the instance state and is replaced by a blank advert after a post or a
 * PlaceNewAdEvent.
 */
package au.com.solrevo.framework.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.activitity.BrowseActivity;
import au.com.solrevo.framework.adapter.PlaceAdAdapter;
import au.com.solrevo.framework.event.PlaceAdUser;
import au.com.solrevo.framework.event.PlaceAdValueSelected;
import au.com.solrevo.framework.event.PlaceNewAdEvent;
import au.com.solrevo.framework.job.PlaceAdJob;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.CategoryLeafSelected;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.MyAdvert;
import au.com.solrevo.framework.model.PlaceAdResponse;
import au.com.solrevo.framework.model.SearchFilter;
import au.com.solrevo.framework.model.UserDetails;
import au.com.solrevo.framework.model.schema.BookSchemaItem;
import au.com.solrevo.framework.model.schema.FieldCollection;
import au.com.solrevo.framework.model.schema.RecurringEventSchemaItem;
import au.com.solrevo.framework.util.UIUtils;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Serves as both the row-tap listener and the submit-button listener; both paths read and change
 * theAdvert.
 */
public class PlaceAdFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Bundle key under which theAdvert is parcelled across recreation; onCreateView reads it back
     * only when the key is present.
     */
    private static final String EXTRA_SAVE_ADVERT = "saveCurrentAdvert";

    public static PlaceAdFragment newInstance() {
        return new PlaceAdFragment();
    }

    /**
     * Package-private list whose rows come from mAdapter, with footerView added as its footer.
     */
    ListView mList;
    private PlaceAdAdapter mAdapter;

    /**
     * Sent as the request code when the category browser is started; onActivityResult applies a
     * category only when the result code it receives equals this value (10).
     */
    private static final int CATEGORY_RESULT_CODE = 10;

    /**
     * The advert being edited. The adapter is given the same object, so each setter call made here
     * shows up after the list is invalidated. It is replaced, not cleared, when a new ad starts.
     */
    private MyAdvert theAdvert;
    /**
     * Filled by onEventMainThread(DropDown); while either field is null, onResume and the
     * VolleyError handler request both lists again.
     */
    private DropDown mDdPriceTypes;
    private DropDown mDdPurpose;
    private Button submitButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view exists.
        // Handlers that touch mList or mAdapter therefore rely on onCreateView having already run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setSubTitle(null);

        View rootView = inflater.inflate(R.layout.fragment_place_ad, container, false);

        mList = (ListView) rootView.findViewById(R.id.place_ad_list);
        // The footer is inflated without a parent so the ListView supplies its layout params. It
        // is added before setAdapter because older Android versions reject addFooterView after an
        // adapter has been set.
        footerView = inflater.inflate(R.layout.place_ad_footer_layout, null, false);
        mList.addFooterView(footerView);

        // Restores the advert after recreation; otherwise a blank advert is started, so any
        // earlier in-memory advert is dropped at this point.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SAVE_ADVERT)) {
            theAdvert = savedInstanceState.getParcelable(EXTRA_SAVE_ADVERT);
        } else {
            theAdvert = new MyAdvert();
        }

        // The adapter draws its rows straight from theAdvert, so later changes need setData or
        // invalidateViews to show.
        mAdapter = new PlaceAdAdapter(getActivity().getApplicationContext(), theAdvert);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        submitButton = (Button) rootView.findViewById(R.id.submit);
        submitButton.setText(getSubmitButtonText());
        submitButton.setOnClickListener(this);
        // Starts disabled for guests; onEventMainThread(LoginToken) enables it after a successful
        // login. setSubmitButtonDisabled changes only the colour, not this enabled state.
        submitButton.setEnabled(ACApplication.getInstance().isLoggedIn());

        // Needed for onCreateOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (theAdvert != null) {
            outState.putParcelable(EXTRA_SAVE_ADVERT, theAdvert);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items that other parts of the screen added, so this fragment shows an
        // empty options menu.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hook that subclasses can override to relabel the submit button.
     */
    protected int getSubmitButtonText() {
        return R.string.place_ad;
    }

    @Override
    public void onClick(View v) {

        if (v == submitButton) {
            // The loading dialog shown here is hidden only in the PlaceAdResponse handler, so it
            // stays up until the queued job's response arrives.
            if (validateData()) {
                showLoadingDialog();

                {
                    // Analytics event for the submit press, sent only when validation passes.
                    Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("uiAction")
                            .setAction("buttonPress")
                            .setLabel(getBaseActivity().getString(R.string.ga_placead_actionbutton))
                            .build());
                }

                // The job runs off the main thread. Its outcome is handled by
                // onEventMainThread(PlaceAdResponse).
                ACApplication.getInstance().getJobManager().addJobInBackground(new PlaceAdJob(theAdvert));
            } else {
                // Makes the adapter mark incomplete rows. Every value handler sets this back to
                // false, so the marks vanish after the next edit.
                mAdapter.setErrorDisplay(true);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Shows validity through the background colour only: place_ad_disabled when true,
     * place_ad_enabled when false. The null checks cover calls made before the view exists.
     */
    private void setSubmitButtonDisabled(boolean isDisabled) {
        if (isDisabled) {
            if (submitButton != null) {
                submitButton.setBackgroundColor(getResources().getColor(R.color.place_ad_disabled));
            }

        } else {
            if (submitButton != null) {
                submitButton.setBackgroundColor(getResources().getColor(R.color.place_ad_enabled));
            }
        }
    }

    /**
     * Checks rules in a fixed order: title, description, terms, category, listing type, price
     * type, price, schema mandatory fields, recurring-event data, then contact details. The first
     * rule that fails greys the button and makes the method return false. The button turns green
     * only when every rule passes. For example, a two-character title fails at the first check
     * even if every other field is filled.
     */
    private boolean validateData() {
        boolean isValid = false;

        // The empty branch means the title passes; it must have 3 to 90 characters inclusive. A
        // 91-character title fails here, and so does a null title.
        if (theAdvert.getTitle() != null && theAdvert.getTitle().length() >= 3 && theAdvert.getTitle().length() <= 90) {

        } else {
            setSubmitButtonDisabled(true);
            return isValid;
        }

        // The description must be non-null and non-empty; whitespace alone still passes this
        // check.
        if (theAdvert.getDescriptionText() != null && theAdvert.getDescriptionText().length() != 0) {

        } else {
            setSubmitButtonDisabled(true);
            return isValid;
        }

        // Any failed condition in this else-if chain greys the button and falls through to the
        // final return with isValid still false.
        if (!theAdvert.isHasAgreedToTerms()) {
            setSubmitButtonDisabled(true);
        } else if (theAdvert.getListingCategory() == null) {
            setSubmitButtonDisabled(true);
        } else if (theAdvert.getListingType() == null) {
            setSubmitButtonDisabled(true);
        } else if (theAdvert.getPriceType() == null) {
            setSubmitButtonDisabled(true);
        } else if (!theAdvert.isPriceValid()) {
            setSubmitButtonDisabled(true);
        } else {
            // Schema checks run only when the chosen category supplied schema metadata; without
            // it, the check goes straight to contact details.
            if (theAdvert.getSchemaMetadata() != null) {
                // A section blocks submission only if it exists, has mandatory fields and those
                // fields are incomplete. A section with no mandatory fields never blocks.
                if (theAdvert.getSchemaMetadata().hasMainDetails() && theAdvert.getSchemaMetadata().getMainFields().isHasMandatoryFields() && !theAdvert.getSchemaMetadata().getMainFields().mandatoryFieldsComplete()) {
                    setSubmitButtonDisabled(true);
                    return isValid;
                }
                if (theAdvert.getSchemaMetadata().hasAdditionalDetails() && theAdvert.getSchemaMetadata().getAdditionalFields().isHasMandatoryFields() && !theAdvert.getSchemaMetadata().getAdditionalFields().mandatoryFieldsComplete()) {
                    setSubmitButtonDisabled(true);
                    return isValid;
                }


                // For a recurring-event section, the first field is the whole event item. Its
                // validateData returns an empty string when valid, and any non-empty message
                // blocks submission.
                FieldCollection mainFields = theAdvert.getSchemaMetadata().getMainFields();
                if (mainFields != null && mainFields.requiresSpecialRecurringEventScreen()) {
                    RecurringEventSchemaItem recurringDetails = (RecurringEventSchemaItem) mainFields.getFieldsArray().get(0);

                    String validationString = recurringDetails.validateData();
                    if (validationString.length() > 0) {
                        setSubmitButtonDisabled(true);
                        return isValid;
                    }

                }
            }

            // Contact details are checked last, and this is the only branch that sets isValid to
            // true and colours the button as enabled.
            if (theAdvert.getUserContactDetails() != null && theAdvert.getUserContactDetails().isValid()) {
                setSubmitButtonDisabled(false);
                isValid = true;
            } else {
                setSubmitButtonDisabled(true);
            }
        }

        return isValid;

    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-requests both dropdown lists while either cached list is missing. The lists are
        // stored by onEventMainThread(DropDown).
        if (mDdPriceTypes == null || mDdPurpose == null) {
            UIUtils.getPriceTypeDropDown();
            UIUtils.getClassifiedPurposeDropDown();
        }

        // A sticky MyAdvert is applied once and then removed, so the next resume does not
        // overwrite edits made since.
        MyAdvert myAdvert = EventBus.getDefault().getStickyEvent(MyAdvert.class);
        if (myAdvert != null) {
            onEventMainThread(myAdvert);
            EventBus.getDefault().removeStickyEvent(MyAdvert.class);
        }

    }

    /**
     * Inflated in onCreateView; updatePriceFooter reads its text views, so it must not be called
     * before the view exists.
     */
    private View footerView;

    /**
     * Maps the tapped position to a field through theAdvert.getFieldIndex. Simple-value rows only
     * set viewId, titleId and currentFieldValues, and the shared PlaceAdDetailsFragment is opened
     * after the chain. Other rows open their own screens directly. A position that matches no
     * index, such as the footer, opens nothing and is logged as "PlaceAd Menu".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int viewId = 0;
        int titleId = 0;
        SearchFilter currentFieldValues = null;
        String kGAScreenName = "PlaceAd Menu";

        // Hides any open keyboard before a new editor appears on top of the list.
        InputMethodManager imm = (InputMethodManager) ACApplication.getAppContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.AD_TYPE)) {
            kGAScreenName = "Place Ad Type Screen";

            viewId = R.id.ad_type_container;
            titleId = R.string.place_ad_type_hint;
            DropDownValue listingType = theAdvert.getListingType();
            if (listingType != null) {
                // Values are passed as [id, title]; onEventMainThread(PlaceAdValueSelected) reads
                // them back in that order to rebuild the DropDownValue.
                currentFieldValues = new SearchFilter("classified purpose");
                currentFieldValues.setValues(listingType.getId(), listingType.getTitle());
            }
        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.CATEGORY)) {
            kGAScreenName = "Place Ad Category Screen";

            // On landscape tablets the category browser goes into the detail pane, and
            // onEventMainThread(CategoryLeafSelected) applies the choice. On phones,
            // BrowseActivity is started for a result that onActivityResult handles.
            if (UIUtils.isTabletInLandscape(getActivity())) {
                ((BaseActivity) getActivity()).startFragmentTransaction(R.id.ad_details_fragment, BrowseFragment.newInstance(false, true, R.id.ad_details_fragment, true), false, AnimationType.DEFAULT);
            } else {
                Intent intent = new Intent(getActivity(), BrowseActivity.class);
                intent.putExtra("parent selection", false);
                intent.putExtra("force selection", true);
                intent.putExtra("is place ad", true);

                startActivityForResult(intent, CATEGORY_RESULT_CODE);
            }
        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.TITLE)) {
            kGAScreenName = "Place Ad Title Screen";

            viewId = R.id.ad_title_container;
            titleId = R.string.place_title_hint;
            // The title and description editors each get a single value, which the event handler
            // reads back as values.get(0).
            currentFieldValues = new SearchFilter("title");
            currentFieldValues.setValues(theAdvert.getTitle());

        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.DESCRIPTION)) {
            kGAScreenName = "Place Ad Description Screen";

            viewId = R.id.ad_desc_container;
            titleId = R.string.place_description_hint;
            currentFieldValues = new SearchFilter("description");
            currentFieldValues.setValues(theAdvert.getDescriptionText());

        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.PRICE)) {
            kGAScreenName = "Place Ad Price Screen";

            viewId = R.id.price_type_container;
            titleId = R.string.place_price_details_hint;
            // Price values are prefilled only once a price type has been chosen; the min and max
            // prices travel along with it.
            DropDownValue priceType = theAdvert.getPriceType();
            if (priceType != null) {
                currentFieldValues = new SearchFilter("classified purpose");
                currentFieldValues.setValues(priceType.getId(), priceType.getTitle());
                currentFieldValues.setMinValue(theAdvert.getMinPrice());
                currentFieldValues.setMaxValue(theAdvert.getMaxPrice());
            }
        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.IMAGES)) {
            kGAScreenName = "Place Ad Images Screen";

            // The images screen gets the advert itself and not a copy of its values, so it can
            // change the advert directly.
            SelectImagesFragment f = SelectImagesFragment.newInstance(theAdvert);

            if (UIUtils.isTabletInLandscape(getActivity().getApplicationContext())) {
                ((BaseActivity) getActivity()).
                        startFragmentTransaction(R.id.ad_details_fragment, f, false, AnimationType.DEFAULT);
            } else {
                startFragmentTransaction(f, true, AnimationType.SLIDE_IN_FROM_RIGHT);
            }
        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.ADDITIONAL_DETAILS)) {
            kGAScreenName = "Place Ad Additional Details Screen";

            // Reads the schema metadata without a null check. The generic editor opens only when
            // the section needs neither the recurring-event screen nor the book-list screen.
            FieldCollection additionalDetails = theAdvert.getSchemaMetadata().getAdditionalFields();
            if (!additionalDetails.requiresSpecialRecurringEventScreen() && !additionalDetails.requiresSpecialMultiBookScreen()) {
                showAdditionalDetails(false);
            }

        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.MAIN_DETAILS)) {
            // A special screen treats the first field of the main section as the whole item and
            // casts it to that screen's schema type.
            FieldCollection mainDetails = theAdvert.getSchemaMetadata().getMainFields();

            if (mainDetails.requiresSpecialRecurringEventScreen()) {
                kGAScreenName = "Place Ad Recurring Event Screen";

                startRecurringEvent((RecurringEventSchemaItem) mainDetails.getFieldsArray().get(0));
            } else if (mainDetails.requiresSpecialMultiBookScreen()) {
                kGAScreenName = "Place Ad Book List Screen";

                startBookFragment((BookSchemaItem) mainDetails.getFieldsArray().get(0));
            } else {
                kGAScreenName = "Place Ad Main Details Screen";

                showAdditionalDetails(true);
            }
        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.YOUR_DETAILS)) {
            kGAScreenName = "Place Ad User Details Screen";

            // Prefills the editor with the current contact details; the result comes back as a
            // PlaceAdUser event.
            PlaceAdUserFragment f = PlaceAdUserFragment.newInstance(theAdvert.getUserContactDetails());
            if (UIUtils.isTabletInLandscape(getActivity())) {
                ((BaseActivity) getActivity()).startFragmentTransaction(R.id.ad_details_fragment, f, false, AnimationType.DEFAULT);
            } else {
                f.show(getFragmentManager(), f.TAG);
            }
        } else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.TERMS)) {
            kGAScreenName = "Place Ad Terms Screen";
            // Passes the current agreement state, which comes back as a Boolean through
            // PlaceAdValueSelected.
            PlaceAdAcceptTermsFragment f =
                    PlaceAdAcceptTermsFragment.newInstance(R.string.place_ad_terms_title, theAdvert.isHasAgreedToTerms());

            if (UIUtils.isTabletInLandscape(getActivity())) {
                ((BaseActivity) getActivity()).startFragmentTransaction(R.id.ad_details_fragment, f, false, AnimationType.DEFAULT);
            } else {
                f.show(getFragmentManager(), f.TAG);
            }
        }

        // A non-zero viewId means a simple-value row matched. Zero means the branch already opened
        // its own screen, or no row matched.
        if (viewId > 0) {
            PlaceAdDetailsFragment f = PlaceAdDetailsFragment.newInstance(titleId, viewId, currentFieldValues);
            if (UIUtils.isTabletInLandscape(getActivity())) {
                ((BaseActivity) getActivity()).startFragmentTransaction(R.id.ad_details_fragment, f, false, AnimationType.DEFAULT);
            } else {
                f.show(getFragmentManager(), f.TAG);
            }

        }

        {
            // A screen-view hit is sent for every tap, whether or not a row matched.
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.setScreenName(kGAScreenName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }

    }

    // private methods

    private void showAdditionalDetails(boolean isMainSection) {
        // isMainSection picks whether the editor works on the main fields (true) or the additional
        // fields (false) of the same advert.
        PlaceAdAdditionalDetailsFragment f = PlaceAdAdditionalDetailsFragment.newInstance(theAdvert, isMainSection);

        if (UIUtils.isTabletInLandscape(getActivity().getApplicationContext())) {
            ((BaseActivity) getActivity()).
                    startFragmentTransaction(R.id.ad_details_fragment, f, false, AnimationType.DEFAULT);
        } else {
            startFragmentTransaction(f, true, AnimationType.SLIDE_IN_FROM_RIGHT);
        }
    }

    /**
     * Opens the recurring-event editor in the tablet detail pane, or as a dialog on phones.
     */
    private void startRecurringEvent(RecurringEventSchemaItem eventSchema) {
        PlaceAdRecurringEventFragment f = PlaceAdRecurringEventFragment.newInstance(eventSchema);
        if (UIUtils.isTabletInLandscape(getActivity())) {
            ((BaseActivity) getActivity()).startFragmentTransaction(R.id.ad_details_fragment, f, false, AnimationType.DEFAULT);
        } else {
            f.show(getFragmentManager(), f.TAG);

        }
    }

    /**
     * Opens the book-list editor in the tablet detail pane, or as a dialog on phones.
     */
    private void startBookFragment(BookSchemaItem bookSchema) {
        PlaceAdBookListFragment f = PlaceAdBookListFragment.newInstance(bookSchema);
        if (UIUtils.isTabletInLandscape(getActivity())) {
            ((BaseActivity) getActivity()).startFragmentTransaction(R.id.ad_details_fragment, f, false, AnimationType.DEFAULT);
        } else {
            f.show(getFragmentManager(), f.TAG);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 10 applies a category; any other code, including a cancel, is
        // ignored.
        switch (resultCode) {
            case CATEGORY_RESULT_CODE:
                // Reads the chosen category from the "selected" extra.
                Category category = data.getParcelableExtra("selected");
                setCategory(category);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the category, clears error marks and redraws the list. It also updates the footer,
     * because the pricing text comes from the category.
     */
    private void setCategory(Category aCategory) {
        Log.d("zzz", aCategory.getId());
        theAdvert.setListingCategory(aCategory);
        mAdapter.setErrorDisplay(false);
        mList.invalidateViews();
        mAdapter.notifyDataSetChanged();
        updatePriceFooter();
    }

    /**
     * After applying the category in landscape, removes the browser fragment tagged
     * "BrowseFragment" from the pane if one is found.
     */
    public void onEventMainThread(CategoryLeafSelected categoryLeafSelected) {
        Category category = categoryLeafSelected.getSelectedCategory();
        setCategory(category);

        if (UIUtils.isInLandscape(getActivity())) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            BrowseFragment bf = (BrowseFragment) getFragmentManager().findFragmentByTag("BrowseFragment");
            if (bf != null) {
                fm.beginTransaction().remove(bf).commit();
            }
        }
    }

    /**
     * Copies the chosen privacy option's id into the user details as their public-contact setting
     * before storing them on the advert.
     */
    public void onEventMainThread(PlaceAdUser selectedUser) {
        if (selectedUser != null) {
            UserDetails userDetails = selectedUser.getUserDetails();
            userDetails.setPublicContactDetails(selectedUser.getPrivacyChoice().getId());
            theAdvert.setUserContactDetails(userDetails);
        }
        // The list is refreshed even when the event carries no user.
        mAdapter.setErrorDisplay(false);
        mList.invalidateViews();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are matched by the fixed PLACE_AD_* positions of ACConstants here, while onItemClick
     * asks theAdvert.getFieldIndex. Keep these numbers in step with the row order in MyAdvert.
     */
    public void onEventMainThread(PlaceAdValueSelected selected) {

        // Type and price need at least two values, [id, label]; with fewer, the stored type is
        // left unchanged. Title and description take the first value. Terms expect a Boolean.
        // Other rows, except main details, are only logged.
        int rowType = selected.getPosition();
        if (rowType == PLACE_AD_TYPE_INDEX) {
            SearchFilter adType = (SearchFilter) selected.getValue();
            List<String> values = adType.getValues();
            if (values != null && values.size() > 1) {
                String typeGUID = values.get(0);
                String typeLabel = values.get(1);

                DropDownValue selectedListingType = new DropDownValue(typeGUID, typeLabel);
                theAdvert.setListingType(selectedListingType);
            }

        } else if (rowType == PLACE_AD_TITLE_INDEX) {
            SearchFilter title = (SearchFilter) selected.getValue();
            theAdvert.setTitle(title.getValues().get(0));
        } else if (rowType == PLACE_AD_DESCRIPTION_INDEX) {
            SearchFilter description = (SearchFilter) selected.getValue();
            theAdvert.setDescriptionText(description.getValues().get(0));
        } else if (rowType == PLACE_AD_PRICE_TYPE_INDEX) {
            SearchFilter price = (SearchFilter) selected.getValue();
            // The min and max prices are stored even when the values list is too short to set a
            // price type.
            theAdvert.setMinPrice(price.getMinValue());
            theAdvert.setMaxPrice(price.getMaxValue());

            List<String> values = price.getValues();
            if (values != null && values.size() > 1) {
                String priceGuid = values.get(0);
                String priceLabel = values.get(1);

                DropDownValue selectedPriceType = new DropDownValue(priceGuid, priceLabel);
                theAdvert.setPriceType(selectedPriceType);
            }

        } else if (rowType == PLACE_AD_TERMS) {
            Boolean decision = (Boolean) selected.getValue();
            theAdvert.setHasAgreedToTerms(decision);
        } else if (rowType != PLACE_AD_MAIN_DETAILS) {
            Log.d("", " " + selected.getValue());
        }

        mAdapter.setErrorDisplay(false);
        mList.invalidateViews();
        mAdapter.notifyDataSetChanged();

    }


    public void onEventMainThread(DropDown result) {

        // Names are compared without case, and a dropdown with any other name is ignored.
        if (result.getName().equalsIgnoreCase(DROPDOWN_PRICE_TYPES)) {
            mDdPriceTypes = result;
        } else if (result.getName().equalsIgnoreCase(DROPDOWN_CLASSIFIED_PURPOSE)) {
            mDdPurpose = result;
        }

    }

    private void updatePriceFooter() {
        // The pricing-strategy text is replaced only when a category is set; with no category, the
        // footer keeps whatever text it already shows.
        TextView footerMsg = (TextView) footerView.findViewById(R.id.strategy_cost_message);
        Category theCat = theAdvert.getListingCategory();
        if (theCat != null) {
            footerMsg.setText(theCat.getPricingStrategyDescription());
        }

        TextView predictedPriceLabel = (TextView) footerView.findViewById(R.id.predicted_cost_label);
        // The label comes from an overridable hook, so a subclass can word the predicted cost
        // differently.
        predictedPriceLabel.setText(getPredictedPriceLabelString());

        TextView predictedPrice = (TextView) footerView.findViewById(R.id.predicted_cost);
        predictedPrice.setText(theAdvert.getPredictedPrice());
    }

    protected int getPredictedPriceLabelString() {
        return R.string.predicted_cost_label_new_ad;
    }

    /**
     * Any network error re-requests whichever dropdown list is still missing, even when the error
     * came from an unrelated request.
     */
    public void onEventMainThread(VolleyError error) {
        if (mDdPriceTypes == null) {
            UIUtils.getPriceTypeDropDown();
        }

        if (mDdPurpose == null) {
            UIUtils.getClassifiedPurposeDropDown();
        }
    }

    /**
     * Only a successful login enables the button; a failed login leaves it as it was.
     */
    public void onEventMainThread(LoginToken loginToken) {
        if (loginToken.isSuccessful() && submitButton != null) {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Replaces the advert. The adapter, footer and list are updated only once the view exists
     * (mAdapter non-null).
     */
    public void onEventMainThread(MyAdvert myAdvert) {
        theAdvert = myAdvert;
        if (mAdapter != null) {
            mAdapter.setData(theAdvert);
            updatePriceFooter();
            mList.invalidateViews();
        }
    }

    /**
     * The response fields are checked in order: published, then payment required, then awaiting
     * approval, else an error dialog. A published ad shows an empty message, while awaiting
     * approval passes the server's message.
     */
    public void onEventMainThread(PlaceAdResponse placeAdResponse) {
        if (placeAdResponse.getPublished()) {
            didPostAdWithMsg("");
        } else if (placeAdResponse.requiresPayment()) {
            requestPayment(placeAdResponse.getPaymentUrl(), placeAdResponse.getAccessCode(), placeAdResponse.getCost(), placeAdResponse.getClassifiedId());

        } else if (placeAdResponse.isAwaitingApproval()) {
            didPostAdWithMsg(placeAdResponse.getMessage());
        } else {
            String msg = placeAdResponse.getMsg();
            // Falls back to a fixed text when the response carries no message.
            if (!placeAdResponse.hasMessage()) {
                msg = "Unknown issue saving your listing. Please contact Brightlist";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Saving Ad")
                    .setCancelable(true)
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }

        // Runs after every branch, closing the dialog that onClick opened.
        hideLoadingDialog();
    }

    /**
     * The payment fragment is made non-cancelable, so back presses and outside taps do not dismiss
     * it.
     */
    private void requestPayment(String paymentUrl, String accessCode, String price, String listingId) {

        {
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.setScreenName("Payment Screen");
            t.send(new HitBuilders.AppViewBuilder().build());
        }

        PaymentFragment payFrag = PaymentFragment.newInstance(paymentUrl, accessCode, price, listingId);
        payFrag.setCancelable(false);

        payFrag.show(getFragmentManager(), "payment");
    }


    /**
     * Overridable step after a successful post. The confirmation dialog receives the posted advert
     * before theAdvert is replaced, so that order must stay.
     */
    protected void didPostAdWithMsg(String msg) {

        {
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.setScreenName("Congratulations Screen");
            t.send(new HitBuilders.AppViewBuilder().build());
        }

        ConfirmationDialogFragment congratulationsFrag = ConfirmationDialogFragment.newInstance(theAdvert, msg);
        congratulationsFrag.show(getFragmentManager(), "Congratulations");

        theAdvert = new MyAdvert();
        mAdapter.setData(theAdvert);
        // Clears error marks so the new blank form is not shown as invalid.
        mAdapter.setErrorDisplay(false);

        // On a landscape tablet the detail pane still shows the old advert's screen, so it is
        // removed; a pane that holds no screen is left alone.
        if (UIUtils.isTabletInLandscape(getActivity())
                && getActivity().getSupportFragmentManager().findFragmentById(R.id.ad_details_fragment) != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.ad_details_fragment)).commit();
        }

        // Resets the footer and list for the blank advert, then scrolls back to the first row.
        updatePriceFooter();
        mList.invalidateViews();
        mList.smoothScrollToPosition(0);

    }


    /**
     * Starts over with a blank advert and no confirmation, resetting the footer and list and
     * colouring the button as enabled.
     */
    public void onEventMainThread(PlaceNewAdEvent placeNewAdEvent) {

        theAdvert = new MyAdvert();
        mAdapter.setData(theAdvert);
        updatePriceFooter();
        mList.invalidateViews();
        mList.smoothScrollToPosition(0);
        setSubmitButtonDisabled(false);

    }
}
