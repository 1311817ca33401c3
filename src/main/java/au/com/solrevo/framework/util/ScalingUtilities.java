package au.com.solrevo.framework.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales bitmaps to fit inside a target box.
 */
public class ScalingUtilities {

	/**
	 * FIT keeps the whole image and the aspect ratio, so one side may come out shorter than the
	 * box.
	 */
	public enum ScalingLogic {
		FIT
	}

	/**
	 * Always returns a new bitmap, so the caller may recycle the source afterwards.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		float srcAspect = (float) srcWidth / srcHeight;
		float dstAspect = (float) dstWidth / dstHeight;

		Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
		Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
		if (srcAspect > dstAspect) {
			dstRect.set(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
		} else {
			dstRect.set(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
		}

		Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaled);
		canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
