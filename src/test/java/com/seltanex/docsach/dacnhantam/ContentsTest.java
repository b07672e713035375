/*
 * Robolectric tests of MainActivity's contents list, built from the book that
 * TestSupport.installBook writes. That book has three part headers and 29 chapters, so the list is
 * 32 rows with every part expanded and 3 rows with every part collapsed. The tests cover toggling
 * single parts and all parts, the arrow animation, opening the reader at a chapter, the last-read
 * button that appears only after reading progress is stored, and the back button.
 */
package com.seltanex.docsach.dacnhantam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seltanex.docsach.dacnhantam.activities.MainActivity;
import com.seltanex.docsach.dacnhantam.activities.ScreenSlidePagerActivity;
import com.seltanex.docsach.dacnhantam.core.AppStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Contents. */
@RunWith(RobolectricTestRunner.class)
public class ContentsTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.installBook();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recycler_view);
        // Settling lays out the rows. Without it, findViewHolderForAdapterPosition returns null
        // and row() fails.
        TestSupport.settle();
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private float arrowTurnsTo(int position) {
        // Reads the target angle from the arrow animation's private mToDegrees field by
        // reflection.
        return ReflectionHelpers.getField(row(position).findViewById(R.id.img_arrow).getAnimation(), "mToDegrees");
    }

    @Test
    public void partsShowTheirChaptersExpandedAndTheLabelCollapsesAndExpandsAll() {
        // 3 headers plus 29 chapters, all expanded at start.
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals("Part One: Setting Out", ((TextView) row(0).findViewById(R.id.parent_title)).getText().toString());
        assertEquals("Chapter 1", ((TextView) row(1).findViewById(R.id.item_title)).getText().toString());

        main.findViewById(R.id.tv_categories).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        main.findViewById(R.id.tv_categories).performClick();
        assertEquals(32, list.getAdapter().getItemCount());
    }

    @Test
    public void aPartHeaderTogglesItsPartAndTurnsItsArrow() {
        row(0).performClick();
        TestSupport.settle();
        // Collapsing part one removes its 10 chapters (32 - 10 = 22), so part two's header moves
        // up to row 1.
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals("Part Two: On the Road", ((TextView) row(1).findViewById(R.id.parent_title)).getText().toString());
        // The arrow angle keeps growing rather than going back: 180 after collapsing, 360 after
        // expanding again.
        assertEquals(180f, arrowTurnsTo(0), 0f);

        row(0).performClick();
        TestSupport.settle();
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals(360f, arrowTurnsTo(0), 0f);
    }

    @Test
    public void aChapterOpensTheReaderThere() {
        row(5).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenSlidePagerActivity.class.getName(), reader.getComponent().getClassName());
        // Row 5 opens the chapter whose data_id is 5.
        assertEquals(5L, reader.getLongExtra("data_id", -1));
    }

    @Test
    public void lastReadButtonHidesWithoutProgressAndOpensTheReader() {
        View lastRead = main.findViewById(R.id.btn_last_read);
        assertEquals(View.GONE, lastRead.getVisibility());

        row(3).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        // Progress is stored before the result arrives, so the activity's result handling finds it
        // and shows the button.
        AppStore.setLastReadingPage(main, 2);
        shadowOf(main).receiveResult(reader, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, lastRead.getVisibility());

        lastRead.performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenSlidePagerActivity.class.getName(), again.getComponent().getClassName());
        // The last-read button sends no data_id, which leaves the reader to open the stored page.
        assertFalse(again.hasExtra("data_id"));
    }

    @Test
    public void backCloses() {
        main.findViewById(R.id.btn_back).performClick();
        assertTrue(main.isFinishing());
    }
}
