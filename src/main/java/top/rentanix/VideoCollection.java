/*
 * Activity that lists saved slide shows from the DBHandler cursor in a ListView. Each row shows
 * the saved date and a front image loaded from a local file path. Tapping a row reads that show's
 * _id and music columns and collects every url of the show through getShowCursor. It then starts
 * SlideShow with the url list, the music as the intent's data URI and the oldslide flag set to
 * true. The adapter's cursor and the database handler are opened in onCreate and released in
 * onDestroy.
 */
package top.rentanix;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VideoCollection extends BaseActivity {
    /**
     * Shows ic_gallery while an image loads and when its URI is empty; loaded images are cached in
     * memory and on disk.
     */
    private DisplayImageOptions options;
    private DBHandler mdbAdapter;
    private ListView listView;
    private MyAdapter mAdapter;
    private static LinearLayout adviewer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only NullPointerException is caught here; setup stops at the failing step and a toast is
        // shown.
        try {
            setContentView(R.layout.myslide_show);
            listView = (ListView) findViewById(R.id.listview1);
            mdbAdapter = new DBHandler(getBaseContext());
            // The loader must be initialised before bindView calls displayImage.
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(getApplicationContext()));
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_gallery)
                    .showImageForEmptyUri(R.drawable.ic_gallery)
                    .cacheInMemory().cacheOnDisc().build();
            mAdapter = new MyAdapter(getBaseContext(),
                    mdbAdapter.getAllSlideShowCursor());
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        // Reads from the adapter's current cursor, so it follows any changeCursor
                        // call; list positions map directly to cursor rows.
                        Cursor cursor = mAdapter.getCursor();
                        cursor.moveToPosition(position);
                        String showId = cursor.getString(cursor
                                .getColumnIndex("_id"));
                        String music = cursor.getString(cursor
                                .getColumnIndex("music"));
                        Cursor c = mdbAdapter.getShowCursor(showId);
                        ArrayList<String> array = new ArrayList<String>();
                        // If the show has no rows, getString fails on the empty cursor and the
                        // catch below shows a toast.
                        c.moveToFirst();
                        // moveToFirst has already positioned the cursor on the first row, so that
                        // row is added before the loop adds the rest. A show with 3 rows gives a
                        // list of 3 urls in cursor order.
                        array.add(c.getString(c.getColumnIndex("url")));
                        while (c.moveToNext()) {
                            array.add(c.getString(c.getColumnIndex("url")));
                        }
                        c.close();
                        Intent slide = new Intent();
                        slide.putExtra("list", array);
                        slide.setData(Uri.parse(music));
                        slide.putExtra("oldslide", true);

                        slide.setClass(VideoCollection.this, SlideShow.class);
                        startActivity(slide);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(),
                                "Something went wrong!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_LONG).show();
        }
        // Outside the try, so the banner loads even when setup failed.
        Glob.loadGoogleBanner(this,(RelativeLayout)findViewById(R.id.adView));
    }

    /**
     * newView inflates row_list and stores a ViewHolder as the view's tag; bindView takes that
     * holder back to fill the row, whether the view is new or recycled.
     */
    public class MyAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        /**
         * The two-argument CursorAdapter constructor is deprecated because it turns on
         * auto-requery, hence the suppression.
         */
        @SuppressWarnings("deprecation")
        public MyAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.resetViews();// making empty place at the time of scrolling

            // The date column holds epoch milliseconds; it is shown as day, short month and
            // two-digit year, then 24-hour time after "@".
            Date d = new Date(cursor.getLong(cursor.getColumnIndex("date")));
            holder.text1.setText(""
                    + new SimpleDateFormat("dd MMM yy @ HH:mm").format(d));

            imageLoader.displayImage("file://"
                            + cursor.getString(cursor.getColumnIndex("front_url")),
                    holder.icon, options, new SimpleImageLoadingListener() {

                        // Fades the icon in whenever loading completes.
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Animation anim = AnimationUtils.loadAnimation(
                                    VideoCollection.this, R.anim.fade_in);
                            holder.icon.setAnimation(anim);
                            anim.start();

                        }
                    });

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View itemLayout = mInflater.inflate(R.layout.row_list, parent,
                    false);

            final ViewHolder holder = new ViewHolder();

            holder.text1 = (TextView) itemLayout.findViewById(R.id.textView1);
            holder.icon = (ImageView) itemLayout.findViewById(R.id.imageView1);

            itemLayout.setTag(holder);

            return itemLayout;
        }

        private class ViewHolder {
            TextView text1;
            ImageView icon;

            public void resetViews() {
                text1.setText("");
                icon.setImageDrawable(null);
            }
        }

    }




    /**
     * Returns true when an active network is connected or connecting; with no active network,
     * getActiveNetworkInfo gives null and the method returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }



    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the adapter's current cursor before the database is closed.
        mAdapter.changeCursor(null);
        mdbAdapter.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends an "ACTION_CLOSE" broadcast to any receiver registered for that action, then
        // finishes.
        sendBroadcast(new Intent("ACTION_CLOSE"));
        finish();
    }
}
