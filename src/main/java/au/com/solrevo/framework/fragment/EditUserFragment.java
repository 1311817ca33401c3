/*
 * Shows and edits the logged-in user's personal details. onStart queues a background database
 * request, and the UserDetails answer arrives on the main thread through EventBus to fill the form
 * and re-create the date picker on the stored birth date. Submit first runs the annotation
 * validator on first and last name, then checks the birth date text and the typed suburb by hand,
 * copies the form into the held user object and queues an EditUserJob with the buttons disabled.
 * When hosted as a plain fragment rather than a dialog, the cancel button is hidden and a Logout
 * menu item is offered instead.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.LocationAutoCompleteAdapter;
import au.com.solrevo.framework.job.EditUserJob;
import au.com.solrevo.framework.job.RequestFromDatabase;
import au.com.solrevo.framework.model.Location;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.UserDetails;
import au.com.solrevo.framework.util.AppSettings;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

public class EditUserFragment extends BaseDialogFragment implements Validator.ValidationListener, View.OnClickListener,
                                                                   DatePickerDialog.OnDateSetListener, ACConstants {

    public static EditUserFragment newInstance() {
        EditUserFragment frag = new EditUserFragment();
        return frag;
    }

    /**
     * Added anew each time the options menu is built; onOptionsItemSelected matches selections
     * against its id.
     */
    MenuItem              mLogout;
    private UserDetails   mUser;
    private DatePickerDialog datePickerDialog;
    /**
     * Birth date in DOB_SUBMIT_FORMAT, as sent on submit. It stays empty until the loaded user,
     * the date picker or validateDateOfBirth sets it.
     */
    private String            dateOfBirth = "";
    private AutoCompleteTextView suburbName;
    private LocationAutoCompleteAdapter locAdapter;
    /**
     * Suburb either picked from the suggestions or built from the loaded user. validateSuburbName
     * compares it with the typed text, and its id is copied to the user on submit.
     */
    private Location mLocation = null;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Registered for the whole fragment lifetime, so the UserDetails event requested in
        // onStart reaches onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {

        View view = inflater.inflate(R.layout.fragment_edit_user, null);
        setSubTitle(R.string.edit_personal_info);

        email = (TextView) view.findViewById(R.id.email);
        firstName = (EditText) view.findViewById(R.id.first_name);
        lastName = (EditText) view.findViewById(R.id.last_name);

        dob = (EditText) view.findViewById(R.id.dob);
        contactName = (EditText) view.findViewById(R.id.contact_name);
        contactPhone = (EditText) view.findViewById(R.id.contact_phone);
        additionalContactName = (EditText) view.findViewById(R.id.additional_contact);
        additionalPhone = (EditText) view.findViewById(R.id.additional_phone);

        streetName = (EditText) view.findViewById(R.id.street_name);
        streetNumber = (EditText) view.findViewById(R.id.street_no);
        suburbName = (AutoCompleteTextView) view.findViewById(R.id.suburb_name);

        cancel = (Button) view.findViewById(R.id.cancel);
        submit = (Button) view.findViewById(R.id.submit);

        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Focusing the birth date field opens the picker just as a click does, by sending the view
        // through onClick.
        dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onClick(v);
                }
            }
        });

        // The keyboard's Done action on the suburb field only moves focus to submit. It does not
        // submit the form.
        suburbName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        locAdapter = new LocationAutoCompleteAdapter(getActivity());
        suburbName.setAdapter(locAdapter);
        suburbName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only a picked suggestion updates mLocation; typing alone leaves the previous
                // location in place.
                mLocation = (Location) locAdapter.getItem(position);
            }
        });

        // The initial picker opens 14 years before today and allows years from 1910 up to ten
        // years before the current year. For example, in 2030 it opens on 2016 with 2020 as the
        // last year.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(EditUserFragment.this, calendar.get
                (Calendar.YEAR) - 14, calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH), false);
        datePickerDialog.setYearRange(1910, calendar.get(Calendar.YEAR) - 10);
        datePickerDialog.setCloseOnSingleTapDay(true);

        // No dialog means the fragment sits in an activity, where cancel is hidden and a Logout
        // menu is shown instead.
        if (getDialog() == null) {
            cancel.setVisibility(View.GONE);
        }

        validator = new Validator(this);
        validator.setValidationListener(this);
        getActivity().setTitle(R.string.my_details);

        if (getDialog() == null) { setHasOptionsMenu(true); }

        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves Logout as the only item, whatever the activity or earlier passes
        // added.
        if (menu != null) { menu.clear(); }
        super.onCreateOptionsMenu(menu, inflater);

        mLogout = menu.add("Logout");
        MenuItemCompat.setShowAsAction(mLogout, MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Logout sends an analytics event, deletes the stored login token, swaps to the login
        // screen and posts LoginToken(false) to listeners. The call still falls through to super
        // afterwards.
        if (item.getItemId() == mLogout.getItemId()) {
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("uiAction").setAction("buttonPress").setLabel(getActivity().getString(R.string
                    .ga_userdetail_logout)).build());
            AppSettings.getInstance(getActivity()).remove(AppSettings.Key.LOGIN_TOKEN);
            startFragmentTransaction(LoginFragment.newInstance(0), false);
            EventBus.getDefault().post(new LoginToken(false));
            Toast.makeText(getActivity(), "Logout successful.", Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the form is refilled from the database each time the fragment
        // becomes visible.
        ACApplication.getInstance().getJobManager().addJobInBackground(new RequestFromDatabase(RequestFromDatabase.RequestType.USER_DETAILS));
    }

    public void showDateDialog(View view) {
        datePickerDialog.show(getFragmentManager(), "DATEPICKER_TAG");
    }

    /**
     * EventBus calls this on the main thread with the requested details. The buttons are
     * re-enabled here, which is also the only place in this class that undoes the disabling done
     * on submit.
     */
    public void onEventMainThread(UserDetails user) {

        mUser = user;
        email.setText(user.getEmail());
        firstName.setText(user.getFirstName());
        lastName.setText(user.getLastName());

        dob.setText(user.getDOBDisplayFormat());
        contactName.setText(user.getContactName());
        contactPhone.setText(user.getContactPhone());
        additionalContactName.setText(user.getAdditionalContactName());
        additionalPhone.setText(user.getAdditionalPhone());
        streetName.setText(user.getStreetName());
        streetNumber.setText(user.getStreetNumber());
        // The suburb text prefers getSuburb and falls back to getSuburbName when that is empty;
        // both keep the same suburb id.
        if (TextUtils.isEmpty(user.getSuburb())) {
            mLocation = new Location(user.getSuburbId(), user.getSuburbName());
        } else {
            mLocation = new Location(user.getSuburbId(), user.getSuburb());
        }
        suburbName.setText(mLocation.getSuburb());

        submit.setEnabled(true);
        cancel.setEnabled(true);

        // With a stored birth date, dateOfBirth is set in submit format and the picker is rebuilt
        // to open on that date, keeping the 1910 lower year bound.
        Date parsedDate = user.getDOB();
        if (parsedDate != null) {
            String formattedDate = DOB_SUBMIT_FORMAT.format(parsedDate);
            dateOfBirth = formattedDate;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);

            datePickerDialog = DatePickerDialog.newInstance(EditUserFragment.this, calendar.get
                    (Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH), false);
            datePickerDialog.setYearRange(1910, Calendar.getInstance().get(Calendar.YEAR) - 10);
            datePickerDialog.setCloseOnSingleTapDay(true);
        }

    }

    //    @formatter:off
    @Required(order=1)
    private EditText firstName;
    @Required(order=2)
    private EditText lastName;
    private TextView email;
    private EditText dob;
    private EditText contactName;
    private EditText contactPhone;
    private EditText additionalContactName;
    private EditText additionalPhone;
    private EditText streetName;
    private EditText streetNumber;

    private Button    submit;
    private Button    cancel;

    private Validator validator;
    //    @formatter:on

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The birth date field also reaches this method from its focus
        // listener.
        int id = v.getId();
        if (id == submit.getId()) {
            validator.validate();
        } else if (id == dob.getId()) {
            showDateDialog(v);
        } else if (id == cancel.getId()) {
            // As a dialog, cancel just dismisses it. Embedded in an activity, it acts as a back
            // press.
            if (getDialog() != null) {
                getDialog().dismiss();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // The validator reports the failing rule. An EditText gets focus plus an inline error; any
        // other view gets a toast.
        String message = failedRule.getFailureMessage();
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The hand checks short-circuit, so the suburb error appears only once the birth date parses.
     * validateDateOfBirth also refreshes dateOfBirth from the field text, so a date typed by hand
     * is what gets sent.
     */
    @Override
    public void onValidationSucceeded() {

        // Date of birth and suburb are checked by hand after the annotated fields; nothing is sent
        // until the UserDetails event has given the user to edit.
        if (validateDateOfBirth() && validateSuburbName() && mUser != null) {

            mUser.setFirstName(firstName.getText().toString());
            mUser.setLastName(lastName.getText().toString());
            mUser.setDateOfBirth(dateOfBirth);
            mUser.setContactName(contactName.getText().toString());
            mUser.setContactPhone(contactPhone.getText().toString());
            mUser.setAdditionalContactName(additionalContactName.getText().toString());
            mUser.setAdditionalPhone(additionalPhone.getText().toString());
            mUser.setStreetName(streetName.getText().toString());
            mUser.setStreetNumber(streetNumber.getText().toString());

            // The suburb is copied only when the location has a non-empty id. Otherwise the user
            // keeps the suburb it already had.
            if (mLocation != null && !TextUtils.isEmpty(mLocation.getSuburbId())) {
                mUser.setSuburbId(mLocation.getSuburbId());
                mUser.setSuburb(mLocation.getSuburb());
            }

            // Disabling both buttons stops a second submit while the job runs.
            submit.setEnabled(false);
            cancel.setEnabled(false);

            // The job receives the same mUser instance just updated from the form.
            ACApplication.getInstance().getJobManager().addJobInBackground(new EditUserJob(mUser));
        }

    }

    /**
     * The month is zero-based as in Calendar and goes straight into Calendar.MONTH. The same
     * moment is written twice, once in display format for the field and once in submit format for
     * sending.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        dob.setText(DOB_DISPLAY_FORMAT.format(cal.getTime()));
        dateOfBirth = DOB_SUBMIT_FORMAT.format(cal.getTime());
    }

    /**
     * Parses the field text with DOB_DISPLAY_FORMAT. Empty or unparsable text fails and puts the
     * date error on the field. On success, dateOfBirth is rewritten in submit format.
     */
    private boolean validateDateOfBirth() {
        boolean flag = true;
        String birthday = dob.getText().toString();

        try {
            Date parsedDate = DOB_DISPLAY_FORMAT.parse(birthday);
            dateOfBirth = DOB_SUBMIT_FORMAT.format(parsedDate);
        } catch (Exception e) {
            flag = false;
            dob.setError(getString(R.string.date_error));
        }

        return flag;
    }

    /**
     * Fails when a chosen location has a suburb name that differs from the typed text, for example
     * text edited after picking a suggestion. A location without a suburb name passes, and so does
     * any text while no location is set yet.
     */
    private boolean validateSuburbName() {
        boolean flag = true;
        String subName = suburbName.getText().toString();

        // Validate if only text is entered (without selecting from the list)
        if (mLocation != null) {
            if (mLocation.getSuburb() != null && !mLocation.getSuburb().equals(subName)){
                flag = false;
                // The comparison is exact and case-sensitive, so typing "carlton" against a picked
                // "Carlton" fails.
                suburbName.setError("Suburb name is not valid.");
            }
        }
        return flag;
    }
}
