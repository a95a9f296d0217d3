package top.rentanix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Settings and ad objects shared by the screens.
 */
public class Glob {
	/** The promoted-apps list: a JSON object whose "data" array holds the entries. */
	public static String service_link = "http://127.0.0.1:8000/stubs/applist.json";
	/** Market link that "rate" opens. */
	public static String package_name = "market://details?id=top.rentanix";

	public static String Interstitial = "ca-app-pub-0000000000000000/0000000000";
	public static String fb_Intestitial = "000000000000000_000000000000000";

	public static InterstitialAd interstitial_google;
	public static AdView adView;
	public static com.facebook.ads.InterstitialAd interstitialAd;

	/** A connection that is still being set up counts as online. */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static void LoadGoogleInterstitial(Context context, String unitId) {
		interstitial_google = new InterstitialAd(context);
		interstitial_google.setAdUnitId(unitId);
		interstitial_google.loadAd(new AdRequest.Builder().build());
	}

	public static void loadGoogleBanner(Context context, RelativeLayout layout) {
		adView = new AdView(context);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
