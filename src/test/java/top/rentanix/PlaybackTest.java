/*
 * Robolectric tests for playing slideshows and the screens around them. They cover SlideShow's
 * timing and music, how the show ends under the repeat setting, the saved-show list in
 * VideoCollection, SettingsActivity, and DBHandler's tables. Photos are told apart by the aspect
 * ratio of the image shown, and after advances the main looper's clock to step through the show's
 * delays.
 */
package top.rentanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static top.rentanix.CreateSlideshowTest.idle;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Borrows the image helper; photos points its folder field at this test's folder.
     */
    final CreateSlideshowTest images = new CreateSlideshowTest();
    final Application app = RuntimeEnvironment.getApplication();
    final Uri music = Uri.parse("content://media/external/audio/media/7");

    /** Three photos told apart by their shape: wide, tall, square. */
    ArrayList<String> photos;

    /**
     * The files are made once per test; each call returns a copy so a caller can change its list
     * without touching the stored one.
     */
    ArrayList<String> photos() throws Exception {
        images.folder = folder;
        if (photos == null)
            photos = new ArrayList<>(Arrays.asList(images.image("wide.png", 100, 50),
                images.image("tall.png", 50, 100), images.image("square.png", 80, 80)));
        return new ArrayList<>(photos);
    }

    /** Width to height of the photo on screen, 0 when none shows. */
    static float shown(SlideShow show) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) show.findViewById(R.id.main_flipper)).getDrawable();
        if (drawable == null)
            return 0;
        Bitmap bitmap = drawable.getBitmap();
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }

    /**
     * Advances the main looper clock by ms, running each task that falls due in that span.
     */
    static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    SlideShow play(boolean preview) throws Exception {
        Intent intent = new Intent(app, SlideShow.class).putExtra("list", photos()).setData(music);
        return Robolectric.buildActivity(SlideShow.class, intent.putExtra("preview", preview)).setup().get();
    }

    @Test
    public void slideShowShowsEachPhotoAfterTheDelayWithMusic() throws Exception {
        // Registers a 60-second media entry with no preparation delay for the music uri, so the
        // player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, music), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SlideShow show = play(false);
        // the music starts on a thread of its own
        for (int i = 0; i < 100 && (show.mPlayer == null || !show.mPlayer.isPlaying()); i++)
            Thread.sleep(20);
        MediaPlayer player = show.mPlayer;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(app, music), shadowOf(player).getDataSource());
        // Nothing shows at 1.5 s. The wide photo (ratio 2) shows at 4.5 s, then tall (0.5) and
        // square (1) follow 3 s apart.
        after(1500);
        assertEquals(0, shown(show), 0);
        after(3000);
        assertEquals(2, shown(show), 0.01);
        after(3000);
        assertEquals(0.5, shown(show), 0.01);
        after(3000);
        assertEquals(1, shown(show), 0.01);
        // the end of the show lets go of its player
        after(3000);
        // The END state means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void slideShowClosedBeforeItsMusicStartsLeavesNoMusicPlaying() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, music), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CountDownLatch closed = new CountDownLatch(1);
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // The listener runs on the thread that creates the player and blocks it, for up to two
        // seconds, until the activity is destroyed, so the close comes before the music can start.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player.set(shadow);
            try {
                closed.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        Intent intent = new Intent(app, SlideShow.class).putExtra("list", photos()).setData(music);
        Robolectric.buildActivity(SlideShow.class, intent).setup().destroy();
        closed.countDown();
        // After the latch opens, the player must still reach END within about two seconds.
        for (int i = 0; i < 100 && (player.get() == null || player.get().getState() != ShadowMediaPlayer.State.END); i++)
            Thread.sleep(20);
        assertEquals(ShadowMediaPlayer.State.END, player.get().getState());
    }

    @Test
    public void slideShowEndFinishesAPreviewRepeatsOrStays() throws Exception {
        SlideShow preview = play(true);
        // A preview finishes by 13.5 s, when a normal show would release its player.
        after(13500);
        assertTrue(preview.isFinishing());

        SlideShow repeating = play(false);
        // At 16.5 s a repeating show has started over and is on the wide photo again.
        after(16500);
        assertFalse(repeating.isFinishing());
        assertEquals(2, shown(repeating), 0.01);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("repeat", false).commit();
        SlideShow once = play(false);
        after(16500);
        // With repeat off the show stays on the last, square photo and does not finish.
        assertFalse(once.isFinishing());
        assertEquals(1, shown(once), 0.01);
    }

    @Test
    public void delayThatIsNotDigitsLeavesNoDelay() throws Exception {
        // "2s" is not all digits, so the show runs with no delay and the last photo is already up
        // once the looper drains.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("repeat", false).putString("delay", "2s").commit();
        SlideShow show = play(false);
        idle();
        assertEquals(1, shown(show), 0.01);
    }

    @Test
    public void savedSlideshowsListWithDateAndFirstPhotoAndPlay() throws Exception {
        DBHandler db = new DBHandler(app);
        ArrayList<String> photos = photos();
        // Three shows: music with three photos, one photo without music, and an empty one.
        db.addSlideShow(music.toString(), photos);
        db.addSlideShow("", new ArrayList<>(photos.subList(2, 3)));
        db.addSlideShow("", new ArrayList<String>());
        Cursor stored = db.getAllSlideShowCursor();

        VideoCollection list = Robolectric.buildActivity(VideoCollection.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listview1);
        idle();
        assertEquals(3, rows.getChildCount());
        // The date column holds epoch milliseconds, shown as day, month, year @ hour:minute.
        assertEquals(new SimpleDateFormat("dd MMM yy @ HH:mm").format(new Date(stored.getLong(stored.getColumnIndex("date")))),
                ((TextView) rows.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        CreateSlideshowTest.assertFadesIn(rows.getChildAt(0));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent slide = shadowOf(list).getNextStartedActivity();
        assertEquals(SlideShow.class.getName(), slide.getComponent().getClassName());
        assertEquals(photos, slide.getSerializableExtra("list"));
        assertEquals(music, slide.getData());

        // The row of the empty show starts nothing and toasts instead.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowThePreferencesAndRateOpensTheMarket() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(settings.findPreference("repeat"));
        assertNotNull(settings.findPreference("delay"));
        ListView list = settings.getListView();
        idle();
        // The third preference row, index 2, is rate, which opens Glob.package_name.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse(Glob.package_name), market.getData());

        // With activity checking on, a start that no installed activity resolves fails, so rate
        // shows its fallback toast.
        shadowOf(app).checkActivities(true);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void slideshowStoreAddsQueriesClearsAndCloses() {
        DBHandler db = new DBHandler(app);
        db.addSlideShow("content://music/1", new ArrayList<>(Arrays.asList("/a.png", "/b.png")));
        db.addSlideShow("", new ArrayList<String>());
        Cursor shows = db.getAllSlideShowCursor();
        assertEquals(2, shows.getCount());
        // front_url holds the first photo of a show and is null for a show without photos.
        assertEquals("/a.png", shows.getString(shows.getColumnIndex("front_url")));
        shows.moveToNext();
        assertTrue(shows.isNull(shows.getColumnIndex("front_url")));
        assertEquals(0, db.getShowCursor(shows.getString(0)).getCount());
        shows.moveToFirst();
        Cursor urls = db.getShowCursor(shows.getString(0));
        assertEquals(2, urls.getCount());
        assertEquals("/a.png", urls.getString(urls.getColumnIndex("url")));

        // deleteTable empties photos but keeps the slideshow rows; dropping both tables and
        // calling createTables leaves both empty.
        db.deleteTable("photos");
        assertEquals(0, db.getShowCursor(shows.getString(0)).getCount());
        db.dropTable("slideshow");
        db.dropTable("photos");
        db.createTables();
        assertEquals(0, db.getAllSlideShowCursor().getCount());
        assertTrue(db.isOpen());
        db.close();
        assertFalse(db.isOpen());
    }
}
