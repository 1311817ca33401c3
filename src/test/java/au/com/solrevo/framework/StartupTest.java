/*
 * Checks start-up against the server: the bundled book schemas, the start-up jobs and the tables
 * they fill, the hourly recheck of categories and drop-downs, a filtered SearchJob, and the splash
 * screen's hand-over to Main. Jobs are queued on the application's JobManager. Their results are
 * read either from the tables they write or through Events, which is registered on the default
 * EventBus and unregistered in finally. freshInstall empties the tables and the jobs' static
 * fields, so the start-up test finds no earlier copy.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.activitity.SplashScreenActivity;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.job.CategoriesJob;
import au.com.solrevo.framework.job.CategoryCountJob;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.job.GetTermsJob;
import au.com.solrevo.framework.job.SearchJob;
import au.com.solrevo.framework.job.UserDetailsJob;
import au.com.solrevo.framework.job.VersionJob;
import au.com.solrevo.framework.model.Categories;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.Facet;
import au.com.solrevo.framework.model.FacetValue;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.SearchFilters;
import au.com.solrevo.framework.model.SearchResult;
import au.com.solrevo.framework.model.db.ACTableHelper;
import au.com.solrevo.framework.model.db.CategoriesTableHelper;
import au.com.solrevo.framework.model.db.DropDownsTableHelper;
import au.com.solrevo.framework.model.db.UrlCacheTableHelper;
import au.com.solrevo.framework.model.schema.ACSchemas;
import au.com.solrevo.framework.model.schema.BookSchemaItem;
import au.com.solrevo.framework.model.schema.SchemaItem;
import au.com.solrevo.framework.util.AppSettings;

import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

/**
 * The start: the application and its schemas, the start-up jobs and where they keep what they
 * fetch, a search with filters, and the launcher's way to Main with its drawer and Home.
 */
public class StartupTest extends AppTestSupport {

	/**
	 * Ids of categories and of a drop-down, used for lookups and filters.
	 */
	private static final String FURNITURE = "2a1c5a1183d07d0cf60c53cf59bb4f0f";
	private static final String BEDS = "0e84eab60be555c248335ec93e308fc4";
	private static final String BOOKS = "a2287e808cde5bbe500d30e18535b531";
	private static final String PRICE_TYPES = "ba959f7a428795c07415fa78695746fe";

	/** Collects what the jobs post on the bus. */
	public static class Events {
		/**
		 * Events in arrival order; generics are erased, so the first handler takes any HashMap
		 * posted, not only category counts.
		 */
		public final List<Object> got = new ArrayList<>();

		public void onEventMainThread(HashMap<String, Integer> counts) {
			got.add(counts);
		}

		public void onEventMainThread(SearchResult result) {
			got.add(result);
		}

		/**
		 * Returns the newest event of the given type, or null if none has come; the cast is
		 * unchecked because only the raw class is tested.
		 */
		@SuppressWarnings("unchecked")
		<T> T last(Class<T> type) {
			for (int i = got.size() - 1; i >= 0; i--) {
				if (type.isInstance(got.get(i))) {
					return (T) got.get(i);
				}
			}
			return null;
		}
	}

