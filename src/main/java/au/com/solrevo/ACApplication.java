package au.com.solrevo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.util.AppSettings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

/**
 * The application: holds the job queue every screen and job adds to, the analytics tracker, the
 * login state and the API settings (base URL, self-signed certificates).
 */
public class ACApplication extends Application {

	private static ACApplication sInstance;

	private JobManager mJobManager;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		// Jobs mostly queue a Volley request and return, so a few consumer threads are enough.
		Configuration configuration = new Configuration.Builder(this)
				.maxConsumerCount(3)	// up to 3 consumers at a time
				.loadFactor(3)			// 3 jobs per consumer
				.consumerKeepAlive(120)	// seconds an idle consumer waits for work
				.build();
		mJobManager = new JobManager(this, configuration);
	}

	public static ACApplication getInstance() {
		return sInstance;
	}

	/**
	 * The application context, for jobs, helpers and statics that have no Activity.
	 */
	public static Context getAppContext() {
		return sInstance;
	}

	public JobManager getJobManager() {
		return mJobManager;
	}

	/**
	 * Logged in while a login token is stored (LoginJob stores it, logging out removes it).
	 */
	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(AppSettings.getInstance(this).getString(AppSettings.Key.LOGIN_TOKEN));
	}

	/**
	 * The API base URL followed by the path, with a "/" between them when the path does not start
	 * with one. An absolute http(s) URL comes back unchanged.
	 */
	public String getUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String baseUrl = getString(R.string.api_base_url);
		if (!path.startsWith("/")) {
			return baseUrl + "/" + path;
		}
		return baseUrl + path;
	}

	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		}
		return mTracker;
	}

	/**
	 * Whether HTTPS connections accept self-signed certificates and any host name.
	 */
	public boolean isSelfSignedCertificateAllowed() {
		return getResources().getBoolean(R.bool.allow_self_signed_certificate);
	}
}
