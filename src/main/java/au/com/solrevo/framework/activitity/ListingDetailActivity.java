/*
 * Shows one listing in a ListingDetailFragment. The listing is taken from a sticky EventBus event,
 * or failing that from a JSON intent extra. An optional flag opens the fragment in edit mode. On a
 * tablet in landscape it opens the listing's images full screen once, and it closes itself when
 * that screen returns a result.
 */
package au.com.solrevo.framework.activitity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.ZoomableImagePagerAdapter;
import au.com.solrevo.framework.fragment.ListingDetailFragment;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingImage;
import au.com.solrevo.framework.util.UIUtils;
import au.com.solrevo.framework.util.ViewHolder;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ListingDetailActivity extends BaseActivity {

	public static final String EXTRA_LISTINGDETAIL = "listing_detail";
	public static final String EXTRA_EDIT_MODE = "listing_edit_mode";

	ListingDetail detail;
	
	protected boolean mFirstRunEver = false;
	protected boolean mEditMode = false;
	
	ListingDetailFragment f;

	/**
	 * Request code that ties FullScreenImageActivity's result back to this screen.
	 */
	private static final int FULLSCREEN_REQUESTED = 1010;

	/**
	 * Set once the full-screen images are launched, so the restart before their result arrives
	 * does not launch them again.
	 */
	private boolean mImagesShown = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listingdetail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// A sticky ListingDetail wins over the intent extra. The extra is parsed only when no
		// sticky event is held.
		detail = EventBus.getDefault().getStickyEvent(ListingDetail.class);
		if (detail == null && getIntent().hasExtra(EXTRA_LISTINGDETAIL)) {
			detail = new Gson().fromJson(getIntent().getStringExtra(EXTRA_LISTINGDETAIL), ListingDetail.class);
		}

		if (getIntent() != null) {
			if (getIntent().hasExtra(EXTRA_EDIT_MODE)) {
				// Edit mode stays false unless the extra is present.
				mEditMode = getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false);
			}

		}

		if (detail != null) {
			f = ListingDetailFragment.newInstance(detail, mEditMode);
			// The fragment is not added to the back stack.
			startFragmentTransaction(R.id.listingdetail, f, false, AnimationType.NONE);
		} else {
			// Here f stays null, which the check in onStart relies on.
			Toast.makeText(this, "Something went wrong...", Toast.LENGTH_SHORT).show();
		}

		hasContextDrawer(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// no fragment was created when the listing detail could not be loaded
		if (f != null && UIUtils.isTabletInLandscape(this) && !mImagesShown) {
			mImagesShown = true;
			showImagesFullScreen(this, f.getView());
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Any return from the full-screen images on a tablet in landscape closes this screen too. That
	 * way the user lands back where the listing was opened, not on a detail page that only served
	 * to launch the images.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FULLSCREEN_REQUESTED && UIUtils.isTabletInLandscape(this)) {
			finish();
		}
	}

	/**
	 * Reads the pager with id images inside view and uses its current page as the start index. The
	 * adapter's images are serialised to JSON and the full-screen screen is started for a result
	 * on the given activity, so that activity's onActivityResult receives the result. Nothing is
	 * started when the pager has no adapter.
	 */
	public static void showImagesFullScreen(Activity activity, View view) {
		ViewPager pager = (ViewPager) ViewHolder.get(view, R.id.images);
		int position = pager.getCurrentItem();
		ZoomableImagePagerAdapter adapter = (ZoomableImagePagerAdapter) pager.getAdapter();
		if (adapter != null) {
			List<ListingImage> imagesList = adapter.getImages();

			Gson gson = new Gson();
			String json = gson.toJson(imagesList);

			Intent intent = new Intent(activity.getApplicationContext(), FullScreenImageActivity.class);
			intent.putExtra(FullScreenImageActivity.EXTRA_IMAGES, json);
			intent.putExtra(FullScreenImageActivity.EXTRA_START_INDEX, position);
			activity.startActivityForResult(intent, FULLSCREEN_REQUESTED);
		}
	}
}
