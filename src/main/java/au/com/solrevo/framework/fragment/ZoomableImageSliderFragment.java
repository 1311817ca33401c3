/*
 * Shows one remote image in a WebView that can be zoomed. onCreateView fetches the image at
 * currentURL through the shared Volley image loader, re-encodes the bitmap as base64 PNG, puts it
 * into an HTML template read once from a raw resource, and loads that page. The template sits in a
 * static field, so every instance after the first reuses it. updateUrl skips the template and
 * points the existing WebView straight at a new address, so it needs the view to exist already.
 */
package au.com.solrevo.framework.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.network.VolleySingleton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ZoomableImageSliderFragment extends Fragment {
	/**
	 * Evaluated per instance, so a subclass would log under its own simple name.
	 */
	private String TAG = getClass().getSimpleName();
	private String currentURL;
	/**
	 * Shared by all instances; filled on the first onCreateView and never reset, so later views
	 * skip reading the resource.
	 */
	private static StringBuffer html_template;

	/**
	 * Call before the view is created: onCreateView requests the image at currentURL, which the
	 * saved state keeps when the system recreates the fragment.
	 */
	public void init(String url) {
		this.currentURL = url;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept under "url" so onCreateView can recover it when the fragment is recreated and init
		// is not called again.
		outState.putString("url", currentURL);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_zoomableimageslider, container, false);
		final WebView wv = (WebView) rootView.findViewById(R.id.image);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBlockNetworkImage(false);
		wv.getSettings().setBlockNetworkLoads(false);
		wv.getSettings().setUseWideViewPort(true);

		setZoomControls(wv);
		// A value set through init wins; the saved bundle is read only when currentURL is still
		// null.
		if (currentURL == null && savedInstanceState != null) {
			currentURL = savedInstanceState.getString("url");
		}

		if (html_template == null) {
			InputStream is = getResources().openRawResource(R.raw.web_image);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			String line;
			try {
				html_template = new StringBuffer();

				// readLine drops the line breaks, so the template lines are joined with nothing
				// between them.
				while ((line = reader.readLine()) != null) {
					html_template.append(line);
				}
			} catch (IOException e) {
				// Once the buffer is created the field is no longer null, so the resource is not
				// read again even if reading stopped part way.
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
						is.close();
					} catch (IOException e) {
						/* ignore */
					}
				}
			}
		}

		// Volley's ImageLoader can call onResponse first with isImmediate true and a null bitmap
		// when the image is not cached, then again once it arrives; the null check below makes
		// only a call that carries a bitmap render the page.
		VolleySingleton.getInstance().getImageLoader()
				.get(currentURL, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						Bitmap bmp = response.getBitmap();
						if (bmp != null) {
							String encoded = bitmapToBase64(bmp);
							// String.replace swaps every "@src" in the template for a data URI
							// holding the encoded image, and every "@color" for white.
							String imgSrcHtml = html_template
									.toString()
									.replace("@src",
											"data:image/jpg;base64,"+encoded)
									.replace("@color", "#FFFFFF");
							Log.d("WebView", imgSrcHtml);
							// loadData would take the colour's "#" as the start of a URL fragment
							// and cut the page there; this form takes the HTML as it is.
							wv.loadDataWithBaseURL(null, imgSrcHtml, "text/html", "UTF-8", null);
						}
					}
				});

		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void updateUrl(String url) {
		// getView() returns null before onCreateView and after the view is destroyed, so this must
		// only be called while the view exists.
		Log.d(TAG, "Update URL [" + url + "] - View [" + getView() + "]");
		currentURL = url;
		final WebView wv = (WebView) getView().findViewById(R.id.image);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBlockNetworkImage(false);
		wv.getSettings().setBlockNetworkLoads(false);
		wv.getSettings().setUseWideViewPort(true);

		// The address itself is loaded, not the image template, so the page shown is whatever that
		// URL returns.
		wv.loadUrl(url);
	}

	private String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect and the bytes depend only on
		// the bitmap.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();

		String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
		return encoded;
	}

	@SuppressLint("NewApi")
	private void setZoomControls(WebView wv) {
		// Gives the WebView pinch zoom and its on-screen zoom controls.
		wv.getSettings().setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
	}
}
