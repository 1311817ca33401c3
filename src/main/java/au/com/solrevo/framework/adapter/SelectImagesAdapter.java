package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.model.ListingImage;
import au.com.solrevo.framework.network.FadeInImageListener;
import au.com.solrevo.framework.network.VolleySingleton;
import au.com.solrevo.framework.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of an advert's images, either new bitmaps or the listing's existing images (by URL). Each
 * cell can be deleted or made the featured image, which moves it to the front; every change is
 * reported to the listener with the whole list.
 */
public class SelectImagesAdapter<T> extends BaseAdapter {

	/**
	 * Receives the image lists after a change, and the adapter whose image was made featured.
	 */
	public interface BitmapChangeListener<T> {
		void onBitmapChanges(List<Bitmap> bitmaps);

		void onListingImagesChanges(List<ListingImage> images);

		void onSetFeaturedClicked(SelectImagesAdapter adapter);
	}

	private final Context mContext;
	private final BitmapChangeListener<?> mListener;
	private final List<T> mItems;
	private final Class<T> mType;
	/**
	 * True when this grid's first image is the advert's featured one.
	 */
	private boolean mContainsFeaturedImage;

	/**
	 * items may be null (no images yet); type (Bitmap or ListingImage) picks the listener method
	 * that reports changes.
	 */
	public SelectImagesAdapter(Context context, BitmapChangeListener<?> listener, List<T> items, Class<T> type) {
		mContext = context;
		mListener = listener;
		mItems = items == null ? new ArrayList<T>() : items;
		mType = type;
	}

	public void setContainsFeaturedImage(boolean containsFeaturedImage) {
		mContainsFeaturedImage = containsFeaturedImage;
	}

	public void addBitmap(Bitmap bitmap) {
		mItems.add(mType.cast(bitmap));
		changed();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.ui_select_image_item, parent, false);
		}

		ImageView image = ViewHolder.get(view, R.id.image);
		T item = mItems.get(position);
		if (item instanceof Bitmap) {
			image.setImageBitmap((Bitmap) item);
		} else {
			image.setImageDrawable(null);
			VolleySingleton.getInstance().getImageLoader()
					.get(((ListingImage) item).getUrl(), new FadeInImageListener(image, mContext));
		}

		boolean featured = mContainsFeaturedImage && position == 0;
		ViewHolder.get(view, R.id.ui_featured).setVisibility(featured ? View.VISIBLE : View.GONE);
		View makeFeatured = ViewHolder.get(view, R.id.ui_make_featured);
		makeFeatured.setVisibility(featured ? View.GONE : View.VISIBLE);
		makeFeatured.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItems.add(0, mItems.remove(position));
				mListener.onSetFeaturedClicked(SelectImagesAdapter.this);
				changed();
			}
		});
		ViewHolder.get(view, R.id.ui_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItems.remove(position);
				changed();
			}
		});
		return view;
	}

	@SuppressWarnings("unchecked")
	private void changed() {
		notifyDataSetChanged();
		if (mType == Bitmap.class) {
			mListener.onBitmapChanges((List<Bitmap>) mItems);
		} else {
			mListener.onListingImagesChanges((List<ListingImage>) mItems);
		}
	}
}
