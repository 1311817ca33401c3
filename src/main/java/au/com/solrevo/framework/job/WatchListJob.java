/*
 * Adds, removes or lists watch-list items on the server, mirrors the change in the local
 * watch-list table and announces the outcome as a WatchListResultWrapper on EventBus. The event
 * type chooses the method and URL. A PUT sends classifiedId in the JSON body, a DELETE puts the id
 * into the URL with String.format, and other requests send an empty JSON object. On success, a GET
 * stores and posts the returned list, while DELETE and PUT update the table by id and post a
 * result built locally and marked successful. On failure a result marked unsuccessful is posted,
 * so subscribers get the wrapper type rather than a raw VolleyError.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.WatchListResultWrapper;
import au.com.solrevo.framework.model.WatchListResult;
import au.com.solrevo.framework.model.db.WatchListItemsTableHelper;
import au.com.solrevo.framework.network.GsonRequestWithHeaders;
import au.com.solrevo.framework.network.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class WatchListJob extends Job {

	private final String TAG = WatchListJob.class.getSimpleName();

	private final EventType mEventType;
	/**
	 * Not final, because onRun overwrites it with the formatted URL for a DELETE.
	 */
	public String mUrl;
	public String mClassifiedId;

	public WatchListJob(EventType watchListEventType, String classifiedId) {
		super(new Params(PRIORITY).requireNetwork());
		// Any event type is accepted; its method decides the branches in onRun and onResponse.
		mEventType = watchListEventType;
		mUrl = mEventType.getUrl();
		mClassifiedId = classifiedId;
	}

	public WatchListJob(EventType watchListEventType) {
		this(watchListEventType, null);
	}

	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");
		JSONObject params = new JSONObject();
		// With no id, or with a method other than PUT or DELETE, the URL is left unchanged and the
		// body is "{}".
		if (mClassifiedId != null
				&& mEventType.getMethod() == Request.Method.PUT) {
			params.put("classifiedId", mClassifiedId);
		} else if (mClassifiedId != null
				&& mEventType.getMethod() == Request.Method.DELETE) {
			// The id fills the URL's format specifiers, and the body still goes out as "{}".
			mUrl = String.format(mUrl, mClassifiedId);
		}

		Log.d(TAG, "url=" + mUrl);
		Log.d(TAG, "params=" + params.toString());
		Log.d(TAG, "method=" + mEventType.getMethod());

		RequestQueue requestQueue = VolleySingleton.getInstance()
				.getRequestQueue();
		GsonRequestWithHeaders<WatchListResult> gsonObjRequest = new GsonRequestWithHeaders<WatchListResult>(
				mEventType.getMethod(), mUrl, WatchListResult.class,
				params.toString(), new Response.Listener<WatchListResult>() {
					public void onResponse(WatchListResult result) {
						// Get
						if (mEventType == EventType.WATCH_LIST_GET) {
							// The method and success flag are set on the server's result so that a
							// GET success looks like the results built for PUT and DELETE.
							result.setMethod(mEventType.getMethod());
							result.setSuccessful(true);
							WatchListItemsTableHelper
									.updateWatchListItems(result
											.getWatchlist());
							EventBus.getDefault().post(
									new WatchListResultWrapper(result));
						} else {
							// delete
							if (mEventType == EventType.WATCH_LIST_DELETE) {
								WatchListItemsTableHelper
										.removeFromWatchListItems(mClassifiedId);
							}
							// Put
							else if (mEventType == EventType.WATCH_LIST_PUT) {
								WatchListItemsTableHelper
										.addToWatchListItems(mClassifiedId);
							}

							EventBus.getDefault().post(
									new WatchListResultWrapper(
											new WatchListResult(mEventType
													.getMethod(), true,
													mClassifiedId)));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof NetworkError) {
						} else if (error instanceof ServerError) {
						} else if (error instanceof AuthFailureError) {
						} else if (error instanceof ParseError) {
						} else if (error instanceof NoConnectionError) {
						} else if (error instanceof TimeoutError) {
						}
						// A failure never touches the local table, so the table keeps its state
						// from before the request.
						EventBus.getDefault()
								.post(new WatchListResultWrapper(
										new WatchListResult(mEventType
												.getMethod(), false,
												mClassifiedId)));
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
