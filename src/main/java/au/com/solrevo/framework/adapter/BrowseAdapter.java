/*
 * Lists categories in a caller-given row layout and can append a count to each category name. The
 * counts arrive on the main thread as a HashMap over the EventBus; they replace the stored map and
 * trigger a redraw. Bus registration follows data-set observers attaching and detaching, and
 * finalize unregisters as a last step.
 */
package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.job.CategoryCountJob;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.util.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class BrowseAdapter extends BaseAdapter {

	List<Category> mCategories;
    Context mContext;
	private final int mLayoutResId;
    /**
     * Keyed by category id. It stays empty until the first count event, so rows show plain names
     * until then.
     */
    HashMap<String, Integer> mCategoryCount = new HashMap<>();
    private boolean showCounts;

    /**
     * Registers with the default EventBus straight away. With showCounts set, a background
     * CategoryCountJob is queued, and its map arrives through onEventMainThread. The list that
     * shows this adapter observes it while attached, and the bus registration follows that
     * observer, so the adapter of a closed screen leaves the bus.
     */
    public BrowseAdapter(Context context, int layoutResId, List<Category> categories, boolean showCounts) {
		mContext = context;
		mCategories = categories;
		mLayoutResId = layoutResId;
        EventBus.getDefault().register(this);
        this.showCounts = showCounts;
        if (showCounts) {
            ACApplication.getInstance().getJobManager().addJobInBackground(new CategoryCountJob());
        }
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(mLayoutResId, parent, false);
		}
		Category item = (Category) getItem(position);

		TextView name = v(row, android.R.id.text1);

        String nameStr = item.getName();
        // A category whose id is missing from the map shows no count. For example, name "Cars"
        // with 12 stored under its id gives "Cars (12)".
        if (showCounts && mCategoryCount.containsKey(item.getId())) {
            nameStr += String.format(" (%s)", mCategoryCount.get(item.getId()));
        }
        name.setText(nameStr);

        // Checks the final label text, so any label starting with "Show all" is bold. The else
        // branch resets the bold a recycled row may carry.
        if (nameStr.startsWith("Show all")) {
            name.setTypeface(null, Typeface.BOLD);
        } else {
            name.setTypeface(null, Typeface.NORMAL);
        }

		return row;
	}

	private static <T extends View> T v(View view, int viewId) {
		return ViewHolder.get(view, viewId);
	}

    /**
     * EventBus matches handlers by event type, so any HashMap posted on the default bus reaches
     * this method. The map is stored by reference.
     */
    public void onEventMainThread(HashMap<String, Integer> categoryCount) {
        mCategoryCount = categoryCount;
        notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The isRegistered check avoids a second register call, which EventBus rejects. That case
        // arises when the constructor has already registered or when several observers attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Unregisters as soon as one observer is removed, even if others are still attached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }
}
