/*
 * Drives the search screen of MainActivity under Robolectric against a live server that holds 36
 * listings this class places with the word quokka. The tests cover keyword search, the filters the
 * drawer builds, facet check-lists, paged loading, the grid switch, clear all and failures.
 * placeQuokkas makes one account and its listings before any test, and removeQuokkas deletes them
 * by the ids kept in MINE. Each test opens Search through openSearch, and every activity it starts
 * is kept in STARTED and ended after the test, so its fragments stop taking later tests' events.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.ServerError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.fragment.SearchContextMenuFragment;
import au.com.solrevo.framework.fragment.SearchFragment;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.SearchFilters;
import au.com.solrevo.framework.model.SearchResult;
import au.com.solrevo.framework.util.AppSettings;

import de.greenrobot.event.EventBus;

/**
 * Search (drawer SEARCH): keywords from the empty form and the filter drawer, filters, paging,
 * the list/grid switch, clear all; and the rules it rests on.
 */
public class SearchTest extends AppTestSupport {

	/**
	 * Ids sent as categoryId, priceType and purpose when listings are placed, and expected back in
	 * the drawer's built filters; the assertions list the price types in the order CONTACT, FREE,
	 * RANGE, SINGLE, SWAP.
	 */
	static final String FREE = "3da02c713011451f8ba78aefe262d3c2";
	private static final String SINGLE = "0e237c7f3d684a7bb9579c7ab092e377";
	private static final String RANGE = "3016127e556a4a8b870313343e97a9e3";
	private static final String CONTACT = "ff0cd0d2064146d6abf2c3e2f34318b7";
	private static final String SWAP = "bcbe0777eae44579b9d99508b1ff755a";
	static final String OFFERING = "0fad306740ff4db7bf2d05de428fc825";
	private static final String WANTING = "5315929b2e094ac78cc90ec07a868454";
	static final String CAMPING = "664d52ac812619a3f00e9ec863222784";
	private static final String BIKES = "3b0758054aafc24e18b3eee74a4e1dc6";

	/**
	 * Login token of the account made in placeQuokkas; that account owns every listing in MINE and
	 * deletes them again.
	 */
	private static String token;
	private static final List<String> MINE = new ArrayList<>();

	/**
	 * Own listings with the word "quokka": 31 free tents offered (the filter combination's match)
	 * and 5 that it leaves out.
	 */
	@BeforeClass
	public static void placeQuokkas() throws Exception {
		token = newAccount();
		for (int i = 1; i <= 31; i++) {
			// Odd i go to suburb 1007 and even i to 1001, so of the 31 tents 16 land in 1007 and
			// 15 in 1001; the five below are all in 1001, giving the 20 and 16 the drawer shows as
			// VIC (20) and NSW (16).
			MINE.add(place(token, "Quokka tent " + i, CAMPING, FREE, OFFERING, null, i % 2 == 0 ? "1001" : "1007"));
		}
		// The five the free, offered, Camping combination leaves out: one by ad type, two by price
		// type, two by category; Camping comes to 31 + 3 = 34 and Bikes to 2.
		MINE.add(place(token, "Wanted: quokka tent", CAMPING, FREE, WANTING, null, "1001"));
		MINE.add(place(token, "Quokka stove", CAMPING, SINGLE, OFFERING, "50", "1001"));
		MINE.add(place(token, "Quokka lantern", CAMPING, SINGLE, OFFERING, "20", "1001"));
		MINE.add(place(token, "Quokka bike", BIKES, FREE, OFFERING, null, "1001"));
		MINE.add(place(token, "Quokka bike helmet", BIKES, FREE, OFFERING, null, "1001"));
	}

	@AfterClass
	public static void removeQuokkas() throws Exception {
		for (String id : MINE) {
			// Deletion needs a removal reason and a price paid in the query; the answer is
			// ignored.
			call("DELETE", "/api/listing/" + id + "?removalReason=x&pricePaid=0", token, null, null);
		}
	}

