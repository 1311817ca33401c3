package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.util.AppSettings;
import au.com.solrevo.framework.util.UIUtils;
import au.com.solrevo.framework.util.ViewHolder;

import java.text.ParseException;
import java.util.List;

/**
 * Listings of a search, watch list or my classifieds. Grid size 1 shows list rows with the
 * location and, for the owner's ads, status and expiry; grid size 2 shows the featured-grid tiles.
 * The list given is kept and shown as it is, so callers may change it and call
 * notifyDataSetChanged.
 */
public class SearchResultAdapter extends HomeFeaturedListingsAdapter {

	private static final int CHECKED_COLOR = 0xFFB3E5FC;
	private static final int SELECTED_COLOR = 0xFFE0E0E0;

	private int mGridSize;
	/**
	 * Row picked for the contextual action bar, -1 for none.
	 */
	private int mChecked = -1;

	public SearchResultAdapter(Context context, List<ListingSummary> results) {
		super(context, results);
		// A new adapter (one per new search) starts in the size last chosen with the menu.
		mGridSize = AppSettings.getInstance(context).getInt(AppSettings.Key.LISTING_GRID_SIZE, 1);
	}

	@Override
	public int getCount() {
		return mResults == null ? 0 : mResults.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mGridSize == 1 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null && mGridSize == 1) {
			view = LayoutInflater.from(mContext).inflate(R.layout.ui_listing_row, parent, false);
		}
		// The featured cell code fills title, price and image, which the list row shares.
		view = super.getView(position, view, parent);

		if (mGridSize == 1) {
			ListingSummary s = mResults.get(position);
			TextView location = ViewHolder.get(view, R.id.ui_location);
			location.setText(s.getSuburb() + " " + s.getState() + " " + s.getPostcode());
			TextView info = ViewHolder.get(view, R.id.ui_info);
			if (s.getExpiryDate() != null) {
				info.setText("Status: " + s.getStatus() + ", " + mContext.getString(R.string.expires, displayDate(s.getExpiryDate())));
				info.setVisibility(View.VISIBLE);
			} else {
				info.setVisibility(View.GONE);
			}
		}

		if (position == mChecked) {
			view.setBackgroundColor(CHECKED_COLOR);
		} else if (position == getSelected() && UIUtils.isTabletInLandscape(mContext)) {
			// the row whose detail shows in the side pane
			view.setBackgroundColor(SELECTED_COLOR);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}

	/**
	 * The server date as dd-MM-yyyy, or as it came when it does not parse.
	 */
	private static String displayDate(String serverDate) {
		try {
			return ACConstants.DOB_DISPLAY_FORMAT.format(ACConstants.DOB_SERVER_FORMAT.parse(serverDate));
		} catch (ParseException e) {
			return serverDate;
		}
	}

	public void setGridSize(int gridSize) {
		mGridSize = gridSize;
	}

	public void setChecked(int position) {
		mChecked = position;
	}

	public Object getCheckedItem() {
		return itemOrNull(mChecked);
	}

	public Object getSelectedItem() {
		return itemOrNull(getSelected());
	}

	private Object itemOrNull(int position) {
		return position >= 0 && position < getCount() ? getItem(position) : null;
	}

	/**
	 * Empties the list itself, so a result appended to it later starts from nothing.
	 */
	public void clear() {
		if (mResults != null) {
			mResults.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies a renewal (new expiry date, renewable flag) onto the listing with the same id.
	 */
	public void updateRenewDetails(ListingSummary renewed) {
		for (ListingSummary item : mResults) {
			if (item.getId().equalsIgnoreCase(renewed.getId())) {
				item.setExpiryDate(renewed.getExpiryDate());
				item.setCanRenew(renewed.isCanRenew());
			}
		}
		notifyDataSetChanged();
	}
}
