package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.fragment.EditUserFragment;
import au.com.solrevo.framework.job.UserDetailsJob;
import au.com.solrevo.framework.model.Location;
import au.com.solrevo.framework.model.UserDetails;
import au.com.solrevo.framework.model.db.LocationsTableHelper;

import de.greenrobot.event.EventBus;

/**
 * My details (drawer entry 0 while logged in): shown, edited, saved with PUT /api/user; the suburb
 * auto-completes from /api/location. Each test uses an account it creates.
 */
public class MyDetailsTest extends AppTestSupport {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void editMyDetailsAndReadThemBack() {
		String email = openMyDetailsAsNewUser();
		assertEquals(email, text(R.id.email));
		assertEquals("Pat", text(R.id.first_name));
		assertEquals("03-04-1990", text(R.id.dob));

		type(R.id.first_name, "Patricia");
		type(R.id.contact_phone, "0411222333");
		type(R.id.street_no, "7");
		type(R.id.street_name, "Brunswick Street");
		pickSuburb("fitz", "Fitzroy VIC 3065");
		activity.findViewById(R.id.submit).performClick();
		waitFor("the save", () -> ShadowToast.showedToast("Details updated successfully."));

		// read back from the server: GET /api/user, as the start does
		Recorder got = new Recorder();
		EventBus.getDefault().register(got);
		ACApplication.getInstance().getJobManager().addJobInBackground(new UserDetailsJob(EventType.USER_DETAILS_GET));
		waitFor("GET /api/user", () -> got.details != null);
		EventBus.getDefault().unregister(got);
		assertEquals("Patricia", got.details.getFirstName());
		assertEquals("0411222333", got.details.getContactPhone());
		assertEquals("Brunswick Street", got.details.getStreetName());
		assertEquals("1002", got.details.getSuburbId());
		assertEquals("Fitzroy VIC 3065", got.details.getSuburb());
		assertEquals(email, got.details.getEmail());
	}

	@Test
	public void myDetailsChecks() {
		openMyDetailsAsNewUser();
		type(R.id.first_name, "");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("This field is required.", error(R.id.first_name));

		type(R.id.first_name, "Pat");
		type(R.id.dob, "April 3 1990");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("Enter a date as dd-mm-yyyy", error(R.id.dob));

		// a suggestion picked, then its text changed
		type(R.id.dob, "03-04-1990");
		pickSuburb("carl", "Carlton VIC 3053");
		type(R.id.suburb_name, "Carlton North");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("Suburb name is not valid.", error(R.id.suburb_name));
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void submitBeforeTheDetailsArriveSendsNothing() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		advance(500);
		activity.startFragmentTransaction(EditUserFragment.newInstance(), false);
		activity.getSupportFragmentManager().executePendingTransactions();
		type(R.id.first_name, "Pat");
		type(R.id.last_name, "Lee");
		type(R.id.dob, "03-04-1990");
		type(R.id.suburb_name, "Carlton");
		activity.findViewById(R.id.submit).performClick();
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
	}

	/** The stored suburb's name is found by its whole id, not by an id it begins. */
	@Test
	public void suburbNameByItsWholeId() {
		LocationsTableHelper.insertOrReplaceLocations(Arrays.asList(new Location("10021", "Clifton Hill VIC 3068"),
				new Location("1002", "Fitzroy VIC 3065")));
		UserDetails user = new UserDetails();
		user.setSuburbId("1002");
		assertEquals("Fitzroy VIC 3065", user.getSuburbName());
	}

	@Test
	public void theSuburbListLeavesTheBusOnceItsSuggestionsArrive() {
		openMyDetailsAsNewUser();
		Object suburbs = ((AutoCompleteTextView) activity.findViewById(R.id.suburb_name)).getAdapter();
		pickSuburb("carl", "Carlton VIC 3053");
		assertFalse(EventBus.getDefault().isRegistered(suburbs));
	}

	/** Creates an account through the app's create form, logs in with it and lands on My details. */
	private String openMyDetailsAsNewUser() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ListView nav = (ListView) activity.findViewById(R.id.nav_drawer);
		advance(500);
		nav.performItemClick(nav.getChildAt(0), 0, 0);
		advance(500);
		String email = "pat" + System.nanoTime() + "@example.com";
		type(R.id.email, email);
		type(R.id.password, "pass1234");
		type(R.id.password_confirm, "pass1234");
		type(R.id.first_name, "Pat");
		type(R.id.last_name, "Lee");
		type(R.id.dob, "03-04-1990");
		activity.findViewById(R.id.submit).performClick();
		waitFor("the account", () -> ShadowToast.showedToast("User created successfully.\nCheck your email for an activation link."));
		// the login screen keeps the email and password
		activity.findViewById(R.id.submit).performClick();
		waitFor("the login", () -> ShadowToast.showedToast("Login successful."));
		waitFor("my details", () -> activity.findViewById(R.id.street_name) != null && text(R.id.email).equals(email));
		return email;
	}

	/**
	 * Types into the suburb field after a pause (a search within 500 ms of the last one waits out
	 * the rest, and filling the form counted as one), waits for the suggestions and taps the
	 * first. Robolectric keeps the window hidden, so the drop-down is shown by hand where a device
	 * shows it on the adapter's change.
	 */
	private void pickSuburb(String typed, String label) {
		AutoCompleteTextView suburb = (AutoCompleteTextView) activity.findViewById(R.id.suburb_name);
		suburb.requestFocus();
		try {
			Thread.sleep(600); // the adapter's clock is the real one
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		suburb.setText(typed);
		waitFor("suggestions for " + typed, () -> suburb.getAdapter().getCount() > 0
				&& label.equals(suburb.getAdapter().getItem(0).toString()));
		suburb.showDropDown();
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		advance(100);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals(label, suburb.getText().toString());
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String error(int id) {
		CharSequence e = ((EditText) activity.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Keeps the UserDetails the bus delivers. */
	public static class Recorder {
		volatile UserDetails details;

		public void onEvent(UserDetails d) {
			details = d;
		}
	}
}
