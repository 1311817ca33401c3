/*
 * Exercises the app's version handling: the change-log screen shown after the installed
 * versionName changes, and the forced upgrade when the stub server's minimum app version is above
 * the app's own. Tests drive activities through Robolectric controllers and learn what was
 * launched through started(), which drains the application's queue of started activities, so each
 * call sees only launches made since the one before. checkVersion() runs VersionJob through the
 * job manager and blocks until Volley reports the version request finished. The server minimum and
 * UpgradeAppActivity's static upgrade flag outlive a single test, so tests that change them put
 * them back in finally blocks.
 */
package au.com.solrevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.AnswerRecorder;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.ChangeLogActivity;
import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.activitity.SplashScreenActivity;
import au.com.solrevo.framework.activitity.UpgradeAppActivity;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.job.VersionJob;
import au.com.solrevo.framework.network.VolleySingleton;

import com.android.volley.RequestQueue;

import stubserver.StubServer;

/**
 * What's new after an update, and the forced upgrade when the server asks for a newer app than
 * this one (versionName 1.0.0).
 */
public class VersionTest extends AppTestSupport {

	@Test
	public void whatsNewShowsOnceAfterTheVersionChanges() {
		// This first launch is expected to start the change log; started() also clears the queue,
		// so the check after the second launch sees only what that launch started.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent shown = started(ChangeLogActivity.class);
		assertNotNull(shown);
		ChangeLogActivity changeLog = Robolectric.buildActivity(ChangeLogActivity.class, shown).setup().get();
		ViewPager pages = (ViewPager) changeLog.findViewById(R.id.pager);
		// The pager must hold exactly two pages, the first one titled Welcome.
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("Welcome", pages.getAdapter().getPageTitle(0));
		String text = screenText(pages);
		assertTrue(text, text.contains(changeLog.getString(R.string.ui_changelog_welcome)));
		assertTrue(text, text.contains(changeLog.getString(R.string.ui_changelog_search)));
		// Skip is expected to finish the change-log screen at once.
		changeLog.findViewById(R.id.skip).performClick();
		assertTrue(changeLog.isFinishing());

		// Same versionName as before, so a second launch must not show the change log again.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(started(ChangeLogActivity.class));

		Application app = RuntimeEnvironment.getApplication();
		// Changing the versionName in Robolectric's shadow package manager makes the next launch
		// look like a run after an update, so the change log appears again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNotNull(started(ChangeLogActivity.class));
	}

	@Test
	public void aServerMinimumAboveTheAppOpensTheUpgradePageAndClosesMain() throws Exception {
		// 1.0.1 is above the app's 1.0.0, so the version check must ask for an upgrade; the
		// finally block restores a minimum equal to the app's version for later tests.
		StubServer.setMinAppVersion("1.0.1");
		try {
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			// Lets 2000 ms pass so the splash screen moves on and starts Main, whose intent is
			// then taken from the splash shadow.
			advance(2000);
			Intent main = shadowOf(splash).getNextStartedActivity();
			ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
			// A one-element array lets the lambda store the intent it found, because a lambda can
			// only capture effectively final locals.
			Intent[] upgrade = new Intent[1];
			// The upgrade page opens only after the version response arrives, so the launch is
			// polled for rather than checked once.
			waitFor("the upgrade page", () -> (upgrade[0] = started(UpgradeAppActivity.class)) != null);

			UpgradeAppActivity page = Robolectric.buildActivity(UpgradeAppActivity.class, upgrade[0]).setup().get();
			// the title bar shows the server's title
			assertEquals("Please update the app", ((TextView) page.findViewById(android.R.id.title)).getText().toString());
			WebView web = (WebView) page.findViewById(R.id.webview);
			assertEquals("https://play.google.com/store/apps/details?id=au.com.solrevo.framework", shadowOf(web).getLastLoadedUrl());

			// back to Main: it closes
			assertFalse(mainScreen.get().isFinishing());
			// Pausing and resuming Main sends it through its resume path again; with the upgrade
			// flag set, that path is expected to finish Main.
			mainScreen.pause().resume();
			assertTrue(mainScreen.get().isFinishing());
		} finally {
			StubServer.setMinAppVersion("1.0.0");
			upgradeNoLongerRequired();
		}
	}