	/**
	 * One session through the whole flow: 36 keyword matches give a first page of 30, the drawer
	 * narrows them to the 31 free offered tents, and scrolling brings the 31st. The finally block
	 * clears the filters and sets the grid size back to 1, because the setting is stored and would
	 * otherwise carry into later tests.
	 */
	@Test
	public void searchWithKeywordsFiltersAndPaging() throws Exception {
		MainActivity main = openSearch();
		try {
			View content = main.findViewById(R.id.content_frame);
			View drawer = main.findViewById(R.id.ctx_drawer);
			GridView grid = (GridView) content.findViewById(R.id.search_result);

			// keywords from the empty form: the first page of all 36
			((EditText) content.findViewById(R.id.keywords)).setText("quokka");
			content.findViewById(R.id.search).performClick();
			waitFor("the first page", () -> grid.getAdapter() != null);
			assertEquals(30, grid.getAdapter().getCount());
			assertEquals("quokka", main.getSupportActionBar().getTitle());

			// the filter drawer's check-lists come from the result's facets
			main.getDrawerLayout().openDrawer(Gravity.RIGHT, false);
			// Opened without animation, so isDrawerOpen holds at once without advancing the clock.
			assertTrue(main.getDrawerLayout().isDrawerOpen(Gravity.RIGHT));
			String filters = screenText(drawer);
			// The counts come from the facets of the unfiltered keyword result: 34 Camping and 2
			// Bikes of the 36.
			assertTrue(filters, filters.contains("Camping (34)") && filters.contains("Bikes (2)"));
			assertTrue(filters, filters.contains("VIC (20)") && filters.contains("NSW (16)"));

			// a filter combination: free only, offered only, in Camping
			for (int id : new int[] {R.id.price_single, R.id.price_range, R.id.price_contact, R.id.price_swap_trade, R.id.ad_type_wanting}) {
				// After clear all every price type and ad type is checked, so each click unchecks
				// one, leaving only free prices and offered ads.
				drawer.findViewById(id).performClick();
			}
			checkedText(drawer.findViewById(R.id.category_container), "Camping (34)").performClick();
			((EditText) drawer.findViewById(R.id.keywords)).setText("quokka");
			// The current adapter is kept so the wait can tell the filtered result from the first
			// one by identity.
			ListAdapter first = grid.getAdapter();
			drawer.findViewById(R.id.search).performClick();
			waitFor("the filtered result", () -> grid.getAdapter() != first);
			// 31 match, so again a full first page of 30 with one left for the next page.
			assertEquals(30, grid.getAdapter().getCount());

			// scrolling down loads the second page with the same keywords and filters
			grid.setSelection(29);
			waitFor("the second page", () -> grid.getAdapter().getCount() > 30);
			// The extra 500 ms before the exact count means a page loaded twice would show as more
			// than 31.
			advance(500);
			assertEquals(31, grid.getAdapter().getCount());
			// Each of the 31 must be a free tent, so the second page kept the keyword and all
			// three filters.
			for (int i = 0; i < 31; i++) {
				ListingSummary s = (ListingSummary) grid.getAdapter().getItem(i);
				assertTrue(s.getTitle(), s.getTitle().startsWith("Quokka tent") && s.getPrice().equals("Free"));
			}

			// the list/grid switch is kept in the settings
			shadowOf(main).clickMenuItem(R.id.action_switch_view);
			advance(100);
			assertEquals(2, AppSettings.getInstance(main).getInt(AppSettings.Key.LISTING_GRID_SIZE, 1));
			assertEquals(2, grid.getNumColumns());

			// an empty keyword in the drawer searches nothing; a keyword that matches nothing says so
			((EditText) drawer.findViewById(R.id.keywords)).setText("");
			ListAdapter shown = grid.getAdapter();
			drawer.findViewById(R.id.search).performClick();
			advance(1000);
			// The same adapter instance a second later shows that the empty keyword brought no new
			// result.
			assertSame(shown, grid.getAdapter());
			((EditText) drawer.findViewById(R.id.keywords)).setText("quokkaplatypus");
			drawer.findViewById(R.id.search).performClick();
			waitFor("no result", () -> ShadowToast.showedToast("No listings found for quokkaplatypus"));
		} finally {
			shadowOf(main).clickMenuItem(R.id.action_clear_all);
			AppSettings.getInstance(main).set(AppSettings.Key.LISTING_GRID_SIZE, 1);
		}
	}

