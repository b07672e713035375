/*
 * Shows a book one page per swipe in a ViewPager, keeps the reading position across visits, and
 * lets the reader switch day or night background, text size and font from a pair of bars that a
 * tap on the page shows or hides. onCreate sizes the fragments array and the adapter from the same
 * page length, picks the start page from the launching intent or from the stored last page, and
 * loads an interstitial ad. The adapter records each live ReaderPageFragment in fragments so the
 * apply methods can push a new preference to every page that exists. The zero-based currentPage is
 * shared by the page listener, the menu result and the save steps in onBackPressed and onStop,
 * which write it and the scroll position to AppStore. Leaving with Back shows the ad first when
 * one is loaded and finishes when it closes.
 */
package com.seltanex.docsach.dacnhantam.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltanex.docsach.dacnhantam.MyApplication;
import com.seltanex.docsach.dacnhantam.R;
import com.seltanex.docsach.dacnhantam.core.AdsManager;
import com.seltanex.docsach.dacnhantam.core.AppStore;
import com.seltanex.docsach.dacnhantam.transition.ParallaxPageTransformer;
import com.seltanex.docsach.dacnhantam.ui.ReaderPageFragment;

/**
 * Receives clicks from the bar buttons registered in onCreate and taps on page content from each
 * ReaderPageFragment.
 */
