/*
 * Rotates image ads inside an activity and falls back to a standard ad view when no image ads are
 * available. The ad configuration is JSON taken from AppStore's in-memory cache or fetched by a
 * background task. Parsing fills an AdConfig with the enabled images and their links. A Handler
 * re-posts a runnable every 20 seconds that picks the next image and loads it with Picasso. Taps
 * on the container fire an ACTION_VIEW intent for the current link, and resume and stop restart or
 * halt the rotation.
 */
package com.seltanex.docsach.dacnhantam.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;
import com.seltanex.docsach.dacnhantam.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

public final class AdsManager {

    private Activity activity;
    private LinearLayout container;
    private ImageView imageView;
    private AdView adView;

    private AdConfig config;
    private Handler handler;
    private Runnable updateRunnable;
    public String tag = getClass().getSimpleName();

    /**
     * Tick counter passed to selectImage; it grows by one on each rotation.
     */
    private int updateCount = 0;
    /**
     * Delay between rotations, in milliseconds.
     */
    private int interval = 20000;//20 seconds

    /**
     * Looks up the views, builds the rotation runnable and starts loading ads at once. The ad view
     * is found by a fixed resource id rather than by a parameter.
     */
    public AdsManager(Activity act, int containerId, int imageId, int nameId, int descriptionId, int downloadImageId){
        activity = act;
        container = (LinearLayout) act.findViewById(containerId);
        imageView = (ImageView) act.findViewById(imageId);
        adView = (AdView) act.findViewById(R.id.adView);
        // Each run picks the image for the current tick, shows it, and schedules itself again
        // after interval. It creates a Handler whenever the field is null.
        updateRunnable = new Runnable() {
            public void run() {
                config.selectImage(updateCount);
                showAd();
                Log.i(AdsManager.this.tag, "update Ads " + updateCount);
                if (handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(this, interval);
                updateCount++;
            }
        };
        loadAds();
    }

    public void showAd() {
        // With no image selected, the standard ad view is shown and the image container is hidden.
        if (config.currentImage == null) {
            adView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            return;
        }

        // Visibility is swapped only when the container is hidden, so later rotations just reload
        // the image.
        if (container.getVisibility() == View.GONE) {
            adView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }
        Picasso.with(activity).load(config.currentImage).into(imageView);
    }

    /**
     * Parsed ad list: image URLs in shuffled order, a map from each image URL to its link, the
     * current pick, and count, the number of indexes in rotation (at most 6).
     */
    public class AdConfig {
        public ArrayList<String> images;
        public HashMap<String, String> links;
        public String currentImage;
        public String currentLink;
        public int count;

        public AdConfig() {
            super();
            images = new ArrayList<String>();
            links = new HashMap<String, String>();
            currentImage = "";
            currentLink = "";
        }

        /**
         * Picks images[i % count]. When i % (count + 1) equals count, it reshuffles the list
         * first: with count 3, tick 3 reshuffles and then picks index 0. With count 0 the current
         * pick stays unchanged.
         */
        public void selectImage(int i) {
            if (count == 0) {
                return;
            }
            // The cycle is count + 1 ticks long, so reshuffles happen once per cycle.
            int j = i % (count + 1);
            if (j == count) {
                Collections.shuffle(images, new Random(System.currentTimeMillis()
                        + new Random().nextInt(10000)));
            }
            currentImage = images.get(i % count);
            currentLink = links.get(currentImage);
        }

        /**
         * Blank input means no ads. Otherwise every top-level value must be an object, and only
         * those whose status string is "true" add an image and a link. The images are then
         * shuffled and count is capped at 6, so only six indexes rotate, although later reshuffles
         * draw from the whole list. Any JSON error empties both collections and sets count to 0.
         */
        public void parse(String jsonStr) {
            if (jsonStr.trim().length() == 0) {
                count = 0;
                return;
            }

            try {
                JSONObject jo = new JSONObject(jsonStr);

                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    JSONObject j = jo.getJSONObject(keys.next());
                    if ("true".equals(j.getString("status"))) {
                        images.add(j.getString("image"));
                        // The map is keyed by image URL, so two entries that share an image keep
                        // the last link read.
                        links.put(j.getString("image"), j.getString("link"));
                    }
                }
                count = images.size();
                Collections.shuffle(images, new Random(System.currentTimeMillis()
                        + new Random().nextInt(10000)));
                if (count > 6) {
                    count = 6;
                }
            } catch (Exception e) {
                e.printStackTrace();
                images.clear();
                links.clear();
                count = 0;
            }
        }

        public boolean hasAds() {
            return count == 0 ? false : true;
        }
    }

    /**
     * Does nothing while offline. With no cached JSON it starts ConfigLoadTask, which finishes the
     * setup on the main thread. Otherwise it parses the cache right away and either shows the
     * standard ad or wires the click handler and starts the rotation.
     */
    public void loadAds(){
        if (!AppStore.isNetworkAvailable(activity)) {
            return;
        }
        // Because config is cleared here, a fresh AdConfig is built from the data read below.
        config = null;
        String configData = AppStore.getConfigJson();
        if (configData == null) {
            new ConfigLoadTask().execute();
            return;
        }

        if (config == null) {
            config = new AdConfig();
            config.parse(configData);
        }
        if (config == null || !config.hasAds()) {
            adView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        } else {
            container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse(config.currentLink)));
                }
            });
            // A new Handler bound to the calling thread posts the first rotation immediately.
            handler = new Handler();
            handler.post(updateRunnable);
        }
    }

    /**
     * Downloads the config in the background, joining lines with newlines. It stores the result in
     * AppStore's cache even when a failure leaves it empty, and since an empty string is not null,
     * later loadAds calls parse it instead of fetching again.
     */
    private class ConfigLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... urls) {
            String configData = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(AppStore.getConfigUrl(activity));
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    configData += line + "\n";
                }
            } catch (Exception e) {
                // Any failure yields an empty string, which parse treats as no ads.
                configData = "";
            } finally {
                // Closes the connection's stream, which the reader wraps, on every path.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            AppStore.setConfigJson(configData);
            return configData;
        }

        @Override
        protected void onPostExecute(String config) {
            super.onPostExecute(config);

            if (AdsManager.this.config == null) {
                AdsManager.this.config = new AdConfig();
                AdsManager.this.config.parse(config);
            }

            if (AdsManager.this.config == null || !AdsManager.this.config.hasAds()) {
                adView.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
            } else {
                container.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        activity.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse(AdsManager.this.config.currentLink)));
                    }
                });
                handler = new Handler();
                handler.post(updateRunnable);
            }
        }
    }

    /**
     * Reuses the already parsed config. It shows the container, shows the image for the current
     * tick at once, rewires the click and posts the runnable on a new Handler. Without ads it
     * leaves the views as they are.
     */
    public void resume(){
        if (config != null && config.hasAds()) {
            adView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            config.selectImage(updateCount);
            showAd();

            container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse(config.currentLink)));
                }
            });
            handler = new Handler();
            handler.post(updateRunnable);
        }
    }

    public void stop(){
        if (handler != null) {
            handler.removeMessages(0);
        }
        // resume and loadAds assign a fresh Handler, so a null field here marks the rotation as
        // stopped.
        handler = null;
        Log.i(tag, "stopUpdateThread");
    }
}
