/*
 * Tests the listing detail screen, the full-screen image viewer and the call button against two
 * seeded listings on the stub server. Most tests get there the way the app does: search opens
 * Main, picks the drawer's Search entry, searches and waits for results. tapFirstResult then
 * captures the intent Main starts, and openDetail builds ListingDetailActivity from it. Other
 * tests fetch a listing through ListingJob's sticky ListingDetail event and hand edited JSON to
 * showJson, to see how sections and buttons follow the data. texts flattens shown text into
 * "|"-joined lines; other test classes reuse these helpers and ids.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.FullScreenImageActivity;
import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.fragment.ListingDetailFragment;
import au.com.solrevo.framework.fragment.ZoomableImageSliderFragment;
import au.com.solrevo.framework.job.ListingJob;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.RenewResult;
import au.com.solrevo.framework.model.db.WatchListItemsTableHelper;
import au.com.solrevo.framework.util.AccordionBusinessView;
import au.com.solrevo.framework.util.AccordionView;

import de.greenrobot.event.EventBus;

/**
 * Listing detail, full-screen images and calling the advertiser, each from the Search list of the
 * running app against the backend stand-in.
 */
public class ListingDetailTest extends AppTestSupport {

	/** Seed listing with a business advertiser, a phone number and 4 images. */
	static final String SPARKS = "723cdb28209bebf0d930f1ddc08e4936";
	/** Seed listing of a private advertiser with two attribute sections. */
	static final String COROLLA = "e5a2e3e3dd5c2ea203c267d3a23a4d62";

	/** Main opened, the drawer's Search picked, the keywords searched: Main with the results. */
	static MainActivity search(String keywords) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		advance(500);
		ListView nav = (ListView) main.findViewById(R.id.nav_drawer);
		// Drawer position 5 is the Search entry; the position also serves as the item id.
		nav.performItemClick(nav.getAdapter().getView(5, null, nav), 5, 5);
		advance(500);
		View content = main.findViewById(R.id.content_frame);
		((EditText) content.findViewById(R.id.keywords)).setText(keywords);
		content.findViewById(R.id.search).performClick();
		GridView grid = (GridView) main.findViewById(R.id.search_result);
		// The wait needs at least one result, since tapFirstResult opens item 0.
		waitFor("search results", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return main;
	}

