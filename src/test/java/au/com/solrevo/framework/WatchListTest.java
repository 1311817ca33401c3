/*
 * Tests the watch list from screen to server: the drawer's watch-list screen, the watch box on an
 * ad's detail, the login prompts a logged-out user gets, and the local store in
 * WatchListItemsTableHelper. Helpers from MyClassifiedsTest create accounts, start the app, log
 * in, open ads and call the server API directly, so tests can compare what the screen shows with
 * what the server has stored. Each watched test uses a fresh account so its list starts empty,
 * while jane's account is only read. tick() and tickWhileLoggedOut() record each watch box's
 * listener in LISTENERS, and the @After method takes any still on the EventBus off it before the
 * next test.
 */
package au.com.solrevo.framework;

import static au.com.solrevo.framework.MyClassifiedsTest.JANE;
import static au.com.solrevo.framework.MyClassifiedsTest.JANE_PASSWORD;
import static au.com.solrevo.framework.MyClassifiedsTest.SEARCH;
import static au.com.solrevo.framework.MyClassifiedsTest.WATCH_LIST;
import static au.com.solrevo.framework.MyClassifiedsTest.back;
import static au.com.solrevo.framework.MyClassifiedsTest.call;
import static au.com.solrevo.framework.MyClassifiedsTest.list;
import static au.com.solrevo.framework.MyClassifiedsTest.logIn;
import static au.com.solrevo.framework.MyClassifiedsTest.newAccount;
import static au.com.solrevo.framework.MyClassifiedsTest.openAd;
import static au.com.solrevo.framework.MyClassifiedsTest.openDrawerItem;
import static au.com.solrevo.framework.MyClassifiedsTest.startApp;
import static au.com.solrevo.framework.MyClassifiedsTest.titles;
import static au.com.solrevo.framework.MyClassifiedsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.fragment.LoginFragment;
import au.com.solrevo.framework.fragment.SearchFragment;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.db.WatchListItemsTableHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

/**
 * The watch list: shown from the drawer, ads added and removed with the detail's watch box, run
 * against the backend stand-in with accounts the tests create (jane's watch list is only read).
 */
public class WatchListTest extends AppTestSupport {

	/**
	 * Server ids of the motorbike and Corolla ads, compared against the ids watchedIds() returns.
	 */
	static final String MOTORBIKE = "1a96c18b60253aa294216e8fde6dbcdc";
	static final String TOYOTA = "e5a2e3e3dd5c2ea203c267d3a23a4d62";
	/**
	 * Static so the static tick helpers can add to it; filled during one test and emptied after
	 * it.
	 */
	static final List<Object> LISTENERS = new ArrayList<Object>();

