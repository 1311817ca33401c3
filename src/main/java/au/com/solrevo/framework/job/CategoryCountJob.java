/*
 * Fetches per-category counts and publishes them as a map from category id to count. onRun posts
 * the static map directly when LAST_CHECKED_CATEGORYCOUNT is under an hour old and the map has
 * entries. Otherwise it queues a Volley request that deserializes a list of CategoryCount, merges
 * the list into the map, posts the map and stamps the check time. CategoriesJob queues this job
 * after it publishes a category list.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.CategoryCount;
import au.com.solrevo.framework.network.GsonRequest;
import au.com.solrevo.framework.network.VolleySingleton;
import au.com.solrevo.framework.util.AppSettings;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class CategoryCountJob extends Job {

    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    private final EventType mEventType = EventType.CATEGORIES_COUNT;
    public final static int PRIORITY = 1;

    public final String mUrl;

    /**
     * Lives for the process and is shared across runs. Entries are only ever added or overwritten,
     * never removed.
     */
    private static HashMap<String, Integer> CATEGORY_COUNT = null;

    public CategoryCountJob() {
        super(new Params(PRIORITY).requireNetwork());

        mUrl = mEventType.getUrl();
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        AppSettings settings = AppSettings.getInstance(ACApplication.getAppContext());

        // An empty map counts as missing. If a response has no entries, the next run fetches again
        // even within the hour.
        if (!settings.isOlderThanOneHour(AppSettings.Key.LAST_CHECKED_CATEGORYCOUNT)
                && CATEGORY_COUNT != null
                && CATEGORY_COUNT.size() > 0) {
            // The live static map is posted, not a copy, so later responses change the same object
            // a subscriber may still hold.
            EventBus.getDefault().post(CATEGORY_COUNT);
        } else {

            Log.d(TAG, "url=" + mUrl);

            RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

            // The anonymous TypeToken subclass keeps the generic List<CategoryCount> type, so Gson
            // can build CategoryCount elements instead of plain maps.
            Type listType = new TypeToken<List<CategoryCount>>() {
            }.getType();
            GsonRequest<List<CategoryCount>> gsonObjRequest = new GsonRequest(mEventType.getMethod(),
                    mUrl,
                    listType,
                    null,
                    new Response.Listener<List<CategoryCount>>() {
                        @Override
                        public void onResponse(List<CategoryCount> response) {
                            if (response != null) {

                                if (CATEGORY_COUNT == null) {
                                    CATEGORY_COUNT = new HashMap<>();
                                }

                                // Merges into the existing map. Given {a=3, b=5} and a response
                                // [a:4], the result is {a=4, b=5}. A duplicate id within one
                                // response keeps the later count.
                                for (CategoryCount c : response) {
                                    CATEGORY_COUNT.put(c.getId(), c.getCount());
                                }

                                EventBus.getDefault().post(CATEGORY_COUNT);

                                // Update the shared preference so we know when we last checked
                                settings.set(AppSettings.Key.LAST_CHECKED_CATEGORYCOUNT, System.currentTimeMillis());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // This might be a future work thing.
                    if (volleyError instanceof NetworkError) {
                    } else if (volleyError instanceof ServerError) {
                    } else if (volleyError instanceof AuthFailureError) {
                    } else if (volleyError instanceof ParseError) {
                    } else if (volleyError instanceof NoConnectionError) {
                    } else if (volleyError instanceof TimeoutError) {
                    }

                    if (ACApplication.getAppContext().getResources().getInteger(R.integer.hide_toasts_for_api_errors) == 1) {
                    } else {
                    }
                    Log.e(TAG, "Error while fetching category count values.", volleyError);
                    // Errors are logged and the VolleyError itself is posted. The map and the
                    // timestamp stay unchanged, so the next run tries the network again.
                    EventBus.getDefault().post(volleyError);
                }
            });
            requestQueue.add(gsonObjRequest);
        }

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throw in onRun is not retried. Network failures arrive through the error listener
        // instead.
        return false;
    }


    @Override
    protected void onCancel() {

    }
}
