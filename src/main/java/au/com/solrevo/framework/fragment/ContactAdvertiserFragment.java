/*
 * Collects a contact request for one listing and sends it. Fields are checked by a Saripaar
 * Validator; on success their values are packed into a JSONObject and a ContactAdvertiserJob is
 * queued. The job's ContactAdvertiserResult comes back through EventBus, on which the fragment is
 * registered from onCreate to onDestroy. The reason spinner is filled from a DropDownJob queued in
 * onStart, whose DropDown event rebuilds the spinner adapter. The form closes either as a dialog
 * or through the activity's back action, depending on how it is shown.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.job.ContactAdvertiserJob;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.model.ContactAdvertiserResult;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.Select;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAdvertiserFragment extends BaseDialogFragment
        implements View.OnClickListener, Validator.ValidationListener {

    /*
     * The listing id of the advert for which the advertiser needs to be contacted
     */
    public static final String EXTRA_LISTING_ID = "listingId";

    /**
     * Rules are checked in ascending order, and onValidationFailed receives a single view and
     * rule, so the lowest-numbered failing rule is the one reported.
     */
    @Required(order = 1)
    private EditText name;

    @Required(order = 2)
    @Email(order = 3)
    private EditText email;

    /**
     * Phone is required and needs at least 8 characters; digits-only is checked later, when the
     * data is built.
     */
    @Required(order = 4)
    @TextRule(order = 5, minLength = 8)
    private EditText phone;

    @Required(order = 6)
    private EditText message;

    @Select(order = 7)
    private Spinner contactReason;

    private CheckBox emailSenderCopy;

    private Button btnCancel;
    private Button btnSend;

    /**
     * Built in onCreateView, after the annotated fields point at real views, because it reads them
     * when validating.
     */
    Validator validator;

    /**
     * Instantiates a new ContactAdvertiserFragment and returns it
     *
     * @param listingId
     *      The listingId of the advert for which we want to contact the
     *      advertiser
     * @return the new fragment
     */
    public static ContactAdvertiserFragment newInstance(String listingId) {
        ContactAdvertiserFragment f = new ContactAdvertiserFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_LISTING_ID, listingId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts for the fragment's whole life rather than only while it is resumed.
        // Results therefore still arrive while paused, and the handlers touch views from the
        // current view hierarchy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if(getDialog() != null)
            getDialog().setTitle("Contact Advertiser");

        setSubTitle(R.string.contact_us);
        View view = inflater.inflate(R.layout.fragment_contact_advertiser, null);

        name = (EditText) view.findViewById(R.id.your_name);
        email = (EditText) view.findViewById(R.id.your_email);
        phone = (EditText) view.findViewById(R.id.your_phone);
        message = (EditText) view.findViewById(R.id.your_message);
        contactReason = (Spinner) view.findViewById(R.id.your_reason);
        emailSenderCopy = (CheckBox) view.findViewById(R.id.your_copy);
        btnCancel = (Button) view.findViewById(R.id.cancel);
        btnSend = (Button) view.findViewById(R.id.send);

        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Scans this fragment's annotated fields; the rules live on the fields, not on the views.
        validator = new Validator(this);
        validator.setValidationListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. Each DropDown event with these reasons rebuilds the adapter and
        // keeps the chosen reason; other drop-downs posted are ignored.
        ACApplication.getInstance().getJobManager().addJobInBackground(new DropDownJob("Contact Advertiser Reasons"));
    }

    public void onEventMainThread(ContactAdvertiserResult result) {
        if (!result.isSuccessful()) {
            Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
        } else {

            // Back is pressed only while this form is the screen shown; from the back stack it
            // would close whatever screen the user is on now.
            if(getDialog()!=null)
                getDialog().dismiss();
            else if(isResumed())
                getActivity().onBackPressed();

            Toast.makeText(getActivity(), "Message sent successfully.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(DropDown contactReasons) {
        // Drop-downs of other names may be posted for other screens, so only this name is handled.
        if (!"Contact Advertiser Reasons".equalsIgnoreCase(contactReasons.getName())) {
            return;
        }
        // The current choice is read before the adapter is replaced. For example, if the choice
        // was 2 and the new list has 5 entries, 2 is selected again; 0 is left alone because it is
        // the default.
        int chosen = contactReason.getSelectedItemPosition();
        List<DropDownValue> spinnerArray = contactReasons.getValues();
        ArrayAdapter<DropDownValue> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                R.layout.spinner_item, spinnerArray);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        contactReason.setAdapter(adapter);
        if (chosen > 0 && chosen < adapter.getCount()) {
            contactReason.setSelection(chosen);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            if(getDialog()!=null)
                getDialog().dismiss();
            else
                getActivity().onBackPressed();
        } else if (v.getId() == R.id.send) {
            validator.validate();
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {

        String failureMessage = failedRule.getFailureMessage();

        // When a rule gives no message for the email or phone field, a string resource is used
        // instead.
        if (failedView.getId() == email.getId()
                && TextUtils.isEmpty(failureMessage)) {
           failureMessage = getString(R.string.validation_email);
        } else if (failedView.getId() == phone.getId()
                && TextUtils.isEmpty(failureMessage)) {
            failureMessage = getString(R.string.validation_email);
        }

        // Text fields get focus and an inline error. The spinner cannot show one, so its failure
        // is shown as a toast.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(failureMessage);
        } else {
            Toast.makeText(getActivity(), failureMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        try {
            // report ga event
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("uiAction")
                    .setAction("buttonPress")
                    .setLabel(getString(R.string.ga_contact_advertiser))
                    .build());

            JSONObject data = new JSONObject();

            // add contact name
            data.put("name", name.getText().toString());

            // add phone number
            Editable ph = phone.getText();
            // Phone passed validation on length alone; here it is sent only when it is all digits.
            // For example, "0412 345 678" has spaces and is left out of the data.
            if (!TextUtils.isEmpty(ph) && TextUtils.isDigitsOnly(ph)) {
                data.put("phone", ph.toString());
            }

            // add e-mail
            Editable e = email.getText();
            if (!TextUtils.isEmpty(e)) {
                String eStr = e.toString();
                // An email without "@" is dropped rather than sent.
                if (eStr.contains("@")) {
                    data.put("email", eStr);
                }
            }

            // add message
            Editable msg = message.getText();
            if (!TextUtils.isEmpty(msg)) {
                data.put("message", msg.toString());
            }

            // add email sender copy pref
            data.put("emailSenderCopy", String.valueOf(emailSenderCopy.isChecked()));

            // add contact reason
            if (contactReason.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                // The spinner's items are DropDownValue objects from the DropDown handler; the id,
                // not the label, is sent.
                SpinnerAdapter adapter = contactReason.getAdapter();
                data.put("contactReason",
                        ((DropDownValue) adapter.getItem(contactReason.getSelectedItemPosition())).getId());
            }

            String listingId = getArguments().getString(EXTRA_LISTING_ID);

            // If any put throws JSONException, control skips to the catch and no job is queued.
            ACApplication.getInstance().getJobManager().addJobInBackground(new ContactAdvertiserJob(listingId, data));
        } catch (JSONException ignore) {
         }
    }

}
