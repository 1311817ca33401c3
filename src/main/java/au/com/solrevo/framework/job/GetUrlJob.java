package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.event.EventResult;
import au.com.solrevo.framework.event.EventType;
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
 * Plain GET of the event type's URL. The raw JSON reply is posted inside an EventResult carrying
 * that event type, so subscribers can tell replies apart; a failed request posts its VolleyError.
 */
public class GetUrlJob extends Job {

	public static final int PRIORITY = 1;
	private static final long serialVersionUID = 1L;

	EventType mEventType;
	String mUrl;
	String mJobTag;

	/**
	 * The tag is used only as the Android log tag.
	 */
	public GetUrlJob(EventType eventType, String tag) {
		super(new Params(PRIORITY).requireNetwork());

        // set the tag
        mJobTag = tag;

        // set the local url and event type
		mUrl = eventType.getUrl();
		mEventType = eventType;
	}

	@Override
	public void onAdded() {
		Log.d(mJobTag, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(mJobTag, "onRun");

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
                        Log.d(mJobTag, "onResponse");

                        // Failures here happen in the Volley callback, after onRun has returned,
                        // so they are logged rather than thrown to the job.
                        try {
                            //new EventResult of JSONObject type
                            EventResult<JSONObject> result = new EventResult<JSONObject>(mEventType, data);

                            //post the obj
                            EventBus.getDefault().post(result);

                        } catch (Exception ex) {
                            Log.e(mJobTag, ex.getMessage(), ex);
                        }
                    }
                }, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				EventBus.getDefault().post(volleyError);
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