	@Test
	public void filtersBuiltFromTheDrawerAndClearAll() throws Exception {
		MainActivity main = openSearch();
		View drawer = main.findViewById(R.id.ctx_drawer);
		SearchContextMenuFragment filters = drawerFragment(main);
		// The price-type and ad-type lists come from the drop-downs request; until the built
		// filters name classified purpose, the checks below would see an unfinished state.
		waitFor("the drop-downs", () -> json(filters.createSearchFilters()).contains("classified purpose"));

		// at first: every price type and ad type, nothing else
		assertEquals("[{name=price type, values=[" + CONTACT + ", " + FREE + ", " + RANGE + ", " + SINGLE + ", " + SWAP + "]}, "
				+ "{name=classified purpose, values=[" + OFFERING + ", " + WANTING + "]}]", json(filters.createSearchFilters()));

		// images, a price range, the last 3 days, some price types and one ad type
		Thread.sleep(600); // price typed within 500 ms of a reset is not kept
		// Each click toggles: images go on, free and swap-trade come off the full default set of
		// price types, and wanting comes off the ad types.
		drawer.findViewById(R.id.contains_images).performClick();
		drawer.findViewById(R.id.price_free).performClick();
		drawer.findViewById(R.id.price_swap_trade).performClick();
		drawer.findViewById(R.id.ad_type_wanting).performClick();
		((EditText) drawer.findViewById(R.id.price_min)).setText("10");
		((EditText) drawer.findViewById(R.id.price_max)).setText("100");
		((Spinner) drawer.findViewById(R.id.ad_age)).setSelection(2);
		// Three days back is 3 × 86,400,000 ms, matching the spinner's third entry at index 2;
		// only the date before T is compared, so the time of day does not matter.
		String since = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 3 * 86400000L));
		String built = json(filters.createSearchFilters());
		// The filters come in this order: image count, price, first published date, then price
		// types and purpose; CONTACT, RANGE and SINGLE remain, and OFFERING is the only purpose.
		assertTrue(built, built.startsWith("[{name=imageCount, minValue=1}, {name=price, minValue=10, maxValue=100}, {name=first published date, minValue=" + since + "T"));
		assertTrue(built, built.endsWith("{name=price type, values=[" + CONTACT + ", " + RANGE + ", " + SINGLE + "]}, {name=classified purpose, values=[" + OFFERING + "]}]"));

		// a max price alone is a price filter up to it
		((EditText) drawer.findViewById(R.id.price_min)).setText("");
		// With the minimum emptied, the built price filter carries only maxValue.
		assertTrue(json(filters.createSearchFilters()).contains("{name=price, maxValue=100}"));

		// clear all goes back to the start
		shadowOf(main).clickMenuItem(R.id.action_clear_all);
		// Clear all resets every control changed above, so the built filters equal the opening
		// ones again.
		assertFalse(((CheckedTextView) drawer.findViewById(R.id.contains_images)).isChecked());
		assertTrue(((CheckedTextView) drawer.findViewById(R.id.price_free)).isChecked());
		assertEquals("", ((EditText) drawer.findViewById(R.id.price_max)).getText().toString());
		assertEquals(0, ((Spinner) drawer.findViewById(R.id.ad_age)).getSelectedItemPosition());
		assertEquals("[{name=price type, values=[" + CONTACT + ", " + FREE + ", " + RANGE + ", " + SINGLE + ", " + SWAP + "]}, "
				+ "{name=classified purpose, values=[" + OFFERING + ", " + WANTING + "]}]", json(filters.createSearchFilters()));
	}

	/**
	 * Feeds the drawer a hand-written SearchResult instead of a server answer, so the facet names,
	 * ids and counts are known exactly.
	 */
	@Test
	public void facetValuesFillTheCheckListsAndBecomeFilters() throws Exception {
		MainActivity main = openSearch();
		View drawer = main.findViewById(R.id.ctx_drawer);
		SearchContextMenuFragment filters = drawerFragment(main);
		SearchResult result = new Gson().fromJson("{\"totalResults\":3,\"resultItems\":[],\"facets\":["
				+ "{\"field\":\"categoryid\",\"values\":[{\"name\":\"Bikes\",\"value\":\"" + BIKES + "\",\"aggregateCount\":2},{\"name\":\"Camping\",\"value\":\"" + CAMPING + "\",\"aggregateCount\":1}]},"
				+ "{\"field\":\"stateid\",\"values\":[{\"name\":\"VIC\",\"value\":\"7\",\"aggregateCount\":2},{\"name\":\"NSW\",\"value\":\"2\",\"aggregateCount\":1}]}]}", SearchResult.class);
		// Called directly, as the event bus would call it on the main thread, so the lists are
		// filled before the assertions run.
		filters.onEventMainThread(result);

		// "categoryid" fills the category list and "stateid" the location list, as "name (count)"
		assertEquals("Bikes (2)\nCamping (1)\n", texts(drawer.findViewById(R.id.category_container)));
		assertEquals("VIC (2)\nNSW (1)\n", texts(drawer.findViewById(R.id.location_container)));

		// a checked value is sent as its id under the filter's own name
		checkedText(drawer.findViewById(R.id.category_container), "Camping (1)").performClick();
		checkedText(drawer.findViewById(R.id.location_container), "NSW (1)").performClick();
		String built = json(filters.createSearchFilters());
		// What gets sent is the id, not the shown name: the category goes under parentcategoryids
		// and the location under stateId with its value 2.
		assertTrue(built, built.contains("{name=parentcategoryids, values=[" + CAMPING + "]}, {name=stateId, values=[2]}"));

		// a result without facets hides both lists
		filters.onEventMainThread(new Gson().fromJson("{\"totalResults\":0,\"resultItems\":[],\"facets\":[]}", SearchResult.class));
		// Both empty shapes are sent, no facets at all and facets with empty value lists; after
		// the second one both titles must be gone.
		filters.onEventMainThread(new Gson().fromJson("{\"totalResults\":0,\"resultItems\":[],\"facets\":[{\"field\":\"categoryid\",\"values\":[]},{\"field\":\"stateid\",\"values\":[]}]}", SearchResult.class));
		assertEquals(View.GONE, drawer.findViewById(R.id.category_title).getVisibility());
		assertEquals(View.GONE, drawer.findViewById(R.id.location_title).getVisibility());
		shadowOf(main).clickMenuItem(R.id.action_clear_all);
	}

	/**
	 * Calls the fragment's scroll callback directly with chosen positions to pin down when the
	 * next window is requested, and that a second request waits until the first is in.
	 */
	@Test
	public void scrollingPastHalfAsksForTheNextWindowUntilAllAreLoaded() throws Exception {
		MainActivity main = openSearch();
		View content = main.findViewById(R.id.content_frame);
		GridView grid = (GridView) content.findViewById(R.id.search_result);
		((EditText) content.findViewById(R.id.keywords)).setText("quokka");
		content.findViewById(R.id.search).performClick();
		waitFor("the first page", () -> grid.getAdapter() != null);
		advance(100);
		SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("SearchFragment");
		View loading = content.findViewById(R.id.loading);

		// 36 found, 30 shown: below half of 36 nothing is asked
		search.onScroll(grid, 10, 7, 30);
		// 10 + 7 = 17 stays below 18, half of the 36 found, so no load starts.
		assertEquals(View.GONE, loading.getVisibility());
		// at half, the window 30 to 60 is asked and added; more scrolling asks nothing until it is in
		search.onScroll(grid, 11, 7, 30);
		// 11 + 7 = 18 reaches half, so the window from 30 to 60 is requested and the loading view
		// shows.
		assertEquals(View.VISIBLE, loading.getVisibility());
		search.onScroll(grid, 12, 7, 30);
		// The end index is read by reflection; 60 after the repeated scroll shows the second call
		// did not ask for a further window.
		assertEquals(60, (int) ReflectionHelpers.getField(search, "mEndIndex"));
		// Only 6 of the 30 asked for exist, so the adapter ends at 36.
		waitFor("the second window", () -> grid.getAdapter().getCount() == 36);
		assertEquals(View.GONE, loading.getVisibility());
		// with all loaded, nothing more is asked
		search.onScroll(grid, 29, 7, 36);
		// 29 + 7 = 36 equals the 36 found, so nothing more is requested.
		assertEquals(View.GONE, loading.getVisibility());
	}

	/**
	 * Runs with tablet-landscape qualifiers; the controller is added to STARTED by hand so
	 * destroyActivities still ends it.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletInLandscapeTakesNoDetailWhileInTheBackStack() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		STARTED.add(controller);
		MainActivity main = controller.get();
		advance(500);
		ListView nav = (ListView) main.findViewById(R.id.nav_drawer);
		// Position 5 of the navigation list is Search, as the drawer order asserted in StartupTest
		// shows.
		nav.performItemClick(nav.getAdapter().getView(5, null, nav), 5, 5);
		advance(500);
		View content = main.findViewById(R.id.content_frame);
		((EditText) content.findViewById(R.id.keywords)).setText("quokkaplatypus");
		content.findViewById(R.id.search).performClick();
		waitFor("no result", () -> ShadowToast.showedToast("No listings found for quokkaplatypus"));

		// a detail asked for by another screen while the search waits in the back stack
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment()).addToBackStack(null).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		HomeTest.Failures failures = new HomeTest.Failures();
		// Failures is registered only around the post, so its thrown list holds only what
		// subscribers raised while handling this ListingDetail; an empty list is a pass.
		EventBus.getDefault().register(failures);
		EventBus.getDefault().post(new Gson().fromJson("{\"id\":\"x1\",\"title\":\"A\"}", ListingDetail.class));
		EventBus.getDefault().unregister(failures);
		assertEquals("[]", failures.thrown.toString());
	}

	/**
	 * A server error must end both loading indicators of a running search: the child fragment
	 * tagged loading and the loading_top view.
	 */
	@Test
	public void aFailedSearchHidesTheSpinners() throws Exception {
		MainActivity main = openSearch();
		View content = main.findViewById(R.id.content_frame);
		SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("SearchFragment");
		((EditText) content.findViewById(R.id.keywords)).setText("tent");
		content.findViewById(R.id.search).performClick();
		// Commits the pending child transaction so the loading fragment can be found right after
		// the click.
		search.getChildFragmentManager().executePendingTransactions();
		assertTrue(search.getChildFragmentManager().findFragmentByTag("loading") != null);
		// Forced visible so the assertion below proves that the error hides it.
		content.findViewById(R.id.loading_top).setVisibility(View.VISIBLE);
		EventBus.getDefault().post(new ServerError());
		search.getChildFragmentManager().executePendingTransactions();
		assertNull(search.getChildFragmentManager().findFragmentByTag("loading"));
		assertEquals(View.GONE, content.findViewById(R.id.loading_top).getVisibility());
	}

	/**
	 * A search made before the drawer's drop-downs arrive (their server never answers) has no
	 * filter at all, and is still sent and answered.
	 */
	@Test
	public void aSearchBeforeTheDrawersDropDownsArriveIsAnswered() throws Exception {
		// Port 0 binds any free port; nothing ever reads from the socket, so a request sent there
		// gets no answer until the socket closes at the end of the try block.
		try (ServerSocket silent = new ServerSocket(0)) {
			// pointAt sends the drop-down request to the silent port and returns the former path,
			// which the finally puts back as soon as the screen is open.
			String path = pointAt(EventType.DROP_DOWN, "https://127.0.0.1:" + silent.getLocalPort() + "/api/dropdowns");
			MainActivity main;
			try {
				main = openSearch();
			} finally {
				pointAt(EventType.DROP_DOWN, path);
			}
			View content = main.findViewById(R.id.content_frame);
			((EditText) content.findViewById(R.id.keywords)).setText("quokkaplatypus");
			content.findViewById(R.id.search).performClick();
			waitFor("no result", () -> ShadowToast.showedToast("No listings found for quokkaplatypus"));
		}
	}

	// ---- helpers

	private static final List<ActivityController<?>> STARTED = new ArrayList<>();

	/** Starts an activity as the app does; destroyActivities ends it after the test. */
	static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		STARTED.add(controller);
		return controller.get();
	}

	/**
	 * Activities are not ended between tests; ended here, their fragments leave the event bus and
	 * do not take the next test's results.
	 */
	@After
	public void destroyActivities() {
		endStarted();
	}

	/**
	 * Pauses, stops and destroys each started activity in the order it was started, then empties
	 * the list so no controller is ended twice.
	 */
	static void endStarted() {
		for (ActivityController<?> controller : STARTED) {
			controller.pause().stop().destroy();
		}
		STARTED.clear();
	}

	/**
	 * Starts Main, waits half a second, taps Search in the navigation list, waits again and clears
	 * all, so each test begins with the filters in their reset state.
	 */
	static MainActivity openSearch() {
		MainActivity main = start(MainActivity.class, null);
		advance(500);
		ListView nav = (ListView) main.findViewById(R.id.nav_drawer);
		// performItemClick needs a row view, so one is built from the adapter for position 5
		// instead of relying on the laid-out children.
		nav.performItemClick(nav.getAdapter().getView(5, null, nav), 5, 5);
		advance(500);
		shadowOf(main).clickMenuItem(R.id.action_clear_all);
		return main;
	}

	static SearchContextMenuFragment drawerFragment(MainActivity main) {
		return (SearchContextMenuFragment) main.getSupportFragmentManager().findFragmentByTag("SearchContextMenuFragment");
	}

	/** The filters as their JSON, read back as plain maps and lists. */
	static String json(SearchFilters filters) {
		// Serialising with Gson and parsing back as a raw List turns each filter into a Gson map
		// whose toString gives the name=value form compared above; Gson leaves null fields out by
		// default, so an empty bound does not appear.
		return new Gson().fromJson(new Gson().toJson(filters.getFilters()), List.class).toString();
	}

	/**
	 * One line per child, each child cast to CheckedTextView, so a container holding any other
	 * view fails with ClassCastException.
	 */
	static String texts(View container) {
		StringBuilder out = new StringBuilder();
		android.view.ViewGroup group = (android.view.ViewGroup) container;
		for (int i = 0; i < group.getChildCount(); i++) {
			out.append(((CheckedTextView) group.getChildAt(i)).getText()).append('\n');
		}
		return out.toString();
	}

	/**
	 * Returns the first child whose text matches exactly, count included; the error shows the
	 * container's whole text.
	 */
	static CheckedTextView checkedText(View container, String text) {
		android.view.ViewGroup group = (android.view.ViewGroup) container;
		for (int i = 0; i < group.getChildCount(); i++) {
			CheckedTextView ctv = (CheckedTextView) group.getChildAt(i);
			if (ctv.getText().toString().equals(text)) {
				return ctv;
			}
		}
		throw new AssertionError("no " + text + " in " + screenText(container));
	}

	/** A new account on the server; its token. */
	static String newAccount() throws Exception {
		// nanoTime makes the address new on every run, so registration never meets an existing
		// account.
		String email = "search" + System.nanoTime() + "@example.com";
		call("POST", "/api/user", null, "application/json", "{\"email\":\"" + email + "\",\"password\":\"pw123456\",\"firstName\":\"Sam\",\"lastName\":\"Search\",\"dateOfBirth\":\"1990-01-01\"}");
		// Logging in with the same password returns JSON whose token field is used for placing and
		// deleting.
		String login = call("POST", "/api/user/login", null, "application/json", "{\"username\":\"" + email + "\",\"password\":\"pw123456\"}");
		return new Gson().fromJson(login, JsonObject.class).get("token").getAsString();
	}

	/** Places a listing without images (no charge) through the server; its id. */
	static String place(String token, String title, String categoryId, String priceType, String purpose, String price, String suburbId) throws Exception {
		// The listing travels as JSON in the single form field classified, URL-encoded as UTF-8; a
		// null price becomes a JSON null for minPrice.
		JsonObject c = new JsonObject();
		c.addProperty("title", title);
		c.addProperty("description", title + ", placed by SearchTest.");
		c.addProperty("categoryId", categoryId);
		c.addProperty("priceType", priceType);
		c.addProperty("purpose", purpose);
		c.addProperty("minPrice", price);
		c.addProperty("suburb", suburbId);
		String answer = call("POST", "/api/listing", token, "application/x-www-form-urlencoded", "classified=" + URLEncoder.encode(c.toString(), "UTF-8"));
		// The answer's classifiedId is the id used later in the DELETE path.
		return new Gson().fromJson(answer, JsonObject.class).get("classifiedId").getAsString();
	}

	static String call(String method, String path, String token, String contentType, String body) throws Exception {
		return new String(request(method, path, token, contentType, body), StandardCharsets.UTF_8);
	}
}
