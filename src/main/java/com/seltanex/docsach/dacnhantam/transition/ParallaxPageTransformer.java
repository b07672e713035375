package com.seltanex.docsach.dacnhantam.transition;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.seltanex.docsach.dacnhantam.R;

/**
 * Moves a page's text at half the speed of the page itself while it slides.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        View text = page.findViewById(R.id.text_view);
        if (position >= -1 && position <= 1) {
            text.setTranslationX(-position * page.getWidth() / 2);
        }
    }
}
