/*
 * Shows the book's chapter groups from AppStore as an expandable list, with a header label that
 * opens or closes every group and a resume button that opens the page reader. The expanded flag
 * mirrors the adapter's state, and onResume reattaches the adapter and resets both to expanded.
 * When the reader returns with request code 1000, saved progress is checked again to show or hide
 * the resume button. The ad panel is built on the first resume, then stopped and resumed along
 * with the activity.
 */
package com.seltanex.docsach.dacnhantam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltanex.docsach.dacnhantam.R;
import com.seltanex.docsach.dacnhantam.core.AppStore;
import com.seltanex.docsach.dacnhantam.core.AdsManager;
import com.seltanex.docsach.dacnhantam.adapters.ExpandableListAdapter;
import com.seltanex.docsach.dacnhantam.model.ChildItem;
import com.seltanex.docsach.dacnhantam.model.ChapterGroup;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ArrayList<ChapterGroup> categories;
    private TextView lastReadButton;
    private TextView categoriesLabel;
    private ImageView backButton;
    private AdsManager adsHelper;

    private ArrayList<ChildItem> items = new ArrayList<>();
    /**
     * Tells the label click which way to toggle, so it must change together with each expandAll or
     * collapseAll call.
     */
    private boolean expanded = true;
    private ExpandableListAdapter adapter = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1000 is the code used when starting the reader below, which may have changed the saved
        // page and scroll position.
        if (requestCode == 1000) {
            // Hidden only when the saved page is 0 and the scroll position is not positive; for
            // example, page 0 with scroll 120 still shows the button.
            if (AppStore.getLastReadingPage(this) == 0 && AppStore.getScrollPosition(this) <= 0)
                lastReadButton.setVisibility(View.GONE);
            else
                lastReadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports a cancelled result, with no data, to the activity that started this one.
        setResult(Activity.RESULT_CANCELED, null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        categories  = AppStore.getChapters();

        // A stored page length of 0 counts as unset and is replaced by 29.
        if (AppStore.getPageLength(this) == 0)
            AppStore.setPageLength(this, 29);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        lastReadButton = (TextView) findViewById(R.id.btn_last_read);
        categoriesLabel = (TextView) findViewById(R.id.tv_categories);
        backButton = (ImageView) findViewById(R.id.btn_back);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new ExpandableListAdapter(this, categories);


        // This only hides the button, so otherwise the layout's visibility applies, and
        // onActivityResult handles later changes.
        if (AppStore.getLastReadingPage(this) == 0 && AppStore.getScrollPosition(this) <= 0)
            lastReadButton.setVisibility(View.GONE);

        lastReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(MainActivity.this, ScreenSlidePagerActivity.class);
                // Started for a result so that onActivityResult can refresh the resume button when
                // the reader closes.
                startActivityForResult(i, 1000);
            }
        });

        categoriesLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (expanded) {
                    expanded = false;
                    adapter.collapseAll();
                }
                else {
                    expanded = true;
                    adapter.expandAll();
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // adsHelper stays null until the first onResume.
        if (adsHelper != null)
            adsHelper.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinding on every resume and then expanding all puts the list back in its expanded
        // state, so the flag is reset to match.
        recyclerView.setAdapter(adapter);
        adapter.expandAll();
        expanded = true;

        // The first resume builds the ad panel from these view ids, and later resumes only resume
        // it, pairing with stop in onPause.
        if (adsHelper == null)
            adsHelper = new AdsManager(this, R.id.llMyAds, R.id.imgMyAds, R.id.tvMyAdsName,
                    R.id.tvMyAdsDescription, R.id.imgDownloadAds);
        else
            adsHelper.resume();
    }

}