	/**
	 * Each field prints as its class name without SchemaItem plus its title, and the multi-book
	 * schema must list the same fields in the same order as the single one.
	 */
	@Test
	public void applicationLoadsTheBundledSchemas() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ACApplication);
		ACSchemas schemas = ACSchemas.getInstance();
		List<SchemaItem> books = schemas.getSchemaById(ACConstants.BOOK_SCHEMA_GUID).getMainFields().getFieldsArray();
		assertEquals(1, books.size());
		assertTrue(books.get(0) instanceof BookSchemaItem);
		assertEquals("[TextField Title, TextField Author, DropDown Condition, DropDown Hardcover, DropDown Genre,"
				+ " TextField Edition, Year Year of publication]", types(schemas.getSingleBookSchemaFields().getFieldsArray()));
		assertEquals(types(schemas.getSingleBookSchemaFields().getFieldsArray()),
				types(schemas.getMultiBookSchemaFields().getFieldsArray()));
	}

	@Test
	public void startUpJobsKeepWhatTheyFetchAndDropAnUnknownToken() throws Exception {
		// Nothing stored, so each job must fetch from the server instead of reusing an earlier
		// test's copies.
		freshInstall();
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		// A token the server does not know; the run must end with the user logged out.
		settings.set(AppSettings.Key.LOGIN_TOKEN, "a-token-the-server-never-issued");
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			// queued as SplashScreenActivity.onCreate queues them
			JobManager jobs = ACApplication.getInstance().getJobManager();
			if (ACApplication.getInstance().isLoggedIn()) {
				jobs.addJobInBackground(new UserDetailsJob(EventType.USER_DETAILS_GET));
			}
			jobs.addJobInBackground(new VersionJob(EventType.VERSION));
			jobs.addJobInBackground(new DropDownJob(null));
			jobs.addJobInBackground(new CategoriesJob());
			EventType[] pages = {EventType.TNC_TERMS, EventType.TNC_PRIVACY, EventType.TNC_PETS, EventType.TNC_PROHIBITED};
			for (EventType page : pages) {
				jobs.addJobInBackground(new GetTermsJob(page));
			}

			// Done when the bad token is dropped, both tables hold data, category counts have been
			// posted and all four pages are in the URL cache; the jobs run in the background in
			// any order.
			waitFor("the start-up jobs", () -> !ACApplication.getInstance().isLoggedIn()
					&& DropDownsTableHelper.getDropDowns() != null
					&& CategoriesTableHelper.getCategories() != null
					&& events.last(HashMap.class) != null
					&& Arrays.stream(pages).allMatch(page -> UrlCacheTableHelper.get(page.getUrl()) != null));

			Categories categories = CategoriesTableHelper.getCategories();
			Category books = CategoriesJob.getCategoryById(BOOKS);
			assertEquals("Books", books.getName());
			// 8 top categories, each with a count above zero; a missing id fails by unboxing a
			// null.
			assertEquals(8, categories.getCategories().size());
			@SuppressWarnings("unchecked")
			Map<String, Integer> counts = events.last(HashMap.class);
			for (Category top : categories.getCategories()) {
				assertTrue(top.getName(), counts.get(top.getId()) > 0);
			}
			DropDown priceTypes = DropDownJob.getDropDownById(PRICE_TYPES);
			assertEquals("Price Types", priceTypes.getName());
			assertEquals(5, priceTypes.getValues().size());
			assertNotNull(DropDownsTableHelper.getDropDowns().getDropDownByName("Book Condition"));
			String[] titles = {"Terms and Conditions", "Privacy Policy", "Pet Policy", "Prohibited and Restricted"};
			for (int i = 0; i < pages.length; i++) {
				JSONObject page = UrlCacheTableHelper.get(pages[i].getUrl());
				assertEquals(titles[i], page.getString("title"));
				assertEquals(2, page.getInt("version"));
			}
			assertFalse(ACApplication.getInstance().isLoggedIn());
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	/** Categories and drop-downs last checked over an hour ago are asked of the server again, held copies or not. */
	@Test
	public void checksOverAnHourOldAskTheServerAgain() {
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		AppSettings.Key[] checked = {AppSettings.Key.LAST_CHECKED_CATEGORIES, AppSettings.Key.LAST_CHECKED_DROPDOWNS};
		for (int run = 0; run < 2; run++) { // the second run holds the copies the first fetched
			for (AppSettings.Key key : checked) {
				// Two hours back (2 × 3,600,000 ms) makes both checks more than an hour old, so
				// each job must ask the server again.
				settings.set(key, System.currentTimeMillis() - 2 * 3600 * 1000L);
			}
			ACApplication.getInstance().getJobManager().addJobInBackground(new CategoriesJob());
			ACApplication.getInstance().getJobManager().addJobInBackground(new DropDownJob("Price Types"));
			// The wait ends once neither key is older than an hour, that is once both jobs have
			// stored a new check time.
			waitFor("new checks", () -> Arrays.stream(checked).noneMatch(settings::isOlderThanOneHour));
		}
		// After the second run, which held copies already, the lookups still give the right names.
		assertEquals("Books", CategoriesJob.getCategoryById(BOOKS).getName());
		assertEquals("Price Types", DropDownJob.getDropDownById(PRICE_TYPES).getName());
	}

	@Test
	public void searchWithKeywordAndCategoryGivesOnlyTheMatches() {
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			SearchFilters filters = new SearchFilters();
			filters.addFilterWithValues(ACConstants.FILTER_CATEGORY, FURNITURE);
			ACApplication.getInstance().getJobManager().addJobInBackground(new SearchJob("bed", filters, 0, 20));
			waitFor("the search result", () -> events.last(SearchResult.class) != null);

			SearchResult result = events.last(SearchResult.class);
			List<String> titles = new ArrayList<>();
			for (ListingSummary item : result.getResultItems()) {
				titles.add(item.getTitle());
			}
			// "Two bedroom flat near station" matches the keyword but is no furniture
			assertEquals("[Queen bed frame, Swap: kids bunk bed for single bed]", titles.toString());
			assertEquals(2, result.getTotalResults());
			// The facets describe the filtered result: both beds fall under BEDS, with one in each
			// of states 2 and 7.
			assertEquals("{" + BEDS + "=2}", facet(result, "categoryid"));
			assertEquals("{2=1, 7=1}", facet(result, "stateid"));
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void launcherOpensMainWithTheDrawerAndHome() {
		// The splash hands over between 1900 and 2000 ms: it is still open at 1900, is finishing
		// at 2000, and has Main as the next started activity.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		advance(1900);
		assertFalse(splash.isFinishing());
		advance(100);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.nav_drawer);
		// Drawer entries are the adapter items' toString, joined by newlines with none at the end.
		assertEquals("Log in / Register\nHome\nWatch list\nMy classifieds\nBrowse\nSearch\nPlace an ad\nContact us\n"
				+ "Terms and Conditions", items(drawer));
		assertEquals("Home", main.getSupportActionBar().getTitle().toString());
		ViewPager featured = (ViewPager) main.findViewById(R.id.featured_pager);
		waitFor("the featured ads", () -> featured.getAdapter() != null && featured.getAdapter().getCount() > 0);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.home_listings_pager);
		waitFor("the first tab's listings", () -> {
			// The pager may have no page yet, so a missing child counts as not ready instead of
			// failing.
			GridView grid = tabs.getChildCount() == 0 ? null : (GridView) tabs.getChildAt(0).findViewById(R.id.search_result);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
		});
		GridView grid = (GridView) tabs.getChildAt(0).findViewById(R.id.search_result);
		String firstTitle = ((ListingSummary) grid.getAdapter().getItem(0)).getTitle();
		assertTrue(screenText(main.getWindow().getDecorView()).contains(firstTitle));
	}

	/** As after installing: no stored copies, nothing held in memory by the jobs. */
	private static void freshInstall() throws Exception {
		// delete with a null where clause removes every row of each table.
		for (String table : new String[] {CategoriesTableHelper.NAME, DropDownsTableHelper.NAME, UrlCacheTableHelper.NAME}) {
			ACTableHelper.getDB().delete(table, null, null);
		}
		clearStatic(CategoriesJob.class, "CATEGORIES_INSTANCE");
		clearStatic(DropDownJob.class, "INSTANCE");
		clearStatic(CategoryCountJob.class, "CATEGORY_COUNT");
	}

	/**
	 * Makes the field writable and sets it to null; a null target works only because the field is
	 * static.
	 */
	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	private static String types(List<SchemaItem> items) {
		List<String> out = new ArrayList<>();
		for (SchemaItem item : items) {
			out.add(item.getClass().getSimpleName().replace("SchemaItem", "") + " " + item.getTitleString());
		}
		return out.toString();
	}

	/**
	 * Collects value to count for every facet with this field into a TreeMap, so the keys print
	 * sorted and the string is stable.
	 */
	private static String facet(SearchResult result, String field) {
		Map<String, Integer> out = new java.util.TreeMap<>();
		for (Facet facet : result.getFacets()) {
			if (facet.getField().equals(field)) {
				for (FacetValue value : facet.getValues()) {
					out.put(value.getValue(), value.getAggregateCount());
				}
			}
		}
		return out.toString();
	}

	private static String items(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(i == 0 ? "" : "\n").append(list.getAdapter().getItem(i));
		}
		return out.toString();
	}
}
