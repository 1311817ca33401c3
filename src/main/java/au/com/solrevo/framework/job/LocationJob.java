/*
 * Searches locations by keyword, posts the parsed Locations to the default EventBus and stores
 * them in the local locations table. The constructor rejects null or empty input and builds the
 * final URL once, lowercasing the keywords and URL-encoding them into the LOCATIONS URL pattern.
 * onRun only queues a GsonRequest on the shared Volley queue. The success listener posts the
 * response before any table write, so subscribers see the results first. Failures are logged and
 * posted as the raw VolleyError.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.Locations;
import au.com.solrevo.framework.model.db.LocationsTableHelper;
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
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.Locale;

public class LocationJob extends Job {

	public static final int PRIORITY = 1;
	private static final long serialVersionUID = 1L;

	private final String TAG = getClass().getSimpleName();

	private final EventType mEventType = EventType.LOCATIONS;

	/**
	 * Set once in the constructor and read by onRun, so the search terms cannot change after the
	 * job is created.
	 */
	public String mUrl;


	public LocationJob(String keywords) {
		super(new Params(PRIORITY).requireNetwork());
		
		// Only null and the empty string are rejected; a single space passes and is sent
		// URL-encoded as +.
		if(keywords==null || keywords.length() <1){
			throw new IllegalArgumentException(
					"keywords cannot be null and must contain at least 1 character");
		}

        // format locations search to include urlencoded/lowercased keywords
        try
        {
            // Lowercasing ignores the device locale, so "I" becomes "i" under a Turkish locale too.
            String encoded = URLEncoder.encode(keywords.toLowerCase(Locale.ROOT), "UTF-8");
            // For keywords "Sydney NSW" the pattern receives sydney+nsw.
            mUrl = String.format(mEventType.getUrl(), encoded);
        }
        catch (Exception e)
        {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException; if it
            // is thrown, the lowercased keywords go into the pattern as they are.
            mUrl = String.format(mEventType.getUrl(), keywords.toLowerCase(Locale.ROOT));
        }
	}

	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");

		Log.d(TAG, "url=" + mUrl);

		RequestQueue requestQueue = VolleySingleton.getInstance()
				.getRequestQueue();

		GsonRequest<Locations> gsonObjRequest = new GsonRequest<Locations>(
                mEventType.getMethod(),
				mUrl,
				Locations.class,
				null,//when on JsonRequest, we can't give body params StringRequest does etc..
                new Response.Listener<Locations>() {

			@Override
			public void onResponse(Locations response) {
				EventBus.getDefault().post(response);

                // An empty result list is still posted to subscribers, but the table write is
                // skipped.
                if (response.getLocations().size() > 0) {
                    LocationsTableHelper.insertOrReplaceLocations(response.getLocations());
                }
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError volleyError) {

				if (volleyError instanceof NetworkError) {
					
				} else if (volleyError instanceof ServerError) {
					
				} else if (volleyError instanceof AuthFailureError) {
					
				} else if (volleyError instanceof ParseError) {
					
				} else if (volleyError instanceof NoConnectionError) {
					
				} else if (volleyError instanceof TimeoutError) {
					
				}
				
				if(ACApplication.getAppContext().getResources().getInteger(R.integer.hide_toasts_for_api_errors)==1){
				}
				
				Log.e(TAG, "Error while running Search.",		volleyError);
				
				// post the error
				EventBus.getDefault().post(volleyError);
			}
			
		});

		// Add a request to your RequestQueue
		requestQueue.add(gsonObjRequest);

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returning false means a throw inside onRun is not retried by the job queue; network
		// failures arrive through the error listener instead.
		return false;
	}

	@Override
	protected void onCancel() {
	}
	
}
