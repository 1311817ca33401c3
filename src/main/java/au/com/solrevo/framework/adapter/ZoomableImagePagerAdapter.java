/*
 * Builds each page on demand as a fresh ImageView and hands the view back as the page's key, so
 * isViewFromObject is a plain identity check and destroyItem only detaches it. Images come through
 * the shared Volley image loader, and FadeInImageListener fills the view when the bitmap arrives.
 */
package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.solrevo.framework.model.ListingImage;
import au.com.solrevo.framework.network.FadeInImageListener;
import au.com.solrevo.framework.network.VolleySingleton;

import java.util.List;

/**
 * One page per listing image, each image loaded by URL and fitted into the page.
 */
public class ZoomableImagePagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final List<ListingImage> mImages;

	public ZoomableImagePagerAdapter(Context context, List<ListingImage> images) {
		mContext = context;
		// Kept as given; getImages returns this same list, and getCount reads it on every call.
		mImages = images;
	}

	public List<ListingImage> getImages() {
		return mImages;
	}

	@Override
	public int getCount() {
		// A null list fails here, so callers must pass one, even if empty.
		return mImages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		VolleySingleton.getInstance().getImageLoader()
				.get(mImages.get(position).getUrl(), new FadeInImageListener(image, mContext.getApplicationContext()));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
