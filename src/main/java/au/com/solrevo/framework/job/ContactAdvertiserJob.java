/*
 * Sends a contact message for one advert and reports the outcome as a ContactAdvertiserResult on
 * the EventBus. The constructor fixes the URL and the JSON payload, and onRun queues a single
 * Volley request. Its two listeners post true or false.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.ContactAdvertiserResult;
import au.com.solrevo.framework.network.GsonRequest;
import au.com.solrevo.framework.network.VolleySingleton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ContactAdvertiserJob extends Job {

    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    private final EventType mEventType = EventType.CONTACT_ADVERTISER;
    public final static int PRIORITY = 1;

    private JSONObject mData;
    public final String mUrl;

    public ContactAdvertiserJob(String adId, JSONObject data) {
        super(new Params(PRIORITY).requireNetwork());

        mData = data;
        // The EventType URL is used as a format pattern, and adId fills its placeholder.
        mUrl = String.format(mEventType.getUrl(), adId);
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        // mData must be non-null. A NullPointerException here ends the job, since
        // shouldReRunOnThrowable returns false.
        Log.d(TAG, "url=" + mUrl + "\ndata" + mData.toString());

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        GsonRequest<Void> gsonObjRequest = new GsonRequest(mEventType.getMethod(),
                mUrl,
                Void.class,
                mData.toString(),
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        // Success depends only on Volley calling the listener. The response is
                        // parsed as Void, and no body content is inspected.
                        EventBus.getDefault().post(new ContactAdvertiserResult(true));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new ContactAdvertiserResult(false));
            }
        });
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
