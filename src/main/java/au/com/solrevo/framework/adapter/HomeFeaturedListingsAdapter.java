/*
 * Shows featured listing summaries as rows with a title, a price and the first image. The image
 * loads asynchronously through the shared Volley ImageLoader with a fade-in listener.
 * setSearchResult swaps the list, and a selected index is stored for callers without affecting how
 * rows are drawn.
 */
package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.network.FadeInImageListener;
import au.com.solrevo.framework.network.VolleySingleton;
import au.com.solrevo.framework.util.ViewHolder;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class HomeFeaturedListingsAdapter extends BaseAdapter {

    List<ListingSummary> mResults;
    Context mContext;
    /**
     * -1 means nothing is selected. getView never reads this field.
     */
    private int mSelected = -1;

    public HomeFeaturedListingsAdapter(Context context, List<ListingSummary> results) {
        mContext = context;
        mResults = results;
    }

    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.featured_list_item, parent, false);
        }

        final ListingSummary s = mResults.get(position);

        TextView title = v(view, R.id.title);
        TextView price = v(view, R.id.price);
        ImageView image = v(view, R.id.image);

        // Newlines become spaces so a multi-line title reads as a single line.
        title.setText(s.getTitle().replace("\n", " "));
        price.setText(s.getPrice());

        // Only the first image is used. A listing without images gets the placeholder, which also
        // replaces any image a recycled row was showing.
        if (s.getImagesCount() > 0) {
            String imgUrl = s.getImages().get(0).getUrl();
            VolleySingleton volley = VolleySingleton.getInstance();
            ImageLoader imageLoader = volley.getImageLoader();
            // The listener receives the bitmap when the request completes and applies it to this
            // row's ImageView.
            imageLoader.get(imgUrl, new FadeInImageListener(image, mContext.getApplicationContext()));
        } else {
            image.setImageResource(R.drawable.no_image);
        }

        return view;
    }

    public List<ListingSummary> getSearchResults() {
        return mResults;
    }

    public void setSearchResult(List<ListingSummary> results) {
        // Does not notify observers, so the caller must call notifyDataSetChanged for the list to
        // redraw.
        mResults = results;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    private static <T extends View> T v(View view, int viewId) {
        return ViewHolder.get(view, viewId);
    }

    /**
     * A null list counts as empty here.
     */
    public boolean isEmpty() {
        return mResults == null || mResults.size() == 0;
    }
}
