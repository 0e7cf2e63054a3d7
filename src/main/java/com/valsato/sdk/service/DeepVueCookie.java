/*
 * Record kept with each registered control callback; the package is fixed at creation, and the
 * active flag can change and starts false.
 */
package com.valsato.sdk.service;

/**
 * Cookie of a registered control callback: the app's package and whether that app is in front.
 */
public class DeepVueCookie {

    private final String mPkg;
    private boolean mActive;

    public DeepVueCookie(String pkg) {
        mPkg = pkg;
    }

    public String getPkg() {
        return mPkg;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }
}
