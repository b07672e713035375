package com.seltanex.docsach.dacnhantam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.seltanex.docsach.dacnhantam.activities.StartActivity;
import com.seltanex.docsach.dacnhantam.core.AppStore;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps: a clean app state per test, waiting on the app's own threads, a first-run install. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Forgets the statics of the previous test's app; the ad config is empty unless a test serves one. */
    public static void reset() {
        ReflectionHelpers.setStaticField(AppStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(AppStore.class, "chapters", null);
        AppStore.setConfigJson("");
    }

    /** Runs the main looper and the clock until the condition holds, while background threads work. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets the main looper run its due work and the next frames, for layout. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Unpacks the book the way the first start does. */
    public static StartActivity installBook() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> start.findViewById(R.id.ll_read_book).getVisibility() == View.VISIBLE);
        return start;
    }
}
