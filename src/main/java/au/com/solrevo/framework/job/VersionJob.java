/*
 * Checks this app's version against a minimum reported by the back end and opens an upgrade screen
 * when the app is older. onRun sends a request with no body to the VERSION endpoint. On success,
 * handleUpgradeIfRequired reads the app's version from AppSettings and the required Android
 * version from the response. versionOfAppIsOld compares the two after
 * convertVersionToNumericRepresentation packs each dotted three-part string into one int.
 * UpgradeAppActivity is started, with a title and URL from the response, only when the required
 * number is strictly greater. A failure posts the VolleyError, while a null response is only
 * logged.
 */
package au.com.solrevo.framework.job;

import android.content.Intent;
import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.UpgradeAppActivity;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.VersionDetails;
import au.com.solrevo.framework.network.GsonRequest;
import au.com.solrevo.framework.network.VolleySingleton;
import au.com.solrevo.framework.util.AppSettings;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.StringTokenizer;

public class VersionJob extends Job {

	/**
	 * An instance field used as the log tag, and passed as className into the static helpers,
	 * which cannot read it.
	 */
	public final String CLASS_NAME = getClass().getSimpleName();
	/**
	 * StringTokenizer skips empty tokens between delimiters, so "1..2" yields two tokens and is
	 * rejected as malformed.
	 */
	public static final String VERSION_DELIMITER = ".";

	public static final String ERROR_FETCHING_VERSION_DETAILS = "Error while fetching version details.";
	public static final String NULL_JSON = "The JSON response is null when trying to get the version.";
	
	private static final String EVENT_TYPE_MUST_BE_VERSION = "eventType must be VERSION.";
	
	private static final long serialVersionUID = 1L;
	public static final int PRIORITY = 1;

	private final EventType eventType;

	public VersionJob(EventType eventType) {
		super(new Params(PRIORITY).requireNetwork());
		// Any type other than VERSION throws here, before the job is queued.
		if (eventType != EventType.VERSION) {
			throw new IllegalArgumentException(EVENT_TYPE_MUST_BE_VERSION);
		}
		this.eventType = eventType;
	}

	@Override
	public void onAdded() {
		Log.d(CLASS_NAME, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(CLASS_NAME, "onRun url = " + eventType.getUrl());
		GsonRequest<VersionDetails> gsonObjRequest = new GsonRequest<VersionDetails>(
				eventType.getMethod(), eventType.getUrl(),
				VersionDetails.class, null,
				new Response.Listener<VersionDetails>() {
					public void onResponse(VersionDetails versionDetails) {

						// A null response is only logged and nothing is posted, so subscribers
						// hear nothing in that case.
						if (versionDetails != null) {
							handleUpgradeIfRequired(CLASS_NAME, versionDetails);
						} else {
							if (1 == ACApplication.getAppContext()
									.getResources()
									.getInteger(
											R.integer.hide_toasts_for_api_errors)) {
							}

							Log.e(CLASS_NAME, NULL_JSON);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (1 == ACApplication.getAppContext().getResources()
								.getInteger(
										R.integer.hide_toasts_for_api_errors)) {
						}
						Log.e(CLASS_NAME, ERROR_FETCHING_VERSION_DETAILS, error);
						EventBus.getDefault().post(error);
					}
				});
		VolleySingleton.getInstance().getRequestQueue().add(gsonObjRequest);

	}

	private static void handleUpgradeIfRequired(String className,
			VersionDetails versionDetails) {
		Log.d(className, "Checking the version of the app against the back end");
		String appVersion = AppSettings.getInstance(
				ACApplication.getAppContext()).getThisVersion();
		String requiredVersion = versionDetails.getMin_app_version()
				.getAndroid();
		if (versionOfAppIsOld(className, appVersion, requiredVersion)) {
			Intent i = new Intent(ACApplication.getAppContext(),
					UpgradeAppActivity.class);
			// Starting an activity from the application Context rather than an Activity requires
			// FLAG_ACTIVITY_NEW_TASK; adding MULTIPLE_TASK makes it open a new task even if one
			// already exists.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			i.putExtra("title", versionDetails
					.getMin_app_version().getUpgradePageTitle());
			i.putExtra("url", versionDetails.getMin_app_version()
					.getAndroidUpgradeUrl());
			ACApplication.getAppContext().startActivity(i);
		}
	}

	private static boolean versionOfAppIsOld(String className,
			String appVersion, String requiredVersion) {
		int appVersionNumeric = convertVersionToNumericRepresentation(
				className, appVersion);
		int requiredVersionNumeric = convertVersionToNumericRepresentation(
				className, requiredVersion);

		Log.d(className, "appVersionNumeric: " + appVersionNumeric
				+ " requiredVersionNumeric: " + requiredVersionNumeric);
		// Equal versions count as compatible. A malformed string converts to 0, so a bad required
		// version never triggers an upgrade, while a bad app version such as "1.2" (0) is older
		// than any valid minimum, for example "1.0.0" (1000000).
		if (requiredVersionNumeric > appVersionNumeric) {
			Log.d(className, "This version of the app is old: " + appVersion
					+ ", the version required by the back-end is: "
					+ requiredVersion);
			return true;
		}
		Log.d(className,
				"This version of the app is compatible with the back-end");
		return false;
	}

	/*
	 * This effectively takes any three digit version string and changes it to a
	 * numeric version. Once the version string is converted, it's easy to test
	 * whether the app version is older than the version required by the
	 * back-end (i.e. back-end version > app version?)
	 */
	private static int convertVersionToNumericRepresentation(String classname,
			String stringVersion) {
		StringTokenizer tokens = new StringTokenizer(stringVersion,
				VERSION_DELIMITER);
		if (tokens.countTokens() == 3) {
			int versionNumeric = 0;
			for (int i = 0; tokens.hasMoreTokens(); i++) {
				try {
					int tokenValue = Integer.parseInt(tokens.nextToken());
					// Weights are 1000000, 1000 and 1, so each part may run to 999. For example,
					// "2.3.1" becomes 2003001, and "1.10.0" (1010000) stays below "2.0.0".
					int power = 2 - i;
					versionNumeric += (tokenValue * (int) Math
							.pow(1000, power));
				} catch (NumberFormatException e) {
					Log.e(classname,
							"There are non-numeric values in the version: "
									+ stringVersion);
					// One non-numeric part makes the whole version 0, the same result as a
					// malformed version.
					return 0;
				}
			}
			return versionNumeric;
		}
		Log.e(classname,
				"There is something wrong with the format of the version: "
						+ stringVersion);
		return 0;
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		Log.d(CLASS_NAME, "shouldReRunOnThrowable");
		// No re-run after onRun throws, matching the other jobs.
		return false;
	}

	@Override
	protected void onCancel() {
		Log.d(CLASS_NAME, "onCancel");
	}
}
