/*
 * Shows the preference screen built from the prefs resource and offers a rate entry that launches
 * a view intent for a stored URI, falling back to a toast when no app can handle it. The activity
 * listens for preference changes from creation until destruction, and leaving with back broadcasts
 * a close action before finishing.
 */
package top.rentanix;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, DialogInterface.OnDismissListener {
    public static final String PREF_SETTINGS_KEY = "settings_key";
    public static final String MarketLink = "   https://play.google.com/store/apps/details?id=top.rentanix";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);

        // Registered here and removed in onDestroy, so change callbacks arrive only while the
        // activity exists.
        getPreferenceManager().getSharedPreferences().
                registerOnSharedPreferenceChangeListener(this);


        findPreference(getString(R.string.rate)).
                setOnPreferenceClickListener(new RateClickListener());


    }

    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public void onDismiss(DialogInterface dialog) {
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Does not call the superclass: it sends the ACTION_CLOSE broadcast first, then finishes this
     * screen itself.
     */
    public void onBackPressed() {
        sendBroadcast(new Intent("ACTION_CLOSE"));
        finish();
    }

    class RateClickListener implements Preference.OnPreferenceClickListener {
        /**
         * Returning true marks the click as handled; a missing viewer app only produces a toast.
         */
        public boolean onPreferenceClick(Preference preference) {
            Uri uri = Uri.parse(Glob.package_name);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_SHORT).show();
            }
            return true;


        }
    }
}
