/*
 * Registers a new user account. The constructor stores the form values, and onRun builds a JSON
 * body from them and queues a GsonRequestWithHeaders. Success posts UserCreateResult(true).
 * Failure posts UserCreateResult(false), with the server's "Message" text when the error message
 * parses as JSON containing it.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.UserCreateResult;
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

import org.json.JSONObject;

public class CreateUserJob extends Job {

    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    private final EventType mEventType = EventType.CREATE_USER;
    public final static int PRIORITY = 1;

    private final String mEmail;
    private final String mPassword;
    private final String mFirstName;
    private final String mLastName;
    private final String mDateOfBirth;
    public final String mUrl;

    public CreateUserJob(String email,
                         String password,
                         String firstname,
                         String lastname,
                         String dob) {
        super(new Params(PRIORITY).requireNetwork());

        // Would be good to check passed params here

        mEmail = email;
        mPassword = password;
        mFirstName = firstname;
        mLastName = lastname;
        mDateOfBirth = dob;

        mUrl = mEventType.getUrl();
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(TAG, "onRun");

        // Create JSON object
        JSONObject params = new JSONObject();
        params.put("email", mEmail);
        params.put("password", mPassword);
        params.put("firstName", mFirstName);
        params.put("lastName", mLastName);
        params.put("dateOfBirth", mDateOfBirth);
        // The accountType sent is always 2, whatever the caller passes.
        params.put("accountType", 2);

        Log.d(TAG, "url=" + mUrl);
        // Log a copy without the password
        JSONObject loggedParams = new JSONObject(params.toString());
        loggedParams.remove("password");
        Log.d(TAG, "params=" + loggedParams.toString());

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        GsonRequestWithHeaders<UserCreateResult> gsonObjRequest =
                new GsonRequestWithHeaders(mEventType.getMethod(),
                        mUrl,
                        UserCreateResult.class,
                        params.toString(),
                        new Response.Listener<UserCreateResult>() {
                            @Override
                            public void onResponse(UserCreateResult response) {
                                // A new result is posted, and the parsed UserCreateResult from the
                                // server is ignored.
                                EventBus.getDefault().post(new UserCreateResult(true));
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

                        String errorMessage = null;
                        try {
                            if (volleyError.getMessage() != null) {
                                // The error's message string is parsed as a JSON object, and
                                // getString throws if "Message" is absent.
                                JSONObject errorResponse = new JSONObject(volleyError.getMessage());
                                errorMessage = errorResponse.getString("Message");
                            }

                            // A null message posts the plain failure result. Otherwise the server
                            // text goes along with it.
                            if (errorMessage == null) {
                                EventBus.getDefault().post(new UserCreateResult(false));
                            } else {
                                EventBus.getDefault().post(new UserCreateResult(false, errorMessage));
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a non-JSON message or a missing "Message"
                            // key, falls back to the plain failure result. Every error path
                            // therefore posts exactly one result.
                            EventBus.getDefault().post(new UserCreateResult(false));
                        }
                    }
                });
        requestQueue.add(gsonObjRequest);
    }


    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throw in onRun, such as a JSONException from put, ends the job without a retry.
        return false;
    }
}
