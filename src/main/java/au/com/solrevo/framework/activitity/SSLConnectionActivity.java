/*
 * Runs a login through the background job manager and shows JSON results pushed back over
 * EventBus. The subscription and the Volley requests tagged with this class's name both live from
 * onStart to onStop. A nested ArrayAdapter can render WatchList rows with a thumbnail and a text
 * line.
 */
package au.com.solrevo.framework.activitity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventResult;
import au.com.solrevo.framework.job.LoginJob;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.WatchList;
import au.com.solrevo.framework.network.FadeInImageListener;
import au.com.solrevo.framework.network.VolleySingleton;

import com.android.volley.RequestQueue;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class SSLConnectionActivity extends BaseActivity {
    /**
     * Doubles as the log tag and as the tag under which Volley requests are cancelled in onStop.
     */
    private final String TAG = this.getClass().getSimpleName();

    private RequestQueue mVolleyQueue;
    
    TextView mText;
    TextView mToken;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volley_demo);
        mText = (TextView) findViewById(R.id.text);
        mToken = (TextView) findViewById(R.id.token);
        mVolleyQueue = VolleySingleton.getInstance().getRequestQueue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // Registered here and unregistered in onStop, so events are delivered only while the
        // screen is started.
        EventBus.getDefault().register(this);
        
        // A new LoginJob is queued on every start, with placeholder text shown until results
        // arrive.
        ACApplication.getInstance().getJobManager().addJobInBackground(new LoginJob("demo.user@mail.example", "PASSWORD_PLACEHOLDER"));
        
        mToken.setText("Loading Token Using GSON...");
        mText.setText("Loading JSON...");
    }

    /**
     * EventBus calls this on the main thread, so the text views can be updated directly.
     * toString(3) pretty-prints with a three-space indent, and any exception from it is logged
     * rather than thrown.
     */
    public void onEventMainThread(EventResult<JSONObject> eventObject) {
        if (eventObject != null) {
            JSONObject o = eventObject.getResult();

            try {
                mText.setText(o.toString(3));
                mText.setTextColor(Color.RED);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public void onEventMainThread(LoginToken loginToken) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only queued requests tagged with this class's name.
        mVolleyQueue.cancelAll(TAG);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Demo's list adapter class.
     */
    private static class DemoAdapter extends ArrayAdapter<WatchList> {

        /**
         * Class constructor.
         */
        public DemoAdapter(final Context context, final int resource, final int textViewResourceId, final List<WatchList> objects) {
            // Passes the row layout, the text view id and the backing list straight to
            // ArrayAdapter.
            super(context, resource, textViewResourceId, objects);
        }

		@Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Get the data item for this position
            WatchList item = getItem(position);

            // A fresh row view is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.volley_demo_list_item, null);

            ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
            // The item's notes string serves as the thumbnail URL and also as the address text
            // below.
            VolleySingleton.getInstance().getImageLoader().get(item.getNotes(), new FadeInImageListener(image, getContext()));

            TextView address = (TextView) view.findViewById(R.id.address);
            address.setText(item.getNotes());

            // Return the completed view to render on screen
            return view;
        }

    }
}
