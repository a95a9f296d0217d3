package top.rentanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherShowsGridAndButtonsOpenTheirScreens() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull((GridView) splash.findViewById(R.id.gridView1));
        int[] buttons = { R.id.buttonCreate, R.id.buttonView, R.id.buttonSetup };
        @SuppressWarnings("unchecked") Class<? extends android.app.Activity>[] screens = new Class[] { ChooseType.class, VideoCollection.class, SettingsActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(splash.findViewById(buttons[i]).performClick());
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            ActivityController<?> screen = Robolectric.buildActivity(screens[i], next).setup();
            assertFalse(screen.get().isFinishing());
        }
    }
}
