/*
 * Debounces touch pad clicks before passing keys on: onKeyData forwards every key to onKeyEvent,
 * except a click that comes within minClickTime of the last accepted click, which is consumed.
 */
package com.valsato.sdk.tp;

import com.valsato.sdk.bean.TPEnableData;

public abstract class SimpleTouchPadListener implements ITouchPadListener {

    /**
     * Static, so every listener shares it; each constructor given an interval overwrites it for
     * all instances.
     */
    private static long minClickTime = 100;
    private long currentClickTime = 0;

    public SimpleTouchPadListener(long clickInterval) {
        minClickTime = clickInterval;
    }

    public SimpleTouchPadListener() {
    }

    @Override
    public final boolean onKeyData(TPEnableData tpEnableData) {
        if (tpEnableData.getKey() == KEY_CLICK) {
            // 点击间隔小于最小点击时间时忽略
            long nowTime = System.currentTimeMillis();
            // Returning true marks the early click as handled; currentClickTime stays at the last
            // accepted click.
            if (nowTime - currentClickTime < minClickTime) {
                return true;
            }
            currentClickTime = nowTime;
            return onKeyEvent(KEY_CLICK);
        } else {
            return onKeyEvent(tpEnableData.getKey());
        }
    }

    @Override
    public abstract boolean onKeyEvent(int key);
}
