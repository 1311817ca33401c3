/*
 * Fetches a range of the user's classifieds or deletes one, depending on which constructor builds
 * the job; the constructor fixes the event type and URL. onRun then queues a Gson-backed Volley
 * request that is parsed as SearchResult and returns without waiting. For a fetch, the callbacks
 * post a MyClassifiedResultWrapper on success or the raw VolleyError on failure. For a delete,
 * they post the same MyClassifiedDeleteResult back with its success flag set.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.MyClassifiedResultWrapper;
import au.com.solrevo.framework.model.MyClassifiedDeleteResult;
import au.com.solrevo.framework.model.SearchResult;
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

import java.net.URLEncoder;
import java.util.Locale;

public class MyClassifiedJob extends Job {

	public static final int PRIORITY = 1;
	private final String TAG = getClass().getSimpleName();
	private static final long serialVersionUID = 1L;
	
	/**
	 * Range bounds sent as startIndex and endIndex query values. Only the fetch constructor sets
	 * them, so a delete job keeps zero for both.
	 */
	private int mStartIndex = 0;
	private int mEndIndex = 0;
	private final EventType mEventType;
	private String mUrl;
	/**
	 * Set only by the delete constructor. The error listener tests it for null to tell a delete
	 * from a fetch, and the same object is posted back with its success flag.
	 */
	private MyClassifiedDeleteResult mDeleteClassified;
	
	public MyClassifiedJob(int startIndex, int endIndex) {

		super(new Params(PRIORITY).requireNetwork());

		mEventType = EventType.MY_CLASSIFIEDS_GET;
		mUrl = mEventType.getUrl();
		mStartIndex = startIndex;
		mEndIndex = endIndex;
	}
	
	public MyClassifiedJob(MyClassifiedDeleteResult classified) {
		
		super(new Params(PRIORITY).requireNetwork());		

		mEventType =  EventType.MY_CLASSIFIEDS_DELETE;
		mUrl = String.format(mEventType.getUrl(), classified.getListingId(), classified.getReasonId());
		mDeleteClassified = classified;
		
		Double price = classified.getPrice();
		// A positive price is sent as pricePaid with two decimals in English form, so 12.5 becomes
		// "12.50" and a comma separator cannot appear. A zero or negative price adds nothing. Any
		// formatting or encoding exception is swallowed, leaving the URL without pricePaid.
		if(price == null || price > 0f) {

			try {
				String p = String.format(Locale.ENGLISH, "%.2f", price.doubleValue());
				mUrl += "&pricePaid=" + URLEncoder.encode(p, "UTF-8");
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");

		if (mEventType.getMethod() == Request.Method.GET) {
			// Appends to the field itself. For example, startIndex 0 and endIndex 19 add
			// "?startIndex=0&endIndex=19".
			mUrl += String.format("?startIndex=%d&endIndex=%d", mStartIndex, mEndIndex);
		}
		Log.d(TAG, "url=" + mUrl);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        GsonRequestWithHeaders<SearchResult> gsonObjRequest = new GsonRequestWithHeaders<SearchResult>(mEventType.getMethod(), mUrl, SearchResult.class, null, new Response.Listener<SearchResult>() {

			@Override
			public void onResponse(SearchResult response) {

				if(mEventType == EventType.MY_CLASSIFIEDS_GET) {
					EventBus.getDefault().post(new MyClassifiedResultWrapper(response));
				} else {
					mDeleteClassified.setSuccess(true);
					EventBus.getDefault().post(mDeleteClassified);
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
		        if (ACApplication.getAppContext().getResources().getInteger(R.integer.hide_toasts_for_api_errors) == 1) {
		        }
		        Log.e(TAG, "Error while fetching my classifieds.", error);
		        if(mDeleteClassified == null) {
		        	EventBus.getDefault().post(error);
		        } else {
		        	mDeleteClassified.setSuccess(false);
		        	EventBus.getDefault().post(mDeleteClassified);
		        }
			}

		});

        // Add the request to the RequestQueue.
        requestQueue.add(gsonObjRequest);
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// onRun only queues the request, so request failures reach the error listener instead of
		// being thrown. Anything onRun does throw is not retried.
		return false;
	}

	
	
}
