/*
 * Robolectric tests for the launcher Splash and the Exit screen. They cover the buttons, the
 * permission request, the promoted-app list and its offline fallback, the refetch after
 * connectivity returns, the database backup copy, and the ad views. Before each test an HttpServer
 * on a free local port serves body and counts requests, and Glob.service_link points at it.
 * Splash's static lists are cleared first so data from earlier tests does not show.
 */
package top.rentanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static top.rentanix.CreateSlideshowTest.idle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The order matters: the requested array is compared element by element.
     */
    static final String[] PERMISSIONS = { android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
    final Application app = RuntimeEnvironment.getApplication();
    final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Kept so a test that goes offline can put the same network back.
     */
    final NetworkInfo online = connectivity.getActiveNetworkInfo();
    final AtomicInteger requests = new AtomicInteger();
    HttpServer server;
    /**
     * A test may replace the body before Splash fetches it.
     */
    String body = entries(8);

    static String entries(int count) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < count; i++)
            json.append(i > 0 ? "," : "").append("{\"app_name\":\"App ").append(i)
                    .append("\",\"app_link\":\"market://details?id=app").append(i)
                    .append("\",\"app_icon\":\"\",\"account_link\":\"\"}");
        return json.append("]}").toString();
    }

    @Before
    public void serveList() throws Exception {
        // The static lists outlive a test, so they are emptied before each one.
        Splash.dataAppLists.clear();
        Splash.dataAppGrids.clear();
        // Port 0 lets the system pick a free port; getAddress reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            // The headers carry the exact length, and closing the body ends the response.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Glob.service_link = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Waits for the list fetch (an AsyncTask) to fill the home grid. */
    static GridView grid(Splash splash) throws InterruptedException {
        GridView grid = (GridView) splash.findViewById(R.id.gridView1);
        // Waits up to 200 rounds of 20 ms; the final idle lets the adapter's views lay out.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        return grid;
    }

    static ArrayList<String> names(ArrayList<DataAppList> apps) {
        ArrayList<String> names = new ArrayList<>();
        for (DataAppList app : apps)
            names.add(app.getApp_Name());
        return names;
    }

    @Test
    public void launcherShowsGridAndButtonsOpenTheirScreens() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(splash.findViewById(R.id.gridView1));
        // Parallel arrays: button i must open screens[i].
        int[] buttons = { R.id.buttonCreate, R.id.buttonView, R.id.buttonSetup };
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[] { ChooseType.class, VideoCollection.class, SettingsActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(splash.findViewById(buttons[i]).performClick());
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(screens[i], next).setup().get().isFinishing());
        }
        splash.onBackPressed();
        // Back on the home screen opens Exit instead of closing.
        assertEquals(Exit.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsAreRequestedUnlessGrantedAndTheAnswerToasts() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[] { granted, granted, granted });
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        // One denial among the answers is enough to toast a denial.
        splash.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[] { granted, denied, granted });
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(PERMISSIONS);
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        // With every permission already granted, no request is made.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals("All Permissions Granted Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotedAppsFillHomeGridAndRestAreKeptForExit() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        GridView grid = grid(splash);
        // Of eight entries, six fill the home grid and two are kept for Exit; sets are compared so
        // the checks do not depend on entry order.
        assertEquals(6, grid.getAdapter().getCount());
        HashSet<String> home = new HashSet<>(names(Splash.GetData(app, "applistmain")));
        for (int i = 0; i < 6; i++)
            assertTrue(home.contains("App " + i));
        assertEquals(6, home.size());
        assertEquals(new HashSet<>(names(Splash.GetData(app, "appgridback"))),
                new HashSet<>(java.util.Arrays.asList("App 6", "App 7")));

        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.appname)).getText().toString();
        grid.getChildAt(0).performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // "App " is 4 characters, so the rest of the name is the index that ends the link.
        assertEquals("market://details?id=app" + first.substring(4), view.getDataString());

        // With no active network, a click toasts instead of opening the link.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        grid.getChildAt(0).performClick();
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());

        // offline, a new start shows the stored list without a request
        Splash.dataAppLists.clear();
        // A second start with no network shows the stored six entries, and the request count stays
        // at 1.
        GridView stored = grid(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(1, requests.get());
        assertEquals(6, stored.getAdapter().getCount());
    }

    @Test
    public void networkComingBackFetchesTheListAfterFourSeconds() throws Exception {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // a closed home screen no longer listens
        Robolectric.buildActivity(Splash.class).setup().destroy();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Started offline, the grid gets no adapter.
        assertNull(((GridView) splash.findViewById(R.id.gridView1)).getAdapter());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The broadcast alone sends no request; only after 4000 ms does the fetch run.
        assertEquals(0, requests.get());
        PlaybackTest.after(4000);
        assertEquals(6, grid(splash).getAdapter().getCount());
        assertEquals(1, requests.get());
    }

    @Test
    public void listServerFailuresLeaveTheGridEmpty() throws Exception {
        // An HTML body fails to parse, so the parser returns null and the grid gets an empty
        // adapter; with the server stopped the connection fails and it returns null too.
        body = "<html>not json</html>";
        assertNull(new JSONParser().getJSONFromUrl(Glob.service_link));
        assertEquals(0, grid(Robolectric.buildActivity(Splash.class).setup().get()).getAdapter().getCount());
        server.stop(0);
        assertNull(new JSONParser().getJSONFromUrl(Glob.service_link));
    }

    @Test
    public void startCopiesTheDatabaseToExternalStorage() throws Exception {
        File db = new File("/data/data/top.rentanix/databases/top.db");
        // made records whether this test created the directory, so cleanup removes only what it
        // made.
        boolean made = db.getParentFile().mkdirs();
        byte[] bytes = { 'S', 'Q', 'L', 0, 1, 2, (byte) 255 };
        Files.write(db.toPath(), bytes);
        try {
            Robolectric.buildActivity(Splash.class).setup();
            File copy = new File(Environment.getExternalStorageDirectory(), "New Backup1/top.db");
            // The backup must match the database byte for byte.
            assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        } finally {
            db.delete();
            if (made)
                db.getParentFile().delete();
        }
        // With the database file gone, a start still succeeds.
        assertFalse(Robolectric.buildActivity(Splash.class).setup().get().isFinishing());
    }

    @Test
    public void exitShowsKeptAppsAndClosesOnlyThroughItsButtons() throws Exception {
        grid(Robolectric.buildActivity(Splash.class).setup().get());
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        GridView grid = (GridView) exit.findViewById(R.id.list_exit);
        // The two kept entries, App 6 and App 7.
        assertEquals(2, grid.getAdapter().getCount());
        idle();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Splash.dataAppGrids.get(1).getApp_Link(), shadowOf(exit).getNextStartedActivity().getDataString());
        // Back does nothing; only the yes and no buttons close Exit.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btnyes).performClick();
        assertTrue(exit.isFinishing());

        // only the stored list is left
        Splash.dataAppGrids.clear();
        // With the in-memory list cleared, Exit falls back to the stored list.
        Exit stored = Robolectric.buildActivity(Exit.class).setup().get();
        assertEquals(2, ((GridView) stored.findViewById(R.id.list_exit)).getAdapter().getCount());
        stored.findViewById(R.id.btnno).performClick();
        assertTrue(stored.isFinishing());
    }

    @Test
    public void adsRunAgainstStandInsThatNeverFill() {
        // Cleared so the check proves that Splash creates and loads a new interstitial; no ad
        // arrives in the test, so isLoaded stays false.
        Glob.interstitial_google = null;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertFalse(Glob.interstitial_google.isLoaded());
        splash.FbFullAd();
        // SlideShow needs a list extra; an empty one is enough here.
        Intent slide = new Intent(app, SlideShow.class).putExtra("list", new ArrayList<String>());
        Activity[] screens = { Robolectric.buildActivity(ChooseType.class).setup().get(),
                Robolectric.buildActivity(SlideShow.class, slide).setup().get(),
                Robolectric.buildActivity(VideoCollection.class).setup().get() };
        for (Activity screen : screens) {
            // Each screen puts an AdView as the first child of its adView container.
            ViewGroup banner = (ViewGroup) screen.findViewById(R.id.adView);
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
    }
}
