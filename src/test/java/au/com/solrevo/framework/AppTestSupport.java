package au.com.solrevo.framework;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.network.VolleySingleton;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

/**
 * Base of the app's Robolectric tests: starts the backend stand-in, and runs the main looper while
 * the job queue and Volley work on their own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Each test starts with a new default EventBus, so the screens of earlier tests (never
	 * destroyed) no longer receive its events.
	 */
	@Before
	public void newEventBus() throws Exception {
		Field instance = EventBus.class.getDeclaredField("defaultInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * At each test's end the app's jobs stop and its requests are cancelled, and a new EventBus
	 * is put in, so late answers reach no screen while the next test is set up.
	 */
	@After
	public void stopBackgroundWork() throws Exception {
		ACApplication.getInstance().getJobManager().stop();
		VolleySingleton.getInstance().getRequestQueue().cancelAll(request -> true);
		newEventBus();
	}

	/**
	 * Runs the main looper until the condition holds, its clock moving on 20 ms a step so delayed
	 * main-thread work (such as the ImageLoader's delivery) falls due; fails after 20 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			advance(20);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A JSON call to the server stand-in. */
	static byte[] request(String method, String path, String token, String json) throws Exception {
		return request(method, path, token, "application/json", json);
	}

	/** A call to the server stand-in (self-signed certificate trusted); the answer's body, failing on an error status. */
	static byte[] request(String method, String path, String token, String contentType, String body) throws Exception {
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}}, null);
		String url = path.startsWith("https:") ? path : StubServer.start().getBaseUrl() + path;
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
		c.setSSLSocketFactory(ctx.getSocketFactory());
		c.setHostnameVerifier((h, s) -> true);
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("Security-Token", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertTrue(method + " " + path + ": " + c.getResponseCode(), c.getResponseCode() < 300);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Points an API entry at another address (a server that is down or never answers) for the
	 * jobs made from now on; returns the path it had, to be put back the same way.
	 */
	static String pointAt(EventType type, String path) throws Exception {
		Field field = EventType.class.getDeclaredField("mPath");
		field.setAccessible(true);
		String had = type.mPath;
		field.set(type, path);
		return had;
	}

	/** Moves the main looper's clock on, running what falls due. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The texts of the shown TextViews under a view, one per line, indented by depth. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, 0, out);
		return out.toString();
	}

	private static void collect(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ".repeat(depth)).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), depth + 1, out);
			}
		}
	}
}
