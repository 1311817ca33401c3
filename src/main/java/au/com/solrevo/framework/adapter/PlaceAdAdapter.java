/*
 * Drives the place-an-ad checklist: each row is one step of a MyAdvert. The step for a position is
 * found by comparing the position with MyAdvert.getFieldIndex for each field type. For each step,
 * getView works out a title, a hint and a value, whether the step is complete and whether it fails
 * validation. It then picks a background: grey for the type and category rows in edit mode, the
 * error colour when error display is on and the step fails, and transparent otherwise. setData
 * swaps the advert and sets edit mode when the advert already has a listing id.
 */
package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.MyAdvert;
import au.com.solrevo.framework.model.schema.FieldCollection;
import au.com.solrevo.framework.model.schema.RecurringEventSchemaItem;

public class PlaceAdAdapter extends BaseAdapter {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_IMAGE = 1;

    private MyAdvert theAdvert;

    private LayoutInflater mInflater;
    /**
     * Off by default, so an unfinished form shows no error colours until setErrorDisplay(true) is
     * called.
     */
    private boolean showValidationErrors = false;
    /**
     * Derived in setData from hasListingId. It disables the type and category rows and greys their
     * backgrounds.
     */
    private boolean isEditListingMode = false;

    private Context mContext;

    public PlaceAdAdapter(Context context, MyAdvert theAdvert) {
        super();
        mContext = context;
        setData(theAdvert);

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Takes effect on the next getView. Rows already on screen change only after
     * notifyDataSetChanged.
     */
    public void setErrorDisplay(boolean showErrors) {
        showValidationErrors = showErrors;
    }

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * A disabled row ignores clicks in the list. Its grey look comes separately from getView,
     * using the same edit-mode rule.
     */
    @Override
    public boolean isEnabled(int position) {
        // if editing a listing, don't allow changes to listing type or category
        return !(isEditListingMode && (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.AD_TYPE) || position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.CATEGORY)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.place_ad_attribute_default_item, container, false);
        }

        // These defaults apply to a position that matches no field index: empty texts, no tick and
        // no error.
        String titleString = "";
        String hintString = "";
        String valueString = "";

        boolean stepIsComplete = false;
        boolean hasValidationErrors = false;
        boolean isReadOnlyInEdit = false;

