/*
 * Shows the chapter groups from AppStore as an expandable list whose header label opens or closes
 * every group, and leaves through a back control with a slide-down transition. It sets dataId from
 * the launching intent's "data" extra, or otherwise from the saved last page. onResume reattaches
 * the adapter and resets both the list and the expanded flag to fully expanded.
 */
package com.seltanex.docsach.dacnhantam.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltanex.docsach.dacnhantam.R;
import com.seltanex.docsach.dacnhantam.core.AppStore;
import com.seltanex.docsach.dacnhantam.adapters.ExpandableListAdapter;
import com.seltanex.docsach.dacnhantam.model.ChapterGroup;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ArrayList<ChapterGroup> categories;
    private LinearLayout backButton;
    private TextView categoriesLabel;
    private ExpandableListAdapter adapter;
    private boolean expanded = true;

    /**
     * Page id, 1 unless onCreate sets another value.
     */
    public long dataId = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // If the intent has no "data" extra the value is 1; with no intent it is the saved last
        // page plus one, so saved page 4 gives 5.
        if (getIntent() != null)
            dataId = getIntent().getLongExtra("data", 1);
        else
            dataId = AppStore.getLastReadingPage(this) + 1;

        categories  = AppStore.getChapters();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        categoriesLabel = (TextView) findViewById(R.id.tv_categories);



        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new ExpandableListAdapter(this, categories);




        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the close uses the no_change and slide_down
                // animations instead of the default transition.
                overridePendingTransition(R.anim.no_change, R.anim.slide_down);
            }
        });

        categoriesLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag flips with the adapter call so the next click goes the other way.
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
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setting the adapter again on each resume rebinds the list, and expandAll then puts it
        // back in the state the flag records.
        recyclerView.setAdapter(adapter);
        adapter.expandAll();
        expanded = true;
    }

}
