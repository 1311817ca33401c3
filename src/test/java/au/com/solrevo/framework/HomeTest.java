/*
 * Checks Home in MainActivity against answers taken straight from the stub server's /api/search.
 * The search helper builds the request body, and each pager's or grid's count and first item must
 * equal that answer. Other tests post HomeListResultWrapper and FeaturedResultWrapper events by
 * hand on the default EventBus. One checks that a tab takes only its own term's result; another
 * checks that a result with no term, or one that arrives while Home's view is gone, makes no
 * handler throw. Failures collects such throws, and the @After step ends the activities
 * SearchTest.start opened.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.event.FeaturedResultWrapper;
import au.com.solrevo.framework.event.HomeListResultWrapper;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.SearchResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Home (opened at start): the featured pager and the category tabs, each filled from the server
 * stand-in; tapping an ad opens its detail.
 */
public class HomeTest extends AppTestSupport {

	/**
	 * Tab titles in pager order. Each title is also sent as the keyword when the test asks the
	 * stub server for that tab's expected results.
	 */
	private static final String[] TABS = {"All", "Books", "Furniture", "Electronics", "Vehicles"};

	@Test
	public void homeShowsFeaturedAdsAndTabsAndOpensAnAd() throws Exception {
		// what the stand-in holds: featured ads with images, and each tab term's ads
		JsonObject featured = search("", "[{\"name\":\"featured ad\",\"values\":[\"1\"]},{\"name\":\"imageCount\",\"minValue\":\"1\"}]", 10);
		MainActivity main = SearchTest.start(MainActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.featured_pager);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.home_listings_pager);
		// The tabs spinner going GONE marks the All tab's result as handled, so this wait covers
		// both the pager and that tab.
		waitFor("featured ads and the All tab", () -> pager.getAdapter() != null && main.findViewById(R.id.tabs_progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, main.findViewById(R.id.featured_progress).getVisibility());

		// the featured pager: up to 10 featured ads with images, each with its title, price and image
		JsonArray items = featured.getAsJsonArray("resultItems");
		// At least two featured ads are required before the first page's title, price, image and
		// tap are checked.
		assertTrue(items.size() >= 2);
		assertEquals(items.size(), pager.getAdapter().getCount());
		View first = pager.getChildAt(0);
		JsonObject item = items.get(0).getAsJsonObject();
		assertEquals(item.get("title").getAsString(), ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals(item.get("price").getAsString(), ((TextView) first.findViewById(R.id.price)).getText().toString());
		ImageView image = (ImageView) first.findViewById(R.id.image);
		waitFor("the featured image", () -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// each tab lists its term's ads (a page of at most 30)
		waitFor("every tab", () -> {
			// Reads pager child i for each title, so all five tab pages must be attached; any grid
			// without an adapter keeps the wait going.
			for (int i = 0; i < TABS.length; i++) {
				GridView grid = (GridView) tabs.getChildAt(i).findViewById(R.id.search_result);
				if (grid.getAdapter() == null) {
					return false;
				}
			}
			return true;
		});
		for (int i = 0; i < TABS.length; i++) {
			assertEquals(TABS[i], tabs.getAdapter().getPageTitle(i));
			// Same keyword with endIndex 30: the tab's grid holds exactly this page, not the full
			// total.
			JsonObject expected = search(TABS[i], null, 30);
			GridView grid = (GridView) tabs.getChildAt(i).findViewById(R.id.search_result);
			assertEquals(TABS[i], expected.getAsJsonArray("resultItems").size(), grid.getAdapter().getCount());
			assertEquals(TABS[i], expected.getAsJsonArray("resultItems").get(0).getAsJsonObject().get("id").getAsString(),
					((ListingSummary) grid.getAdapter().getItem(0)).getId());
		}

		// tapping a featured ad opens its detail (after the What's new screen the start opened)
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		first.performClick();
		// peek leaves the intent in place for getNextStartedActivity to return below.
		waitFor("the detail screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ListingDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The "listing_detail" extra carries the tapped ad as JSON, and its id must be the first
		// featured item's.
		ListingDetail detail = new Gson().fromJson(intent.getStringExtra("listing_detail"), ListingDetail.class);
		assertEquals(item.get("id").getAsString(), detail.getId());
	}

	@Test
	public void eachTabTakesOnlyItsOwnTermsResult() throws Exception {
		MainActivity main = SearchTest.start(MainActivity.class, null);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.home_listings_pager);
		GridView books = (GridView) tabs.getChildAt(1).findViewById(R.id.search_result);
		GridView furniture = (GridView) tabs.getChildAt(2).findViewById(R.id.search_result);
		GridView all = (GridView) tabs.getChildAt(0).findViewById(R.id.search_result);
		waitFor("the tabs", () -> all.getAdapter() != null && books.getAdapter() != null && furniture.getAdapter() != null);
		int furnitureCount = furniture.getAdapter().getCount();

		// a result for "Books" reaches the Books tab alone; the spinner waits for the All tab
		main.findViewById(R.id.tabs_progress).setVisibility(View.VISIBLE);
		// A one-item result, so the Books grid's count changes from the server's to 1.
		SearchResult result = new Gson().fromJson("{\"totalResults\":1,\"resultItems\":[{\"id\":\"x1\",\"title\":\"A book\",\"price\":\"$1\",\"imageCount\":0,\"images\":[]}],\"facets\":[]}", SearchResult.class);
		result.setKeywords("Books");
		HomeListResultWrapper wrapper = new HomeListResultWrapper("Books");
		wrapper.setResult(result);
		EventBus.getDefault().post(wrapper);
		waitFor("the Books tab", () -> books.getAdapter().getCount() == 1);
		assertEquals("A book", ((ListingSummary) books.getAdapter().getItem(0)).getTitle());
		// Furniture keeps its earlier count: the Books result reached no other tab.
		assertEquals(furnitureCount, furniture.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabs_progress).getVisibility());
	}

	@Test
	public void resultsForNoTermOrForADestroyedViewFailNoHandler() {
		MainActivity main = SearchTest.start(MainActivity.class, null);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.home_listings_pager);
		GridView all = (GridView) tabs.getChildAt(0).findViewById(R.id.search_result);
		waitFor("the All tab", () -> all.getAdapter() != null);
		// Registered only around the two posts, so only throws from their handlers are collected.
		Failures failures = new Failures();
		EventBus.getDefault().register(failures);

		// a tab result without a term reaches every tab with one
		SearchResult result = new Gson().fromJson("{\"totalResults\":0,\"resultItems\":[],\"facets\":[]}", SearchResult.class);
		result.setKeywords("");
		// A wrapper whose term is null, holding an empty result.
		HomeListResultWrapper untermed = new HomeListResultWrapper(null);
		untermed.setResult(result);
		EventBus.getDefault().post(untermed);

		// the featured ads arrive while Home waits in the back stack without its view
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment()).addToBackStack(null).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		FeaturedResultWrapper featured = new FeaturedResultWrapper("");
		featured.setResult(result);
		EventBus.getDefault().post(featured);
		EventBus.getDefault().unregister(failures);
		// An empty list prints as "[]", so any collected throwable fails this assert and shows its
		// message.
		assertEquals("[]", failures.thrown.toString());
	}

	/** Keeps what the bus's handlers throw (the bus logs it and goes on). */
	public static class Failures {
		/**
		 * Filled by onEvent in the order the bus reports failures.
		 */
		final List<Throwable> thrown = new ArrayList<>();

		/**
		 * onEvent is the bus's posting-thread handler, so failures raised while a test's post runs
		 * are added before that post returns.
		 */
		public void onEvent(SubscriberExceptionEvent event) {
			thrown.add(event.throwable);
		}
	}

	@After
	public void destroyActivities() {
		// Ends what SearchTest.start opened, so its activities do not receive later tests' events.
		SearchTest.endStarted();
	}

	/** The stand-in's answer to a search, asked directly. */
	static JsonObject search(String keywords, String filters, int end) throws Exception {
		// filters is spliced in as raw JSON, and null leaves the key out. Keywords go in as
		// written between quotes; with endIndex 10 the body reads
		// {"keywords":"Books","startIndex":0,"endIndex":10}.
		String body = "{\"keywords\":\"" + keywords + "\",\"startIndex\":0,\"endIndex\":" + end + (filters == null ? "" : ",\"filters\":" + filters) + "}";
		return new Gson().fromJson(SearchTest.call("POST", "/api/search", null, "application/json", body), JsonObject.class);
	}
}
