/*
 * Holds thumbnail sizing settings as static state. They keep built-in defaults until
 * loadFromResources overwrites them with integer and boolean resources. Shared BitmapFactory
 * options make decodes use RGB_565.
 */
package mo.in.en.diary.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mo.in.en.diary.R;

public final class ThumbnailConfig {

	public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.RGB_565;
	private static int thumbSize = 182;
	private static boolean exifSupportDefault = true;

	private static int cropWidth = 182;
	private static int cropHeight = 157;

	private static boolean supportExifThumb = ThumbnailConfig.exifSupportDefault;

	/**
	 * One options object is shared by every user of this class, so changing it affects all later
	 * decodes.
	 */
	private static final BitmapFactory.Options decodeOptions;

	static {
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = PREFERRED_CONFIG;
	}

	/**
	 * Must run before the values are read for the resource overrides to take effect. Calling it
	 * again simply reassigns them.
	 */
	public static void loadFromResources(Context context) {
		Resources r = context.getResources();
		thumbSize = r.getInteger(R.integer.thumb_size);
		cropWidth = r.getInteger(R.integer.thumb_crop_size_w);
		cropHeight = r.getInteger(R.integer.thumb_crop_size_h);
		supportExifThumb = r.getBoolean(R.bool.support_exif_thumb);
	}
}
