/*
 * Sends cardholder details and a payment access code as a multipart form to a given payment URL
 * through Volley. The string reply is parsed with Gson into a PlaceAdResponse and handed to the
 * PaymentFragment through paymentDidReturn. A request error goes to paymentDidReturnWithError
 * instead. The fragment is held weakly, so if it is gone when a reply arrives, the reply is only
 * logged. onRun returns once the request is queued, and a throw from it is never retried.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.fragment.PaymentFragment;
import au.com.solrevo.framework.model.PlaceAdResponse;
import au.com.solrevo.framework.network.MultipartRequest;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PaymentJob extends Job {

	public static final int PRIORITY = 1;
	private final String TAG = getClass().getSimpleName();
	private static final long serialVersionUID = 1L;
	
	/**
	 * Weak, so a queued or in-flight payment does not keep a closed fragment in memory. Each
	 * callback checks it and drops the result when it has been collected.
	 */
	private WeakReference<PaymentFragment> mDelegate;
	
	public String mPaymentUrl;
	public String mCardName;
	public String mCardNumber;
	public String mExpMonth;
	public String mExpYear;
	public String mCardCvc;
	public String mAccessCode;
	
	public PaymentJob(String paymentUrl, String cardName, String cardNumber, String expMonth, String expYear, String cardCvc, String accessCode, PaymentFragment delegate) {

		super(new Params(PRIORITY).requireNetwork());
		
		mPaymentUrl = paymentUrl;
		mCardName = cardName;
		mCardNumber = cardNumber;
		mExpMonth = expMonth;
		mExpYear = expYear;
		mCardCvc = cardCvc;
		mAccessCode = accessCode;
		mDelegate = new WeakReference<PaymentFragment>(delegate);
	}
	
	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");
		
		Log.d(TAG, "url=" + mPaymentUrl);
		
		RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
		
		HashMap<String, String> params = new HashMap<String, String>();		
		
		params.put("EWAY_CARDNAME", 		mCardName);
		// Spaces typed for readability are removed, so "1234 5678" is sent as "12345678". A null
		// card number throws here before any request is made.
		params.put("EWAY_CARDNUMBER",		mCardNumber.replace(" ", ""));
		params.put("EWAY_CARDEXPIRYMONTH", 	mExpMonth);
		params.put("EWAY_CARDEXPIRYYEAR", 	mExpYear);
		params.put("EWAY_CARDCVN", 			mCardCvc);
		params.put("EWAY_ACCESSCODE", 		mAccessCode);
		
		// only the parameter names are logged, never the card data
		Log.d(TAG, "PaymentJob Parameters: " + params.keySet().toString());

		boolean forceAFailedURL = false;
		if (forceAFailedURL == true) {
			mPaymentUrl = "http:/asdfsdfasdf.com" + mPaymentUrl;
		}
		
		MultipartRequest multipartRequest = new MultipartRequest(mPaymentUrl, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.i(TAG, response);
				
				// Checked before parsing, so nothing is parsed or delivered when the fragment is
				// gone. The raw reply has already been logged above.
				if(mDelegate.get() != null) {
					
					Log.d(TAG, response);
					
					Gson gson = new Gson();
					PlaceAdResponse placeAdResponse = gson.fromJson(response, PlaceAdResponse.class);
					
					mDelegate.get().paymentDidReturn(placeAdResponse);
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

		        Log.e(TAG, "Error while running making payment.", error);
		        if(mDelegate.get() != null) {
		        	mDelegate.get().paymentDidReturnWithError(error);
		        }
			}
		});

        requestQueue.add(multipartRequest);
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Errors from the payment call arrive through the error listener, not as throwables. This
		// only covers failures while building and queuing the request, and those are never
		// retried.
		return false;
	}
	
}
