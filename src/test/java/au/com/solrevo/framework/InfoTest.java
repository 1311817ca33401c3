/*
 * Covers the drawer's information pages and the Contact us screen. The pages come from
 * GetTermsJob, which posts TermsResultWrapper events that Pages records as "title version". The
 * tests set the stub server's page versions with setInformationPageVersion and read or seed the
 * URL cache table through UrlCacheTableHelper. A copy is kept only when the server's version is
 * newer, as the asserts trace. Any version a test changes is reset to 2 in a finally block;
 * clearCachedPages empties the cache first, so earlier copies do not leak in.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.TermsResultWrapper;
import au.com.solrevo.framework.fragment.NavigationMenuFragment.NavMenuItem;
import au.com.solrevo.framework.fragment.info.PetFragment;
import au.com.solrevo.framework.fragment.info.PrivacyFragment;
import au.com.solrevo.framework.fragment.info.ProhibitedFragment;
import au.com.solrevo.framework.fragment.info.TermsAndConditionsFragment;
import au.com.solrevo.framework.job.GetTermsJob;
import au.com.solrevo.framework.model.db.ACTableHelper;
import au.com.solrevo.framework.model.db.UrlCacheTableHelper;
import au.com.solrevo.framework.network.VolleySingleton;

import com.android.volley.RequestQueue;
import com.astuetz.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/**
 * The drawer's information pages (Terms, Privacy, Pet, Prohibited) and Contact us.
 */
public class InfoTest extends AppTestSupport {

	/** Collects the information pages the jobs post. */
	public static class Pages {
		/**
		 * Strings such as "Privacy Policy 2", in the order the pages were posted.
		 */
		public final List<String> got = new ArrayList<>();

		/**
		 * A page missing title or version shows as "" or 0, because opt methods are used.
		 */
		public void onEventMainThread(TermsResultWrapper page) {
			got.add(page.getResult().optString("title") + " " + page.getResult().optInt("version"));
		}
	}

	@Test
	public void informationPagesShowTheServersNewerCopies() throws Exception {
		// Page "3" is the Pet page (see the comment). Version 1 leaves the bundled Pet text on
		// screen.
		StubServer.setInformationPageVersion("3", 1); // the Pet page on the server is not newer than the bundled one
		try {
			clearCachedPages();
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			openDrawerEntry(main, NavMenuItem.TERMS_CONDITIONS.position);
			Fragment info = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// The tab strip's first child holds one TextView per tab; texts joins their labels.
			ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) info.getView().findViewById(R.id.tabs)).getChildAt(0);
			assertEquals("Terms and Conditions, Privacy Policy, Pet Policy, Prohibited and Restricted", texts(tabs));

