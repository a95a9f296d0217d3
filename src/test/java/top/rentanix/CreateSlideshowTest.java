/*
 * Robolectric tests for building a slideshow. They pick photos from albums served by a content
 * provider over an in-memory SQLite table, choose photos and music on ChooseType, reorder the
 * DraggableGridView, save through DBHandler, and check FullImageLoader's sampling. The helpers
 * image, idle and assertFadesIn are also used by the other test classes, which borrow this folder
 * field.
 */
package top.rentanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateSlideshowTest {
    /**
     * The folder is deleted after each test; PlaybackTest assigns its own folder to this field
     * before calling image.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a blank PNG of the given size into the temporary folder and returns its path, so
     * tests can tell photos apart by path or size.
     */
    String image(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** The device's MediaStore images, as a provider over a table with MediaStore's columns. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Static so the test can create and fill it before Robolectric builds the provider.
         */
        static SQLiteDatabase images;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored; every query reads the images table with the caller's projection,
            // selection and order.
            return images.query("images", projection, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * datetaken decides the order of photos inside an album; bucket_id groups rows into albums.
     */
    void addImage(String path, String bucket, String bucketId, long taken) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("bucket_display_name", bucket);
        row.put("bucket_id", bucketId);
        row.put("datetaken", taken);
        MediaStoreImages.images.insert("images", null, row);
    }

    /**
     * Runs every task queued on the main looper, including results posted back from background
     * work.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image loader loads on its own threads; the row's image fades in once it has loaded. */
    static void assertFadesIn(View row) throws InterruptedException {
        ImageView image = (ImageView) row.findViewById(R.id.imageView1);
        // Polls up to 100 times at 50 ms, about five seconds, draining the main looper each round
        // so results posted from loader threads can land.
        for (int i = 0; i < 100 && shadowOf(image).getAnimations().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(shadowOf(image).getAnimations().isEmpty());
    }

    @Test
    public void pickPhotosFromAnAlbumReturnsTheCheckedOnes() throws Exception {
        // A null path gives an in-memory database, fresh for this test.
        MediaStoreImages.images = SQLiteDatabase.create(null);
        MediaStoreImages.images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT,"
                + " bucket_display_name TEXT, bucket_id TEXT, datetaken INTEGER)");
        // The Camera photos go in out of date order (old 100, newest 300, mid 200), so the listing
        // order proves a sort by datetaken.
        String old = image("old.png", 40, 40), newest = image("new.png", 40, 40), mid = image("mid.png", 40, 40);
        addImage(old, "Camera", "1", 100);
        addImage(newest, "Camera", "1", 300);
        addImage(mid, "Camera", "1", 200);
        addImage(image("trip.png", 40, 40), "Trips", "2", 50);
        // Registered under the "media" authority so the screen's MediaStore queries reach this
        // table.
        Robolectric.buildContentProvider(MediaStoreImages.class).create("media");

        MultipleSelection screen = Robolectric.buildActivity(MultipleSelection.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        idle();
        assertTrue(((android.view.ViewGroup) screen.findViewById(R.id.adView)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // Two albums, Camera from bucket 1 and Trips from bucket 2, with Trips second.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Trips", ((MultipleSelection.Album) grid.getAdapter().getItem(1)).getAlbumName());
        screen.findViewById(R.id.btnDone).performClick();
        assertFalse("Done before an album is open does nothing", screen.isFinishing());

        assertFadesIn(grid.getChildAt(0));

        // Opening the first album, Camera, lists its three photos.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        // Back with an album open returns to the album list instead of finishing.
        screen.onBackPressed();
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        assertFadesIn(grid.getChildAt(0));
        // The album lists newest first (300, 200, 100), so checking cells 0 and 2 picks newest and
        // old, and the result keeps that order.
        grid.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        grid.getChildAt(2).findViewById(R.id.checkBox1).performClick();
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(newest, old), shadowOf(screen).getResultIntent().getSerializableExtra("list"));
        screen.onBackPressed();
    }

    /**
     * Clicks the choose button once per path and answers each pick with a one-item list, so photos
     * collect in the order given.
     */
    ChooseType choosePhotos(String... paths) {
        ChooseType screen = Robolectric.buildActivity(ChooseType.class).setup().get();
        for (String path : paths) {
            screen.findViewById(R.id.buttonChoosePictures).performClick();
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(MultipleSelection.class.getName(), pick.getComponent().getClassName());
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putExtra("list", new ArrayList<>(Arrays.asList(path))));
        }
        idle();
        return screen;
    }

    /**
     * Down time and event time are both now; meta state is 0.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A single move to the midpoint is enough to give the dragged child a translation before
     * release.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /**
     * Returns null when the click starts no activity.
     */
    Intent preview(ChooseType screen) {
        screen.findViewById(R.id.buttonPreview).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void photosShowAsThumbnailsAndADragReordersThem() throws Exception {
        String a = image("a.png", 900, 900), b = image("b.png", 50, 50), c = image("c.png", 50, 50);
        ChooseType screen = choosePhotos(a, b, c);
        DraggableGridView grid = screen.findViewById(R.id.vgv);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewMessagetitle).getVisibility());
        assertEquals(3, grid.getChildCount());
        View first = grid.getChildAt(0);
        // sampled down by FullImageLoader to no less than 200 px
        assertEquals(225, ((BitmapDrawable) ((ImageView) first).getDrawable()).getBitmap().getWidth());
        float cell = grid.getWidth() / 3f;
        // From the centre of cell 0 to the centre of cell 2 in the top row.
        drag(grid, cell / 2, cell / 2, cell * 2.5f, cell / 2);
        // The first child moves to index 2, the other two shift left, and the preview list follows
        // the new order.
        assertSame(first, grid.getChildAt(2));
        assertEquals(Arrays.asList(b, c, a), preview(screen).getSerializableExtra("list"));
    }

    @Test
    public void dragReleasedOnItsOwnCellOrOutsideChangesNothing() throws Exception {
        ChooseType screen = choosePhotos(image("a.png", 50, 50), image("b.png", 50, 50));
        DraggableGridView grid = screen.findViewById(R.id.vgv);
        View first = grid.getChildAt(0);
        float cell = grid.getWidth() / 3f;
        // The first drop lands in its own cell. The second lands on cell 2, which is empty with
        // two photos. The third lands in row 4, below every child. Each time no reorder happens.
        drag(grid, cell / 2, cell / 2, cell / 2 + 5, cell / 2 + 5);
        drag(grid, cell / 2, cell / 2, cell * 2.5f, cell / 2);
        drag(grid, cell / 2, cell / 2, cell / 2, cell * 4);
        assertSame(first, grid.getChildAt(0));
    }

    @Test
    public void chosenMusicGoesWithThePreview() throws Exception {
        String photo = image("a.png", 50, 50);
        ChooseType screen = choosePhotos(photo);
        screen.findViewById(R.id.buttonMusic).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser intent wraps the GET_CONTENT request in EXTRA_INTENT and is started with
        // request code 1.
        assertEquals(1, chooser.requestCode);
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("audio/*", getContent.getType());
        Uri music = Uri.parse("content://media/external/audio/media/7");
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(music));

        Intent slide = preview(screen);
        assertEquals(SlideShow.class.getName(), slide.getComponent().getClassName());
        assertEquals(Arrays.asList(photo), slide.getSerializableExtra("list"));
        assertTrue(slide.getBooleanExtra("preview", false));
        assertEquals(music, slide.getData());
    }

    @Test
    public void saveStoresTheSlideshowInOrder() throws Exception {
        String a = image("a.png", 50, 50), b = image("b.png", 50, 50);
        ChooseType screen = choosePhotos(a, b);
        screen.findViewById(R.id.buttonSave).performClick();
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        Cursor shows = db.getAllSlideShowCursor();
        assertEquals(1, shows.getCount());
        // With no music chosen the music column holds an empty string.
        assertEquals("", shows.getString(shows.getColumnIndex("music")));
        Cursor photos = db.getShowCursor(shows.getString(0));
        assertEquals(2, photos.getCount());
        // Column 1 of the photos cursor holds the path, in the order the photos were chosen.
        assertEquals(a, photos.getString(1));
        photos.moveToNext();
        assertEquals(b, photos.getString(1));
    }

    @Test
    public void previewAndSaveWithoutPhotosOnlyToast() {
        ChooseType screen = Robolectric.buildActivity(ChooseType.class).setup().get();
        assertNull(preview(screen));
        assertEquals("Choose photos from gallery!", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.buttonSave).performClick();
        // Preview and save use differently capitalised toasts, so each text is checked exactly.
        assertEquals("Choose Photos From Gallery!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, new DBHandler(screen).getAllSlideShowCursor().getCount());
    }

    @Test
    public void fullImageLoaderSamplesDownToTheTargetAndRejectsUnreadableFiles() throws Exception {
        FullImageLoader loader = new FullImageLoader(RuntimeEnvironment.getApplication(), (short) 200);
        Bitmap large = loader.getBitmap(image("large.png", 900, 450), false);
        // Bounds 900x450 give longer side 900 and sample size 4, so the width is 900 / 4 = 225.
        assertEquals(225, large.getWidth());
        Bitmap small = loader.getBitmap(image("small.png", 150, 100), false);
        // 150 is below the 200 target, so the sample size stays 1 and the width is unchanged.
        assertEquals(150, small.getWidth());
        Bitmap scaled = loader.getBitmap(image("scaled.png", 150, 100), true);
        // With scale set the factor is 200 / 150, so 150x100 becomes 200x133.
        assertEquals(200, scaled.getWidth());
        // Makes the decoder reject invalid data, so the empty file yields no size and getBitmap
        // returns null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(loader.getBitmap(folder.newFile("broken.png").getPath(), false));
    }
}
