package au.com.solrevo.framework.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import au.com.solrevo.ACApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue (on SslHttpStack) and its image loader with an in-memory
 * bitmap cache.
 */
public class VolleySingleton {

	private static VolleySingleton sInstance;

	private final Context mContext;
	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleySingleton(Context context) {
		mContext = context;
		boolean allowSelfSigned = ACApplication.getInstance().isSelfSignedCertificateAllowed();
		mRequestQueue = Volley.newRequestQueue(context, new SslHttpStack(allowSelfSigned));

		// An eighth of the memory the app may use, counted in kilobytes.
		int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Made on first use, from any thread.
	 */
	public static synchronized VolleySingleton getInstance() {
		Context context = ACApplication.getAppContext();
		// A new application (as each test has) gets its own queue.
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new VolleySingleton(context);
		}
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
