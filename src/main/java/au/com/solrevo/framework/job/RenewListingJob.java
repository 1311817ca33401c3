/*
 * Renews one listing by filling the listing id into the renew URL template and queuing a
 * Gson-backed Volley request that parses a RenewResult. The HTTP method comes from the event type.
 * On success, the result is marked successful, tagged with the listing id and posted on the
 * EventBus. On failure, two events are posted: the VolleyError, then a failed RenewResult carrying
 * the same listing id. onRun returns as soon as the request is queued.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.RenewResult;
import au.com.solrevo.framework.network.GsonRequestWithHeaders;
import au.com.solrevo.framework.network.VolleySingleton;
import au.com.solrevo.framework.util.UIUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class RenewListingJob extends Job {

	public static final int PRIORITY = 1;
	private final String TAG = RenewListingJob.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	
	private final EventType mEventType = EventType.RENEW_LISTING;
	/**
	 * Template with a placeholder that onRun fills with the listing id via String.format.
	 */
	public final String mUrl = mEventType.getUrl();
	private final String mListingId;
	
	public RenewListingJob(String listingId) {

		super(new Params(PRIORITY).requireNetwork());
		mListingId = listingId;
	}

	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");
		
		String url = String.format(mUrl, mListingId);
		Log.d(TAG, "url=" + url);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        GsonRequestWithHeaders<RenewResult> gsonObjRequest = new GsonRequestWithHeaders<RenewResult>(mEventType.getMethod(), url, RenewResult.class, null, new Response.Listener<RenewResult>() {

			@Override
			public void onResponse(RenewResult response) {

				// Stamped with success and the listing id so subscribers can match the result to
				// the listing that was renewed.
				response.setSuccess(true);
				response.setListingId(mListingId);
				if(!UIUtils.isInLandscape(ACApplication.getAppContext())) {
					// A sticky post stays on the bus, so a subscriber registering after the reply
					// still receives the latest RenewResult. In landscape, a plain post reaches
					// only the subscribers registered at that moment.
					EventBus.getDefault().postSticky(response);
				} else {
					EventBus.getDefault().post(response);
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

		        Log.e(TAG, "Error while fetching details.", error);
		        // Two events go out on failure, the raw VolleyError and a failed RenewResult for
		        // this listing, so subscribers of either type hear of it.
		        EventBus.getDefault().post(error);
		        RenewResult result = new RenewResult();
		        result.setSuccess(false);
		        result.setListingId(mListingId);
		        EventBus.getDefault().post(result);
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
		return false;
	}
	
}
