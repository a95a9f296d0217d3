/*
 * Launch activity that copies the app's database file to external storage, asks for camera and
 * storage permissions on Android 6 and later, and fills a grid with a list of promoted apps. The
 * list comes from the static dataAppLists when it is already filled, from a JSON download through
 * GetAppDataList when online, or from the copy that Gson stored in default SharedPreferences when
 * offline. A NetworkChangeReceiver is registered in onCreate and unregistered in onDestroy. When
 * connectivity returns it schedules a delayed reload through isAvailable. The reload is gated by
 * the PostCall flag, which the receiver and the download task share. Button handlers start other
 * activities and show an interstitial if one is loaded.
 */
package top.rentanix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Splash extends Activity {

    /**
     * SharedPreferences key for the JSON copy of the first six downloaded entries; GetData reads
     * it back for the offline grid.
     */
    String STORE_APPLIST = "applistmain";
    GridView gv;
    BroadcastReceiver brd;
    public static final int RequestPermissionCode = 1;
    private int locationPermission;


    /**
     * Static, so the downloaded list outlives this activity instance; onCreate reuses it when it
     * is non-empty instead of downloading again.
     */
    public static ArrayList<DataAppList> dataAppLists = new ArrayList<DataAppList>();
    /**
     * Receives the downloaded entries from index 6 onward, which are persisted under
     * STORE_GRIDLIST; this activity binds only dataAppLists to its grid.
     */
    public static ArrayList<DataAppList> dataAppGrids = new ArrayList<DataAppList>();
    private MyAppListAdapter myAppListAdapter;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Expected response shape: an object whose "data" array holds items, each carrying the four
     * string fields named below.
     */
    static String TAG_DATA = "data";
    static String TAG_NAME = "app_name";
    static String TAG_LINK = "app_link";
    static String TAG_ICON = "app_icon";
    static String TAG_ACCOUNT_LINK = "account_link";
    public static String STORE_GRIDLIST = "appgridback";
    boolean check = false;
    /**
     * True once a download has returned non-null JSON; the delayed Runnable in isAvailable skips
     * reloading while it is true.
     */
    boolean PostCall = false;

    String setMsg = "Storage Permission required for this app";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Glob.LoadGoogleInterstitial(Splash.this, Glob.Interstitial);
        try {
            // copyDB logs its own IOException, so this catch only sees errors from closing
            // channels in copyDB's Throwable branch.
            copyDB();
        } catch (IOException e) {
            e.printStackTrace();
        }

        gv = (GridView) findViewById(R.id.gridView1);

        // Runtime permissions exist only above API 22, so older versions skip the check; the
        // user's answer arrives in onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (checkPermission()) {
                Toast.makeText(Splash.this, "All Permissions Granted Successfully", Toast.LENGTH_LONG).show();

            } else {
                requestPermission();
            }
        }


        check=true;
        initBind();
        // An empty static list means nothing has been loaded in this process. Online, the list is
        // downloaded; offline, the preferences copy is shown if one exists. For example, returning
        // to this screen after a download of six entries rebinds them without any network access.
        if (dataAppLists.size()==0){
            if (Glob.isOnline(Splash.this)) {
                new GetAppDataList(Glob.service_link, Splash.this).execute();
            } else {
                PostCall=false;
                // GetData yields null when the key was never written, because Gson returns null
                // for a null JSON string.
                if (GetData(Splash.this, STORE_APPLIST) != null) {
                    System.out.println("DD-" + GetData(Splash.this, STORE_APPLIST));
                    setSecondAdapter(Splash.this);
                }
            }
        } else {
            setFirstAdapter(Splash.this);
        }


        // Listens for wifi state and connectivity changes for as long as the activity lives;
        // onDestroy unregisters it.
        brd = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(brd, filter);

    }



    /**
     * An overload taking a View, separate from the lifecycle onCreate(Bundle); it starts
     * ChooseType and shows the interstitial only if it is already loaded.
     */
    public void onCreate(View v){
        startActivity(new Intent()
                .setClass(this,
                        ChooseType.class));
if (Glob.interstitial_google.isLoaded())
        Glob.interstitial_google.show();
    }



    public void onView(View v){
        startActivity(new Intent()
                .setClass(this,
                        VideoCollection.class));
if (Glob.interstitial_google.isLoaded())
        Glob.interstitial_google.show();
   }

   /**
    * Grid taps read the link from whichever MyAppListAdapter is set, either the live list or the
    * preferences copy, and open it with ACTION_VIEW. Any exception is swallowed, for example a
    * link that no installed app can handle. Offline, only a toast is shown.
    */
   private void initBind(){
       gv = (GridView) findViewById(R.id.gridView1);
       gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
               if (Glob.isOnline(Splash.this)) {
                   try {
                       String st = ((MyAppListAdapter) adapterView.getAdapter()).DataList.get(position).getApp_Link();
                       Uri uri = Uri.parse(st);
                       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                       startActivity(intent);

                   } catch (Exception e) {
                   }
               } else {
                   Toast.makeText(Splash.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
               }
           }
       });
   }


    public void onSetup(View v){
        startActivity(new Intent()
                .setClass(this,
                        SettingsActivity.class));
    }

    /**
     * Kept as fields so the Throwable catch in copyDB can close them.
     */
    public FileChannel fromChannel, toChannel;

    /**
     * Copies top.db from the app's databases folder into a "New Backup1" folder at the root of
     * external storage, creating the folder if needed. If the source is missing, FileInputStream
     * throws FileNotFoundException, which is an IOException, so the error is logged and nothing is
     * copied.
     */
    private void copyDB() throws IOException {

        File externalStorageDir = new File(Environment.getExternalStorageDirectory() + "/New Backup1");
        if(!externalStorageDir.exists()){
            externalStorageDir.mkdirs();
        }

        File from = new File("/data/data/" + getPackageName()
                + "/databases/", "top.db");
        File to = new File(externalStorageDir, "top.db");

        try (FileInputStream fromStream = new FileInputStream(from);
             FileOutputStream toStream = new FileOutputStream(to)) {
            // Reset so the finally and catch blocks see only channels opened by this call.
            fromChannel = null;
            toChannel = null;

            try {
                fromChannel = fromStream.getChannel();
                toChannel = toStream.getChannel();
                // Transfers from position 0 for the source's full current size in a single call.
                fromChannel.transferTo(0, fromChannel.size(), toChannel);
            } finally {
                if (fromChannel != null) {
                    fromChannel.close();
                }
                if (toChannel != null) {
                    toChannel.close();
                }
            }
        } catch (IOException e) {
            Log.e("backup", "Error backuping up database: " + e.getMessage(), e);
        } catch (Throwable e) {
            if (fromChannel!=null)
                fromChannel.close();
            if (toChannel!=null)
                toChannel.close();
        }
    }



    /**
     * Back opens the Exit activity with CLEAR_TOP instead of finishing this screen.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this,
                Exit.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void requestPermission() {

        // The order matters: onRequestPermissionsResult reads grantResults at indices 0, 1 and 2
        // as camera, read storage and write storage.
        ActivityCompat.requestPermissions(Splash.this, new String[]
                {
                        CAMERA,
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE
                }, RequestPermissionCode);

    }

    /**
     * Both buttons share okListener, which must tell them apart by the button id it receives.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case RequestPermissionCode:

                // An empty array means the request was interrupted before the user answered, so no
                // toast is shown.
                if (grantResults.length > 0) {

                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (CameraPermission && ReadStoragePermission && WriteStoragePermission) {
                        Toast.makeText(Splash.this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Splash.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }



    /**
     * Returns true only when all three permissions are granted; if any one is missing, onCreate
     * requests all three again.
     */
    public boolean checkPermission() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Serialises the whole list to JSON and commits it synchronously under key. The download loop
     * calls it once per item, so each call overwrites the stored value, and after the loop it
     * holds the final shuffled list.
     */
    void AddData(Context context, ArrayList<DataAppList> arrayList, String key) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Parses the stored JSON back into a list of DataAppList, or returns null when nothing is
     * stored under key.
     */
    public static ArrayList<DataAppList> GetData(Context context, String key) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key,null);
        Type type = new TypeToken<ArrayList<DataAppList>>() {}.getType();
        return gson.fromJson(json, type);
    }


    /**
     * Binds the live static list, so the adapter shows the same entries GetAppDataList fills.
     */
    void setFirstAdapter(Context context){
        myAppListAdapter = new MyAppListAdapter(context, dataAppLists);
        gv.setAdapter(myAppListAdapter);
    }

    /**
     * Builds a new adapter from the preferences copy on each call; onCreate calls it only after
     * checking that GetData is not null.
     */
    void setSecondAdapter(Context context){
        gv.setAdapter(new MyAppListAdapter(context, GetData(Splash.this, STORE_APPLIST)));
    }


    //////////////////// Network Receiver //////////////////////////////

    public class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * True until this receiver instance handles its first broadcast.
         */
        boolean firstReceive = true;
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("Network Available ", "Flag No 11");
            if (firstReceive) {
                firstReceive = false;
                check=true;
                Log.d("Network Available ", "Flag No 22");
            }
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Devices without wifi or mobile radio return null for that type
            if ((wifi != null && wifi.isAvailable()) || (mobile != null && mobile.isAvailable())) {
                Log.d("Network Available ", "Flag No 1");
                // A reload is scheduled only when a radio reports available and Glob.isOnline also
                // agrees.
                if (Glob.isOnline(context)) {
                    Log.d("Network Available ", "Flag No 2");
                    isAvailable(context);
                    check=false;
                    // Reset right after scheduling, so the Runnable that runs 4 s later reloads
                    // unless a download finishes in that window and sets PostCall to true.
                    PostCall=false;

                }
            }
        }

    }


    /**
     * Posts a Runnable with a 4000 ms delay on a Handler bound to the calling thread. Each
     * broadcast that passes the receiver's checks posts its own Runnable. When it runs, the
     * Runnable downloads if the static list is empty and otherwise rebinds the existing list.
     */
    public void isAvailable (Context context){
        System.out.println("DD-okok");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!PostCall) {
                    if (Glob.isOnline(context)) {
                        try {
                            if (dataAppLists.size() == 0) {

                                new GetAppDataList(Glob.service_link, context).execute();

                            } else {
                                setFirstAdapter(context);
                            }
                        } catch (Exception e) {
                        }

                    }

                }
            }   }, 4000);       //Miliseconds

    }

    //////////////////// Get Data File//////////////////////////////




    private class GetAppDataList extends AsyncTask<String, String, JSONObject> {
        /**
         * The background fetch. onPreExecute runs on the UI thread and empties both static lists.
         * doInBackground fetches the JSON. onPostExecute splits the items between the two lists,
         * persists them and rebinds the grid.
         */
        JSONArray app_JSONArray = new JSONArray();
        String AppUrl;
        Context context;
        GetAppDataList(String appurl, Context context){
            this.AppUrl=appurl;
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the fetch, so a failed fetch leaves the lists empty and the grid is
            // rebound to no entries.
            dataAppLists.clear();
            dataAppGrids.clear();

        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            // onPostExecute treats a null result from getJSONFromUrl as a failed fetch.
            return jParser.getJSONFromUrl(AppUrl);
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                // Set as soon as JSON arrives, even if parsing fails afterwards.
                PostCall = true;
                try {
                    app_JSONArray = json.getJSONArray(TAG_DATA);
                    // getString throws JSONException when a field is missing; the catch then ends
                    // the loop, and items already added are kept.
                    for (int d = 0; d<app_JSONArray.length(); d++){
                        DataAppList _dataAppList = new DataAppList();
                        JSONObject c = app_JSONArray.getJSONObject(d);

                        String AppName = c.getString(TAG_NAME);
                        String AppLink = c.getString(TAG_LINK);
                        String AppAccLink = c.getString(TAG_ACCOUNT_LINK);
                        String AppIcon = c.getString(TAG_ICON);
                        _dataAppList.setApp_Name(AppName);
                        _dataAppList.setApp_Link(AppLink);
                        _dataAppList.setApp_AccountLink(AppAccLink);
                        _dataAppList.setApp_ImageLink(AppIcon);

                        // Items at indices 0–5 go to dataAppLists and the rest go to dataAppGrids.
                        // For example, 10 items give 6 grid entries and 4 background entries. Each
                        // list is reshuffled after every add.
                        if (d<6) {
                            dataAppLists.add(_dataAppList);
                            Collections.shuffle(dataAppLists);
                            AddData(context, dataAppLists, STORE_APPLIST);
                        }else if (d>5){
                            dataAppGrids.add(_dataAppList);
                            Collections.shuffle(dataAppGrids);
                            AddData(context,dataAppGrids,STORE_GRIDLIST);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs even when json is null or parsing failed, showing whatever dataAppLists holds
            // at that point.
            setFirstAdapter(context);


        }
    }



    /**
     * Creates an interstitial with the Glob.fb_Intestitial id and shows it from onAdLoaded once
     * loading finishes. This happens only when online.
     */
    void FbFullAd() {
        if (Glob.isOnline(this)) {
            final InterstitialAd interstitial = new InterstitialAd(this, Glob.fb_Intestitial);

            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (interstitial == null || !interstitial.isAdLoaded()) {
                    } else {
                        interstitial.show();

                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            interstitial.loadAd();
            // Shows the ad at once if it already reports loaded right after loadAd; otherwise the
            // listener shows it later.
            if (interstitial == null || !interstitial.isAdLoaded()) {
            } else {
                interstitial.show();

            }
        }
        }


 /**
  * Unregisters the receiver registered in onCreate, and destroys Glob.interstitialAd if it exists.
  */
 @Override
    protected void onDestroy() {
        if (Glob.interstitialAd != null) {
            Glob.interstitialAd.destroy();
        }
        unregisterReceiver(brd);
        super.onDestroy();
    }

}
