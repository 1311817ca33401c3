/*
 * Sends a username and date of birth as a JSON body to the FORGOT_PASS endpoint and reports the
 * outcome on the default EventBus. onRun builds the body, wraps it in a GsonRequest typed to Void
 * and adds it to the shared Volley queue, so the job itself ends once the request is queued and
 * the reply arrives later on the listeners. The success listener posts a ForgotPasswordResult of
 * true and the error listener posts false, so subscribers get one result per delivered reply or
 * failure.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.ForgotPasswordResult;
import au.com.solrevo.framework.network.GsonRequest;
import au.com.solrevo.framework.network.VolleySingleton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ForgotPasswordJob extends Job {

    public static final int PRIORITY = 1;
    private static final long serialVersionUID = 1L;

    private final String TAG = getClass().getSimpleName();

    private final EventType mEventType = EventType.FORGOT_PASS;
    private final String mUsername;
    private final String mDateOfBirth;

    /**
     * Field initializers run in textual order, so mEventType is already set when this reads its
     * URL.
     */
    public final String mUrl = mEventType.getUrl();

    public ForgotPasswordJob(String username, String dateOfBirth) {
        // requireNetwork makes the job queue hold the job until a connection is available.
        super(new Params(PRIORITY).requireNetwork());
        mUsername = username;
        mDateOfBirth = dateOfBirth;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        JSONObject params = new JSONObject();
        params.put("username", mUsername);
        params.put("dateOfBirth", mDateOfBirth);

        Log.d(TAG, "url=" + mUrl);
        Log.d(TAG, "params=" + params.toString());

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        GsonRequest<Void> gsonObjRequest = new GsonRequest<Void>(
                mEventType.getMethod(),
                mUrl,
                Void.class,
                params.toString(),
                new Response.Listener<Void>() {

                    @Override
                    public void onResponse(Void response) {
                        EventBus.getDefault().post(new ForgotPasswordResult(true));
                    }
                }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new ForgotPasswordResult(false));
            }

        });

        requestQueue.add(gsonObjRequest);
    }
    
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
    	// Returning false stops the job queue from rerunning the job when onRun throws, for
    	// example while building the JSON body; request failures come back through the error
    	// listener instead.
    	return false;
    }

    @Override
    protected void onCancel() {
    }

}
