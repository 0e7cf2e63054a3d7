// Stand-in for ShareSDK's ShareSDK (stubs/android): hands out one Platform per platform name; nothing reaches a real platform.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /**
     * Test hook: forgets every platform with its account, sign-in and recorded shares.
     */
    public static synchronized void reset() {
        PLATFORMS.clear();
    }
}
