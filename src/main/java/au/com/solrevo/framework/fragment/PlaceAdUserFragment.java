/*
 * Shows a form that collects contact and address details for placing an ad, prefilled from a
 * UserDetails argument or from details loaded later by a background job and delivered over
 * EventBus. onCreateView binds the views, fills the fields, builds the privacy spinner and wires
 * the Saripaar validator. Pressing submit runs the validator, and on success onValidationSucceeded
 * checks the mandatory fields and the suburb, copies the fields into mUser and posts a PlaceAdUser
 * event. mLocation is shared by the autocomplete pick, the prefill and the suburb check.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.LocationAutoCompleteAdapter;
import au.com.solrevo.framework.event.PlaceAdUser;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.job.RequestFromDatabase;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.Location;
import au.com.solrevo.framework.model.UserDetails;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlaceAdUserFragment extends BaseDialogFragment implements Validator.ValidationListener, View.OnClickListener, ACConstants {

    /**
     * Bundle key under which newInstance stores the initial details and onCreateView reads them
     * back.
     */
    public static final String EXTRA_AD_USER = "placeAdUser";
    private EditText contactName;
    private EditText contactPhone;
    private EditText additionalContactName;
    private EditText additionalPhone;
    private EditText streetName;
    private EditText streetNumber;
    private AutoCompleteTextView suburbName;
    private Button submit;
    private Validator validator;
    /**
     * Set either by picking an autocomplete suggestion or by prefill; typing in the suburb box
     * alone never changes it.
     */
    private Location mLocation = null;
    private LocationAutoCompleteAdapter locAdapter;
    private TextView privacySettingTitle;
    private Spinner privacySpinner;
    /**
     * Stays null until a real spinner entry is selected, and submit is refused while it is null.
     */
    private DropDownValue privacyChoice;
    private UserDetails mUser;

    /**
     * A null argument is allowed; onStart then asks the database job for the stored details.
     */
    public static PlaceAdUserFragment newInstance(UserDetails initialUserDetails) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_AD_USER, initialUserDetails);
        PlaceAdUserFragment f = new PlaceAdUserFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread(UserDetails) receive the loaded details; onDestroy
        // unregisters so no events reach a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again each time the view is created, so mUser is reset to the argument on every
        // view recreation.
        mUser = getArguments().getParcelable(EXTRA_AD_USER);
        View view = inflater.inflate(R.layout.fragment_place_ad_user, null);
        if (getDialog() != null) {
            // Only applies when shown as a dialog; embedded as a plain fragment there is no dialog
            // window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        contactName = (EditText) view.findViewById(R.id.contact_name);
        contactPhone = (EditText) view.findViewById(R.id.contact_phone);
        additionalContactName = (EditText) view.findViewById(R.id.additional_contact);
        additionalPhone = (EditText) view.findViewById(R.id.additional_phone);
        streetName = (EditText) view.findViewById(R.id.street_name);
        streetNumber = (EditText) view.findViewById(R.id.street_no);
        suburbName = (AutoCompleteTextView) view.findViewById(R.id.suburb_name);
        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        privacySettingTitle = (TextView) view.findViewById(R.id.privacy_spinner_title);
        privacySpinner = (Spinner) view.findViewById(R.id.privacy_spinner);

        locAdapter = new LocationAutoCompleteAdapter(getActivity());
        suburbName.setAdapter(locAdapter);
        suburbName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion is what makes the typed suburb pass validateSuburbName,
                // because the stored suburb must then equal the text.
                mLocation = (Location) locAdapter.getItem(position);
            }
        });
        // Fields are filled before the spinner is built, since fillDropDown reads mUser to
        // preselect the saved privacy value.
        updateUserDetails();
        fillDropDown();
        validator = new Validator(this);
        validator.setValidationListener(this);
        return view;
    }

    private void fillDropDown() {
        DropDown dropDown = DropDownJob.getDropDownById(CONTACT_PLACE_AD_PUBLIC_GUID);
        if (dropDown != null) {
            List<DropDownValue> dropDownValues = dropDown.getValues();
            ArrayList<String> values = new ArrayList<String>();
            for (DropDownValue ddv : dropDownValues) {
                values.add(ddv.getTitle());
            }
            // The prompt is appended after the real values and hidden from the list by getCount,
            // so it only appears as the spinner's hint.
            values.add("how do you want to be contacted?");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.simple_spinner_item, values) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // With three real values the list holds four strings and getCount returns 3,
                    // so position 3 is the prompt and is drawn as an empty field with hint text.
                    if (position == getCount()) {
                        ((TextView)v.findViewById(android.R.id.text1)).setText("");
                        ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                    }

                    return v;
                }

                @Override
                public int getCount() {
                    return super.getCount()-1; // you dont display last item. It is used as hint.
                }

            };

            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            privacySpinner.setAdapter(dataAdapter);
            // Starts on the hint position, one past the last real value.
            privacySpinner.setSelection(dataAdapter.getCount());
            if (mUser != null) {
                String selectedGuid = mUser.getPublicContactDetails();
                if (selectedGuid != null) {
                    // Spinner positions match dropDownValues indices because the titles were added
                    // in the same order.
                    for (int i = 0; i < dropDownValues.size(); i++) {
                        DropDownValue ddv = dropDownValues.get(i);
                        if (ddv.getId().equals(selectedGuid)) {
                            privacySpinner.setSelection(i);
                            break;
                        }
                    }
                }

            }
            privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The dropdown is looked up again on each selection rather than captured from
                    // fillDropDown.
                    DropDown dropDown = DropDownJob.getDropDownById(CONTACT_PLACE_AD_PUBLIC_GUID);
                    if (dropDown != null) {
                        try {
                            privacyChoice = dropDown.getValues().get(position);
                        } catch (IndexOutOfBoundsException e) {
                            // Selecting the hint position has no matching value, so get throws;
                            // selection is reset to the hint and privacyChoice keeps its previous
                            // value.
                            parent.setSelection(parent.getAdapter().getCount());
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mUser == null) {
            // Only runs when no details were passed; the result arrives through onEventMainThread.
            ACApplication.getInstance().getJobManager().addJobInBackground(new RequestFromDatabase(RequestFromDatabase.RequestType.USER_DETAILS));
        }
    }

    /**
     * EventBus calls this on the main thread, so the views can be updated directly.
     */
    public void onEventMainThread(UserDetails details) {
        mUser = details;
        updateUserDetails();
        // The spinner was filled before the details came, so their privacy setting is selected now.
        fillDropDown();
    }


    private void updateUserDetails() {
        if (mUser != null) {
            contactName.setText(mUser.getContactName());
            contactPhone.setText(mUser.getContactPhone());
            additionalContactName.setText(mUser.getAdditionalContactName());
            additionalPhone.setText(mUser.getAdditionalPhone());
            streetName.setText(mUser.getStreetName());
            streetNumber.setText(mUser.getStreetNumber());
            // Uses getSuburb when it has text and falls back to getSuburbName otherwise.
            if (TextUtils.isEmpty(mUser.getSuburb())) {
                mLocation = new Location(mUser.getSuburbId(), mUser.getSuburbName());
            } else {
                mLocation = new Location(mUser.getSuburbId(), mUser.getSuburb());
            }
            // Putting exactly mLocation's suburb in the box lets prefilled details pass
            // validateSuburbName without a new pick.
            suburbName.setText(mLocation.getSuburb());
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == submit.getId()) {
            // The validator reports back through onValidationFailed or onValidationSucceeded.
            validator.validate();
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String failureMessage = failedRule.getFailureMessage();
        // Text fields get focus and an inline error; any other failing view gets a short toast
        // instead.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(failureMessage);
        } else {
            Toast.makeText(getActivity(), failureMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Checks run in order and stop at the first failure, which is marked on its view and
        // nothing is posted.
        if (contactName.getText().toString().length() == 0) {
            contactName.setError("Contact name is mandatory");
        } else if (contactPhone.getText().toString().length() == 0) {
            contactPhone.setError("Contact phone is mandatory");
        } else if (privacyChoice == null) {
            privacySettingTitle.setError("Please select your privacy settings");
        } else if (validateSuburbName()) {
            if (mUser == null) {
                // A fresh UserDetails is created when none was passed in or loaded.
                mUser = new UserDetails();
            }
            mUser.setContactName(contactName.getText().toString());
            mUser.setContactPhone(contactPhone.getText().toString());
            mUser.setAdditionalContactName(additionalContactName.getText().toString());
            mUser.setAdditionalPhone(additionalPhone.getText().toString());
            mUser.setStreetName(streetName.getText().toString());
            mUser.setStreetNumber(streetNumber.getText().toString());
            // The suburb is copied only when the location has an id, so a location without one
            // leaves mUser's suburb fields unchanged.
            if (mLocation != null && !TextUtils.isEmpty(mLocation.getSuburbId())) {
                mUser.setSuburbId(mLocation.getSuburbId());
                mUser.setSuburb(mLocation.getSuburb());
            }
            // Subscribers receive the updated details together with the chosen privacy value.
            EventBus.getDefault().post(new PlaceAdUser(mUser, privacyChoice));
            if (getDialog() != null) {
                dismiss();
            }
        }
    }

    /**
     * Passes only when a location exists and the typed text exactly equals its suburb; for
     * example, picking "Richmond" and then typing "Richmond " fails with "Suburb name is not
     * valid."
     */
    private boolean validateSuburbName() {
        boolean valid = false;
        String subName = suburbName.getText().toString();
        if (mLocation == null || TextUtils.isEmpty(subName) || mLocation.getSuburb() == null) {
            suburbName.setError("A valid Suburb is required.");
        } else if (!mLocation.getSuburb().equals(subName)) {
            suburbName.setError("Suburb name is not valid.");
        } else {
            valid = true;
        }
        return valid;
    }
}
