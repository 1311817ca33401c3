/*
 * Fills the listing id into the retry URL template, appends the access code as a query value, and
 * queues a Gson-backed Volley request whose body is parsed as a PlaceAdResponse. The HTTP method
 * comes from the event type. Success and failure reach the delegate through the same
 * paymentDidReturn and paymentDidReturnWithError callbacks that PaymentJob uses, so the fragment
 * handles a first attempt and a retry alike. A failure also shows a short toast before the
 * delegate is told.
 */
package au.com.solrevo.framework.job;

import android.util.Log;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.fragment.PaymentFragment;
import au.com.solrevo.framework.model.PlaceAdResponse;
import au.com.solrevo.framework.network.GsonRequestWithHeaders;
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
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/*
 * Retries the payment for a listing.
 * Needs the listingId and the payment accessCode; the result is handed to the PaymentFragment delegate.
 * */
public class RetryPaymentJob extends Job {

	public static final int PRIORITY = 1;
	private final String TAG = getClass().getSimpleName();
	private static final long serialVersionUID = 1L;
	
	/**
	 * Held strongly, unlike PaymentJob's weak reference, so the fragment stays reachable until the
	 * request's callbacks have run. A null delegate just skips delivery.
	 */
	private PaymentFragment mDelegate;
	private final EventType mEventType = EventType.RETRY_PAYMENT_GET;
	private String mListingId;
	private String mAccessCode;
	
	public RetryPaymentJob(String listingId, String accessCode, PaymentFragment delegate) {

		super(new Params(PRIORITY).requireNetwork());
		
		mListingId = listingId;
		mAccessCode = accessCode;
		Log.d(TAG, "params " + listingId + accessCode);
		mDelegate = delegate;
		
	}

	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");
		
		String url = String.format(mEventType.getUrl(), mListingId);
		// The access code is appended as given. For example, code abc adds "?accessCode=abc" after
		// the formatted path.
		url += "?accessCode=" + mAccessCode;
		Log.d(TAG, mEventType.getMethod() + " url= " + url );

		RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        GsonRequestWithHeaders<PlaceAdResponse> gsonObjRequest = new GsonRequestWithHeaders<PlaceAdResponse>(mEventType.getMethod(), url, PlaceAdResponse.class, null, new Response.Listener<PlaceAdResponse>() {

			@Override
			public void onResponse(PlaceAdResponse response) {

				if(mDelegate != null) {
					mDelegate.paymentDidReturn(response);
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
	            Toast.makeText(ACApplication.getAppContext(), "Error retrying payment.", Toast.LENGTH_SHORT).show();
	            if(mDelegate != null) {
	              mDelegate.paymentDidReturnWithError(error);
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
		// A throw from onRun is not retried. Request failures come through the error listener
		// instead.
		return false;
	}
	
}
