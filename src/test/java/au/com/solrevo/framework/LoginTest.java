/*
 * Robolectric tests drive MainActivity through logging in from the drawer's Login action and from
 * the login dialog, the form's validation and failure answers, logging out, and a stored token the
 * server rejects at startup. The fields are shared by each test's steps: start() fills controller,
 * activity and nav (staleTokenLogsOut fills them itself), so it must run before openDrawerEntry or
 * error, which read them. close() tears down whichever controllers a test built. Waiting relies on
 * waitFor and advance from AppTestSupport.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.activitity.SplashScreenActivity;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.db.UserDetailsTableHelper;
import au.com.solrevo.framework.model.db.WatchListItemsTableHelper;
import au.com.solrevo.framework.util.AppSettings;

/**
 * Log in (the Login action and the login dialog), log out (My details' menu), and a token the
 * server no longer accepts. Uses the seed user jane@example.com, whose data it leaves alone.
 */
public class LoginTest extends AppTestSupport {

	/**
	 * Only staleTokenLogsOut builds the splash, so it stays null in the other tests and close()
	 * skips it.
	 */
	private ActivityController<?> splash;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView nav;

	/**
	 * Null checks are needed because a test may build Main, the splash, or both. Each controller
	 * is taken through pause, stop and destroy in lifecycle order.
	 */
	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (splash != null) {
			splash.pause().stop().destroy();
		}
	}

	@Test
	public void logInAndOut() {
		start();
		openDrawerEntry(0);
		// The drawer's first entry shows an options menu whose item is clicked here to open the
		// login form.
		shadowOf(activity).clickMenuItem(0); // "Login"
		advance(500);
		type(activity.getWindow().getDecorView(), R.id.email, "jane@example.com");
		type(activity.getWindow().getDecorView(), R.id.password, "secret123");
		// The recorder is registered before submitting so it catches the LoginToken the bus
		// delivers. It is unregistered only after both waits, and its token is read below.
		Recorder reply = new Recorder();
		EventBus.getDefault().register(reply);
		activity.findViewById(R.id.submit).performClick();
		waitFor("the login", () -> ShadowToast.showedToast("Login successful."));
		// The login is done only once the details screen shows the email that was entered, not
		// just when the toast appears.
		waitFor("my details", () -> activity.findViewById(R.id.street_name) != null
				&& "jane@example.com".equals(((TextView) activity.findViewById(R.id.email)).getText().toString()));
		EventBus.getDefault().unregister(reply);

		assertTrue(ACApplication.getInstance().isLoggedIn());
		assertEquals("Jane Citizen", nav.getAdapter().getItem(0));
		assertEquals("jane@example.com", UserDetailsTableHelper.getUserDetails().getEmail());
		// her watch list (whatever it holds now) is stored with the login
		for (ListingSummary watched : reply.token.getWatchlist()) {
			// Depends on the Recorder having received a token during the waits; if none arrived,
			// reply.token is null and this loop fails.
			assertTrue(WatchListItemsTableHelper.isWatched(watched.getId()));
		}
		assertEquals("Jane", ((EditText) activity.findViewById(R.id.first_name)).getText().toString());

		// While logged in, the same menu slot now holds Logout.
		shadowOf(activity).clickMenuItem(0); // "Logout"
		advance(500);
		assertTrue(ShadowToast.showedToast("Logout successful."));
		assertFalse(ACApplication.getInstance().isLoggedIn());
		assertEquals("Log in / Register", nav.getAdapter().getItem(0));
		// A visible forgot_password link shows the login form is back after logging out.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.forgot_password).getVisibility());
	}

	@Test
	public void loginDialogOfTheWatchList() {
		start();
		// Opening the watch list while logged out shows a login dialog tagged "yo".
		openDrawerEntry(2); // Watch list, logged out
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("yo");
		assertNotNull(dialog);
		type(dialog.getView(), R.id.email, "jane@example.com");
		type(dialog.getView(), R.id.password, "secret123");
		dialog.getView().findViewById(R.id.submit).performClick();
		waitFor("the login", () -> ShadowToast.showedToast("Login successful."));
		advance(500);
		// A successful login dismisses the dialog, so the tag no longer resolves.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("yo"));
		assertEquals("Jane Citizen", nav.getAdapter().getItem(0));
	}

	@Test
	public void loginChecks() throws Exception {
		start();
		openDrawerEntry(0);
		shadowOf(activity).clickMenuItem(0);
		advance(500);
		View screen = activity.getWindow().getDecorView();
		// Each empty or bad submit checks the next rule in order: email required, email format,
		// password required, then a minimum of 6 characters ("secr" has 4).
		activity.findViewById(R.id.submit).performClick();
		assertEquals("This field is required.", error(R.id.email));
		type(screen, R.id.email, "jane.example.com");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("Must be a valid email address.", error(R.id.email));
		type(screen, R.id.email, "jane@example.com");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("Password is required", error(R.id.password));
		type(screen, R.id.password, "secr");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("Enter at least 6 characters.", error(R.id.password));

		// the stand-in's answer to a wrong password
		type(screen, R.id.password, "secret124");
		activity.findViewById(R.id.submit).performClick();
		waitFor("the answer", () -> ShadowToast.showedToast("Invalid username or password."));
		assertFalse(ACApplication.getInstance().isLoggedIn());
		// After a refused login the submit button is re-enabled and the progress view is hidden.
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());

		// a server that never answers: the login times out (an error with no message) and the form comes back
		type(screen, R.id.password, "secret123");
		// Port 0 binds a free port that is never served, so the request gets no answer and times
		// out. try-with-resources closes the socket only after the timeout wait.
		try (ServerSocket silent = new ServerSocket(0)) {
			// pointAt swaps the LOGIN URL and returns the previous path. The finally block
			// restores it right after the click, even if the click throws.
			String path = pointAt(EventType.LOGIN, "https://127.0.0.1:" + silent.getLocalPort() + "/api/user/login");
			try {
				activity.findViewById(R.id.submit).performClick();
			} finally {
				pointAt(EventType.LOGIN, path);
			}
			// Submit stays disabled while the request is pending.
			assertFalse(activity.findViewById(R.id.submit).isEnabled());
			waitFor("the timeout", () -> activity.findViewById(R.id.submit).isEnabled());
		}
		assertTrue(ShadowToast.showedToast("Something went wrong. Please try again."));
		assertFalse(ACApplication.getInstance().isLoggedIn());
		assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
	}

	/** A token the server no longer accepts (401 on GET /api/user at the start) logs the app out. */
	@Test
	public void staleTokenLogsOut() {
		AppSettings settings = AppSettings.getInstance(ACApplication.getAppContext());
		// Both settings are written before the splash is built, so its startup check sees a
		// logged-in user.
		settings.set(AppSettings.Key.LOGIN_TOKEN, "token-the-server-forgot");
		settings.set(AppSettings.Key.USER_FULL_NAME, "Old Name");
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		waitFor("the logout", () -> !ACApplication.getInstance().isLoggedIn());
		// After the logout, time is advanced so the splash starts Main; its intent is taken from
		// the splash's started activities.
		advance(2000);
		Intent main = shadowOf(splash.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		activity = controller.get();
		nav = (ListView) activity.findViewById(R.id.nav_drawer);
		assertEquals("Log in / Register", nav.getAdapter().getItem(0));
	}

	/** Keeps the LoginToken the bus delivers. */
	public static class Recorder {
		/**
		 * The field is volatile because it is written on whatever thread posts the event and read
		 * by the test thread.
		 */
		volatile LoginToken token;

		public void onEvent(LoginToken t) {
			token = t;
		}
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		nav = (ListView) activity.findViewById(R.id.nav_drawer);
	}

	/**
	 * Time is advanced before and after the click so queued main-looper work can run.
	 * getChildAt(position) relies on the drawer's rows being laid out.
	 */
	private void openDrawerEntry(int position) {
		advance(500);
		nav.performItemClick(nav.getChildAt(position), position, nav.getItemIdAtPosition(position));
		advance(500);
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the field has no error, so the assertion then fails with a clear mismatch.
	 */
	private String error(int id) {
		CharSequence e = ((EditText) activity.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}
}
