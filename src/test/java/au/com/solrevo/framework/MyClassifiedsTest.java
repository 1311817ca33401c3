/*
 * Robolectric tests cover My classifieds: listing the user's ads after logging in, renewing,
 * deleting with a reason and price, editing through the wizard, and the delete job's request URL.
 * Most tests start through startApp, which runs the splash and then Main, optionally with a
 * server-issued token. The static helpers locate the GridView in content_frame, find ads by title
 * prefix, and move between Main and the detail activity. openAd and back step both controllers
 * through their lifecycles in the order Android uses. Each test changes a different ad of the seed
 * account so the tests don't disturb each other. The helpers are static for use by other tests.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.EditAdActivity;
import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.activitity.SplashScreenActivity;
import au.com.solrevo.framework.fragment.LoginFragment;
import au.com.solrevo.framework.fragment.MyClassifiedDeleteDialogFragment;
import au.com.solrevo.framework.fragment.PlaceAdDetailsFragment;
import au.com.solrevo.framework.fragment.SearchFragment;
import au.com.solrevo.framework.job.MyClassifiedJob;
import au.com.solrevo.framework.job.RenewListingJob;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.MyClassifiedDeleteResult;
import au.com.solrevo.framework.model.RenewResult;
import au.com.solrevo.framework.util.AppSettings;

import de.greenrobot.event.EventBus;

/**
 * My classifieds, renew, delete and edit my ad, run from the drawer against the backend stand-in as
 * the seed user jane, whose own ads only these tests change: the tablet is renewed, the desk lamp
 * deleted, the mountain bike edited; the armchair stays as seeded.
 */
public class MyClassifiedsTest extends AppTestSupport {

	static final String JANE = "jane@example.com";
	static final String JANE_PASSWORD = "secret123";
	/**
	 * Ids of the seed account's ads; the first test checks every listed id is among them.
	 */
	static final List<String> JANES_ADS = Arrays.asList("60bf4f748c195c3a38c05c14e8e79596",
			"88b848fb9a462a5112d68f3178d94707", "58e88b98335955235127cf4d1379bdd4", "00dfe546ee052d25e882867d8d68936e");
	/**
	 * Drawer positions passed to openDrawerItem.
	 */
	static final int WATCH_LIST = 2;
	static final int MY_CLASSIFIEDS = 3;
	static final int SEARCH = 5;

	@Test
	public void loggedOutUserLogsInThenSeesOwnAdsOnce() {
		ActivityController<MainActivity> main = startApp(null);
		openDrawerItem(main.get(), MY_CLASSIFIEDS);

		// the login dialog first; nothing is listed until the user logs in
		LoginFragment login = (LoginFragment) main.get().getSupportFragmentManager().findFragmentByTag("yo");
		assertNotNull(login);
		// Nothing is loaded before logging in, so the list has no adapter yet.
		assertNull(list(main.get()).getAdapter());
		logIn(login, JANE, JANE_PASSWORD);

		waitFor("my classifieds", () -> list(main.get()).getAdapter() != null && list(main.get()).getAdapter().getCount() > 0);
		List<String> ids = new ArrayList<String>();
		for (ListingSummary ad : ads(list(main.get()))) {
			ids.add(ad.getId());
		}
		// A set that is smaller than the list means a duplicate. For example, ids [a, b, a] give a
		// set of 2 against 3 entries.
		assertEquals("each ad once", new HashSet<String>(ids).size(), ids.size());
		assertTrue(ids.toString(), JANES_ADS.containsAll(ids));
		assertTrue(titles(list(main.get())).containsAll(Arrays.asList("Vintage armchair", "Tablet computer 10 inch")));
	}

