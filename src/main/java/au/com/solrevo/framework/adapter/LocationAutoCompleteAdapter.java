package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.job.LocationJob;
import au.com.solrevo.framework.model.Locations;
import au.com.solrevo.framework.util.ViewHolder;

import de.greenrobot.event.EventBus;

/**
 * The filter never filters locally. It queues a LocationJob, and the results come back through
 * onEvent, which replaces the whole data set. The adapter is on the bus only while a search it
 * sent awaits its answer, so an adapter whose screen has gone is not kept by the bus.
 */
public class LocationAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private ArrayFilter mFilter;
    private final int layoutResId;
    private Locations locations;
    private int pendingSearches;

    public LocationAutoCompleteAdapter(Context context) {
        this(context, R.layout.location_auto_suggest_item);
    }

    public LocationAutoCompleteAdapter(Context context, int resource) {
        super();
        layoutResId = resource;
        // Only the application context is kept, not the context passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Each Locations event replaces the previous results wholesale, without checking them against
     * the prefix currently typed.
     */
    public synchronized void onEvent(Locations locations) {
        this.locations = locations;
        notifyDataSetChanged();
        // The answer to the last search sent takes the adapter off the bus until the next one.
        if (--pendingSearches <= 0) {
            pendingSearches = 0;
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    @Override
    public int getCount() {
        return locations != null ? locations.getLocations().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        //noinspection ConstantConditions
        return locations != null && locations.getLocations().size() > 0 ? locations.getLocations().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the suburb id, so two suburbs whose hashes collide share an id.
        // With no data the id is 0.
        return locations != null && locations.getLocations().size() > 0 ? locations.getLocations().get(position).getSuburbId().hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
        }

        TextView t = v(view, android.R.id.text1);
        t.setText(getItem(position).toString());

        return view;
    }

    private static <T extends View> T v(View view, int viewId) {
        return ViewHolder.get(view, viewId);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {

        private long lastSearchTime = 0;

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Throttle: a request within 500 ms of the last accepted one waits out the rest of
            // that time, so the last prefix typed is still sent. For example, typing at 0, 200 and
            // 600 ms sends at 0, 500 and 1000 ms.
            long wait;
            while ((wait = 500 - (System.currentTimeMillis() - lastSearchTime)) > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (!isDirty()) {
                // The timestamp is updated even for an empty prefix, so clearing the field also
                // opens a 500 ms window that the next search waits out.
                lastSearchTime = System.currentTimeMillis();

                if (prefix != null && prefix.length() > 0) {
                    synchronized (LocationAutoCompleteAdapter.this) {
                        pendingSearches++;
                        if (!EventBus.getDefault().isRegistered(LocationAutoCompleteAdapter.this)) {
                            EventBus.getDefault().register(LocationAutoCompleteAdapter.this);
                        }
                    }
                    ACApplication.getInstance().getJobManager().addJobInBackground(new LocationJob(prefix.toString()));
                }
            }
            // No results go through the Filter itself. The list changes only when onEvent delivers
            // locations.
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }

        private boolean isDirty() {
            return (System.currentTimeMillis() - lastSearchTime < 500);
        }
    }
}
