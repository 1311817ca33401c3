/*
 * Drives MainActivity's account screens end to end against the StubServer backend started by
 * AppTestSupport. Each test opens the screen through openDrawerEntry0, which sets the controller
 * that close() tears down, then types into the form's EditTexts and taps submit. Field checks are
 * read straight from the EditText errors, since they appear at once; server answers arrive on
 * other threads, so their toasts are awaited with waitFor.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.MainActivity;

/**
 * Create account (drawer entry 0 while logged out) and forgotten password (the login screen).
 * New accounts get unique emails; the forgotten-password tests ask about the seed user, which
 * changes nothing.
 */
public class AccountTest extends AppTestSupport {

	/**
	 * Stays null if a test fails before openDrawerEntry0, which close() allows for.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@After
	public void close() {
		if (controller != null) {
			// Walks the activity down its lifecycle so it does not outlive the test.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void createAccount() {
		openDrawerEntry0();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.password_confirm_container).getVisibility());
		// nanoTime makes the address new on every run, so the create request is not refused as a
		// duplicate.
		String email = "sam" + System.nanoTime() + "@example.com";
		fillCreateForm(email, "pass1234", "pass1234", "Sam", "Ng", "21-11-1979");
		submit();
		waitFor("the account", () -> ShadowToast.showedToast("User created successfully.\nCheck your email for an activation link."));
		// back on the login screen, email and password kept: the stand-in knows the new account
		assertEquals(View.GONE, activity.findViewById(R.id.password_confirm_container).getVisibility());
		// The same fields now go to the login request, which succeeds only if the account was
		// really created.
		submit();
		waitFor("the login", () -> ShadowToast.showedToast("Login successful."));
		// After login the drawer's first entry shows the first and last name given above.
		assertEquals("Sam Ng", ((ListView) activity.findViewById(R.id.nav_drawer)).getAdapter().getItem(0));
	}

	@Test
	public void createAccountChecks() {
		openDrawerEntry0();
		fillCreateForm("", "pass1234", "pass1234", "Sam", "Ng", "21-11-1979");
		submit();
		// Checked without waiting: the form refuses to send, so the error is already set. Each
		// later step mends the field that just failed before breaking the next.
		assertEquals("This field is required.", error(R.id.email));
		type(R.id.email, "sam@example");
		submit();
		assertEquals("Must be a valid email address.", error(R.id.email));
		type(R.id.email, "jane@example.com");
		type(R.id.password, "pass");
		submit();
		assertEquals("Enter at least 6 characters.", error(R.id.password));
		type(R.id.password, "pass1234");
		type(R.id.password_confirm, "pass1243");
		submit();
		assertEquals("Passwords do not match.", error(R.id.password_confirm));
		type(R.id.password_confirm, "pass1234");
		type(R.id.last_name, "");
		submit();
		assertEquals("This field is required.", error(R.id.last_name));
		type(R.id.last_name, "Ng");
		type(R.id.dob, "21/11/79");
		submit();
		assertEquals("Enter a date as dd-mm-yyyy", error(R.id.dob));

		// all good, but the email is taken: the stand-in's message is shown
		type(R.id.dob, "21-11-1979");
		submit();
		waitFor("the answer", () -> ShadowToast.showedToast("An account with this email address already exists."));
		// After a refused request the submit button works again and the form stays in create mode.
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.password_confirm_container).getVisibility());
	}

	@Test
	public void forgotPassword() {
		openForgotScreen();
		type(R.id.email, "jane@example.com");
		// The seed user's email and date of birth, so the reset is accepted.
		type(R.id.dob, "15-06-1985");
		submit();
		waitFor("the answer", () -> ShadowToast.showedToast("Password reset successful.\nCheck your email for a password reset link."));
		// the login screen again
		assertEquals(View.VISIBLE, activity.findViewById(R.id.password_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.dob_container).getVisibility());
	}

	@Test
	public void forgotPasswordChecks() {
		openForgotScreen();
		type(R.id.email, "jane@example");
		type(R.id.dob, "15-06-1985");
		submit();
		assertEquals("Must be a valid email address.", error(R.id.email));
		type(R.id.email, "jane@example.com");
		type(R.id.dob, "1985");
		submit();
		assertEquals("Enter a date as dd-mm-yyyy", error(R.id.dob));

		// a date of birth the stand-in does not match
		type(R.id.dob, "16-06-1985");
		submit();
		// The refusal gives the generic error toast, and the forgot-password form stays up for
		// another try.
		waitFor("the answer", () -> ShadowToast.showedToast("Something went wrong. Please try again."));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dob_container).getVisibility());
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
	}

	private void openDrawerEntry0() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ListView nav = (ListView) activity.findViewById(R.id.nav_drawer);
		// Runs pending main-thread work so the drawer is ready before it is clicked, and again so
		// the chosen screen is shown.
		advance(500);
		nav.performItemClick(nav.getChildAt(0), 0, nav.getItemIdAtPosition(0));
		advance(500);
	}

	/** Drawer entry 0, its Login action, then the login screen's Forgot password button. */
	private void openForgotScreen() {
		openDrawerEntry0();
		shadowOf(activity).clickMenuItem(0);
		advance(500);
		activity.findViewById(R.id.forgot_password).performClick();
		// Forgot password swaps the password field for the date of birth.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dob_container).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.password_container).getVisibility());
	}

	private void fillCreateForm(String email, String password, String confirm, String first, String last, String dob) {
		type(R.id.email, email);
		type(R.id.password, password);
		type(R.id.password_confirm, confirm);
		type(R.id.first_name, first);
		type(R.id.last_name, last);
		type(R.id.dob, dob);
	}

	private void submit() {
		activity.findViewById(R.id.submit).performClick();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Null when the field has no error, so a missing message fails assertEquals as null.
	 */
	private String error(int id) {
		CharSequence e = ((EditText) activity.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}
}
