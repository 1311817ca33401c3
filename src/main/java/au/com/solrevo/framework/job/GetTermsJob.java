package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.TermsResultWrapper;
import au.com.solrevo.framework.model.db.UrlCacheTableHelper;
import au.com.solrevo.framework.network.VolleySingleton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Quick job to get and cache the terms and conditions
 */
public class GetTermsJob extends Job {

    public static final int PRIORITY = 1;
    private static final long serialVersionUID = 1L;

    private final String TAG = GetTermsJob.class.getSimpleName();

    EventType mEventType;
    String mUrl;

    /**
     * The event type supplies both the request URL and the cache key, so each event type caches
     * its terms separately.
     */
    public GetTermsJob(EventType eventType) {
        super(new Params(PRIORITY).requireNetwork());

        // set the local url and event type
        mUrl = eventType.getUrl();
        mEventType = eventType;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        // A cached copy is posted before the request goes out. Subscribers may therefore get
        // TermsResultWrapper twice: first from cache, then again if newer terms arrive.
        Log.d(TAG, "onRun");

        //see if we have already cached terms and conditions
        JSONObject cached = UrlCacheTableHelper.get(mUrl);

        //if we have cached terms already, post them (this will display them to the user)
        if (cached != null)
            EventBus.getDefault().post(new TermsResultWrapper(cached));

        //get the request queue
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        //make the request
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                mUrl,
                null, // when on JsonRequest, we can't give body params StringRequest does etc..
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject data) {
                        Log.d(TAG, "onResponse");

                        // The cached copy is read again here rather than reusing the read made
                        // before the request. New terms are stored and posted only when the
                        // reply's version is higher. A missing version (or no cached copy) counts
                        // as -1 in the cached copy but 0 in the reply. For example, a cached copy
                        // with no version and a reply with version 2 gives 2 > -1, so the reply is
                        // cached.
                        try {
                            //get the old data
                            JSONObject old = UrlCacheTableHelper.get(mUrl);

                            //get the old version number (-1 when nothing is cached yet)
                            int oldVersion = old != null ? old.optInt("version", -1) : -1;

                            //get the new version number
                            int newVersion = data.optInt("version");

                            //if the new version is greater than the old version, cache the new terms
                            if (newVersion > oldVersion) {
                                //insert into cache
                                UrlCacheTableHelper.insert(mUrl, String.valueOf(data.optInt("version", -1)), data);

                                //post new terms to display to the user
                                EventBus.getDefault().post(new TermsResultWrapper(data));
                            }
                        } catch (Exception ex) {
                            //log the exception
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                    }
                }, new Response.ErrorListener() {

            // On failure, any cached terms posted earlier stay the only result subscribers see.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // do nothing
            }

        });

        requestQueue.add(jsonObjRequest);
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throw in onRun is not retried.
        return false;
    }

    @Override
    protected void onCancel() {
    }

}