	@Test
	public void renewShowsNewExpiryAndRenewalsLeft() {
		ActivityController<MainActivity> main = startApp(token(JANE, JANE_PASSWORD));
		openDrawerItem(main.get(), MY_CLASSIFIEDS);
		waitFor("my classifieds", () -> position(list(main.get()), "Tablet") >= 0);

		ActivityController<ListingDetailActivity> detail = openAd(main, "Tablet");
		View screen = detail.get().getWindow().getDecorView();
		Button renew = (Button) screen.findViewById(R.id.renew);
		// Before the renew, one renewal remains and the button is enabled.
		assertTrue(screenText(screen).contains("1 renewal remaining"));
		assertTrue(renew.isEnabled());
		renew.performClick();

		// The expected expiry is today plus 30 days, formatted as two-digit day and month and a
		// four-digit year.
		String newExpiry = "Expires " + LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
		waitFor("renewed", () -> screenText(screen).contains("No renewals remaining"));
		assertEquals(newExpiry, ((TextView) screen.findViewById(R.id.renew_title)).getText().toString());
		// With no renewals left the button is disabled.
		assertFalse(renew.isEnabled());

		// back in my classifieds, the ad's row shows the new expiry too
		back(detail, main);
		GridView list = list(main.get());
		// The row is built fresh from the adapter, so the check doesn't depend on which children
		// are laid out.
		View row = list.getAdapter().getView(position(list, "Tablet"), null, list);
		assertTrue(screenText(row), screenText(row).contains(newExpiry));
	}

