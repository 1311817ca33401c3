/*
 * Tests Browse through real activities and the StubServer backend: SearchTest.start creates
 * activities and SearchTest.endStarted destroys them. Expected ads are fetched with
 * HomeTest.search using the same parentcategoryids filter the app sends and compared id by id, so
 * the tests hold whatever ads the server holds. Failures and empty results are played by posting
 * ServerError or SearchResult on the default EventBus the screens subscribe to.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ServerError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import au.com.solrevo.framework.activitity.BrowseActivity;
import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.SearchResult;

import de.greenrobot.event.EventBus;

/**
 * Browse (drawer BROWSE): categories, drilling down, a leaf's ads; selection mode returning the
 * chosen category to Search; a failed or empty leaf search.
 */
public class BrowseTest extends AppTestSupport {

	/**
	 * Category ids as the server gives them, used in search filters and compared with the picker's
	 * result.
	 */
	private static final String BEDS = "0e84eab60be555c248335ec93e308fc4";
	private static final String BIKES = "3b0758054aafc24e18b3eee74a4e1dc6";

	@Test
	public void browseDrillsDownToALeafsAdsAndOpensOne() throws Exception {
		MainActivity main = openBrowse();
		// Categories load from the server, so the list is polled; names gives an empty list until
		// its adapter is set.
		waitFor("the categories", () -> names(catList(main)).size() > 0);
		List<String> top = names(catList(main));
		assertTrue(top.toString(), top.contains("Vehicles") && top.contains("Furniture") && top.contains("Business Directory"));

		// a category with sub-categories drills down; a leaf shows its ads
		tap(catList(main), "Furniture");
		waitFor("Furniture's sub-categories", () -> names(catList(main)).contains("Beds"));
		// Exact list and order of Furniture's sub-categories on the server.
		assertEquals(List.of("Tables & Chairs", "Beds", "Sofas"), names(catList(main)));
		tap(catList(main), "Beds");
		// The grid exists only once the leaf's screen is shown, and gets its adapter only when the
		// ads arrive.
		waitFor("the leaf's ads", () -> main.findViewById(R.id.search_result) != null && ((GridView) main.findViewById(R.id.search_result)).getAdapter() != null);
		GridView grid = (GridView) main.findViewById(R.id.search_result);
		JsonArray expected = HomeTest.search("", "[{\"name\":\"parentcategoryids\",\"values\":[\"" + BEDS + "\"]}]", 30).getAsJsonArray("resultItems");
		// At least two ads, so the id-by-id comparison below checks order and not just one item.
		assertTrue(expected.size() >= 2);
		assertEquals(expected.size(), grid.getAdapter().getCount());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).getAsJsonObject().get("id").getAsString(), ((ListingSummary) grid.getAdapter().getItem(i)).getId());
		}
		assertEquals("Beds", main.getSupportActionBar().getTitle());

		// tapping an ad opens its detail
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// Started activities were drained by the loop above, so the next one is the one this tap
		// starts. getView with no convertView builds the row passed as the clicked view.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// peek waits without taking the intent, which the next line then takes.
		waitFor("the detail screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ListingDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The listing reaches the detail screen as Gson JSON in the listing_detail extra.
		assertEquals(expected.get(0).getAsJsonObject().get("id").getAsString(),
				new Gson().fromJson(intent.getStringExtra("listing_detail"), ListingDetail.class).getId());
	}

	@Test
	public void selectionModeReturnsTheChosenCategoryToSearch() throws Exception {
		MainActivity main = SearchTest.openSearch();
		View content = main.findViewById(R.id.content_frame);
		// Emptied first so the next activity started for a result is the category picker.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		content.findViewById(R.id.category_container).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BrowseActivity.class.getName(), intent.getComponent().getClassName());

		// a parent offers "Show all"; a leaf is returned to the caller, which closes the picker
		BrowseActivity browse = SearchTest.start(BrowseActivity.class, intent);
		ListView list = (ListView) browse.findViewById(R.id.cat_list);
		waitFor("the categories", () -> names(list).contains("Sport & Outdoors"));
		tap(list, "Sport & Outdoors");
		waitFor("the sub-categories", () -> names((ListView) browse.findViewById(R.id.cat_list)).contains("Bikes"));
		// In selection mode a parent's list begins with a Show all entry for the parent itself.
		assertEquals(List.of("Show all Sport & Outdoors", "Bikes", "Camping"), names((ListView) browse.findViewById(R.id.cat_list)));
		tap((ListView) browse.findViewById(R.id.cat_list), "Bikes");
		assertTrue(browse.isFinishing());
		// The picker must finish with result code 10 and the Bikes category in its selected extra.
		assertEquals(10, shadowOf(browse).getResultCode());
		assertEquals(BIKES, ((Category) shadowOf(browse).getResultIntent().getParcelableExtra("selected")).getId());
		// The result has already reached Search's form, which shows the category's name.
		assertEquals("Bikes", ((TextView) content.findViewById(R.id.category_select)).getText().toString());

		// Search's empty form then searches within that category
		((TextView) content.findViewById(R.id.keywords)).setText("bike");
		content.findViewById(R.id.search).performClick();
		GridView grid = (GridView) content.findViewById(R.id.search_result);
		waitFor("the result", () -> grid.getAdapter() != null);
		// Same keyword and category filter as the app's request, so the counts must agree.
		JsonArray expected = HomeTest.search("bike", "[{\"name\":\"parentcategoryids\",\"values\":[\"" + BIKES + "\"]}]", 30).getAsJsonArray("resultItems");
		assertEquals(expected.size(), grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every title is checked for motorbike, which the Bikes filter must keep out.
			assertTrue(((ListingSummary) grid.getAdapter().getItem(i)).getTitle(), !((ListingSummary) grid.getAdapter().getItem(i)).getTitle().contains("motorbike"));
		}
		shadowOf(main).clickMenuItem(R.id.action_clear_all);
	}

	@Test
	public void failedAndEmptyLeafSearchesAreAnswered() throws Exception {
		MainActivity main = SearchTest.start(MainActivity.class, null);
		advance(500);
		ListView nav = (ListView) main.findViewById(R.id.nav_drawer);
		// Entry 4 is Browse; running the pending transactions shows it at once, before any answer
		// can hide the spinner.
		nav.performItemClick(nav.getAdapter().getView(4, null, nav), 4, 4);
		main.getSupportFragmentManager().executePendingTransactions();

		// a failed request hides the category spinner
		View spinner = main.findViewById(R.id.loading_top);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// A played failure; the check right after relies on the screen handling it during post, on
		// this thread.
		EventBus.getDefault().post(new ServerError());
		assertEquals(View.GONE, spinner.getVisibility());

		// and the loading dialog of a leaf search
		waitFor("the categories", () -> names(catList(main)).contains("Events"));
		tap(catList(main), "Events");
		waitFor("Events' sub-categories", () -> names(catList(main)).contains("Garage Sales"));
		// The browse fragment, taken before the leaf tap; its child fragment manager holds the
		// loading dialog.
		Fragment events = main.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
		tap(catList(main), "Garage Sales");
		events.getChildFragmentManager().executePendingTransactions();
		assertNotNull(events.getChildFragmentManager().findFragmentByTag("loading"));
		EventBus.getDefault().post(new ServerError());
		events.getChildFragmentManager().executePendingTransactions();
		assertNull(events.getChildFragmentManager().findFragmentByTag("loading"));

		// a leaf search that finds no ads says so
		waitFor("Garage Sales' ads", () -> main.findViewById(R.id.search_result) != null);
		// Back off the leaf's screen before an empty SearchResult is posted; the toast then shows
		// the empty result was answered.
		main.getSupportFragmentManager().popBackStackImmediate();
		EventBus.getDefault().post(new SearchResult());
		assertTrue(ShadowToast.showedToast("No classifieds found"));
	}

	@Test
	public void theListOfAClosedBrowseScreenLeavesTheBus() {
		MainActivity main = openBrowse();
		waitFor("the categories", () -> names(catList(main)).contains("Furniture"));
		Object categories = catList(main).getAdapter();
		// The category list's adapter is itself a bus subscriber while its screen is open.
		assertTrue(EventBus.getDefault().isRegistered(categories));
		SearchTest.endStarted();
		assertFalse(EventBus.getDefault().isRegistered(categories));
	}

	@After
	public void destroyActivities() {
		// JUnit runs this before AppTestSupport's @After, so the activities are gone before jobs
		// stop and requests are cancelled.
		SearchTest.endStarted();
	}

	// ---- helpers

	static MainActivity openBrowse() {
		MainActivity main = SearchTest.start(MainActivity.class, null);
		advance(500);
		ListView nav = (ListView) main.findViewById(R.id.nav_drawer);
		// Entry 4 of the drawer is Browse; each advance lets the drawer, then the chosen screen,
		// settle.
		nav.performItemClick(nav.getAdapter().getView(4, null, nav), 4, 4);
		advance(500);
		return main;
	}

	static ListView catList(MainActivity main) {
		return (ListView) main.findViewById(R.id.cat_list);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// An absent list or adapter gives no names, so waitFor conditions may poll before the list
		// exists.
		if (list != null && list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				names.add(((Category) list.getAdapter().getItem(i)).getName());
			}
		}
		return names;
	}

	static void tap(ListView list, String name) {
		int i = names(list).indexOf(name);
		// Fails with the names on show when the category is missing, rather than clicking a wrong
		// row.
		assertTrue(name + " in " + names(list), i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}
}
