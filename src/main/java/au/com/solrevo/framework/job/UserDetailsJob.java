/*
 * GETs or PUTs the user's details through the shared Volley queue, keeps a local copy in the user
 * details table and broadcasts the outcome on EventBus. The constructor accepts only the two
 * user-detail event types, and a PUT carries the details to send, serialised by Gson as the body.
 * On success it posts and stores either what was sent (PUT) or what came back (GET), then records
 * the time of the check in AppSettings. On failure it posts the VolleyError, removes the stored
 * login token on an auth failure while logged in, and then posts the locally stored details if
 * there are any.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.UserDetails;
import au.com.solrevo.framework.model.db.UserDetailsTableHelper;
import au.com.solrevo.framework.network.GsonRequestWithHeaders;
import au.com.solrevo.framework.network.VolleySingleton;
import au.com.solrevo.framework.util.AppSettings;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UserDetailsJob extends Job {

	private final String TAG = getClass().getSimpleName();

	private final EventType mEventType;
	private final String mUrl;
	private final UserDetails mUpdatedUserDetails;

	public UserDetailsJob(EventType userDetailsEventType,
			UserDetails userDetails) {
		super(new Params(PRIORITY).requireNetwork());
		// Any other type throws here, before the job can be queued.
		if (userDetailsEventType != EventType.USER_DETAILS_GET
				&& userDetailsEventType != EventType.USER_DETAILS_PUT) {
			throw new IllegalArgumentException(
					"eventType must be USER_DETAILS_GET or USER_DETAILS_PUT.");
		}
		mEventType = userDetailsEventType;
		mUrl = mEventType.getUrl();
		// May be null, in which case the request is sent with no body.
		mUpdatedUserDetails = userDetails;
	}

	public UserDetailsJob(EventType userDetailsEventType) {
		this(userDetailsEventType, null);
	}

	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");
		// Stays null when there are no details, so the log shows "params=null" and no body is
		// sent.
		String params = null;
		if (mUpdatedUserDetails != null) {
			Gson gson = new Gson();
			params = gson.toJson(mUpdatedUserDetails);
		}
		Log.d(TAG, "url=" + mUrl);
		Log.d(TAG, "params=" + params);
		RequestQueue requestQueue = VolleySingleton.getInstance()
				.getRequestQueue();
		GsonRequestWithHeaders<UserDetails> gsonObjRequest = new GsonRequestWithHeaders<UserDetails>(
				mEventType.getMethod(), mUrl, UserDetails.class, params,
				new Response.Listener<UserDetails>() {
					public void onResponse(UserDetails userDetails) {
						// For a PUT the response object is ignored. The details that were sent are
						// posted and stored instead, so subscribers get a UserDetails either way.
						if (mEventType == EventType.USER_DETAILS_PUT) {
							EventBus.getDefault()
									.post(mUpdatedUserDetails);
							UserDetailsTableHelper
									.updateUserDetails(mUpdatedUserDetails);
						} else {
							EventBus.getDefault().post(userDetails);
							UserDetailsTableHelper
									.updateUserDetails(userDetails);
						}
						// The time is stored in milliseconds after every success, GET or PUT
						// alike.
						AppSettings
								.getInstance(
										ACApplication.getAppContext())
								.set(AppSettings.Key.LAST_CHECKED_USERDETAILS,
										System.currentTimeMillis());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof NetworkError) {
						} else if (error instanceof ServerError) {
						} else if (error instanceof AuthFailureError) {
							// Invalidate token
							if (ACApplication.getInstance().isLoggedIn()) {
								// The token is removed only while the application reports a login.
								AppSettings
										.getInstance(
												ACApplication
														.getAppContext())
										.remove(AppSettings.Key.LOGIN_TOKEN);
							}
						} else if (error instanceof ParseError) {
						} else if (error instanceof NoConnectionError) {
						} else if (error instanceof TimeoutError) {
						}
						if (1 == ACApplication.getAppContext()
								.getResources()
								.getInteger(R.integer.hide_toasts_for_api_errors)) {
						}
						Log.e(TAG, "Error while fetching user details.",
								error);
						// The error is posted before the cached fallback, so one subscriber may
						// receive a VolleyError followed by a UserDetails.
						EventBus.getDefault().post(error);

						// If cannot get details from API
						// Pull details from local DB
						UserDetails userDetails = UserDetailsTableHelper
								.getUserDetails();
						// When the table holds no details, nothing is posted after the error.
						if (userDetails != null) {
							EventBus.getDefault().post(userDetails);
						}
					}
				});

		requestQueue.add(gsonObjRequest);
	}

	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	protected void onCancel() {
	}

	private static final long serialVersionUID = 1L;
	public static final int PRIORITY = 1;
}
