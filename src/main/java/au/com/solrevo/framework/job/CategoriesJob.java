/*
 * Loads the category list, from a database copy less than an hour old or else from the API, and
 * publishes it on the EventBus. onRun first tries the cache: it reloads the static instance from
 * CategoriesTableHelper and, if it has a list, posts that list and queues a CategoryCountJob.
 * Otherwise it queues a Volley GsonRequest. The response listener updates the static instance,
 * posts the list sticky, queues the count job, saves the response to the database and stamps
 * LAST_CHECKED_CATEGORIES in AppSettings. getCategoryById reads the same static instance, so it
 * only finds anything after a run has filled it.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.Categories;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.db.CategoriesTableHelper;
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
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CategoriesJob extends Job {

    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    private final EventType mEventType = EventType.CATEGORIES;
    public final static int PRIORITY = 1;

    public final String mUrl;

    /**
     * Shared by every CategoriesJob and by getCategoryById. It is filled from the database on a
     * fresh run or from a network response, and cleared when a cached copy has no list.
     */
    private static Categories CATEGORIES_INSTANCE = null;

    public CategoriesJob() {
        // requireNetwork makes the job queue hold this job until a connection is available, even
        // when the run ends up served from the cache.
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

        // Check to see if we have had an object returned recently. If not, go and get it from the db.
        if (!settings.isOlderThanOneHour(AppSettings.Key.LAST_CHECKED_CATEGORIES)) {
            // On every run within the hour this replaces the in-memory copy with the database
            // copy. If the database returns null, the field becomes null and the network path
            // below runs.
            CATEGORIES_INSTANCE = CategoriesTableHelper.getCategories();
        }

        // Check again to see if we have an instance checked within the hour. If we do then retrieve
        // the categories from it, otherwise call the api.
        if (CATEGORIES_INSTANCE != null && !settings.isOlderThanOneHour(AppSettings.Key.LAST_CHECKED_CATEGORIES)) {
            // Cached path. The list goes out as a plain post and a count job is queued, then the
            // method returns without touching the network.
            List<Category> catList = CATEGORIES_INSTANCE.getCategories();
            if (catList != null) {
                EventBus.getDefault().post(catList);
                ACApplication.getInstance().getJobManager().addJobInBackground(new CategoryCountJob());
                return;
            } else {
                // Clearing the field makes the response handler adopt the new response
                // unconditionally, because its version comparison only runs against a non-null
                // instance.
                CATEGORIES_INSTANCE = null;
            }
        }

        Log.d(TAG, "url=" + mUrl);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // The request is only queued here. onRun returns straight away, so the job ends before any
        // response arrives and the listeners carry out the rest.
        GsonRequest<Categories> gsonObjRequest = new GsonRequest(mEventType.getMethod(),
                mUrl,
                Categories.class,
                null,
                new Response.Listener<Categories>() {
                    @Override
                    public void onResponse(Categories response) {
                        if (response != null) {
                            // Update our local copy if this is the first time or the version is
                            // different.
                            if (CATEGORIES_INSTANCE == null
                                    || CATEGORIES_INSTANCE.getVersion() != response.getVersion()) {
                                // With a cached version 3, a response with version 3 keeps the
                                // existing object and one with version 4 replaces it. The database
                                // write below stores the response in both cases.
                                CATEGORIES_INSTANCE = response;
                            }

                            if (CATEGORIES_INSTANCE != null) {
                                List<Category> catList =  CATEGORIES_INSTANCE.getCategories();
                                if (catList != null) {
                                    // Post sticky so later subscribers still receive the list.
                                    EventBus.getDefault().postSticky(catList);
                                    // The count job is queued only when a list was posted, so a
                                    // response without categories leads to no count fetch.
                                    ACApplication.getInstance().getJobManager()
                                            .addJobInBackground(new CategoryCountJob());
                                }
                            }

                            // Save to the db
                            CategoriesTableHelper.updateCategories(response);

                            // Update the shared preference so we know when we last checked
                            settings.set(AppSettings.Key.LAST_CHECKED_CATEGORIES, System.currentTimeMillis());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // This might be a future work thing.
                if (volleyError instanceof NetworkError) {}
                else if (volleyError instanceof ServerError) {}
                else if (volleyError instanceof AuthFailureError) {}
                else if (volleyError instanceof ParseError) {}
                else if (volleyError instanceof NoConnectionError) {}
                else if (volleyError instanceof TimeoutError) {}

                if (ACApplication.getAppContext().getResources().getInteger(R.integer.hide_toasts_for_api_errors) == 1) {
                } else {
                }
                Log.e(TAG, "Error while fetching categories values.", volleyError);
                // Subscribers receive the raw VolleyError. The type checks and resource lookup
                // above do not change what is posted.
                EventBus.getDefault().post(volleyError);
            }
        });
        requestQueue.add(gsonObjRequest);
    }


    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throw inside onRun ends the job without a retry. Request failures never come here,
        // because they arrive through the error listener.
        return false;
    }

    /**
     * Returns the first non-null match that any top-level category's own getCategoryById gives for
     * id. It returns null when no categories are loaded or nothing matches.
     */
    public static Category getCategoryById(String id) {
        if (CATEGORIES_INSTANCE != null && CATEGORIES_INSTANCE.getCategories() != null) {
            for (Category eachCat : CATEGORIES_INSTANCE.getCategories()) {
                Category category = eachCat.getCategoryById(id);
                if (category != null) {
                    return category;
                }
            }
        }
        return null;
    }
}
