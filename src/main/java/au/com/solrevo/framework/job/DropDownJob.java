/*
 * Finds one DropDown by name or GUID and posts it on the EventBus, refreshing the whole set of
 * drop-downs from the API when needed. onRun reloads the static DropDowns from
 * DropDownsTableHelper when LAST_CHECKED_DROPDOWNS is under an hour old and answers from it if the
 * lookup succeeds. Otherwise a Volley request refreshes the set, saves it to the database, stamps
 * the check time and retries the lookup. The static helpers read the same static instance, so
 * getDropDownById returns null until some run has filled it.
 */
package au.com.solrevo.framework.job;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.DropDowns;
import au.com.solrevo.framework.model.db.DropDownsTableHelper;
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

public class DropDownJob extends Job {

    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    private final EventType mEventType = EventType.DROP_DOWN;
    public final static int PRIORITY = 1;

    /**
     * Chooses which lookup onRun uses for mFieldValue.
     */
    public enum FieldType {NAME, GUID};
    private final FieldType mFieldType;
    private final String mFieldValue;

    public final String mUrl;

    /**
     * Shared by all DropDownJob instances and by getDropDownById.
     */
    private static DropDowns INSTANCE = null;

    /**
     * The one-argument form always looks the value up by name.
     */
    public DropDownJob(String name) {
        super(new Params(PRIORITY).requireNetwork());

        mFieldValue = name;
        mFieldType = FieldType.NAME;

        mUrl = mEventType.getUrl();
    }

    public DropDownJob(String value, FieldType type) {
        super(new Params(PRIORITY).requireNetwork());

        mFieldValue = value;
        mFieldType = type;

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
        if (!settings.isOlderThanOneHour(AppSettings.Key.LAST_CHECKED_DROPDOWNS)) {
            // When the last check is under an hour old, the database copy replaces the in-memory
            // one on every run. A null from the database leads to the network path.
            INSTANCE = DropDownsTableHelper.getDropDowns();
        }

        if (INSTANCE != null && !settings.isOlderThanOneHour(AppSettings.Key.LAST_CHECKED_DROPDOWNS)) {
            // An empty or null field value skips the cache and always goes to the network,
            // refreshing the set without posting any single drop-down.
            if (!TextUtils.isEmpty(mFieldValue)) {
                DropDown dropDown = null;
                if (mFieldType == FieldType.NAME) {
                    dropDown = INSTANCE.getDropDownByName(mFieldValue);
                } else if (mFieldType == FieldType.GUID) {
                    dropDown = INSTANCE.getDropDownByGuid(mFieldValue);
                }
                if (dropDown != null) {
                    EventBus.getDefault().post(dropDown);
                    return;
                } else {
                    // Clearing the instance lets the response handler adopt the fresh response
                    // without comparing versions.
                    INSTANCE = null;
                }
            }
        }

        Log.d(TAG, "url=" + mUrl);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // Only queued here. The job completes when onRun returns, and the listener runs once the
        // response arrives.
        GsonRequest<DropDowns> gsonObjRequest =
                new GsonRequest(mEventType.getMethod(),
                        mUrl,
                        DropDowns.class,
                        null,
                        new Response.Listener<DropDowns>() {
                            @Override
                            public void onResponse(DropDowns response) {
                                if (response != null) {
                                    // Update our local copy if this is the first time or the version is
                                    // different.
                                    if (INSTANCE == null ||
                                            (INSTANCE.getVersion() != response.getVersion())) {
                                        // A response with the same version as the cached copy
                                        // keeps the cached object. The database save below uses
                                        // the response in both cases.
                                        INSTANCE = response;
                                    }

                                    // Save to the db and update the shared preference so we know when we last checked
                                    DropDownsTableHelper.updateDropDowns(response);
                                    // The timestamp is set whether or not the lookup below finds
                                    // anything.
                                    settings.set(AppSettings.Key.LAST_CHECKED_DROPDOWNS, System.currentTimeMillis());

                                    // If this job has a drop down name used as a param, return the object
                                    // we are after in the request.
                                    if (!TextUtils.isEmpty(mFieldValue) && INSTANCE != null) {
                                        // The lookup repeats against the refreshed instance. If
                                        // nothing matches, the request succeeds but nothing at all
                                        // is posted.
                                        DropDown d = null;
                                        if (mFieldType == FieldType.NAME) {
                                            d = INSTANCE.getDropDownByName(mFieldValue);
                                        } else if (mFieldType == FieldType.GUID) {
                                            d = INSTANCE.getDropDownByGuid(mFieldValue);
                                        }
                                        if (d != null) {
                                            EventBus.getDefault().post(d);
                                            return;
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // This might be a future work thing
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
                        Log.e(TAG, "Error while fetching drop down values.", volleyError);
                        // The raw VolleyError is posted. The instance and the timestamp stay as
                        // they were.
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
        // A throw in onRun is not retried. Request failures arrive through the error listener.
        return false;
    }

    /**
     * Compares id case-insensitively with five ACConstants values and returns a DropDownValue with
     * the matching string resource as its label. A null id throws a NullPointerException.
     */
    public static DropDownValue hackyPriceDropDownGetter(String id) {
        Context ctx = ACApplication.getAppContext();
        if (id.equalsIgnoreCase(ACConstants.PRICE_RANGE_GUID)) {
            return new DropDownValue(id, ctx.getResources().getString(R.string.price_range));
        } else if (id.equalsIgnoreCase(ACConstants.PRICE_SINGLE_GUID)) {
            return new DropDownValue(id, ctx.getResources().getString(R.string.price_single));
        } else if (id.equalsIgnoreCase(ACConstants.PRICE_CONTACT_GUID)) {
            return new DropDownValue(id, ctx.getResources().getString(R.string.price_contact));
        } else if (id.equalsIgnoreCase(ACConstants.PRICE_FREE_GUID)) {
            return new DropDownValue(id, ctx.getResources().getString(R.string.price_free));
        } else if (id.equalsIgnoreCase(ACConstants.PRICE_TRADE_GUID)) {
            return new DropDownValue(id, ctx.getResources().getString(R.string.price_swap_trade));
        } else {
            // Any other id gets an empty label and keeps the id.
            return new DropDownValue(id, "");
        }
    }

    /**
     * Scans the cached drop-downs in order and returns the first whose id equals id, ignoring
     * case. It returns null when nothing is cached or nothing matches.
     */
    public static DropDown getDropDownById(String id) {
        if (INSTANCE != null) {
            for (DropDown eachDropDown : INSTANCE.getDropDowns()) {
                if (eachDropDown.getId().equalsIgnoreCase(id)) {
                    return eachDropDown;
                }
            }
        }
        return null;
    }
}
