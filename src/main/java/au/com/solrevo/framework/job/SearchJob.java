/*
 * Runs a queued keyword search against the SEARCH endpoint and broadcasts the parsed result on the
 * default EventBus. The constructors fix the keywords, the index range, an optional wrapper and
 * optional filters. onRun builds a JSON body from them, adds a Gson-parsed request to the shared
 * Volley queue and returns at once, so the outcome arrives later through the listeners. On success
 * it posts either the bare SearchResult or the caller's wrapper holding it. On failure it posts
 * the VolleyError itself, so subscribers must also listen for that type.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.ResultWrapper;
import au.com.solrevo.framework.model.SearchFilter;
import au.com.solrevo.framework.model.SearchFilters;
import au.com.solrevo.framework.model.SearchResult;
import au.com.solrevo.framework.network.GsonRequest;
import au.com.solrevo.framework.network.VolleySingleton;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchJob extends Job {

	private final String TAG = getClass().getSimpleName();

	/**
	 * SEARCH supplies both the URL and the HTTP method used in onRun.
	 */
	private final EventType mEventType = EventType.SEARCH;
	public final String mUrl;
	private final String mKeywords;
	private final int mStartIndex;
	private final int mEndIndex;
	/**
	 * When non-null, the result is stored in this wrapper and the wrapper is posted instead, so
	 * subscribers receive the wrapper's type rather than SearchResult.
	 */
	private final ResultWrapper mWrapper;
	private final SearchFilters mFilters;

	public SearchJob(String keywords, ResultWrapper wrapper,
			SearchFilters filters, int startIndex, int endIndex) {
		// requireNetwork makes the job queue hold the job until a network is available.
		super(new Params(PRIORITY).requireNetwork());
		mUrl = mEventType.getUrl();
		mKeywords = keywords;
		mStartIndex = startIndex;
		mEndIndex = endIndex;
		mWrapper = wrapper;
		mFilters = filters;
	}

	public SearchJob(String keywords, int startIndex, int endIndex) {
		// No wrapper and no filters, so the body has no "filters" key and the bare SearchResult is
		// posted.
		this(keywords, null, (SearchFilters) null, startIndex, endIndex);
	}

	public SearchJob(String keywords, ResultWrapper wrapper, int startIndex,
			int endIndex) {
		this(keywords, wrapper, (SearchFilters) null, startIndex, endIndex);
	}

	public SearchJob(String keywords, SearchFilters filters, int startIndex,
			int endIndex) {
		this(keywords, null, filters, startIndex, endIndex);
	}

	public SearchJob(String keywords, SearchFilter filter, int startIndex,
			int endIndex) {
		// this() must come first, so an empty SearchFilters is built and the single filter is
		// added afterwards; the field is final, but the object it refers to can still be filled.
		this(keywords, null, new SearchFilters(), startIndex, endIndex);
		mFilters.addFilters(filter);
	}

	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");
		JSONObject params = new JSONObject();
		// org.json drops a key whose value is null, so null keywords leave "keywords" out of the
		// body instead of sending a null.
		params.put("keywords", mKeywords);
		params.put("startIndex", mStartIndex);
		params.put("endIndex", mEndIndex);
		// The "filters" key is left out entirely when there are no filters, whether mFilters or its
		// list is null (the drawer adds none before its drop-downs arrive) or the list is empty.
		if (mFilters != null && mFilters.getFilters() != null && mFilters.getFilters().size() > 0) {
			Gson gson = new Gson();
			// Gson gives JSON text, which is parsed back into a JSONArray so that "filters" nests
			// as a real array rather than a quoted string.
			JSONArray jsonFilters = new JSONArray(gson.toJson(mFilters
					.getFilters()));
			params.put("filters", jsonFilters);
		}
		Log.d(TAG, "url=" + mUrl);
		Log.d(TAG, "params=" + params.toString());
		RequestQueue requestQueue = VolleySingleton.getInstance()
				.getRequestQueue();
		GsonRequest<SearchResult> gsonObjRequest = new GsonRequest<SearchResult>(
				mEventType.getMethod(), mUrl, SearchResult.class,
				params.toString(),
				new Response.Listener<SearchResult>() {
					public void onResponse(SearchResult result) {
						// The keywords are stamped on the result so a subscriber can tell which
						// query it answers.
						result.setKeywords(mKeywords);
						if (mWrapper == null) {
							EventBus.getDefault().post(result);
						} else {
							mWrapper.setResult(result);
							EventBus.getDefault().post(mWrapper);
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
						if (1 == ACApplication.getAppContext()
								.getResources()
								.getInteger(R.integer.hide_toasts_for_api_errors)) {
						}
						Log.e(TAG, "Error while running Search.", error);
						// UserDetailsJob and VersionJob post VolleyError too, so a subscriber for
						// this type gets errors from all of them.
						EventBus.getDefault().post(error);
					}
				});
		requestQueue.add(gsonObjRequest);
	}

	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returning false stops the job queue from re-running after onRun throws; request failures
		// come through the error listener and are not retried either.
		return false;
	}

	protected void onCancel() {
	}

	private static final long serialVersionUID = 1L;
	public static final int PRIORITY = 1;
}
