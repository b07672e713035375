/*
 * Robolectric test of how the reader handles img tags in chapter HTML. An absolute image URL is
 * fetched from a LocalServer, scaled to the text width and cached on disk under the MD5 of its
 * URL. A later reader opening uses that cached file instead of fetching again. Empty and relative
 * sources are not loaded.
 */
package com.seltanex.docsach.dacnhantam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.seltanex.docsach.dacnhantam.activities.ScreenSlidePagerActivity;
import com.seltanex.docsach.dacnhantam.core.AppStore;
import com.seltanex.docsach.dacnhantam.core.DataCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Chapter images. */
@RunWith(RobolectricTestRunner.class)
public class ChapterImagesTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static ImageSpan[] images(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        return spanned.getSpans(0, spanned.length(), ImageSpan.class);
    }

    private static Rect firstImageBounds(TextView text) {
        return images(text)[0].getDrawable().getBounds();
    }

    @Test
    public void anAbsoluteImageIsFetchedScaledCachedAndReusedWhileOthersAreSkipped() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // A 600 by 60 image has a 10:1 width-to-height ratio, which the height check below
            // relies on.
            String src = server.servePng("/wide.png", 600, 60);
            MyApplication.getRepository().insertDetail("Pictures",
                    "<p>Look:</p><img src=\"" + src + "\"><img src=\"\"><img src=\"local.png\">");
            Context app = RuntimeEnvironment.getApplication();
            // A page length of 1 makes this single detail row the whole book.
            AppStore.setPageLength(app, 1);

            ScreenSlidePagerActivity reader = ReaderTest.open(1L).get();
            TextView text = ReaderTest.page(reader, 1).findViewById(R.id.text_view);
            TestSupport.waitUntil(() -> firstImageBounds(text).width() > 0);
            // The width is two-thirds of the TextView's width and the height keeps the 10:1 ratio.
            // For example, a 300-pixel TextView gives 200 by 20.
            assertEquals((int) (text.getWidth() * 2.0 / 3.0), firstImageBounds(text).width());
            assertEquals(firstImageBounds(text).width() / 10, firstImageBounds(text).height());
            assertEquals(1, server.hits("/wide.png"));
            for (int skipped = 1; skipped <= 2; skipped++) {
                // The two skipped images must hold a different drawable class from the loaded one.
                assertNotEquals(images(text)[0].getDrawable().getClass(), images(text)[skipped].getDrawable().getClass());
            }
            // The cache file is the MD5 of the URL, inside the app's private imageDir.
            File cached = new File(app.getDir("imageDir", Context.MODE_PRIVATE), DataCipher.md5(src));
            TestSupport.waitUntil(cached::exists);

            ScreenSlidePagerActivity again = ReaderTest.open(1L).get();
            TextView reopened = ReaderTest.page(again, 1).findViewById(R.id.text_view);
            assertTrue(firstImageBounds(reopened).width() > 0);
            // The pause lets any background fetch reach the server before the hit count is checked
            // again.
            Thread.sleep(200);
            assertEquals(1, server.hits("/wide.png"));
        }
    }
}