	/** Taps the first result; returns the intent Main starts for the detail. */
	static Intent tapFirstResult(MainActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.search_result);
		// drops what Main started before (the what's new screen)
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// The tap goes through the grid's item click with a view the adapter built, as the list's
		// own click would.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// peek leaves the intent in place for the return below to consume.
		waitFor("the detail screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The detail screen of the first result for the keywords, opened as the app opens it. */
	static ListingDetailActivity openDetail(String keywords) {
		Intent intent = tapFirstResult(search(keywords));
		return Robolectric.buildActivity(ListingDetailActivity.class, intent).setup().get();
	}

	/** The shown texts under a view, trimmed, joined with "|". */
	static String texts(View view) {
		// Every newline, with the whitespace around it, becomes one "|"; for example "Title\n
		// Price\n" trims to "Title\n  Price" and yields "Title|Price".
		return screenText(view).trim().replaceAll("\\s*\n\\s*", "|");
	}

	@Test
	public void detailShowsListingFromSearchList() {
		Intent intent = tapFirstResult(search("Sparks"));
		// The extra holds the tapped listing as JSON, and its id shows the first Sparks result is
		// the seeded listing.
		ListingDetail sent = new Gson().fromJson(intent.getStringExtra(ListingDetailActivity.EXTRA_LISTINGDETAIL), ListingDetail.class);
		assertEquals(SPARKS, sent.getId());
		ListingDetailActivity detail = Robolectric.buildActivity(ListingDetailActivity.class, intent).setup().get();

		String shown = texts(detail.findViewById(R.id.listingdetail));
		// Only the start is matched, because the text after "Posted " changes.
		assertTrue(shown, shown.startsWith("Sparks Electrical - licensed electricians|Contact for price|Parramatta NSW 2150"
				+ "|Trades & Services|Posted "));
		assertTrue(shown, shown.contains("|Licensed electricians for homes and businesses across western Sydney."));
		ViewPager images = (ViewPager) detail.findViewById(R.id.images);
		assertEquals(4, images.getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.indicator).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fullscreen).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.contact_phone).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.contact_email).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.watch).getVisibility());

		ViewGroup attributes = (ViewGroup) detail.findViewById(R.id.attr_container);
		// Two sections: the schema's main details, then the business section a business advertiser
		// gets.
		assertEquals(2, attributes.getChildCount());
		assertEquals("Main Details|Condition|New", texts(attributes.getChildAt(0)));
		assertTrue(attributes.getChildAt(1) instanceof AccordionBusinessView);
		assertEquals("Business details|Business name|Sparks Electrical Pty Ltd|ABN|51 824 753 556|Phone|0298765432"
				+ "|Email|info@sparks.example.com|Website|https://sparks.example.com"
				+ "|Address|12 Church Street, Parramatta NSW 2150", texts(attributes.getChildAt(1)));
	}

	@Test
	public void fullScreenImagesOpenAtTheShownImage() {
		ListingDetailActivity detail = openDetail("Sparks");
		ViewPager images = (ViewPager) detail.findViewById(R.id.images);
		// Moves without animation so the current item is 2 at once; the full-screen viewer must
		// open at that index.
		images.setCurrentItem(2, false);
		detail.findViewById(R.id.fullscreen).performClick();

		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(FullScreenImageActivity.class.getName(), intent.getComponent().getClassName());
		FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) full.findViewById(R.id.images);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, full.findViewById(R.id.indicator).getVisibility());
		// Waits until at least one page is attached and every attached page has a drawable.
		waitFor("the shown image", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return pager.getChildCount() > 0;
		});
		pager.setCurrentItem(3, false);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void phoneButtonDialsTheAdvertiser() {
		ListingDetailActivity detail = openDetail("Sparks");
		detail.findViewById(R.id.contact_phone).performClick();

		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number comes from the advertiser, and it is the same Phone shown in the business
		// section.
		assertEquals(Uri.parse("tel:0298765432"), dial.getData());
	}

	/** Fetches a listing with the app's ListingJob; the detail as JSON, the sticky copy removed. */
	static JsonObject fetch(String id) {
		// Clears a sticky copy left by an earlier fetch, so the wait sees only this job's result.
		EventBus.getDefault().removeStickyEvent(ListingDetail.class);
		ACApplication.getInstance().getJobManager().addJobInBackground(new ListingJob(id));
		waitFor("the listing", () -> EventBus.getDefault().getStickyEvent(ListingDetail.class) != null);
		// Taking the copy off again leaves no sticky detail for screens built later.
		ListingDetail d = EventBus.getDefault().removeStickyEvent(ListingDetail.class);
		// Returned as JSON so tests can edit fields before showJson.
		return new Gson().toJsonTree(d).getAsJsonObject();
	}

	static ListingDetailActivity showJson(JsonObject detail) {
		// Builds the intent directly rather than through search, so tests can pass edited
		// listings.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListingDetailActivity.class)
				.putExtra(ListingDetailActivity.EXTRA_LISTINGDETAIL, detail.toString());
		return Robolectric.buildActivity(ListingDetailActivity.class, intent).setup().get();
	}

	@Test
	public void anotherListingBoundOrARenewalWithoutTheViewChangesNothingElse() {
		ListingDetail corolla = new Gson().fromJson(fetch(COROLLA), ListingDetail.class);
		ListingDetailActivity detail = showJson(fetch(SPARKS));
		ListingDetailFragment shown = (ListingDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.listingdetail);
		CheckBox watch = (CheckBox) detail.findViewById(R.id.watch);
		// SPARKS starts unwatched with the box usable.
		assertTrue(watch.isEnabled() && !watch.isChecked());

		// a watched listing bound after the box's first second: the box shows it, no change is asked
		WatchListItemsTableHelper.addToWatchListItems(COROLLA);
		try {
			// Over a second passes before the binding, so it falls after the box's first second.
			advance(1100);
			shown.onEventMainThread(corolla);
			assertTrue(watch.isChecked());
			assertTrue(watch.isEnabled());
		} finally {
			// The entry is removed even if an assert fails, so COROLLA starts unwatched in other
			// tests.
			WatchListItemsTableHelper.removeFromWatchListItems(COROLLA);
		}

		// a renewal answered while the detail waits in the back stack without its view
		detail.getSupportFragmentManager().beginTransaction().replace(R.id.listingdetail, new Fragment()).addToBackStack(null).commit();
		detail.getSupportFragmentManager().executePendingTransactions();
		HomeTest.Failures failures = new HomeTest.Failures();
		EventBus.getDefault().register(failures);
		RenewResult renewed = new RenewResult();
		renewed.setSuccess(true);
		// The renewal arrives while the detail fragment waits in the back stack without its view;
		// Failures must stay empty.
		EventBus.getDefault().post(renewed);
		EventBus.getDefault().unregister(failures);
		assertEquals("[]", failures.thrown.toString());
	}

	@Test
	public void zoomableImageKeepsItsUrlWhenTheSystemRecreatesIt() {
		// A real image URL for the seeded listing, taken from the fetched JSON.
		String url = fetch(SPARKS).getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString();
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		try {
			ZoomableImageSliderFragment image = new ZoomableImageSliderFragment();
			image.init(url);
			// commitNow attaches the fragment synchronously, so it exists before the recreate.
			host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, image).commitNow();
			// Recreating rebuilds the activity, and the fragment manager restores the fragment
			// without a call to init, so the URL must come back from saved state.
			host.recreate();
			WebView shown = (WebView) host.get().findViewById(R.id.image);
			waitFor("the image page", () -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
			// The image must reach the page as inline base64 data in an img tag.
			assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("background-color:#FFFFFF;\"><img src=\"data:image/jpg;base64,"));
		} finally {
			host.pause().stop().destroy();
		}
	}

	@Test
	public void detailSectionsAndButtonsFollowTheListing() {
		// a private advertiser: the schema's sections with labels and display values, no business section
		JsonObject corolla = fetch(COROLLA);
		ListingDetailActivity detail = showJson(corolla);
		ViewGroup attributes = (ViewGroup) detail.findViewById(R.id.attr_container);
		assertEquals(2, attributes.getChildCount());
		assertTrue(!(attributes.getChildAt(1) instanceof AccordionBusinessView));
		assertTrue(texts(attributes.getChildAt(0)), texts(attributes.getChildAt(0)).startsWith("Main Details|Make|Toyota|Model|Corolla"));
		assertTrue(texts(attributes.getChildAt(1)), texts(attributes.getChildAt(1)).startsWith("Additional Details|Air conditioning|Yes"));
		// a tap on a section's header folds its rows away
		AccordionView main = (AccordionView) attributes.getChildAt(0);
		main.findViewById(R.id.ui_accordion_title).performClick();
		// Once folded, only the header text remains.
		assertEquals("Main Details", texts(main));

		// an advertiser without a phone and a listing without images: no phone, pager or full-screen button
		corolla.add("advertiser", new JsonObject());
		corolla.add("images", new JsonArray());
		detail = showJson(corolla);
		assertEquals(View.GONE, detail.findViewById(R.id.contact_phone).getVisibility());
		// The email button stays visible without an advertiser phone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.contact_email).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.fullscreen).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.indicator).getVisibility());
		assertNull(((ViewPager) detail.findViewById(R.id.images)).getAdapter());

		// no detail at all: the screen says so; full-screen images without images close at once
		ShadowToast.reset();
		// Started with no extra at all: the detail screen reports the error with a toast.
		Robolectric.buildActivity(ListingDetailActivity.class).setup();
		assertEquals("Something went wrong...", ShadowToast.getTextOfLatestToast());
		// The viewer started with no images calls finish during setup.
		assertTrue(Robolectric.buildActivity(FullScreenImageActivity.class).setup().get().isFinishing());
	}
}
