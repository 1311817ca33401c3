/*
 * Fetches one listing's details as a ListingDetail from the LISTING endpoint through the shared
 * Volley queue. The endpoint URL is a format pattern that gets the listing id, optionally followed
 * by a flag asking for the editable form. Callers can set their own success and error listeners
 * through the chained setters before the job runs. Any listener still unset when onRun runs gets a
 * default: on success it posts the listing as a sticky EventBus event, and on failure it logs and
 * posts the VolleyError.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.ListingDetail;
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

import de.greenrobot.event.EventBus;

public class ListingJob extends Job {

	public static final int PRIORITY = 1;
	private static final long serialVersionUID = 1L;

	private final String TAG = ListingJob.class.getSimpleName();

	private final EventType mEventType = EventType.LISTING;
	private final String mListingId;

	public final String mUrl = mEventType.getUrl();

    private Response.Listener<ListingDetail> mListener;
    private Response.ErrorListener mErrorListener;
    /**
     * Fixed at construction; when true the request URL carries the forEdit query flag.
     */
    private final boolean mEditable;

    public ListingJob(String listingId) {
        // Defaults to the read-only form of the listing.
        this(listingId, false);
    }

    public ListingJob(String listingId, boolean editable) {
		super(new Params(PRIORITY).requireNetwork());

		mListingId = listingId;
        mEditable = editable;
	}

	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");

		// add the listing id to the url
		String url = String.format(mUrl, mListingId);

        // do we need to return the listing for Editing forEdit=true param
        if (mEditable)
        {
            // Starts the query string with '?'; for example, id 42 with editable true gives the
            // pattern formatted with 42, followed by ?forEdit=true.
            url += "?forEdit=true";
        }

		Log.d(TAG, "url=" + url);

		RequestQueue requestQueue = VolleySingleton.getInstance()
				.getRequestQueue();

        // The default is built only when no listener was set, so one passed to setSuccessListener
        // before onRun wins; once built it stays on the job and is reused if onRun runs again.
        if(mListener == null) {
            mListener = new Response.Listener<ListingDetail>() {

                @Override
                public void onResponse(ListingDetail ld) {
                    // Posted sticky, so a subscriber that registers after the reply arrives still
                    // receives the latest listing.
                    EventBus.getDefault().postSticky(ld);
                }

            };
        }

        if(mErrorListener == null)
        {
            mErrorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError instanceof NetworkError) {

                    } else if (volleyError instanceof ServerError) {

                    } else if (volleyError instanceof AuthFailureError) {

                    } else if (volleyError instanceof ParseError) {

                    } else if (volleyError instanceof NoConnectionError) {

                    } else if (volleyError instanceof TimeoutError) {

                    }

                    if (ACApplication.getAppContext().getResources()
                            .getInteger(R.integer.hide_toasts_for_api_errors) == 1) {
                    }

                    // After logging, the raw VolleyError is posted as its own event rather than
                    // wrapped in a result type.
                    Log.e(TAG, "Error while fetching details.", volleyError);

                    //post the error
                    EventBus.getDefault().post(volleyError);
                }

            };
        }

		GsonRequestWithHeaders<ListingDetail> gsonObjRequest = new GsonRequestWithHeaders<ListingDetail>(
                mEventType.getMethod(),
				url,
				ListingDetail.class,
                null,
				mListener,
				mErrorListener
		);

		requestQueue.add(gsonObjRequest);
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	@Override
	protected void onCancel() {
	}

    /**
     * Returns this so it can be chained after the constructor; it only takes effect if called
     * before onRun, which reads the field when building the request.
     */
    public ListingJob setSuccessListener(Response.Listener<ListingDetail> listener) {
        mListener = listener;
        return this;
    }

    /**
     * Same contract as setSuccessListener, for the listener that handles failed requests.
     */
    public ListingJob setErrorListener(Response.ErrorListener listener) {
        mErrorListener = listener;
        return this;
    }
}
