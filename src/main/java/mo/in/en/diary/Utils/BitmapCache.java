/*
 * Keeps recently used bitmaps in memory, keyed by URL, for Volley's ImageLoader, which reads and
 * fills the cache through getBitmap and putBitmap. Both the capacity and each entry's size are
 * counted in kilobytes.
 */
package mo.in.en.diary.Utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapCache() {
		this(defaultCacheSize());
	}

	public BitmapCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	public static int defaultCacheSize() {
		// Defaults to an eighth of the heap limit: a 64 MB limit gives 65536 / 8 = 8192 KB.
		return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Integer division rounds down, so a bitmap under 1 KB weighs 0 and does not count toward
		// the limit.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

}
