/*
 * Robolectric tests of ScreenSlidePagerActivity, its settings panel and MenuActivity's chapter
 * list. Chapters are written into the repository and their count is stored as the page length. The
 * static helpers open and page, which ChapterImagesTest also uses, start the reader with an
 * optional data_id and find a live page by chapter id. The tests cover showing chapters and
 * toggling the bars, saving and restoring page and scroll on stop or back, opening a chapter
 * picked in the menu at its top, applying, highlighting and restoring settings, and the chapter
 * menu's highlight and result. AppStore carries the state between activities, so each test starts
 * with TestSupport.reset.
 */
package com.seltanex.docsach.dacnhantam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltanex.docsach.dacnhantam.activities.MenuActivity;
import com.seltanex.docsach.dacnhantam.activities.ScreenSlidePagerActivity;
import com.seltanex.docsach.dacnhantam.core.AppStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Reader, reader settings and chapter menu. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Inserted in this order, so they get chapter ids 1 to 3: open(2L) shows "Two".
     */
    private static final String[] TITLES = {"One", "Two", "Three"};

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Three long chapters, written as the unpack writes them. */
    private void writeChapters() {
        for (String title : TITLES) {
            StringBuilder html = new StringBuilder();
            // 80 paragraphs make each chapter taller than its ScrollView, so the scroll offsets of
            // 40 and 120 used below can be reached.
            for (int i = 0; i < 80; i++) {
                html.append("<p>").append(title).append(" line ").append(i).append("</p>");
            }
            MyApplication.getRepository().insertDetail(title, html.toString());
        }
        // The page length tells the reader how many chapters there are, so it must match the
        // number of rows inserted.
        AppStore.setPageLength(RuntimeEnvironment.getApplication(), TITLES.length);
    }

    static ActivityController<ScreenSlidePagerActivity> open(Long dataId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSlidePagerActivity.class);
        // With no id the extra is left out, and the reader opens the stored last reading page
        // instead.
        if (dataId != null) {
            intent.putExtra("data_id", dataId);
        }
        ActivityController<ScreenSlidePagerActivity> reader = Robolectric.buildActivity(ScreenSlidePagerActivity.class, intent).setup();
        // Settling lets the pager create its fragments before page() looks for them.
        TestSupport.settle();
        return reader;
    }

    static View page(Activity reader, long chapter) {
        for (Fragment fragment : ((ScreenSlidePagerActivity) reader).getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "scout_key" argument. The pager also keeps neighbouring
            // pages alive, so chapters other than the current one can be found. Any chapter not
            // among the live fragments throws.
            if (fragment.getArguments().getLong("scout_key") == chapter) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for chapter " + chapter);
    }

    private static String title(Activity reader) {
        return ((TextView) reader.findViewById(R.id.tv_title_content)).getText().toString();
    }

    private static int color(Activity activity, int id) {
        // Returns the resolved colour value, so it can be compared with what views report.
        return activity.getResources().getColor(id);
    }

    @Test
    public void readerShowsAChapterAPageAndTogglesItsBarsWhenTheTextIsTapped() {
        writeChapters();
        ScreenSlidePagerActivity reader = open(2L).get();
        assertEquals("Two", title(reader));
        TextView text = page(reader, 2).findViewById(R.id.text_view);
        assertTrue(text.getText().toString().startsWith("Two line 0"));

        // The first tap shows the top and bottom bars and hides the ad strip, and the second tap
        // reverses this.
        text.performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tab_top).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tab_bottom).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.llAds).getVisibility());
        text.performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.tab_top).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.llAds).getVisibility());

        ViewPager pager = reader.findViewById(R.id.pager);
        // Jumps to index 2 (chapter Three) without animation. Chapter Two's page is now at
        // position -1, so the parallax transformer shifts its text by -(-1) * width / 2 = width /
        // 2; the 0.5 tolerance allows for rounding.
        pager.setCurrentItem(2, false);
        TestSupport.settle();
        assertEquals("Three", title(reader));
        assertEquals(pager.getWidth() / 2f, page(reader, 2).findViewById(R.id.text_view).getTranslationX(), 0.5f);
    }

    @Test
    public void stopAndBackSaveThePageAndScrollThatTheLastReadOpeningRestores() {
        writeChapters();
        // Chapter 3 is at zero-based pager index 2.
        ActivityController<ScreenSlidePagerActivity> first = open(3L);
        ((ScrollView) page(first.get(), 3).findViewById(R.id.content)).scrollTo(0, 120);
        // Stopping saves the page index (2) and the ScrollView offset (120).
        first.pause().stop();
        assertEquals(2, AppStore.getLastReadingPage(first.get()));
        assertEquals(120, AppStore.getScrollPosition(first.get()));

        // Opening with no id restores both the page and the scroll.
        ScreenSlidePagerActivity reader = open(null).get();
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Three", title(reader));
        assertEquals(120, page(reader, 3).findViewById(R.id.content).getScrollY());

        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(0, false);
        TestSupport.settle();
        ((ScrollView) page(reader, 1).findViewById(R.id.content)).scrollTo(0, 40);
        // Back saves as well, so index 0 and the scroll of 40 replace the earlier values.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertEquals(0, AppStore.getLastReadingPage(reader));
        assertEquals(40, AppStore.getScrollPosition(reader));
    }

    @Test
    public void aChapterPickedInTheMenuOpensAtItsTopNotAtTheScrollSavedForThePreviousOne() {
        writeChapters();
        ActivityController<ScreenSlidePagerActivity> reader = open(1L);
        ((ScrollView) page(reader.get(), 1).findViewById(R.id.content)).scrollTo(0, 120);
        // The menu click starts MenuActivity. The reader is then stopped, as it would be under the
        // menu, before the result is delivered.
        reader.get().findViewById(R.id.btn_menu).performClick();
        reader.pause().stop();
        // The menu returns the picked chapter id under "result".
        shadowOf(reader.get()).receiveResult(shadowOf(reader.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", 2L));
        reader.restart().resume();
        // Runs work posted on the main looper during the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Two", title(reader.get()));
        // The picked chapter opens at scroll 0, not at the 120 saved for chapter 1.
        assertEquals(0, page(reader.get(), 2).findViewById(R.id.content).getScrollY());
    }

    @Test
    public void settingsAreSavedAppliedToLivePagesHighlightedAndRestored() {
        writeChapters();
        ScreenSlidePagerActivity reader = open(1L).get();
        TextView text = page(reader, 1).findViewById(R.id.text_view);
        Typeface before = text.getTypeface();

        // Chooses the day background, large text and the Lato font.
        reader.findViewById(R.id.btn_day_bg).performClick();
        reader.findViewById(R.id.btn_sizetext_large).performClick();
        reader.findViewById(R.id.btn_font_lato).performClick();

        // Day mode is stored as 0.
        assertEquals(0, AppStore.getViewMode(reader));
        assertEquals(color(reader, R.color.background_material_light), ((ColorDrawable) text.getBackground()).getColor());
        assertEquals(reader.getResources().getDimension(R.dimen.text_size_large), text.getTextSize(), 0f);
        assertEquals("lato_regular.ttf", AppStore.getFontText(reader));
        assertNotSame(before, text.getTypeface());
        TextView neighbour = page(reader, 2).findViewById(R.id.text_view);
        // The neighbouring live page takes the new text size as well.
        assertEquals(text.getTextSize(), neighbour.getTextSize(), 0f);

        // The same checks run on the live reader and on a newly opened one, so the highlights must
        // come from the stored settings. Chosen buttons are in colorPrimaryDark and the others in
        // text_primary.
        for (ScreenSlidePagerActivity shown : new ScreenSlidePagerActivity[] {reader, open(1L).get()}) {
            assertEquals(new PorterDuffColorFilter(color(shown, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) shown.findViewById(R.id.btn_day)).getColorFilter());
            assertEquals(color(shown, R.color.colorPrimaryDark), ((TextView) shown.findViewById(R.id.btn_sizetext_large)).getCurrentTextColor());
            assertEquals(color(shown, R.color.text_primary), ((TextView) shown.findViewById(R.id.btn_sizetext_medium)).getCurrentTextColor());
            assertEquals(color(shown, R.color.colorPrimaryDark), ((TextView) shown.findViewById(R.id.btn_font_lato)).getCurrentTextColor());
            assertEquals(color(shown, R.color.text_primary), ((TextView) shown.findViewById(R.id.btn_font_lora)).getCurrentTextColor());
            assertEquals(text.getTextSize(), ((TextView) page(shown, 1).findViewById(R.id.text_view)).getTextSize(), 0f);
        }
    }

    @Test
    public void chapterMenuHighlightsTheCurrentChapterAndThePickedOneIsShown() {
        // The installed book has 29 chapters, so the page length is set to match.
        TestSupport.installBook();
        AppStore.setPageLength(RuntimeEnvironment.getApplication(), 29);
        ScreenSlidePagerActivity reader = open(5L).get();
        reader.findViewById(R.id.btn_menu).performClick();
        Intent menuIntent = shadowOf(reader).getNextStartedActivity();
        // The menu is given the current chapter id under "data".
        assertEquals(5L, menuIntent.getLongExtra("data", -1));

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        TestSupport.settle();
        RecyclerView list = menu.findViewById(R.id.recycler_view);
        View current = list.findViewHolderForAdapterPosition(5).itemView;
        // Only the current chapter's row (row 5) has the transparent highlight background, and row
        // 4 has none.
        assertEquals(color(menu, R.color.bg_transparent), ((ColorDrawable) current.getBackground()).getColor());
        assertEquals(null, list.findViewHolderForAdapterPosition(4).itemView.getBackground());

        // Scrolling in ten steps of 100 pixels makes the list recycle rows. No row other than 5
        // may keep the highlight background or the light text colour.
        for (int step = 0; step < 10; step++) {
            list.scrollBy(0, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView rowTitle = row.findViewById(R.id.item_title);
                if (rowTitle != null && list.getChildAdapterPosition(row) != 5) {
                    assertEquals(null, row.getBackground());
                    assertNotEquals(color(menu, R.color.background_material_light), rowTitle.getCurrentTextColor());
                }
            }
        }
        list.scrollToPosition(0);
        TestSupport.settle();

        // The categories label collapses everything to the 3 headers and then expands back to 32
        // rows.
        menu.findViewById(R.id.tv_categories).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        menu.findViewById(R.id.tv_categories).performClick();
        assertEquals(32, list.getAdapter().getItemCount());

        TestSupport.settle();
        // Row 6, under the part header at row 0, is chapter 6. Picking it finishes the menu with
        // RESULT_OK, and passing that result to the reader moves the pager to index 5.
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        shadowOf(reader).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        TestSupport.settle();
        assertEquals(5, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Chapter 6", title(reader));

        // The back button also finishes the menu, and passing its result to the reader leaves the
        // pager on index 5.
        MenuActivity back = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        back.findViewById(R.id.btn_back).performClick();
        assertTrue(back.isFinishing());
        shadowOf(reader).receiveResult(menuIntent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals(5, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
    }
}