        // Ad type
        if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.AD_TYPE)) {
            titleString = convertView.getContext().getResources().getString(R.string.place_ad_type);
            hintString = convertView.getContext().getResources().getString(R.string.place_ad_type_hint);
            valueString = "";
            // Marks the row for the edit-mode grey background. Only the type and category steps
            // set this flag.
            isReadOnlyInEdit = true;
            if (theAdvert.getListingType() != null) {
                valueString = theAdvert.getListingType().getTitle();
                stepIsComplete = true;
            } else {
                // A missing type is an error, but the error colour shows only while
                // showValidationErrors is on.
                hasValidationErrors = true;
            }
        }

        // Category
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.CATEGORY)) {
            titleString = convertView.getContext().getResources().getString(R.string.category);
            hintString = convertView.getContext().getResources().getString(R.string.place_category_hint);
            isReadOnlyInEdit = true;

            Category selectedCat = theAdvert.getListingCategory();
            if (selectedCat != null) {
                valueString = selectedCat.getName();
                stepIsComplete = true;
            } else {
                hasValidationErrors = true;
            }
        }

        // Title
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.TITLE)) {
            titleString = convertView.getContext().getResources().getString(R.string.title);
            hintString = convertView.getContext().getResources().getString(R.string.place_title_hint);
            valueString = theAdvert.getTitle();

            // Validate
            if (valueString != null && valueString.length() >= 3 && valueString.length() <= 90) {
                // Length must be 3 to 90 characters inclusive. "Car" passes; "TV" or a null title
                // fails.
                stepIsComplete = true;
            } else {
                hasValidationErrors = true;
            }
        }

        // Description
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.DESCRIPTION)) {
            titleString = convertView.getContext().getResources().getString(R.string.description);
            hintString = convertView.getContext().getResources().getString(R.string.place_description_hint);
            valueString = theAdvert.getDescriptionText();

            // Validate
            if (valueString != null && valueString.length() > 0) {
                // Any non-empty description completes the step.
                stepIsComplete = true;
            } else {
                hasValidationErrors = true;
            }
        }

        // MainDetails
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.MAIN_DETAILS)) {
            titleString = convertView.getContext().getResources().getString(R.string.place_main_details);

            FieldCollection mainDetails = theAdvert.getSchemaMetadata().getMainFields();
            hintString = mainDetails.getPrompt();
            valueString = mainDetails.getDisplayString();

            // Validate
            if (mainDetails.isHasMandatoryFields()) {
                if (mainDetails.mandatoryFieldsComplete()) {
                    stepIsComplete = true;
                } else {
                    hasValidationErrors = true;
                }
            }

            // Special check for events
            FieldCollection mainFields = theAdvert.getSchemaMetadata().getMainFields();
            // Recurring events get an extra check: a non-empty message from validateData flags an
            // error even when the mandatory fields were complete. In that case the tick stays on
            // while the row still counts as failing.
            if (mainFields.requiresSpecialRecurringEventScreen()) {
                // The cast relies on the first field of such a collection being the
                // recurring-event item.
                RecurringEventSchemaItem recurringDetails = (RecurringEventSchemaItem)mainFields.getFieldsArray().get(0);
                String validationString = recurringDetails.validateData();

                if (validationString.length() > 0) {
                    hasValidationErrors = true;
                }
            }
        }

        // Price
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.PRICE)) {
            titleString = convertView.getContext().getResources().getString(R.string.place_price_details);
            hintString = convertView.getContext().getResources().getString(R.string.place_price_details_hint);
            valueString = theAdvert.getPriceSummary();

            // Validate
            if (theAdvert.isPriceValid()) {
                stepIsComplete = true;
            } else {
                hasValidationErrors = true;
            }
        }

        // Images
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.IMAGES)) {
            titleString = convertView.getContext().getResources().getString(R.string.place_images);
            hintString = convertView.getContext().getResources().getString(R.string.place_images_hint);

            // Images are optional. With no summary the step stays unticked and empty, and it never
            // flags an error.
            String imageDesc = theAdvert.getImageSummaryString();
            if (imageDesc != null && imageDesc.length() > 0) {
                stepIsComplete = true;
                valueString = imageDesc;
            }
        }

        // Additional Details
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.ADDITIONAL_DETAILS)) {
            titleString = convertView.getContext().getResources().getString(R.string.place_additional_details);

            FieldCollection additionalDetails = theAdvert.getSchemaMetadata().getAdditionalFields();
            hintString = additionalDetails.getPrompt();
            valueString = additionalDetails.getDisplayString();

            // Validate
            if (additionalDetails.isHasMandatoryFields()) {
                if (additionalDetails.mandatoryFieldsComplete()) {
                    stepIsComplete = true;
                } else {
                    hasValidationErrors = true;
                }
            }
        }

        // Your Details
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.YOUR_DETAILS)) {
            titleString = convertView.getContext().getResources().getString(R.string.place_your_details);
            hintString = convertView.getContext().getResources().getString(R.string.place_your_details_hint);

            // The contact summary is shown only when the details exist and are valid. Otherwise
            // the value stays empty and the hint shows.
            if (theAdvert.getUserContactDetails() != null && theAdvert.getUserContactDetails().isValid()) {
                valueString = theAdvert.getUserContactSummary();
                stepIsComplete = true;
            } else {
                hasValidationErrors = true;
            }
        }

        // Terms and conditions
        else if (position == theAdvert.getFieldIndex(MyAdvert.PlaceAdFieldType.TERMS)) {
            titleString = convertView.getContext().getResources().getString(R.string.place_terms_conditions);
            hintString = convertView.getContext().getResources().getString(R.string.place_terms_conditions_hint);

            if (theAdvert.isHasAgreedToTerms()) {
                // The displayed value is a fixed agreement string, not text from the advert.
                valueString = mContext.getString(R.string.agree_to_terms);
                stepIsComplete = true;
            } else {
                hasValidationErrors = true;
            }
        }

        // Edit-mode grey takes priority over the error colour, so a locked row never shows the
        // error colour even when its step fails.
        if (isEditListingMode && isReadOnlyInEdit) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.place_ad_disabled));
        } else if (showValidationErrors && hasValidationErrors) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.place_ad_validation_error));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }


        TextView title = (TextView)convertView.findViewById(R.id.attr_title);
        TextView value = (TextView)convertView.findViewById(R.id.attr_value);
        TextView view = (TextView)convertView.findViewById(R.id.attr_required);

        ImageView stepImage = (ImageView)convertView.findViewById(R.id.place_ad_step_tick);
        // The tick follows stepIsComplete alone, independent of the background colour.
        if (stepIsComplete) {
            stepImage.setImageResource(R.drawable.icon_option_selected);
        } else {
            stepImage.setImageResource(R.drawable.icon_option_unselected);
        }

        title.setText(titleString);
        // The hint shows only while the value text is empty. For example, an unset title shows the
        // title hint.
        value.setHint(hintString);
        value.setText(valueString);

        return convertView;
    }

    @Override
    public int getCount() {
        // Each optional detail row counts only when schema metadata exists and reports that
        // section. Metadata with main but no additional details gives 9 rows; no metadata gives 8.
        int mainDetailCount = 0;
        int additionalDetailCount = 0;

        if (theAdvert.getSchemaMetadata() != null) {
            if (theAdvert.getSchemaMetadata().hasMainDetails()) mainDetailCount = 1;
            if (theAdvert.getSchemaMetadata().hasAdditionalDetails()) additionalDetailCount = 1;
        }

        // 8 fixed steps plus the optional main and additional detail steps
        return 8 + mainDetailCount + additionalDetailCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object, so callers work from the position.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(MyAdvert myAdvert) {
        theAdvert = myAdvert;
        // An advert that already has a listing id is being edited. hasListingId is called straight
        // away, so the advert must not be null.
        isEditListingMode = theAdvert.hasListingId();
        notifyDataSetChanged();
    }
}
