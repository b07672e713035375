/*
 * Checks the start screen under Robolectric: a first run unpacks the packaged book into the
 * repository with a progress bar, and later starts reuse it. The first run depends on a background
 * task. So the tests either poll with TestSupport.waitUntil, or queue the task and run it
 * themselves to check state before and after install. A decrypt failure toasts, clears the
 * database and closes the screen. The rate, share, feedback and last-read controls are checked by
 * the intents they start.
 */
package com.seltanex.docsach.dacnhantam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltanex.docsach.dacnhantam.activities.MainActivity;
import com.seltanex.docsach.dacnhantam.activities.ScreenSlidePagerActivity;
import com.seltanex.docsach.dacnhantam.activities.StartActivity;
import com.seltanex.docsach.dacnhantam.core.AppStore;
import com.seltanex.docsach.dacnhantam.core.DataCipher;
import com.seltanex.docsach.dacnhantam.data.ContentDao;
import com.seltanex.docsach.dacnhantam.model.DataEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** First-run unpack and start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // AppStore keeps prefs and chapters in statics, so without this a previous test's install
        // state would leak into the next one.
        TestSupport.reset();
    }

    @Test
    public void firstStartUnpacksTheBookWithProgressAndALaterStartSkipsIt() {
        StartActivity start = TestSupport.installBook();
        ProgressBar bar = start.findViewById(R.id.progressBar1);
        // Max equal to progress means the bar ended full, which matches the "100 %" label below.
        assertEquals(29, bar.getMax());
        assertEquals(29, bar.getProgress());
        assertEquals("100 %", ((TextView) start.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.GONE, start.findViewById(R.id.ll_exact_data).getVisibility());

        ContentDao repository = MyApplication.getRepository();
        ArrayList<DataEntry> rows = repository.getAllCategories();
        // The category list holds both heading rows (type 0) and chapter rows (type 1), so the
        // count covers both kinds.
        assertEquals(32, rows.size());
        assertEquals(0, rows.get(0).getType());
        assertEquals("Part One: Setting Out", rows.get(0).getTitle());
        DataEntry chapter = rows.get(1);
        assertEquals(1, chapter.getType());
        assertEquals("Chapter 1", chapter.getTitle());
        // loadDetail returns the HTML body at index 0 and the title at index 1.
        String[] detail = repository.loadDetail(chapter.getDetailId());
        assertTrue(detail[0].startsWith("<h3>Chapter 1</h3><p>This is chapter 1 of the sample book."));
        assertEquals("Chapter 1", detail[1]);

        // The second activity finds the book already installed, so the read row is visible right
        // after setup, with no unpacking first.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_read_book).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_exact_data).getVisibility());
        // Running the looper lets any posted work finish; the count staying at 32 shows the rows
        // were not inserted twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32, repository.getAllCategories().size());
    }

    @Test
    public void anAssetThatDoesNotDecodeToastsClearsTheDatabaseAndCloses() throws Exception {
        // The row is inserted before the failed start so the test can see whether the failure path
        // wipes existing data.
        long stale = MyApplication.getRepository().insertDetail("stale", "row");
        Cipher wrongKey = Cipher.getInstance("AES");
        wrongKey.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        // The start screen decodes the asset through DataCipher's static decryptCipher field, so
        // swapping in this separately keyed cipher makes the decode fail.
        ReflectionHelpers.setStaticField(DataCipher.class, "decryptCipher", wrongKey);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The failure shows up on the main thread after background work, so the test polls until
        // the activity finishes.
        TestSupport.waitUntil(start::isFinishing);
        assertEquals(start.getString(R.string.decode_fail), ShadowToast.getTextOfLatestToast());
        // An empty title for the stale id shows its row was removed.
        assertEquals("", MyApplication.getRepository().getDetailTitle(stale));
        assertFalse(AppStore.isInstalled(start));
    }

    @Test
    public void startOpensTheContentsOnlyOnceInstalled() {
        List<Runnable> pending = new ArrayList<>();
        // AsyncTask work is only queued here, so the install stays unfinished until the test runs
        // it.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        // Before install, clicking start opens nothing.
        assertNull(shadowOf(start).getNextStartedActivity());

        // The install task is the first one queued; running it and then idling the looper delivers
        // its result on the main thread.
        pending.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastReadRowShowsOnceAPageLengthIsStoredAndOpensTheReader() {
        TestSupport.installBook();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.ll_last_read).getVisibility());

        // The row is checked on a new activity because the stored page length is read when the
        // screen is set up.
        AppStore.setPageLength(start, 29);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View lastRead = start.findViewById(R.id.ll_last_read);
        assertEquals(View.VISIBLE, lastRead.getVisibility());
        lastRead.performClick();
        Intent reader = shadowOf(start).getNextStartedActivity();
        assertEquals(ScreenSlidePagerActivity.class.getName(), reader.getComponent().getClassName());
        // The last-read row opens the reader with no data_id extra.
        assertFalse(reader.hasExtra("data_id"));
    }

    @Test
    public void rateShareAndFeedbackSendTheirIntents() {
        StartActivity start = TestSupport.installBook();
        ShadowActivity shadow = shadowOf(start);

        start.findViewById(R.id.img_rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + start.getPackageName(), rate.getDataString());

        start.findViewById(R.id.img_share).performClick();
        // Share and feedback both go through a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + start.getPackageName()));

        start.findViewById(R.id.img_feedback).performClick();
        Intent feedback = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
    }
}
