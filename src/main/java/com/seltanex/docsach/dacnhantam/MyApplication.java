/*
 * Creates the content data access object once, when the application starts, and exposes it through
 * a static getter. getRepository returns null until onCreate has run.
 */
package com.seltanex.docsach.dacnhantam;

import android.app.Application;

import com.seltanex.docsach.dacnhantam.data.ContentDao;

public class MyApplication extends Application {

    private static ContentDao repository;

    public static ContentDao getRepository() {
        return repository;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        repository = new ContentDao(this);
    }
}
