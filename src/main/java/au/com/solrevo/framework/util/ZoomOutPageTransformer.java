package au.com.solrevo.framework.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer that shrinks and fades the pages beside the current one while they are swiped.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			// the page is off-screen on either side
			page.setAlpha(0);
			return;
		}
		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();
		float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float vertMargin = pageHeight * (1 - scaleFactor) / 2;
		float horzMargin = pageWidth * (1 - scaleFactor) / 2;
		// Shifting back towards the centre keeps the shrunken pages next to each other.
		if (position < 0) {
			page.setTranslationX(horzMargin - vertMargin / 2);
		} else {
			page.setTranslationX(-horzMargin + vertMargin / 2);
		}
		page.setScaleX(scaleFactor);
		page.setScaleY(scaleFactor);
		page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
