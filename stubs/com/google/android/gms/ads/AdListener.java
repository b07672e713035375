// Stand-in for the ad service's listener: empty callbacks for the screens to override.
package com.google.android.gms.ads;

public class AdListener {
    /** An ad has loaded. */
    public void a() {
    }

    /** The shown ad was closed. */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
