/*
 * Integer codes for the screen mode that ScreenManager.getSyncScreenType reports.
 */
package com.valsato.sdk.screen;

public final class ScreenValues {
        public static final class Type {
            public final static int NONE = 1;
            public final static int SYNC = 2;
            public final static int ASYNC = 3;
        }
    }
