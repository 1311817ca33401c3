package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.event.EventResult;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.network.VolleySingleton;
import au.com.solrevo.framework.util.LocationUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Geocodes a place name and posts a simplified list of name, lat and lng objects under the key
 * "result", wrapped in an EventResult tagged GEO_LOCATE_PLACE. A failed request posts its
 * VolleyError.
 */
public class GeoLocationJob extends Job {

	public static final int PRIORITY = 1;
	private static final long serialVersionUID = 1L;

	 EventType mEventType = EventType.GEO_LOCATE_PLACE;
	 String mUrl;
	 String mJobTag;

	/**
	 * UTF-8 is always supported by Java, so the declared UnsupportedEncodingException cannot occur
	 * for these encode calls.
	 */
	public GeoLocationJob(String locationName, String tag) throws UnsupportedEncodingException {
		super(new Params(PRIORITY).requireNetwork());
		
		// Blank or whitespace-only names are rejected here, so a request is never queued for them.
		if (locationName == null || locationName.trim().length() ==0) {
			throw new IllegalArgumentException("locationName is required and must be at least one character.");
		}

        // set the tag
        mJobTag = tag;

        // create the url
		mUrl = String.format(mEventType.getUrl(), URLEncoder.encode(locationName, "UTF-8"));

        // append bounds
        mUrl += "&bounds=" + URLEncoder.encode(LocationUtils.getBoundsAUNZ(), "UTF-8");
	}

	@Override
	public void onAdded() {
		// The caller's tag is used only as the Android log tag.
		Log.d(mJobTag, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(mJobTag, "onRun");

		RequestQueue requestQueue = VolleySingleton.getInstance()
				.getRequestQueue();

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				mEventType.getMethod(),
				mUrl,
				null, // when on JsonRequest, we can't give body params
						// StringRequest does etc..
				new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        Log.d(mJobTag, "onResponse");

                        try {
                            //get the result json array
                            JSONArray results = data.getJSONArray("results");

                            //prepare the result
                            JSONArray result = new JSONArray();

                            //parse each item
                            for (int i = 0; i < results.length(); i++) {
                                //get the item
                                JSONObject item = results.getJSONObject(i);

                                //pull the location out of the geocoding result
                                JSONObject geo = item.getJSONObject("geometry")
                                        .getJSONObject("location");

                                // put name, lat, lng into JSON element
                                JSONObject list = new JSONObject();

                                //populate the JSON
                                list.put("name", item.getString("formatted_address"));

                                // lat and lng are copied as strings, so consumers get the numbers'
                                // text form and must parse them.
                                String lat = geo.getString("lat");
                                list.put("lat", lat);

                                String lng = geo.getString("lng");
                                list.put("lng", lng);

                                //add the element to the result array
                                result.put(list);
                            }

                            //place the result into a parent JSONObject
                            JSONObject parent = new JSONObject();
                            // An empty results array still posts an event, with an empty "result"
                            // list.
                            parent.put("result", result);

                            //new EventResult of JSONObject type
                            EventResult<JSONObject> eventResult = new EventResult<JSONObject>(mEventType, parent);

                            //post the obj
                            EventBus.getDefault().post(eventResult);

                        } catch (Exception ex) {
                            // A missing geometry, location or formatted_address key in any single
                            // item aborts the whole parse, and no event is posted.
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
