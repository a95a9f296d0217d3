package top.rentanix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes image files sampled down to a target size: size px, or the display's longer side when
 * size is 0.
 */
public class FullImageLoader {
	private final int target;

	public FullImageLoader(Context context, short size) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		target = size > 0 ? size : Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Decodes path with the largest power-of-two sampling that keeps its longer side at least the
	 * target; with scale set the result is scaled to fit the target. Null when it cannot be
	 * decoded.
	 */
	public Bitmap getBitmap(String path, boolean scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0)
			return null;
		options.inSampleSize = 1;
		while (longer / (options.inSampleSize * 2) >= target)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !scale)
			return bitmap;
		float factor = (float) target / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
				Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
	}
}
