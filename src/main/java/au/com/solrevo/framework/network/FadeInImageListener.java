package au.com.solrevo.framework.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import au.com.solrevo.framework.R;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Puts a loaded image into its ImageView, fading it in when it came from the network rather than
 * the cache; a failed load shows the no_image placeholder.
 */
public class FadeInImageListener implements ImageLoader.ImageListener {

	private final ImageView mImageView;
	private final Context mContext;

	public FadeInImageListener(ImageView imageView, Context context) {
		mImageView = imageView;
		mContext = context;
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		Bitmap bitmap = response.getBitmap();
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
			if (!isImmediate) {
				mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mImageView.setImageResource(R.drawable.no_image);
	}
}