public class ScreenSlidePagerActivity extends FragmentActivity implements View.OnClickListener
        , ReaderPageFragment.OnContentClickListener{

    private ViewPager pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PageAdapter pageAdapter;
    /**
     * Zero-based index of the shown page, while titles, the menu and intents use one-based
     * numbers, so the value is shifted by one on the way in and out. The initial 1 is replaced in
     * onCreate before it is read.
     */
    private long currentPage = 1;
    /**
     * Holds the live fragment for each page index, or null once the adapter destroys it; its
     * length must equal the adapter's page count, because both come from AppStore.getPageLength
     * and getItem writes by position.
     */
    private ReaderPageFragment[] fragments;
    /**
     * Scroll offset to hand to the next fragment the adapter creates; -1 means none. It is set
     * only when the screen reopens the stored last page.
     */
    private int pendingScrollPosition = -1;
    // bars
    private LinearLayout tabTop;
    /**
     * tabTop and tabBottom are shown and hidden together, always opposite to adsContainer.
     */
    private LinearLayout tabBottom;
    private LinearLayout adsContainer;
    /**
     * Shows the title of currentPage and is updated in onCreate and onPageSelected.
     */
    private TextView titleView;
    /**
     * Created on the first onResume and after that only resumed or stopped along with the
     * activity.
     */
    private AdsManager adsView;
    /**
     * Set by onBackPressed so onStop does not save the page and scroll position a second time
     * while the screen is closing.
     */
    private boolean finishing = false;
    /**
     * Created and loaded once in onCreate; onBackPressed calls isLoaded on it, so it must exist by
     * then.
     */
    private InterstitialAd interstitialAd;

    /**
     * FragmentStatePagerAdapter keeps only nearby pages alive, so fragments is kept in step
     * through getItem and destroyItem.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {
        int pageCount = 0;

        public PageAdapter(FragmentManager fm, Context con) {
            super(fm);
            // The page count is read once at construction; a later change in AppStore is not seen
            // by this adapter.
            pageCount = AppStore.getPageLength(con);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the slot keeps the apply loops and the save code from calling into a
            // fragment the pager has removed.
            fragments[position] = null;
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are numbered from 1, so position 0 builds page 1. The pending scroll offset
            // goes only to the first fragment created after it is set; it is reset below, so later
            // pages get -1.
            fragments[position] = ReaderPageFragment.newInstance(position + 1, pendingScrollPosition);
            if (pendingScrollPosition != -1) {
                pendingScrollPosition = -1;
            }
            return fragments[position];
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Counts down from the total: with 30 pages, position 0 gives "SCOUT 30" and position
            // 29 gives "SCOUT 1".
            return "SCOUT " + ( getCount() - position);
        }
    }

    /**
     * Each settings branch stores the choice in AppStore and then makes the live fragments reread
     * it; the pressed button is highlighted afterwards by updateButtonStates.
     */
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu: {
                // The menu receives the one-based page number and returns the chosen one under
                // "result", which onActivityResult reads for request code 1000.
                Intent mIntent = new Intent(this, MenuActivity.class);
                mIntent.putExtra("data", currentPage + 1);
                startActivityForResult(mIntent, 1000);
                overridePendingTransition(R.anim.slide_up, R.anim.no_change);
                break;
            }

            case R.id.btn_back: {
                onBackPressed();
                break;
            }

            case R.id.btn_day_bg: {
                // day mode
                AppStore.setViewMode(this, 0);
                // The pager background is set here directly; the page content is left to each
                // fragment's applyTheme.
                pager.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                applyThemeToFragments();
                break;
            }
            case R.id.btn_night_bg: {
                // night mode
                AppStore.setViewMode(this, 1);
                pager.setBackgroundColor(getResources().getColor(R.color.background_material_dark));
                applyThemeToFragments();
                break;
            }
            case R.id.btn_sizetext_small: {
                // The stored key must match a case label in applyPreferences, or the highlight is
                // not restored on the next opening.
                AppStore.setSizeText(this,"text_size_small");
                applyTextSizeToFragments();
                break;
            }
            case R.id.btn_sizetext_medium: {
                AppStore.setSizeText(this,"text_size_medium");
                applyTextSizeToFragments();
                break;
            }
            case R.id.btn_sizetext_large: {
                AppStore.setSizeText(this,"text_size_large");
                applyTextSizeToFragments();
                break;
            }
            case R.id.btn_font_roboto: {
                // The file name stored here must match a case label in applyPreferences for the
                // font button to be highlighted on a later opening.
                AppStore.setFontText(this,"roboto_regular.ttf");
                applyFontToFragments();
                break;
            }

            case R.id.btn_font_merri: {
                AppStore.setFontText(this,"merriweather_regular.ttf");
                applyFontToFragments();
                break;
            }

            case R.id.btn_font_lora: {
                AppStore.setFontText(this,"lora_regular.ttf");
                applyFontToFragments();
                break;
            }

            case R.id.btn_font_lato: {
                AppStore.setFontText(this,"lato_regular.ttf");
                applyFontToFragments();
                break;
            }
        }
        // Runs for every click, so the highlight follows the button just pressed; menu and back
        // have no case there and change nothing.
        updateButtonStates(view);
    }

    /**
     * Builds a new InterstitialAd and starts loading it with a default request; no listener is set
     * here, so onBackPressed attaches one when it shows the ad.
     */
    private void loadInterstitialAd() {
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the same string resource the splash screen uses.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Create ad request.
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Highlights the pressed option with colorPrimaryDark and resets the others in its group to
     * text_primary; ids outside the three groups change nothing. Day and night clicks arrive from
     * btn_day_bg and btn_night_bg, but the tint goes on the btn_day and btn_night images.
     */
    private void updateButtonStates(View view) {
        switch (view.getId()) {
            case R.id.btn_night_bg: {
                ((ImageView) findViewById(R.id.btn_day)).setColorFilter(getResources().getColor(R.color.text_primary));
                ((ImageView) findViewById(R.id.btn_night)).setColorFilter(getResources().getColor(R.color.colorPrimaryDark));
                break;
            }

            case R.id.btn_day_bg: {
                ((ImageView) findViewById(R.id.btn_day)).setColorFilter(getResources().getColor(R.color.colorPrimaryDark));
                ((ImageView) findViewById(R.id.btn_night)).setColorFilter(getResources().getColor(R.color.text_primary));
                break;
            }

            case R.id.btn_font_roboto: {
                ((TextView) findViewById(R.id.btn_font_lato)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_roboto)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_font_lora)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_merri)).setTextColor(getResources().getColor(R.color.text_primary));
                break;
            }

            case R.id.btn_font_merri: {
                ((TextView) findViewById(R.id.btn_font_lato)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_roboto)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_lora)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_merri)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            }

            case R.id.btn_font_lora: {
                ((TextView) findViewById(R.id.btn_font_lato)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_roboto)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_lora)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_font_merri)).setTextColor(getResources().getColor(R.color.text_primary));
                break;
            }

            case R.id.btn_font_lato: {
                ((TextView) findViewById(R.id.btn_font_lato)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_font_roboto)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_lora)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_merri)).setTextColor(getResources().getColor(R.color.text_primary));
                break;
            }

            case R.id.btn_sizetext_small: {
                ((TextView) findViewById(R.id.btn_sizetext_small)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_sizetext_medium)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_sizetext_large)).setTextColor(getResources().getColor(R.color.text_primary));
                break;
            }

            case R.id.btn_sizetext_medium: {
                ((TextView) findViewById(R.id.btn_sizetext_small)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_sizetext_medium)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_sizetext_large)).setTextColor(getResources().getColor(R.color.text_primary));
                break;
            }

            case R.id.btn_sizetext_large: {
                ((TextView) findViewById(R.id.btn_sizetext_small)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_sizetext_medium)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_sizetext_large)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            }
        }
    }

    /**
     * Restores the background and the three groups of highlights from AppStore when the screen
     * opens, with the same colors updateButtonStates uses. A view mode other than 0 or 1, or a
     * font or size string outside the case labels, leaves that part as the layout defines it.
     */
    private void applyPreferences() {
        // check view mode (0 = day, 1 = night)
        switch (AppStore.getViewMode(this)) {
            case 0: {
                pager.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                ((ImageView) findViewById(R.id.btn_day)).setColorFilter(getResources().getColor(R.color.colorPrimaryDark));
                ((ImageView) findViewById(R.id.btn_night)).setColorFilter(getResources().getColor(R.color.text_primary));
                break;
            }

            case 1: {
                pager.setBackgroundColor(getResources().getColor(R.color.background_material_dark));
                ((ImageView) findViewById(R.id.btn_day)).setColorFilter(getResources().getColor(R.color.text_primary));
                ((ImageView) findViewById(R.id.btn_night)).setColorFilter(getResources().getColor(R.color.colorPrimaryDark));
                break;
            }
        }

        // check font text
        switch (AppStore.getFontText(this)) {
            case "roboto_regular.ttf": {
                ((TextView) findViewById(R.id.btn_font_lato)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_roboto)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_font_lora)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_merri)).setTextColor(getResources().getColor(R.color.text_primary));
                break;
            }

            case "merriweather_regular.ttf": {
                ((TextView) findViewById(R.id.btn_font_lato)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_roboto)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_lora)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_merri)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            }

            case "lora_regular.ttf": {
                ((TextView) findViewById(R.id.btn_font_lato)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_roboto)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_lora)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_font_merri)).setTextColor(getResources().getColor(R.color.text_primary));
                break;
            }

            case "lato_regular.ttf": {
                ((TextView) findViewById(R.id.btn_font_lato)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_font_roboto)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_lora)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_font_merri)).setTextColor(getResources().getColor(R.color.text_primary));
                break;
            }
        }

        // check text size
        switch (AppStore.getSizeText(this)) {
            case "text_size_small": {
                ((TextView) findViewById(R.id.btn_sizetext_small)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_sizetext_medium)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_sizetext_large)).setTextColor(getResources().getColor(R.color.text_primary));
            }
            // The break sits after the block, which ends the case the same way as a break inside
            // it would.
            break;

            case "text_size_medium": {
                ((TextView) findViewById(R.id.btn_sizetext_small)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_sizetext_medium)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) findViewById(R.id.btn_sizetext_large)).setTextColor(getResources().getColor(R.color.text_primary));
            }
            break;

            case "text_size_large": {
                ((TextView) findViewById(R.id.btn_sizetext_small)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_sizetext_medium)).setTextColor(getResources().getColor(R.color.text_primary));
                ((TextView) findViewById(R.id.btn_sizetext_large)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            break;
        }
    }

    /**
     * Only live fragments are updated; null slots, for pages not built yet or already destroyed,
     * are skipped.
     */
    private void applyThemeToFragments() {
        for(int i = 0; i<fragments.length; i++) {
            if (fragments[i] != null) {
                fragments[i].applyTheme();
            }
        }
    }

    private void applyTextSizeToFragments() {
        for(int i = 0; i<fragments.length; i++) {
            if (fragments[i] != null) {
                fragments[i].applyTextSize();
            }
        }
    }

    private void applyFontToFragments() {
        for(int i = 0; i<fragments.length; i++) {
            if (fragments[i] != null) {
                fragments[i].applyTypeface();
            }
        }
    }

    /**
     * Uses tabTop's visibility as the state for all three views: showing the bars hides the ads
     * container, and hiding them shows it.
     */
    private void toggleBars() {
        if (tabTop.getVisibility() == View.GONE) {
            tabTop.setVisibility(View.VISIBLE);
            tabBottom.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(View.GONE);
        } else {
            tabTop.setVisibility(View.GONE);
            tabBottom.setVisibility(View.GONE);
            adsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContentClick() {
        // A tap on the page text shows or hides the bars.
        toggleBars();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the menu request started in handleClick is handled; the bars toggle on every return
        // from it, whatever the result code.
        if (requestCode == 1000) {
            // toggle bars
            toggleBars();
            // check result action
            if (resultCode == RESULT_OK) {
                // The menu answers with a one-based page: choosing page 5 gives index 4, which
                // becomes the pager item and, through onPageSelected, updates the title. A missing
                // extra falls back to 1, that is index 0.
                long page = data.getLongExtra("result", 1) - 1;
                // Skipping an unchanged page avoids moving the pager to the item it already shows.
                if (page != currentPage) {
                    currentPage = page;
                    pager.setCurrentItem((int)currentPage);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Lets onStop skip its own save, since the page and scroll position are written just
        // below.
        finishing = true;

        // save current page
        // NOTE: call before onStop
        AppStore.setLastReadingPage(getApplicationContext(), currentPage);
        // save scroll position
        if (fragments != null && fragments[(int)currentPage] != null) {
            // A result of -1 means no position is known, and then the stored value is left as it
            // was.
            int position = fragments[(int)currentPage].getScrollPosition();
            if (position != -1) {
                AppStore.setScrollPosition(this, position);
            }
        }

        // When an ad is loaded, it is shown and the screen closes from the listener's onAdClosed
        // callback rather than at once.
        if (interstitialAd.isLoaded()) {
            // With an ad loaded, the screen stays open behind it and finishes only from
            // onAdClosed; the listener is attached right after show.
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    setResult(RESULT_CANCELED, null);
                    // ScreenSlidePagerActivity.super reaches the activity's finish from inside the
                    // anonymous listener.
                    ScreenSlidePagerActivity.super.finish();
                }
            });
        } else {
            // Without a loaded ad, the default back handling closes the screen at once with
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED, null);
            super.onBackPressed();
        }
    }

    /**
     * Every button bound in onCreate routes here and on to handleClick.
     */
    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_slide);
        finishing = false;

        // Must exist before setAdapter, because the adapter's getItem writes into this array.
        fragments = new ReaderPageFragment[AppStore.getPageLength(this)];
        // initialize bars
        tabTop = (LinearLayout) findViewById(R.id.tab_top);
        tabBottom = (LinearLayout) findViewById(R.id.tab_bottom);
        // llAds holds the ads that toggleBars shows while the bars are hidden.
        adsContainer = (LinearLayout) findViewById(R.id.llAds);
        titleView = (TextView) findViewById(R.id.tv_title_content);

        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.pager);
        pageAdapter = new PageAdapter(getSupportFragmentManager(), this);
        pager.setPageTransformer(false, new ParallaxPageTransformer());
        pager.setAdapter(pageAdapter);

        // set current page
        if (getIntent() != null && getIntent().getLongExtra("data_id", -1) != -1) {
            // The intent's "data_id" is one-based and -1 marks it absent: "data_id" 3 gives index
            // 2, the title from getDetailTitle(3) and pager item 2. A page chosen this way leaves
            // pendingScrollPosition at -1, so it gets no saved offset.
            currentPage = getIntent().getLongExtra("data_id", 1) - 1;
        } else {
            // Without an intent page, the stored last page is reopened and its saved scroll offset
            // is passed on through pendingScrollPosition.
            currentPage = AppStore.getLastReadingPage(getApplicationContext());
            pendingScrollPosition = AppStore.getScrollPosition(getApplicationContext());
        }
        // The repository's titles are one-based, so index 0 shows getDetailTitle(1).
        titleView.setText(MyApplication.getRepository().getDetailTitle( currentPage + 1));
        // The page listener is attached only below, so this setCurrentItem fires no
        // onPageSelected; that is why the title is set by hand on the line above.
        pager.setCurrentItem((int)currentPage);

        // listen to current page
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes and with setCurrentItem from
                // onActivityResult, so the save steps store the page on screen.
                currentPage = position;
                titleView.setText(MyApplication.getRepository().getDetailTitle( currentPage + 1 ));
                super.onPageSelected(position);
            }
        });

        // bind listener for bars
        (findViewById(R.id.btn_day_bg)).setOnClickListener(this);
        (findViewById(R.id.btn_night_bg)).setOnClickListener(this);
        (findViewById(R.id.btn_font_lora)).setOnClickListener(this);
        (findViewById(R.id.btn_font_lato)).setOnClickListener(this);
        (findViewById(R.id.btn_font_roboto)).setOnClickListener(this);
        (findViewById(R.id.btn_font_merri)).setOnClickListener(this);
        (findViewById(R.id.btn_sizetext_small)).setOnClickListener(this);
        (findViewById(R.id.btn_sizetext_medium)).setOnClickListener(this);
        (findViewById(R.id.btn_sizetext_large)).setOnClickListener(this);
        (findViewById(R.id.btn_menu)).setOnClickListener(this);
        (findViewById(R.id.btn_back)).setOnClickListener(this);

        // apply view preferences for previous state
        applyPreferences();
        // Loading starts now so the ad can be ready by the time onBackPressed checks isLoaded.
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the fragment array, pager and adapter with the activity; later checks on
        // fragments treat null as nothing to save.
        fragments = null;
        pager = null;
        pageAdapter = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad view exists only after the first onResume, hence the null check.
        if (adsView != null)
            adsView.stop();
    }

    @Override
    protected void onResume() {
        // The ad view is built on the first resume from the ids of its parts in the layout and
        // later only resumed, pairing with stop in onPause.
        super.onResume();
        // ads
        if (adsView == null)
            adsView = new AdsManager(this, R.id.llMyAds, R.id.imgMyAds, R.id.tvMyAdsName,
                    R.id.tvMyAdsDescription, R.id.imgDownloadAds);
        else
            adsView.resume();
        // try to scroll to the saved position if having, only when it was saved for this page
        if (fragments != null && currentPage < fragments.length && fragments[(int)currentPage] != null
                && AppStore.getLastReadingPage(this) == currentPage) {
            // Restores the scroll only when this page's fragment already exists and AppStore's
            // last page is this page, so an offset saved for another page is not applied, for
            // example on return from the menu after onStop saved it. pendingScrollPosition covers
            // the case where the fragment does not exist yet.
            int position = AppStore.getScrollPosition(this);
            if (position != -1) {
                fragments[(int)currentPage].scrollToPosition(position);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // After onBackPressed has saved and set finishing, nothing is written again.
        if (finishing) return;
        // called when a new activity coming, or back to idle state
        // save current page
        AppStore.setLastReadingPage(getApplicationContext(), currentPage);
        // save scroll position
        if (fragments != null && fragments[(int)currentPage] != null) {
            // Reached when another activity such as the menu covers this one or the app goes to
            // the background, so the page saved above is in place when onResume compares it; -1
            // from getScrollPosition keeps the stored offset.
            int position = fragments[(int)currentPage].getScrollPosition();
            if (position != -1) {
                AppStore.setScrollPosition(this, position);
            }
        }
    }
}