	@Test
	public void upgradeOnlyWhenTheServerMinimumIsAboveTheAppVersion() throws Exception {
		// Paired by index with the expected outcome for app version 1.0.0: equal minimums,
		// including the shorter 1.0, give no upgrade; 1.10.0 gives one because its second part,
		// 10, is above 0.
		String[] minimums = {"1.0.0", "0.9.9", "0.11.0", "1.0", "1.0.1", "1.10.0", "2.0.0"};
		String[] upgrade = {"no", "no", "no", "no", "yes", "yes", "yes"};
		try {
			for (int i = 0; i < minimums.length; i++) {
				StubServer.setMinAppVersion(minimums[i]);
				checkVersion();
				// The minimum is the failure message, so a failing case names the version that
				// went wrong; started() drains the queue each time, so each pass judges only its
				// own check.
				assertEquals(minimums[i], upgrade[i], started(UpgradeAppActivity.class) != null ? "yes" : "no");
			}
		} finally {
			StubServer.setMinAppVersion("1.0.0");
		}
	}

	@Test
	public void theUpgradePageAnswersALoginChallengeOnlyFromTheAppsServer() throws Exception {
		// The page is opened directly on the stub server's upgrade URL, so the WebView client
		// knows which host belongs to the app's server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeAppActivity.class).putExtra("url", StubServer.start().getBaseUrl() + "/upgrade");
		try {
			UpgradeAppActivity page = Robolectric.buildActivity(UpgradeAppActivity.class, intent).setup().get();
			WebViewClient client = shadowOf((WebView) page.findViewById(R.id.webview)).getWebViewClient();
			assertEquals("guest:guest", answer(client, "127.0.0.1"));
			assertEquals("cancel", answer(client, "pages.example.org"));
		} finally {
			upgradeNoLongerRequired();
		}
	}

	/** What the page's client answers to a login challenge from the host. */
	private static String answer(WebViewClient client, String host) {
		AnswerRecorder handler = new AnswerRecorder();
		// The WebView argument is null; the client is expected to decide from the host alone.
		client.onReceivedHttpAuthRequest(null, handler, host, "upgrade");
		return handler.answer;
	}

	/** Pops the activities started so far and returns the last one of the given class, or null. */
	private static Intent started(Class<?> activity) {
		Intent found = null;
		Intent next;
		// Every started intent is popped, matching or not, and the last match wins, so one call
		// empties the queue completely.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent().getClassName().equals(activity.getName())) {
				found = next;
			}
		}
		return found;
	}

	/** Runs VersionJob and waits until its request has come back and been handled. */
	private static void checkVersion() {
		AtomicBoolean done = new AtomicBoolean();
		String url = EventType.VERSION.getUrl();
		// compareAndSet(false, …) only writes while done is still false, so once the version
		// request's URL has been seen, later unrelated requests cannot reset it.
		RequestQueue.RequestFinishedListener<Object> listener = request -> done.compareAndSet(false, request.getUrl().equals(url));
		RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
		// Registered before the job is queued, so a response that arrives quickly cannot be
		// missed.
		queue.addRequestFinishedListener(listener);
		try {
			ACApplication.getInstance().getJobManager().addJobInBackground(new VersionJob(EventType.VERSION));
			waitFor("the version check", done::get);
		} finally {
			// Removed even when the wait fails, so listeners do not build up on the queue that all
			// tests share.
			queue.removeRequestFinishedListener(listener);
		}
	}

	/** The upgrade flag lives for the process; the tests share one, so it is put back. */
	private static void upgradeNoLongerRequired() throws Exception {
		// The field is private and static, so reflection is needed, and setBoolean takes null in
		// place of an instance.
		Field flag = UpgradeAppActivity.class.getDeclaredField("isUpgradeRequired");
		flag.setAccessible(true);
		flag.setBoolean(null, false);
	}
}
