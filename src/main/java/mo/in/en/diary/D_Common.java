/*
 * Helpers of the old D_* screens that Utils.IconUtils does not already offer: the banner, photo
 * thumbnails, and the weather service's place and forecast queries with their answers.
 */
package mo.in.en.diary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import mo.in.en.diary.Utils.IconUtils;

public class D_Common {

	/** Puts the banner into adLayout while AD_VIEW is true. */
	public static void addAdView(Context context, LinearLayout adLayout, SharedPreferences sp) {
		if (sp.getBoolean("AD_VIEW", true)) {
			RelativeLayout adViewLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ad_admob, null);
			adLayout.addView(adViewLayout);
			adLayout.setVisibility(View.VISIBLE);
			AdView adView = (AdView) adViewLayout.findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	/** The entry screens pass 1; they get the same banner. */
	public static void addAdView(Context context, LinearLayout adLayout, SharedPreferences sp, int type) {
		addAdView(context, adLayout, sp);
	}

	/** The picture at uri, sampled down by powers of two to about width pixels wide; null if unreadable. */
	public static Bitmap decodeFile(Context context, Uri uri, int width) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** The weather service's places answer for an address already encoded with %20. */
	public static String woeid(String address) throws Exception {
		return query("select%20*%20from%20geo.places%20where%20text%3D'" + address + "'&format=xml");
	}

	/** The weather service's forecast answer for a woeid. */
	public static String QueryYahooWeather(String woeid) throws Exception {
		return query("select%20*%20from%20weather.forecast%20where%20woeid%20%3D" + woeid
				+ "&format=xml&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys");
	}

	private static String query(String q) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.yqlUrl() + "?q=" + q).openConnection();
		try {
			return IconUtils.readStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	public static Document convertStringToDocument(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	/** The weather picture at url. */
	public static Drawable loadImage(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return Drawable.createFromStream(in, "weather");
		} finally {
			in.close();
		}
	}
}
