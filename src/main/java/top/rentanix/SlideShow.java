/*
 * Plays a timed slideshow of the image paths passed in the "list" extra, with music from the
 * intent's data URI. Delay and repeat come from default shared preferences. startSlideShow starts
 * the music on its own thread and posts SlideRunnable, which shows one image per tick and reposts
 * itself until the list runs out. It then messages SlideHandler, which releases the player and
 * either finishes in preview mode, restarts when repeating, or leaves the last image shown.
 */
package top.rentanix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class SlideShow extends Activity {
    private boolean isPreview;
    private ArrayList<String> arl;
    private Bitmap currentBitmap;
    /**
     * Milliseconds between slides; stays 0 when the stored setting cannot be parsed, so slides
     * then follow each other without pause.
     */
    private int delay;
    private Handler handler;
    private ImageView imageView;
    MediaPlayer mPlayer;
    private Uri mediaUrl;
    private boolean repeat;
    private Runnable runnable;
    private FullImageLoader mLoder = null;
    private int slide_count = 0;
    boolean oldSlide = false;
    private boolean destroyed = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_slideshow);
            this.imageView = ((ImageView) findViewById(R.id.main_flipper));
            this.mLoder = new FullImageLoader(getBaseContext(), (short) 0);
            this.arl = (ArrayList<String>) getIntent().getSerializableExtra("list");
            this.mediaUrl = getIntent().getData();
            this.oldSlide = getIntent().getBooleanExtra("oldslide", false);
            this.isPreview = getIntent().getBooleanExtra("preview", false);
            SharedPreferences sp = PreferenceManager.
                    getDefaultSharedPreferences(getBaseContext());
            this.repeat = sp.getBoolean(getString(R.string.repeat), true);
            String strdelay = sp.getString(getString(R.string.delay), getString(R.string.default_value));
            // A value with a non-digit keeps delay at 0; a digit string too large for an int makes
            // parseInt throw, which is caught with the same result.
            if (TextUtils.isDigitsOnly(strdelay)) {
                try {
                    this.delay = Integer.parseInt(strdelay);
                } catch (Exception e) {
                }
            }
            startSlideShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the banner is requested even when setup threw.
        Glob.loadGoogleBanner(SlideShow.this,
                (RelativeLayout) findViewById(R.id.adView));
    }

    public boolean isOnline() {
        NetworkInfo localNetworkInfo = ((ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (localNetworkInfo != null)
                && (localNetworkInfo.isConnectedOrConnecting());
    }

    private void startSlideShow() {
        try {
            playMusic();
            // A restart shows the list again from the first path with a new runnable and handler.
            this.slide_count = 0;
            this.runnable = new SlideRunnable();
            this.handler = new SlideHandler();
            // The first image appears only after one full delay.
            this.handler.postDelayed(this.runnable, this.delay);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "somethig went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Under the lock, so a player the music thread is still creating is released by that thread.
        synchronized (this) {
            this.destroyed = true;
            if (this.mPlayer != null) {
                this.mPlayer.stop();
                this.mPlayer.release();
            }
        }
        // Stops the slide chain by dropping this runnable's pending posts on the current handler.
        this.handler.removeCallbacks(this.runnable);
    }

    private void playMusic() {
        new Thread(new MusicRunnable()).start();
    }

    /**
     * Adds one ImageView per path in order; a path that fails to load still adds an empty view, so
     * the child count equals the path count.
     */
    private void setImagesToFlipper(ViewFlipper flipper, ArrayList<String> paths)
    {
        for (int i = 0; ; i++)
        {
            if (i >= paths.size())
                return;
            ImageView slideView = new ImageView(this);
            try {
                slideView.setImageBitmap(this.mLoder.getBitmap(paths.get(i), true));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            flipper.addView(slideView);
        }
    }

    class MusicRunnable implements Runnable {
        public void run() {
            try {
                // Runs off the main thread; an existing player is stopped and released before a
                // new one is made from the same URI. MediaPlayer.create returns null when it
                // cannot prepare the source, and the start call then throws, which is only printed
                // while the slides keep running.
                if (SlideShow.this.mPlayer == null) {
                    SlideShow.this.mPlayer = MediaPlayer.create(SlideShow.this.getBaseContext(), SlideShow.this.mediaUrl);
                    SlideShow.this.mPlayer.start();
                } else {
                    SlideShow.this.mPlayer.stop();
                    SlideShow.this.mPlayer.release();
                    SlideShow.this.mPlayer = MediaPlayer.create(SlideShow.this.getBaseContext(), SlideShow.this.mediaUrl);
                    SlideShow.this.mPlayer.start();
                }
                synchronized (SlideShow.this) {
                    if (SlideShow.this.destroyed)
                        SlideShow.this.mPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class Replay implements View.OnClickListener {
        private final AlertDialog alertDialog;

        Replay(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        public void onClick(View v) {
            this.alertDialog.dismiss();
            SlideShow.this.startSlideShow();
        }
    }

    // called once all slides were shown
    @SuppressLint("HandlerLeak")
    class SlideHandler extends Handler {
        /**
         * Stops and clears the player before deciding what follows, so a restart's music thread
         * creates a fresh one; with neither preview nor repeat the last image stays on screen in
         * silence.
         */
        public void handleMessage(Message msg) {
            if (SlideShow.this.mPlayer != null) {
                SlideShow.this.mPlayer.stop();
                SlideShow.this.mPlayer.release();
            }
            SlideShow.this.mPlayer = null;
            if (SlideShow.this.isPreview)
                SlideShow.this.finish();
            else if (SlideShow.this.repeat && !SlideShow.this.isPreview)
                SlideShow.this.startSlideShow();
        }
    }

    class SlideRunnable implements Runnable {
        public void run() {
            // Example: three paths and a 2000 ms delay show paths 0, 1 and 2 at 2, 4 and 6
            // seconds; at 8 seconds slide_count is 3 and the end message is sent instead.
            if (SlideShow.this.arl.size() <= SlideShow.this.slide_count) {
                SlideShow.this.handler.sendEmptyMessage(0);
                return;
            }
            Bitmap bitmap = SlideShow.this.currentBitmap;
            try {
                SlideShow.this.currentBitmap = SlideShow.this.mLoder.getBitmap(SlideShow.this.arl.get(SlideShow.this.slide_count), true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            SlideShow.this.imageView.setImageBitmap(SlideShow.this.currentBitmap);
            // The old bitmap is recycled only after the view has switched away from it; if loading
            // threw, currentBitmap is still the old one and the identity check keeps the shown
            // bitmap from being recycled.
            if (bitmap != null && bitmap != SlideShow.this.currentBitmap)
                bitmap.recycle();
            SlideShow.this.slide_count++;
            handler.postDelayed(runnable, delay);
        }
    }
}
