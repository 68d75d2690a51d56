// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android): sends nothing, logs
// each hit and keeps the last one.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private String mScreenName;
    private Map<String, String> mLastHit;

    /**
     * The screen name is sent with every later hit, under "&cd".
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        mLastHit = hit;
        Log.i(TAG, "hit " + hit);
    }

    /**
     * The last hit sent, or null before the first one.
     */
    public Map<String, String> getLastHit() {
        return mLastHit;
    }
}
