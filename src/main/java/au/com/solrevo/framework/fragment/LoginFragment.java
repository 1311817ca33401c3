/*
 * Presents one form that switches among signing in, creating an account and resetting a password,
 * either as a dialog or embedded in an activity, and queues the chosen action as a background job.
 * Each setup method shows or hides field containers and rebuilds the Saripaar validator, removing
 * rules for fields it hides. The submit button runs that validator, and onValidationSucceeded
 * picks the job from which containers are visible. Results come back as EventBus events to the
 * onEventMainThread overloads, which close the screen or re-enable the controls and hide the
 * progress view. The fragment is registered on the bus from onCreate until onDestroy, so only
 * results posted in that span reach it.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.event.EventResult;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.job.CreateUserJob;
import au.com.solrevo.framework.job.ForgotPasswordJob;
import au.com.solrevo.framework.job.LoginJob;
import au.com.solrevo.framework.model.ForgotPasswordResult;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.UserCreateResult;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

public class LoginFragment extends BaseDialogFragment implements
        Validator.ValidationListener, View.OnClickListener,
		DatePickerDialog.OnDateSetListener, ACConstants {
	public enum LoginFragmentView {
		LOGIN, REGISTER, FORGOT
	}

    /**
     * Values for the EXTRA_VIEW argument read in onCreateView; any other value matches no case
     * there, so no setup method runs and the layout keeps its inflated visibilities.
     */
    public static final int VIEW_LOGIN = 0;
    public static final int VIEW_REGISTER = 1;
    public static final int VIEW_FORGOT = 2;
    private static final String EXTRA_VIEW = "view";

	/**
	 * Replaced by each setup method so its rules match the fields on screen; the submit button
	 * validates whichever instance is current.
	 */
	private Validator validator;

    /**
     * Built once in onCreateView and reused for every date-of-birth pick; the chosen date comes
     * back through onDateSet.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Without arguments, onCreateView falls back to the login screen.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    /**
     * view should be VIEW_LOGIN, VIEW_REGISTER or VIEW_FORGOT, as read back in onCreateView.
     */
    public static LoginFragment newInstance(int view) {
        LoginFragment fragment = newInstance();
        Bundle args = new Bundle();
        args.putInt(EXTRA_VIEW, view);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must happen before any job is queued, otherwise the result events posted when jobs
		// finish would not reach the onEventMainThread methods.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

    /**
     * Action-bar item that exists only when the fragment is embedded; onOptionsItemSelected
     * matches ids against it to switch to the login form.
     */
    private MenuItem mLogin;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View top = inflater.inflate(R.layout.fragment_login_user, null);

		// Every view is looked up once here; the setup methods, click handling and result handlers
		// all rely on these references afterwards.
		email = (EditText) top.findViewById(R.id.email);
		password = (EditText) top.findViewById(R.id.password);
		passwordConfirm = (EditText) top.findViewById(R.id.password_confirm);
		passwordContainer = top.findViewById(R.id.password_container);
		passwordConfirmContainer = top
				.findViewById(R.id.password_confirm_container);
		firstName = (EditText) top.findViewById(R.id.first_name);
		firstNameContainer = top.findViewById(R.id.first_name_container);
		lastName = (EditText) top.findViewById(R.id.last_name);
		lastNameContainer = top.findViewById(R.id.last_name_container);
		dob = (EditText) top.findViewById(R.id.dob);
		dobContainer = top.findViewById(R.id.dob_container);

		login = (Button) top.findViewById(R.id.login);
		create = (Button) top.findViewById(R.id.create);
		forgotPassword = (Button) top.findViewById(R.id.forgot_password);
		cancel = (Button) top.findViewById(R.id.cancel);
		submit = (Button) top.findViewById(R.id.submit);

        mLoginProgress = top.findViewById(R.id.login_progress);

		login.setOnClickListener(this);
		create.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
		// Focus on the date field is routed through onClick, whose dob branch opens the picker, so
		// tabbing into the field behaves like tapping it.
		dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					LoginFragment.this.onClick(v);
			}
		});

        // The picker opens on today's month and day fourteen years back and allows years from 1910
        // up to ten years ago; with a current year Y it starts at Y-14 and its last year is Y-10.
        Calendar calendar = Calendar.getInstance();
		datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR) - 14,
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
		datePickerDialog.setYearRange(1910, calendar.get(Calendar.YEAR) - 10);
		datePickerDialog.setCloseOnSingleTapDay(true);

        // Login is the default when no argument was given.
        int loginView = VIEW_LOGIN;

        Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_VIEW)) {
            loginView = args.getInt(EXTRA_VIEW);
        }

        switch (loginView) {
            case VIEW_REGISTER:
                setupCreateScreen();
                break;

            case VIEW_FORGOT:
                setupForgotScreen();
                break;

            case VIEW_LOGIN:
                setupLoginScreen();
                break;

            default:
                break;
        }


        // No dialog means the fragment sits inside an activity: the cancel button is hidden and
        // the action-bar Login item is requested instead.
        if (getDialog() == null) {
		    cancel.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        }

		return top;
	}

	/**
	 * Shows only email and password and leaves the login button hidden, since this is already the
	 * login form; the date container is hidden, which later sends submission down the login
	 * branch.
	 */
	private void setupLoginScreen() {
        // Each setup method reports a screen view to analytics every time it is shown, including
        // when switching back and forth.
        Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
        t.setScreenName(GA_LOGIN_SCREEN);
        t.send(new HitBuilders.AppViewBuilder().build());

        if (getDialog() != null) {
            getDialog().setTitle(R.string.login);
        } else {
            ((BaseActivity) getActivity()).setTitle(R.string.login);
            setSubTitle(R.string.login);
        }

		passwordContainer.setVisibility(View.VISIBLE);
		passwordConfirmContainer.setVisibility(View.GONE);
		firstNameContainer.setVisibility(View.GONE);
		lastNameContainer.setVisibility(View.GONE);
		dobContainer.setVisibility(View.GONE);

		login.setVisibility(View.GONE);
		forgotPassword.setVisibility(View.VISIBLE);
		create.setVisibility(View.VISIBLE);

		// A new Validator picks up the rules from every annotated field, so the rules for hidden
		// fields are removed right after; otherwise the required name rules would fail on their
		// empty fields.
		validator = new Validator(this);
		validator.setValidationListener(this);

		validator.removeRulesFor(passwordConfirm);
		validator.removeRulesFor(firstName);
		validator.removeRulesFor(lastName);
	}

	/**
	 * Asks for email and date of birth; the password, confirm and name rules are removed so only
	 * the email rules run, and the date is checked afterwards in onValidationSucceeded.
	 */
	private void setupForgotScreen() {
        Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
        t.setScreenName(GA_FORGOTTEN_PASSWORD_SCREEN);
        t.send(new HitBuilders.AppViewBuilder().build());

        if (getDialog() != null) {
            getDialog().setTitle(R.string.login_forgot_password);
        } else {
            ((BaseActivity) getActivity()).setTitle(R.string.login_forgot_password);
            setSubTitle(R.string.login_forgot_password);
        }

		passwordContainer.setVisibility(View.GONE);
		passwordConfirmContainer.setVisibility(View.GONE);
		firstNameContainer.setVisibility(View.GONE);
		lastNameContainer.setVisibility(View.GONE);
		dobContainer.setVisibility(View.VISIBLE);

		login.setVisibility(View.VISIBLE);
		forgotPassword.setVisibility(View.GONE);
		create.setVisibility(View.VISIBLE);

		validator = new Validator(this);
		validator.setValidationListener(this);

		validator.removeRulesFor(password);
		validator.removeRulesFor(passwordConfirm);
		validator.removeRulesFor(firstName);
		validator.removeRulesFor(lastName);

	}

	/**
	 * Shows every field and keeps all annotated rules; the visible confirm container is what marks
	 * this mode for onValidationSucceeded.
	 */
	private void setupCreateScreen() {
        Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
        t.setScreenName(GA_CREATE_ACCOUNT_SCREEN);
        t.send(new HitBuilders.AppViewBuilder().build());

        if (getDialog() != null) {
            getDialog().setTitle(R.string.login_create_account);
        } else {
            ((BaseActivity) getActivity()).setTitle(R.string.login_create_account);
            setSubTitle(R.string.login_create_account);
        }

		passwordContainer.setVisibility(View.VISIBLE);
		passwordConfirmContainer.setVisibility(View.VISIBLE);
		firstNameContainer.setVisibility(View.VISIBLE);
		lastNameContainer.setVisibility(View.VISIBLE);
		dobContainer.setVisibility(View.VISIBLE);

		login.setVisibility(View.VISIBLE);
		forgotPassword.setVisibility(View.VISIBLE);
		create.setVisibility(View.GONE);

		validator = new Validator(this);
		validator.setValidationListener(this);
	}


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added to the menu earlier, so only the Login item added below
        // remains.
        if (menu != null) {
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);

        mLogin = menu.add("Login");
        MenuItemCompat.setShowAsAction(mLogin, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Switches the form back to login in place instead of leaving the screen.
        if (item.getItemId() == mLogin.getItemId()) {
            setupLoginScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDateDialog(View v) {
		datePickerDialog.show(getFragmentManager(), "DATEPICKER_TAG");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Mode buttons rebuild the form, submit hands off to the validator whose callbacks queue
		// the job, and the date field opens the picker; cancel closes the dialog or, when
		// embedded, acts like the back button.
		if (id == forgotPassword.getId()) {
			setupForgotScreen();
		} else if (id == create.getId()) {
			setupCreateScreen();
		} else if (id == login.getId()) {
			setupLoginScreen();
		} else if (id == submit.getId()) {
			validator.validate();
		} else if (id == dob.getId()) {
			showDateDialog(view);
		} else if (id == cancel.getId()) {
            if (getDialog() != null) {
                getDialog().dismiss();
            } else {
                getActivity().onBackPressed();
            }
		}
	}

    /**
     * On success a dialog is closed, while an embedded screen is replaced by the user-editing
     * fragment; on failure the controls disabled in onValidationSucceeded are enabled again and
     * progress is hidden.
     */
    public void onEventMainThread(LoginToken result) {
		if (result != null && result.isSuccessful()) {
            if (getDialog() != null) {
                getDialog().dismiss();
            } else {
                startFragmentTransaction(EditUserFragment.newInstance(), false);
            }
			Toast.makeText(getActivity(), "Login successful.",
					Toast.LENGTH_SHORT).show();

		} else {
			// A failure without a message (a timeout, say) gets the general one.
			Toast.makeText(getActivity(), result.getMessage() != null ? result.getMessage() : "Something went wrong. Please try again.",
					Toast.LENGTH_LONG).show();
            submit.setEnabled(true);
            cancel.setEnabled(true);
            mLoginProgress.setVisibility(View.GONE);
		}
	}

    /**
     * On success a dialog is dismissed, whereas an embedded form re-enables its controls; either
     * way progress is hidden and the form returns to login so the user can sign in with the new
     * password.
     */
    public void onEventMainThread(ForgotPasswordResult result) {
		if (result.isSuccessful()) {
            if (getDialog() != null) {
                getDialog().dismiss();
            } else {
                submit.setEnabled(true);
                cancel.setEnabled(true);
            }
            Toast.makeText(getActivity(),
					"Password reset successful.\nCheck your email for a password reset link.",
					Toast.LENGTH_LONG).show();
            mLoginProgress.setVisibility(View.GONE);
            setupLoginScreen();
		} else {
			Toast.makeText(getActivity(),
					"Something went wrong. Please try again.",
					Toast.LENGTH_LONG).show();
			submit.setEnabled(true);
            cancel.setEnabled(true);
            mLoginProgress.setVisibility(View.GONE);
		}
	}

    /**
     * Same flow as the reset result, but a failure shows the server's message when one is present
     * and the general one otherwise.
     */
    public void onEventMainThread(UserCreateResult result) {
		if (result.isSuccessful()) {
            if (getDialog() != null) {
                getDialog().dismiss();
            } else {
                submit.setEnabled(true);
                cancel.setEnabled(true);
            }
            Toast.makeText(getActivity(),
					"User created successfully.\nCheck your email for an activation link.",
					Toast.LENGTH_LONG).show();
            mLoginProgress.setVisibility(View.GONE);
            setupLoginScreen();
		} else {
			String errorMessage = "Something went wrong. Please try again.";

			if (result.getMessage() != null) {
				errorMessage = result.getMessage();
			}

			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
					.show();
			submit.setEnabled(true);
            cancel.setEnabled(true);
            mLoginProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onValidationFailed(View view, Rule<?> rule) {
		String message = rule.getFailureMessage();
		if (view instanceof EditText) {
			view.requestFocus();
			((EditText) view).setError(message);
		} else {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onValidationSucceeded() {
		// The mode is read from visibility: the confirm container shows only when creating, while
		// the date container shows both when creating and when resetting, so the create check has
		// to come first.
		if (passwordConfirmContainer.getVisibility() == View.VISIBLE) {
			// The date has no annotation, so it is checked here; when it fails the field is marked
			// and no job is queued.
			if (validateDateOfBirth()) {
				// set create account event in ga
                Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("uiAction")
                        .setAction("buttonPress")
                        .setLabel(getActivity().getString(R.string.ga_create_account))
                        .build());
				ACApplication
						.getInstance()
						.getJobManager()
						.addJobInBackground(
								new CreateUserJob(email.getText().toString(),
										password.getText().toString(), firstName
												.getText().toString(), lastName
												.getText().toString(),
										dateOfBirth));
				// Controls stay disabled and progress stays visible until the matching result
				// handler runs.
				submit.setEnabled(false);
                cancel.setEnabled(false);
                mLoginProgress.setVisibility(View.VISIBLE);
			}
		} else if (dobContainer.getVisibility() == View.VISIBLE) {
			// Reset mode sends only the email and the converted date of birth.
			if (validateDateOfBirth()) {
				// set password reset event in ga
                Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder().setCategory("uiAction")
                        .setAction("buttonPress")
                        .setLabel(getActivity().getString(R.string.ga_reset_password))
                        .build());
				ACApplication
						.getInstance()
						.getJobManager()
						.addJobInBackground(
								new ForgotPasswordJob(email.getText()
										.toString(), dateOfBirth));

				submit.setEnabled(false);
                cancel.setEnabled(false);
                mLoginProgress.setVisibility(View.VISIBLE);
			}
		} else {
			// set login event in ga
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("uiAction")
                    .setAction("buttonPress")
                    .setLabel(getActivity().getString(R.string.ga_login))
                    .build());
			ACApplication
					.getInstance()
					.getJobManager()
					.addJobInBackground(
							new LoginJob(email.getText().toString(), password.getText().toString()));

			submit.setEnabled(false);
            cancel.setEnabled(false);
            mLoginProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// Starting from the current time keeps the hour and minutes, which neither format is
		// assumed to use; the display format goes into the field and the submit format into
		// dateOfBirth.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		dob.setText(ACConstants.DOB_DISPLAY_FORMAT.format(calendar.getTime()));
		dateOfBirth = ACConstants.DOB_SUBMIT_FORMAT.format(calendar.getTime());
	}

	/**
	 * Submit-format date sent by the create and reset jobs; empty until a date is picked or
	 * validated.
	 */
	private String dateOfBirth = "";

	/**
	 * Passes only when the field text parses in the display format, so an empty field fails and
	 * gets an error; on success dateOfBirth is rebuilt from the parsed text, overriding the value
	 * set in onDateSet.
	 */
	private boolean validateDateOfBirth() {
		boolean result = false;
		String dobStr = dob.getText().toString();
		try {
			Date d = ACConstants.DOB_DISPLAY_FORMAT.parse(dobStr);

			dateOfBirth = ACConstants.DOB_SUBMIT_FORMAT.format(d);
			result = true;
		} catch (Exception e) {
			dob.setError(getString(R.string.date_error));
		}

		return result;
	}

    /**
     * The order values fix the sequence in which rules are checked: email required, email format,
     * password, minimum length, confirm, then first and last name.
     */
    @Email(order = 2, message = "Must be a valid email address.")
    @Required(order = 1)
    private EditText email;

    /**
     * Marks the field that the confirm field below must match; the text rule rejects anything
     * shorter than 6 characters.
     */
    @Password(order = 3)
    @TextRule(order = 4, minLength = 6, message = "Enter at least 6 characters.")
    private EditText password;

    @ConfirmPassword(order = 5, message = "Passwords do not match.")
    private EditText passwordConfirm;

    private View passwordContainer;

    private View passwordConfirmContainer;

    @Required(order = 6)
    private EditText firstName;

    private View firstNameContainer;

    @Required(order = 7)
    private EditText lastName;

    private View lastNameContainer;

    private EditText dob;

    private View dobContainer;

    private Button login;

    private Button create;

    private Button forgotPassword;

    private Button cancel;

    private Button submit;

    /**
     * Shown while a job is in flight; every result handler hides it again.
     */
    private View mLoginProgress;

    @Override
    public void onDestroyView() {
        // Runs whenever the view is torn down, not only on cancel; without a logged-in user it
        // posts LOGIN_CANCELED so listeners learn no login took place.
        if (!ACApplication.getInstance().isLoggedIn()) {
            EventBus.getDefault().post(new EventResult<>(EventType.LOGIN_CANCELED));
        }

        super.onDestroyView();
    }
}