	@Test
	public void deleteWithReasonFromLongPress() {
		ActivityController<MainActivity> main = startApp(token(JANE, JANE_PASSWORD));
		openDrawerItem(main.get(), MY_CLASSIFIEDS);
		waitFor("my classifieds", () -> position(list(main.get()), "Desk lamp") >= 0);

		GridView list = list(main.get());
		int row = position(list, "Desk lamp");
		// The listener is invoked directly with a null view to start selection mode. Then the
		// contextual action bar's delete item is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		clickActionItem(main.get(), R.id.action_delete);
		MyClassifiedDeleteDialogFragment dialog = (MyClassifiedDeleteDialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("delete");
		View form = dialog.getDialog().getWindow().getDecorView();
		Spinner reason = (Spinner) form.findViewById(R.id.your_reason);
		// Reasons are loaded asynchronously, so the spinner has no adapter at first.
		waitFor("reasons", () -> reason.getAdapter() != null);
		assertEquals("[Sold it, No longer available, Other]", reasons(reason).toString());
		// another screen's drop-down leaves the reasons
		EventBus.getDefault().post(new Gson().fromJson("{\"name\":\"Price Types\",\"values\":[{\"id\":\"p\",\"title\":\"Free\"}]}", DropDown.class));
		assertEquals("[Sold it, No longer available, Other]", reasons(reason).toString());
		// The first reason, "Sold it", shows the price field.
		reason.setSelection(0);
		advance(100);
		EditText price = (EditText) form.findViewById(R.id.the_price);
		assertEquals(View.VISIBLE, price.getVisibility());
		price.setText("20");
		// Started-activity intents are drained so the assertion below sees only what the delete
		// starts.
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
		}
		form.findViewById(R.id.yes).performClick();

		waitFor("removed", () -> position(list(main.get()), "Desk lamp") < 0);
		advance(500);
		// A successful delete dismisses the dialog.
		assertFalse(dialog.isAdded());
		assertNull("no other ad opens", shadowOf(main.get()).getNextStartedActivity());

		// nor does the search find it
		openDrawerItem(main.get(), SEARCH);
		((SearchFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)).onQueryTextSubmit("Desk lamp");
		waitFor("search", () -> "No listings found for Desk lamp".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editedTitleIsSavedAndShownInDetail() {
		ActivityController<MainActivity> main = startApp(token(JANE, JANE_PASSWORD));
		openDrawerItem(main.get(), MY_CLASSIFIEDS);
		waitFor("my classifieds", () -> position(list(main.get()), "Mountain bike") >= 0);
		ActivityController<ListingDetailActivity> detail = openAd(main, "Mountain bike");

		// the wizard opens filled with the ad
		shadowOf(detail.get()).clickMenuItem(R.id.action_edit);
		Intent intent = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(EditAdActivity.class.getName(), intent.getComponent().getClassName());
		// The detail is paused and stopped, as it would be while covered by the edit activity.
		detail.pause().stop();
		ActivityController<EditAdActivity> edit = Robolectric.buildActivity(EditAdActivity.class, intent).setup();
		advance(500);
		View wizard = edit.get().getWindow().getDecorView();
		assertTrue(screenText(wizard), screenText(wizard).contains("Bikes"));
		assertTrue(screenText(wizard).contains("Mountain bike, medium frame"));

		ListView rows = (ListView) wizard.findViewById(R.id.place_ad_list);
		// The wizard's third row opens the title dialog found below by its fragment class.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		advance(200);
		View title = dialogOf(edit.get(), PlaceAdDetailsFragment.class).getDialog().getWindow().getDecorView();
		((EditText) title.findViewById(R.id.ad_title)).setText("Mountain bike, large frame");
		title.findViewById(R.id.save_ad_title).performClick();
		advance(200);
		wizard.findViewById(R.id.submit).performClick();

		waitFor("saved", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Congratulations your Edit was successful".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The success alert's positive button finishes the edit activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(100);
		assertTrue(edit.get().isFinishing());
		edit.pause().stop().destroy();

		// the detail reloads the ad
		detail.restart().resume();
		View screen = detail.get().getWindow().getDecorView();
		waitFor("new title", () -> "Mountain bike, large frame".equals(((TextView) screen.findViewById(R.id.title)).getText().toString()));

		// my classifieds reloads too, and its ads open as before
		back(detail, main);
		waitFor("reloaded", () -> position(list(main.get()), "Mountain bike, large frame") >= 0);
		// The prefix "Mountain bike" also matches the new title, because position() compares title
		// starts.
		detail = openAd(main, "Mountain bike");
		assertEquals("Mountain bike, large frame", ((TextView) detail.get().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void deleteReasonsFollowTheAdKindAndPriceIsAskedForSoldOrBought() {
		ActivityController<MainActivity> main = startApp(token(JANE, JANE_PASSWORD));
		Gson gson = new Gson();
		// Each case pairs a summary's JSON with the reasons expected for it. A wanted ad gets the
		// Bought reasons and an offered ad gets the Sold ones.
		String[][] cases = {
				{"{\"id\":\"x\",\"wantedAd\":true}", "[Bought it, No longer needed, Other]"},
				{"{\"id\":\"x\",\"wantedAd\":false}", "[Sold it, No longer available, Other]"}};
		for (String[] each : cases) {
			// The dialog is shown directly from a parsed summary, without the list.
			MyClassifiedDeleteDialogFragment dialog = MyClassifiedDeleteDialogFragment.newInstance(gson.fromJson(each[0], ListingSummary.class));
			dialog.show(main.get().getSupportFragmentManager(), "delete");
			advance(100);
			View form = dialog.getDialog().getWindow().getDecorView();
			Spinner reason = (Spinner) form.findViewById(R.id.your_reason);
			EditText price = (EditText) form.findViewById(R.id.the_price);
			// The wait checks for the expected titles as well as an adapter, because the adapter
			// may still hold an earlier list.
			waitFor("reasons", () -> reason.getAdapter() != null && reasons(reason).toString().equals(each[1]));
			reason.setSelection(0);
			advance(100);
			// The first reason shows the price field and the second hides it.
			assertEquals("price asked for " + reasons(reason).get(0), View.VISIBLE, price.getVisibility());
			reason.setSelection(1);
			advance(100);
			assertEquals(View.GONE, price.getVisibility());
			form.findViewById(R.id.cancel).performClick();
			advance(100);
		}

		// the price cleared, then a reason that hides it: none is sent, the server answers (x is no ad of jane's), the buttons come back
		MyClassifiedDeleteDialogFragment dialog = MyClassifiedDeleteDialogFragment.newInstance(gson.fromJson(cases[1][0], ListingSummary.class));
		dialog.show(main.get().getSupportFragmentManager(), "delete");
		advance(100);
		Spinner reason = (Spinner) dialog.getDialog().findViewById(R.id.your_reason);
		waitFor("reasons", () -> reason.getAdapter() != null && reasons(reason).toString().equals(cases[1][1]));
		((EditText) dialog.getDialog().findViewById(R.id.the_price)).setText("");
		reason.setSelection(1);
		advance(100);
		Button yes = (Button) dialog.getDialog().findViewById(R.id.yes);
		yes.performClick();
		// Yes is disabled while the request is pending and is re-enabled once the server answers.
		assertFalse(yes.isEnabled());
		waitFor("answer", () -> yes.isEnabled());
	}

	@Test
	public void deleteRequestCarriesThePricePaidOnlyWhenAboveZero() {
		// A price of 12.5 is sent as pricePaid=12.50. A price of 0 or null leaves the parameter
		// out.
		String[][] cases = {{"12.5", "/api/listing/ad1?removalReason=sold&pricePaid=12.50"},
				{"0", "/api/listing/ad1?removalReason=sold"}, {null, "/api/listing/ad1?removalReason=sold"}};
		for (String[] each : cases) {
			MyClassifiedJob job = new MyClassifiedJob(new MyClassifiedDeleteResult("ad1", "sold", each[0] == null ? null : Double.valueOf(each[0])));
			// The URL is read from the job's private field by reflection, then compared with
			// getUrl applied to the expected path.
			String url = ReflectionHelpers.getField(job, "mUrl");
			assertEquals("price " + each[0], ACApplication.getInstance().getUrl(each[1]), url);
		}
	}

	@Test
	public void renewRefusedByTheServerReportsFailureForThatAd() {
		startApp(token(JANE, JANE_PASSWORD));
		RenewResults renewed = new RenewResults();
		// The listener is registered before the job is queued so the result can't be missed. The
		// finally block unregisters it even if the wait fails.
		EventBus.getDefault().register(renewed);
		try {
			// the Oak dining table is not jane's
			ACApplication.getInstance().getJobManager().addJobInBackground(new RenewListingJob("aa0822362392c86c663989be24b9cfcf"));
			waitFor("renew result", () -> renewed.results.size() > 0);
		} finally {
			EventBus.getDefault().unregister(renewed);
		}
		List<RenewResult> results = renewed.results;
		assertFalse(results.get(0).isSuccess());
		assertEquals("aa0822362392c86c663989be24b9cfcf", results.get(0).getListingId());
		// Only a failure is checked here; it must not stay behind as a sticky event.
		assertNull("a failure is not kept sticky", EventBus.getDefault().getStickyEvent(RenewResult.class));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletInLandscapeDeletingTheLastAdThenResumingOpensNothing() throws Exception {
		// A fresh account with a single ad makes this ad the last one in the list.
		String token = SearchTest.newAccount();
		String id = SearchTest.place(token, "Lone quokka tent", SearchTest.CAMPING, SearchTest.FREE, SearchTest.OFFERING, null, "1001");
		ActivityController<MainActivity> main = startApp(token);
		try {
			openDrawerItem(main.get(), MY_CLASSIFIEDS);
			waitFor("the ad in the pane", () -> main.get().getSupportFragmentManager().findFragmentById(R.id.details_fragment) != null);
			// A successful delete result is posted directly rather than asking the server, and the
			// list then empties to 0. The following pause and resume must not throw.
			MyClassifiedDeleteResult deleted = new MyClassifiedDeleteResult(id, null, null);
			deleted.setSuccess(true);
			EventBus.getDefault().post(deleted);
			assertEquals(0, list(main.get()).getAdapter().getCount());
			main.pause().resume();
			advance(300);
		} finally {
			main.pause().stop().destroy();
			// The ad is removed on the server in finally so it doesn't linger when the test fails.
			call("DELETE", "/api/listing/" + id + "?removalReason=x&pricePaid=0", null, token);
		}
	}

	/** Collects the renew results posted on the bus. */
	public static class RenewResults {
		final List<RenewResult> results = new ArrayList<RenewResult>();

		/**
		 * Delivered on the main thread, so the list is filled there and read after waitFor.
		 */
		public void onEventMainThread(RenewResult result) {
			results.add(result);
		}
	}

	// ---- helpers (also used by WatchListTest)

	/** Starts the app from its launcher (splash, then Main), logged in with the token when one is given. */
	static ActivityController<MainActivity> startApp(String token) {
		// The token is stored before the splash is built, so startup treats the user as logged in.
		if (token != null) {
			AppSettings.getInstance(RuntimeEnvironment.getApplication()).set(AppSettings.Key.LOGIN_TOKEN, token);
		}
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Time is advanced so the splash starts Main, whose intent is taken from the splash's
		// started activities.
		advance(2000);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		advance(500);
		return main;
	}

	static void openDrawerItem(MainActivity activity, int position) {
		ListView nav = (ListView) activity.findViewById(R.id.nav_drawer);
		// The item id passed equals the position.
		nav.performItemClick(nav.getChildAt(position), position, position);
		advance(200);
	}

	/** Fills in and submits the login dialog. */
	static void logIn(LoginFragment login, String email, String password) {
		View form = login.getDialog().getWindow().getDecorView();
		((EditText) form.findViewById(R.id.email)).setText(email);
		((EditText) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.submit).performClick();
		// The login counts as done only when the app is logged in and the dialog has been removed.
		waitFor("login", () -> ACApplication.getInstance().isLoggedIn() && !login.isAdded());
	}

	static GridView list(FragmentActivity activity) {
		// Assumes the fragment in content_frame has a search_result GridView; otherwise this
		// throws NullPointerException.
		return (GridView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.search_result);
	}

	static List<ListingSummary> ads(GridView list) {
		List<ListingSummary> ads = new ArrayList<ListingSummary>();
		// A list with no adapter yields an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ads.add((ListingSummary) list.getAdapter().getItem(i));
		}
		return ads;
	}

	static List<String> titles(GridView list) {
		List<String> titles = new ArrayList<String>();
		for (ListingSummary ad : ads(list)) {
			titles.add(ad.getTitle());
		}
		return titles;
	}

	/**
	 * Returns the first index whose title starts with the prefix, or -1 if none does. For example,
	 * "Tablet" matches "Tablet computer 10 inch".
	 */
	static int position(GridView list, String titleStart) {
		List<String> titles = titles(list);
		for (int i = 0; i < titles.size(); i++) {
			if (titles.get(i).startsWith(titleStart)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the ad in Main's list and opens the detail activity the app starts; Main is stopped. */
	static ActivityController<ListingDetailActivity> openAd(ActivityController<MainActivity> main, String titleStart) {
		// Started-activity intents are drained so the intent read below comes from this tap.
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
		}
		GridView list = list(main.get());
		int position = position(list, titleStart);
		assertTrue(titleStart + " in " + titles(list), position >= 0);
		list.performItemClick(list.getChildAt(position), position, position);
		// peek waits without consuming the intent that is taken next.
		waitFor("the detail to start", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ListingDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Main is paused, the detail is set up, and then Main is stopped, the same order Android
		// uses when one activity starts another.
		main.pause();
		ActivityController<ListingDetailActivity> detail = Robolectric.buildActivity(ListingDetailActivity.class, intent).setup();
		main.stop();
		advance(200);
		return detail;
	}

	/** The back key on the detail: it closes and Main comes back. */
	static void back(ActivityController<ListingDetailActivity> detail, ActivityController<MainActivity> main) {
		detail.get().onBackPressed();
		assertTrue(detail.get().isFinishing());
		// The reverse order: pause the detail, restart and resume Main, then stop and destroy the
		// detail.
		detail.pause();
		main.restart().resume();
		detail.stop().destroy();
		advance(200);
	}

	/** Clicks the contextual action bar's item with this id. */
	static void clickActionItem(FragmentActivity activity, int itemId) {
		View item = findActionItem(activity.getWindow().getDecorView(), itemId);
		assertNotNull("action item shown", item);
		item.performClick();
		advance(200);
	}

	/**
	 * Searches depth-first and returns the first matching action item, or null.
	 */
	private static View findActionItem(View view, int itemId) {
		if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findActionItem(((ViewGroup) view).getChildAt(i), itemId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first fragment of the type, or null. A matching fragment that is not a
	 * DialogFragment fails the cast.
	 */
	static DialogFragment dialogOf(FragmentActivity activity, Class<?> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (DialogFragment) f;
			}
		}
		return null;
	}

	/**
	 * Assumes an adapter is set and its items are DropDownValue.
	 */
	static List<String> reasons(Spinner reason) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < reason.getAdapter().getCount(); i++) {
			titles.add(((DropDownValue) reason.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** A login token the server issues for this account. */
	static String token(String email, String password) {
		// Returns the "token" field of the login answer.
		String answer = call("POST", "/api/user/login", "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}", null);
		return JsonParser.parseString(answer).getAsJsonObject().get("token").getAsString();
	}

	/** A new account of the test's own on the server; returns its email. */
	static String newAccount(String name) {
		// The nanoTime suffix gives each call its own email. The password is always secret123.
		String email = name + System.nanoTime() + "@example.com";
		call("POST", "/api/user", "{\"email\":\"" + email + "\",\"password\":\"secret123\",\"firstName\":\"Test\",\"lastName\":\""
				+ name + "\",\"dateOfBirth\":\"1990-01-01\"}", null);
		return email;
	}

	/** One call to the server stand-in (self-signed certificate); the answer's body, failing on an error status. */
	static String call(String method, String path, String body, String token) {
		// The request's bytes are decoded as UTF-8. Any exception becomes an AssertionError so the
		// calling test fails.
		try {
			return new String(request(method, path, token, body), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
