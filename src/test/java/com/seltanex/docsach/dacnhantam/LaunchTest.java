/*
 * Robolectric tests of the app's start, beginning from whichever activity the manifest declares as
 * the launcher, built with the launch intent. The first test checks that the splash hands over to
 * StartActivity exactly once, only after its timer, and that StartActivity then shows its read
 * button. The second checks that pausing and resuming the splash with no ad hands over at once.
 */
package com.seltanex.docsach.dacnhantam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.seltanex.docsach.dacnhantam.activities.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Launch, and the README's start: the launcher activity, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private ActivityController<? extends Activity> splash;

    @Before
    public void launch() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(MyApplication.getRepository());
        // The launch intent comes from the package manager, so the test follows the launcher
        // declared in the manifest rather than a fixed class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        splash = Robolectric.buildActivity(launcher, intent).setup();
    }

    @Test
    public void splashHandsOverToStartOnceByItsTimer() throws Exception {
        ShadowActivity shadow = shadowOf(splash.get());
        // Right after setup, nothing has been started yet: the handover waits for the timer.
        assertNull(shadow.getNextStartedActivity());
        TestSupport.waitUntil(() -> splash.get().isFinishing());
        // The pause gives a second handover time to happen. Finding only one started intent below
        // shows the splash starts StartActivity once.
        Thread.sleep(300);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        TestSupport.waitUntil(() -> start.findViewById(R.id.ll_read_book).getVisibility() == View.VISIBLE);
        System.out.println("Started " + splash.get().getLocalClassName() + ", which handed over to "
                + start.getLocalClassName());
    }

    @Test
    public void comingBackWithNoAdHandsOverAtOnce() throws Exception {
        // Resuming after a pause, with no ad to show, must finish the splash straight away.
        splash.pause().resume();
        assertTrue(splash.get().isFinishing());
        // Waits long enough for any pending timer to fire as well, then requires exactly one
        // StartActivity start.
        Thread.sleep(1300);
        ShadowActivity shadow = shadowOf(splash.get());
        assertEquals(StartActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }
}
