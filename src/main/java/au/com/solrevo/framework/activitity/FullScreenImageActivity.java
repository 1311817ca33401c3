/*
 * Shows a list of listing images full screen in a pager with a line indicator. The list arrives as
 * a JSON string, with an optional start index. The intent is checked first and the saved state
 * second. Without any JSON the activity closes straight away.
 */
package au.com.solrevo.framework.activitity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.ZoomableImagePagerAdapter;
import au.com.solrevo.framework.model.ListingImage;
import au.com.solrevo.framework.util.ZoomOutPageTransformer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.LinePageIndicator;

import java.lang.reflect.Type;
import java.util.List;

public class FullScreenImageActivity extends BaseActivity {

	/**
	 * Keys used both for intent extras and for saved-state entries.
	 */
	public static final String EXTRA_IMAGES = "images";
	public static final String EXTRA_START_INDEX = "start_index";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_image);
		String json = null;
		int pos = 0;
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(EXTRA_IMAGES)) {
				json = intent.getStringExtra(EXTRA_IMAGES);
				pos = intent.getIntExtra(EXTRA_START_INDEX, 0);
			}
		}
		// Saved state is consulted only when the intent carried no images.
		if (json == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(EXTRA_IMAGES)) {
				json = savedInstanceState.getString(EXTRA_IMAGES);
				pos = savedInstanceState.getInt(EXTRA_START_INDEX, 0);
			}
		}
		if (json == null) {
			finish();
		} else {
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type so Gson builds ListingImage objects
			// rather than untyped maps.
			Type listType = new TypeToken<List<ListingImage>>(){}.getType();
			List<ListingImage> images = gson.fromJson(json, listType);
			ViewPager pager = (ViewPager) findViewById(R.id.images);
			ZoomableImagePagerAdapter adapter = new ZoomableImagePagerAdapter(getApplicationContext(), images);
			pager.setAdapter(adapter);
			// Page transformers need Honeycomb or later, so older devices get the plain slide.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				pager.setPageTransformer(true, new ZoomOutPageTransformer());
			}
			LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			// The indicator is hidden when there are fewer than two images.
			indicator.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
			// Passing false jumps to the start page without a scroll animation.
			pager.setCurrentItem(pos, false);
		}
	}
	

}
