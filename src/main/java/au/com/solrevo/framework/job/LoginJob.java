/*
 * Signs a user in by sending the username and password as a JSON body to the LOGIN endpoint, and
 * turns each outcome into one LoginToken event on the default EventBus. On a reply carrying a
 * token, the token is saved to app settings and marked successful. The watchlist and user details
 * from the same reply are then written to their tables before the event is posted. On failure, the
 * error message is parsed as a LoginToken when possible so any fields it holds reach subscribers,
 * and the posted token is marked unsuccessful.
 */
package au.com.solrevo.framework.job;

import android.text.TextUtils;
import android.util.Log;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.db.UserDetailsTableHelper;
import au.com.solrevo.framework.model.db.WatchListItemsTableHelper;
import au.com.solrevo.framework.network.GsonRequestWithHeaders;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginJob extends Job {

	public static final int PRIORITY = 1;
	private static final long serialVersionUID = 1L;

	private final String TAG = getClass().getSimpleName();

	private final EventType mEventType = EventType.LOGIN;
    private final String mUsername;
    private final String mPassword;

	/**
	 * Initialized after mEventType because field initializers run in order.
	 */
	public final String mUrl = mEventType.getUrl();

	public LoginJob(String username, String password) {
		super(new Params(PRIORITY).requireNetwork());
		mUsername = username;
        mPassword = password;
	}

	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");

        // Only the URL is logged below; the body holding the password is not.
        JSONObject params = new JSONObject();
        params.put("username", mUsername);
        params.put("password", mPassword);

		Log.d(TAG, "url=" + mUrl);

		RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        GsonRequestWithHeaders<LoginToken> gsonObjRequest = new GsonRequestWithHeaders<LoginToken>(
                mEventType.getMethod(),
                mUrl,
                LoginToken.class,
                params.toString(),
                new Response.Listener<LoginToken>() {

                    @Override
                    public void onResponse(LoginToken response) {
                        // A reply without a token still updates the tables and is posted; this
                        // listener leaves its successful flag as parsed.
                        if (response.getToken() != null) {
                            // Saved before the event is posted, so a subscriber reacting to
                            // success can already read the stored token.
                            AppSettings.getInstance(ACApplication.getAppContext()).set(AppSettings.Key.LOGIN_TOKEN, response.getToken());
                            response.setSuccessful(true);
                        }

                        //update watchlist
                        WatchListItemsTableHelper.updateWatchListItems(response.getWatchlist());

                        //update userdetails
                        UserDetailsTableHelper.updateUserDetails(response.getUserDetails());

                        //post event
                        EventBus.getDefault().post(response);
                    }
                }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (volleyError instanceof NetworkError) {}
                else if (volleyError instanceof ServerError) {}
                else if (volleyError instanceof AuthFailureError) {}
                else if (volleyError instanceof ParseError) {}
                else if (volleyError instanceof NoConnectionError) {}
                else if (volleyError instanceof TimeoutError) {}

                // The error's message is tried as a JSON LoginToken body.
                String responseData = volleyError.getMessage();
                // When the error has no message (a timeout, say), a bare failed LoginToken is
                // posted.
                if (!TextUtils.isEmpty(responseData)) {
                    LoginToken token = null;
                    try {
                        // A syntax error leaves token null, and Gson also returns null for a JSON
                        // null literal; both cases fall through to a new failed token.
                        token = new Gson().fromJson(responseData, LoginToken.class);
                    } catch (JsonSyntaxException e) {
                        // message is not a JSON login response, fall back to a failed token
                    }
                    if(token == null) {
                        token = new LoginToken(false);
                    }
                    else{
                        // A parsed token keeps whatever fields the server sent but is forced to
                        // unsuccessful, since this path only runs on a failed request.
                        token.setSuccessful(false);
                    }
                    // post the result
                    EventBus.getDefault().post(token);
                } else {
                    // An empty or missing message, as from a timeout, still gives subscribers a
                    // result: a bare failed token.
                    EventBus.getDefault().post(new LoginToken(false));
                }
            }

        });

        // The job finishes once the request is queued; the listeners above run later, when Volley
        // delivers the reply or the error.
        requestQueue.add(gsonObjRequest);
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// No rerun on a throw from onRun, so a login is attempted once per queued job.
		return false;
	}

	@Override
	protected void onCancel() {
	}
}