			Class<?>[] pages = {TermsAndConditionsFragment.class, PrivacyFragment.class, PetFragment.class, ProhibitedFragment.class};
			String[] shown = {"Updated: paid ads are refunded", "Updated: we never sell", "Animals may not be offered as prizes",
					"Updated: tickets must be sold"};
			for (int i = 0; i < pages.length; i++) {
				tabs.getChildAt(i).performClick();
				Class<?> page = pages[i];
				String text = shown[i];
				// The expected text differs per page, so each waits on its own fragment's WebView.
				waitFor(page.getSimpleName() + " showing \"" + text + "\"", () -> shownHtml(info, page).contains(text));
			}
			advance(500);
			// Even after more time passes, no newer Pet copy replaces the bundled text.
			assertTrue(shownHtml(info, PetFragment.class).contains("Animals may not be offered as prizes"));
		} finally {
			StubServer.setInformationPageVersion("3", 2);
		}
	}

	@Test
	public void aPageIsKeptOnlyWhenTheServersVersionIsNewer() throws Exception {
		String url = EventType.TNC_PRIVACY.getUrl();
		Pages pages = new Pages();
		EventBus.getDefault().register(pages);
		try {
			// nothing kept yet (first start): the server's copy is kept
			clearCachedPages();
			// With an empty cache, the server's version 2 is kept and posted once.
			fetch(EventType.TNC_PRIVACY);
			assertEquals("[Privacy Policy 2]", pages.got.toString());

			// the bundled copy (1) kept: it is shown first, then the newer one replaces it
			JSONObject bundled = new JSONObject("{\"version\":1,\"title\":\"Privacy Policy\",\"content\":\"bundled\"}");
			// Seeds the cache with version 1, as if the bundled copy had been stored.
			UrlCacheTableHelper.insert(url, "1", bundled);
			assertEquals("bundled", UrlCacheTableHelper.get(url).getString("content"));
			pages.got.clear();
			fetch(EventType.TNC_PRIVACY);
			// The kept copy is posted first and the server's newer one after; the cache now holds
			// version 2.
			assertEquals("[Privacy Policy 1, Privacy Policy 2]", pages.got.toString());
			assertEquals(2, UrlCacheTableHelper.get(url).getInt("version"));
			// Still one row for the URL: a newer copy replaces the row, not adds one.
			assertEquals(1, rows(url));

			// the server's version not newer than the kept one: the kept copy stays
			StubServer.setInformationPageVersion("2", 1);
			UrlCacheTableHelper.insert(url, "1", bundled);
			pages.got.clear();
			fetch(EventType.TNC_PRIVACY);
			// Only the kept copy is posted, and its content stays "bundled".
			assertEquals("[Privacy Policy 1]", pages.got.toString());
			assertEquals("bundled", UrlCacheTableHelper.get(url).getString("content"));
			assertEquals(1, rows(url));
		} finally {
			StubServer.setInformationPageVersion("2", 2);
			EventBus.getDefault().unregister(pages);
		}
	}

	@Test
	public void contactUsSendsDialEmailAndMapsIntents() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerEntry(main, NavMenuItem.CONTACT_US.position);
		// Consumes every queued intent, so each getNextStartedActivity below returns the intent
		// from its own click.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drops what started before (the changelog)
		}
		View content = main.findViewById(R.id.content_frame);

		content.findViewById(R.id.phone_button).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + main.getString(R.string.contact_phone), dial.getData().toString());

		content.findViewById(R.id.email_button).performClick();
		Intent email = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals(main.getString(R.string.allhomes_contact_email), email.getData().getSchemeSpecificPart());

		content.findViewById(R.id.location_button).performClick();
		Intent maps = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("geo", maps.getData().getScheme());
		assertEquals("0,0?q=" + main.getString(R.string.allomes_street_address), maps.getData().getSchemeSpecificPart());
	}

	private static void openDrawerEntry(MainActivity main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.nav_drawer);
		// The adapter builds the item view, and the position serves as the id too.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		// Gives the drawer's fragment change time to run before the content is read.
		advance(500);
	}

	/** The HTML the page's WebView was last given, "" before any. */
	private static String shownHtml(Fragment info, Class<?> page) {
		for (Fragment f : info.getChildFragmentManager().getFragments()) {
			// Only a page whose view exists is read; otherwise the search goes on and ends with
			// "".
			if (page.isInstance(f) && f.getView() != null) {
				WebView web = (WebView) f.getView().findViewById(R.id.terms_text);
				return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
			}
		}
		return "";
	}

	private static void clearCachedPages() {
		// Deletes every row of the cache table, with no where clause.
		ACTableHelper.getDB().delete(UrlCacheTableHelper.NAME, null, null);
	}

	private static int rows(String url) {
		// Counts rows whose URL column equals this page's URL.
		return (int) android.database.DatabaseUtils.queryNumEntries(ACTableHelper.getDB(), UrlCacheTableHelper.NAME,
				UrlCacheTableHelper.Columns.URL + "=?", new String[] {url});
	}

	/** Runs the page's job and waits until its request has come back and been handled. */
	private static void fetch(EventType page) {
		AtomicBoolean done = new AtomicBoolean();
		// The queue is shared, so requests for other URLs also finish here. compareAndSet(false,
		// …) turns true on the first matching request, and later ones cannot reset it.
		RequestQueue.RequestFinishedListener<Object> listener = request -> done.compareAndSet(false, request.getUrl().equals(page.getUrl()));
		RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
		queue.addRequestFinishedListener(listener);
		try {
			// The job runs on the job manager's thread; the wait ends once Volley reports this
			// page's request finished.
			ACApplication.getInstance().getJobManager().addJobInBackground(new GetTermsJob(page));
			waitFor(page + " fetched", done::get);
		} finally {
			// The listener is removed even on a timeout, so it does not pile up on the singleton
			// queue across tests.
			queue.removeRequestFinishedListener(listener);
		}
	}

	private static String texts(ViewGroup group) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Each child of the tab container is cast to TextView.
			out.add(((android.widget.TextView) group.getChildAt(i)).getText().toString());
		}
		return String.join(", ", out);
	}
}
