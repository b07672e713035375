/*
 * Robolectric tests of MainActivity's house-ad strip, driven by an ad config that a LocalServer
 * serves at a URL stored in the "my_shared" preferences. Each test starts from reset state with no
 * cached config, so the activity has to fetch it, and the server's hit counts show which config
 * and images were requested and how many times. Live entries should rotate in the strip and open
 * their link. An empty config or no network should leave the banner in place.
 */
package com.seltanex.docsach.dacnhantam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.seltanex.docsach.dacnhantam.activities.MainActivity;
import com.seltanex.docsach.dacnhantam.core.AppStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** House-ad strip. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A fresh server is made for each test and stopped in tearDown, so no test sees another test's
     * paths or counts.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Clearing the cached config makes the next MainActivity read config_url and fetch the
        // config.
        AppStore.setConfigJson(null);
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void configAt(String path, String json) {
        String url = server.serve(path, json.getBytes(StandardCharsets.UTF_8));
        // commit writes the value synchronously, so it is stored before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_shared", Context.MODE_PRIVATE)
                .edit().putString("config_url", url).commit();
    }

    private static String entry(String status, String image, String link) {
        // The values go into the JSON unescaped, so the arguments must not contain quotes or
        // backslashes.
        return "{\"status\":\"" + status + "\",\"image\":\"" + image + "\",\"link\":\"" + link + "\"}";
    }

    /**
     * Fallback state: the banner view is shown and the house strip is gone.
     */
    private static void assertBannerShows(Activity screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llMyAds).getVisibility());
    }

    @Test
    public void liveEntriesRotateInTheStripAndAClickOpensTheLink() throws Exception {
        String first = server.servePng("/first.png", 32, 8);
        String second = server.servePng("/second.png", 32, 8);
        // Two live entries share one link, and a third has status "false"; the test later checks
        // that the third one's image is never requested.
        configAt("/ads.json", "{\"a\":" + entry("true", first, "https://example.org/ad")
                + ",\"b\":" + entry("true", second, "https://example.org/ad")
                + ",\"c\":" + entry("false", server.url("/dead.png"), "https://example.org/dead") + "}");

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ImageView image = main.findViewById(R.id.imgMyAds);
        TestSupport.waitUntil(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMyAds).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // At first only one of the two live images has been fetched.
        assertEquals(1, server.hits("/first.png") + server.hits("/second.png"));

        // Advances the main looper 20 seconds so the strip rotates. After that, each live image
        // must have been fetched exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        TestSupport.waitUntil(() -> server.hits("/first.png") == 1 && server.hits("/second.png") == 1);
        assertEquals(0, server.hits("/dead.png"));

        main.findViewById(R.id.llMyAds).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/ad", open.getDataString());

        // Pausing and resuming, and opening a second MainActivity, must both keep the strip. The
        // config is still fetched only once, so later activities use the cached copy.
        screen.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMyAds).getVisibility());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(View.VISIBLE, next.findViewById(R.id.llMyAds).getVisibility());
        assertEquals(1, server.hits("/ads.json"));
    }

    @Test
    public void theBannerShowsWithAnEmptyConfigOrNoNetwork() {
        // LocalServer answers an empty body with 200 and no content.
        configAt("/empty.json", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config counts as fetched once something non-null is cached, even when the config is
        // empty.
        TestSupport.waitUntil(() -> AppStore.getConfigJson() != null);
        TestSupport.settle();
        assertEquals(1, server.hits("/empty.json"));
        assertBannerShows(main);

        AppStore.setConfigJson(null);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the cache cleared and no active network, the new activity must show the banner
        // without requesting the config again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertBannerShows(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestSupport.settle();
        assertEquals(1, server.hits("/empty.json"));
    }
}
