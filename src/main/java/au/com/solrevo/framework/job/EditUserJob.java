/*
 * Sends the user's edited details to the API and mirrors them into the local database. The
 * constructor rejects a null UserDetails or a logged-out app before the job is created. onRun
 * serializes the details with Gson and queues a GsonRequestWithHeaders. Success saves the details,
 * posts them on the EventBus and shows a toast. Failure shows an error toast and still saves the
 * details locally.
 */
package au.com.solrevo.framework.job;

import android.util.Log;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.UserDetails;
import au.com.solrevo.framework.model.db.UserDetailsTableHelper;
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
import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class EditUserJob extends Job {

    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    private final EventType mEventType = EventType.EDIT_USER;
    public final static int PRIORITY = 1;

    private final UserDetails mUser;
    public final String mUrl;

    public EditUserJob(UserDetails userDetails) {
        super(new Params(PRIORITY).requireNetwork());

        // Both checks throw from the constructor, so a bad call fails before anything is queued.
        if (userDetails == null) {
            throw new IllegalArgumentException("userDetails cannot be null");
        }

        if (!ACApplication.getInstance().isLoggedIn()) {
            throw new IllegalArgumentException("You must be logged in.");
        }

        mUser = userDetails;

        mUrl = mEventType.getUrl();
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        // Create JSON string
        String params = new Gson().toJson(mUser);
        // The body is the Gson serialization of the whole UserDetails object, and by Gson's
        // default null fields are left out.
        Log.d(TAG, "url=" + mUrl);
        Log.d(TAG, "params=" + params);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        GsonRequestWithHeaders<Void> gsonObjRequest =
                new GsonRequestWithHeaders(mEventType.getMethod(),
                        mUrl,
                        Void.class,
                        params,
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                // The object sent is stored and posted as-is. Nothing from the
                                // server response is merged in.
                                UserDetailsTableHelper.updateUserDetails(mUser);
                                EventBus.getDefault().post(mUser);
                                Toast.makeText(ACApplication.getAppContext(), "Details updated successfully.", Toast.LENGTH_SHORT).show();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // This might be a future work thing
                        if (volleyError instanceof NetworkError) {}
                        else if (volleyError instanceof ServerError) {}
                        else if (volleyError instanceof AuthFailureError) {}
                        else if (volleyError instanceof ParseError) {}
                        else if (volleyError instanceof NoConnectionError) {}
                        else if (volleyError instanceof TimeoutError) {}

                        // No event is posted on failure, so bus subscribers hear only about
                        // successful updates.
                        Toast.makeText(ACApplication.getAppContext(), "Error updating details.", Toast.LENGTH_SHORT).show();
                        UserDetailsTableHelper.updateUserDetails(mUser);  // Try to update it anyway!
                    }
                });
        requestQueue.add(gsonObjRequest);
    }


    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throw in onRun, including one from Gson serialization, ends the job without a retry.
        return false;
    }
}