	@Test
	public void watchTwoAdsThenRemoveOne() {
		// A new account per test keeps its watch list empty at the start, whatever other tests
		// have watched.
		String email = newAccount("watcher");
		ActivityController<MainActivity> main = startApp(null);
		openDrawerItem(main.get(), WATCH_LIST);
		logIn((LoginFragment) main.get().getSupportFragmentManager().findFragmentByTag("yo"), email, "secret123");
		// The list loads asynchronously after login, so the empty-list message is polled for.
		waitFor("the empty watch list", () -> screenText(main.get().getWindow().getDecorView()).contains("No favorite items to display."));

		search(main, "bike");
		for (String ad : new String[] {"Road bike", "Honda"}) {
			ActivityController<ListingDetailActivity> detail = openAd(main, ad);
			CheckBox watch = (CheckBox) detail.get().findViewById(R.id.watch);
			assertFalse(watch.isChecked());
			tick(watch);
			assertTrue(watch.isChecked());
			back(detail, main);
		}

		openDrawerItem(main.get(), WATCH_LIST);
		// Reopening the drawer item reloads the list, so the wait holds until both watched ads
		// have arrived.
		waitFor("the watch list", () -> list(main.get()).getAdapter() != null && list(main.get()).getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Road bike, 56 cm frame", "Honda CB500 motorbike"), titles(list(main.get())));

		// unwatched from its detail, the ad leaves the list
		ActivityController<ListingDetailActivity> detail = openAd(main, "Road bike");
		CheckBox watch = (CheckBox) detail.get().findViewById(R.id.watch);
		assertTrue(watch.isChecked());
		tick(watch);
		assertFalse(watch.isChecked());
		// Back on Main, the list must drop the unwatched ad without being opened from the drawer
		// again.
		back(detail, main);
		assertEquals(Arrays.asList("Honda CB500 motorbike"), titles(list(main.get())));
		// The server's copy must agree: only the motorbike is left.
		assertEquals(Arrays.asList(MOTORBIKE), watchedIds(token(email, "secret123")));
	}

	@Test
	public void loggedOutUserGetsTheLoginDialogBeforeTheWatchList() {
		ActivityController<MainActivity> main = startApp(null);
		openDrawerItem(main.get(), WATCH_LIST);
		LoginFragment login = (LoginFragment) main.get().getSupportFragmentManager().findFragmentByTag("yo");
		assertNotNull(login);
		// No adapter means no list was loaded before login.
		assertNull(list(main.get()).getAdapter());

		logIn(login, JANE, JANE_PASSWORD);
		waitFor("the watch list", () -> list(main.get()).getAdapter() != null);
		// containsAll rather than equality, since only these two ads are required to be on jane's
		// list.
		assertTrue(titles(list(main.get())).containsAll(Arrays.asList("Road bike, 56 cm frame", "Oak dining table with six chairs")));
	}

	@Test
	public void loggedOutTickAsksForLoginThenWatchesOrRestoresOnCancel() {
		String email = newAccount("ticker");
		ActivityController<MainActivity> main = startApp(null);
		// nothing stored as watched, as on a fresh install
		WatchListItemsTableHelper.updateWatchListItems(new ArrayList<ListingSummary>());
		search(main, "Corolla");
		ActivityController<ListingDetailActivity> detail = openAd(main, "Toyota Corolla");
		CheckBox watch = (CheckBox) detail.get().findViewById(R.id.watch);

		// cancelled login: the box shows the stored state again
		tickWhileLoggedOut(watch);
		LoginFragment login = (LoginFragment) detail.get().getSupportFragmentManager().findFragmentByTag("request_login");
		login.getDialog().findViewById(R.id.cancel).performClick();
		// 200 ms for the dialog to close and the box to be reset.
		advance(200);
		assertFalse(watch.isChecked());
		assertTrue(watch.isEnabled());

		// logged in: the ticked ad is watched
		tickWhileLoggedOut(watch);
		logIn((LoginFragment) detail.get().getSupportFragmentManager().findFragmentByTag("request_login"), email, "secret123");
		// The box is enabled again only once the server has answered the toggle.
		waitFor("the watch result", () -> watch.isEnabled());
		assertTrue(watch.isChecked());
		assertTrue(watchedIds(token(email, "secret123")).contains(TOYOTA));
	}

	@Test
	public void loggedOutTickAsksForLoginOnTheScreenInFrontOnly() {
		ActivityController<MainActivity> main = startApp(null);
		search(main, "Corolla");
		ActivityController<ListingDetailActivity> detail = openAd(main, "Toyota Corolla");
		// Saving Main's state leaves it where adding a fragment would throw, so a login dialog
		// aimed at Main instead of the detail screen in front would show up as a subscriber
		// failure.
		main.saveInstanceState(new Bundle());
		Failures failures = new Failures();
		EventBus.getDefault().register(failures);

		tickWhileLoggedOut((CheckBox) detail.get().findViewById(R.id.watch));
		assertNotNull(detail.get().getSupportFragmentManager().findFragmentByTag("request_login"));
		assertNull(main.get().getSupportFragmentManager().findFragmentByTag("request_login"));
		// EventBus reports exceptions from subscribers as SubscriberExceptionEvent, which Failures
		// collects; the list must stay empty.
		assertEquals(new ArrayList<Throwable>(), failures.thrown);
	}

	/** Keeps what the bus's subscribers threw. */
	public static class Failures {
		final List<Throwable> thrown = new ArrayList<Throwable>();

		/**
		 * EventBus finds this subscriber method by its onEvent name and its event type.
		 */
		public void onEvent(SubscriberExceptionEvent e) {
			thrown.add(e.throwable);
		}
	}

	@Test
	public void localWatchListFollowsUpdatesAddsAndRemoves() {
		startApp(null);
		Gson gson = new Gson();
		// Gson builds summaries that carry only an id, which is all the store needs here.
		WatchListItemsTableHelper.updateWatchListItems(Arrays.asList(
				gson.fromJson("{\"id\":\"a\"}", ListingSummary.class), gson.fromJson("{\"id\":\"b\"}", ListingSummary.class)));
		assertTrue(WatchListItemsTableHelper.isWatched("a") && WatchListItemsTableHelper.isWatched("b"));
		// An unknown id and a null id must both count as not watched.
		assertFalse(WatchListItemsTableHelper.isWatched("c") || WatchListItemsTableHelper.isWatched(null));

		WatchListItemsTableHelper.removeFromWatchListItems("a");
		WatchListItemsTableHelper.addToWatchListItems("c");
		assertFalse(WatchListItemsTableHelper.isWatched("a"));
		assertTrue(WatchListItemsTableHelper.isWatched("c"));

		// a fresh list from the server replaces the stored one
		WatchListItemsTableHelper.updateWatchListItems(Arrays.asList(gson.fromJson("{\"id\":\"d\"}", ListingSummary.class)));
		// Nothing from the earlier list or from the single add survives the update.
		assertFalse(WatchListItemsTableHelper.isWatched("b") || WatchListItemsTableHelper.isWatched("c"));
		assertTrue(WatchListItemsTableHelper.isWatched("d"));
	}

	/** Searches from the drawer's Search screen and waits for the results. */
	static void search(ActivityController<MainActivity> main, String keywords) {
		openDrawerItem(main.get(), SEARCH);
		((SearchFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)).onQueryTextSubmit(keywords);
		waitFor("results for " + keywords, () -> list(main.get()).getAdapter() != null && list(main.get()).getAdapter().getCount() > 0);
	}

	/**
	 * A watch box's listener stays on the bus until its toggle is answered and acts on any login
	 * meanwhile; the test's own are taken off after it, so that they don't act on other tests' logins.
	 */
	@After
	public void unregisterWatchListeners() {
		for (Object listener : LISTENERS) {
			// A listener whose toggle was answered has already left the bus, so only those still
			// registered are removed.
			if (EventBus.getDefault().isRegistered(listener)) {
				EventBus.getDefault().unregister(listener);
			}
		}
		LISTENERS.clear();
	}

	/** Taps the watch box once its first second has passed, and waits for the server's answer. */
	static void tick(CheckBox watch) {
		// The box's change listener is private to CompoundButton, so it is read by reflection to
		// be removed after the test.
		LISTENERS.add(ReflectionHelpers.getField(watch, "mOnCheckedChangeListener"));
		// 1100 ms is just over the one second that must pass before a tap is made.
		advance(1100);
		watch.performClick();
		// The box disables itself while its request is out, and the wait ends when it is enabled
		// again.
		assertFalse("disabled until the answer", watch.isEnabled());
		waitFor("the watch result", () -> watch.isEnabled());
	}

	/**
	 * Like tick(), but it does not wait for a server answer, because a logged-out tap opens the
	 * login dialog instead; the last 200 ms let that dialog be shown.
	 */
	static void tickWhileLoggedOut(CheckBox watch) {
		LISTENERS.add(ReflectionHelpers.getField(watch, "mOnCheckedChangeListener"));
		advance(1100);
		watch.performClick();
		advance(200);
	}

	static List<String> watchedIds(String token) {
		List<String> ids = new ArrayList<String>();
		// The response is an object whose watchlist array holds objects with an id field; ids keep
		// the server's order.
		for (JsonElement e : JsonParser.parseString(call("GET", "/api/user/watchlist", null, token))
				.getAsJsonObject().getAsJsonArray("watchlist")) {
			ids.add(e.getAsJsonObject().get("id").getAsString());
		}
		return ids;
	}
}
