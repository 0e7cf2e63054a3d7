/*
 * Tells whether a touch falls outside an EditText by comparing the event's X and Y with the view's
 * window location and size.
 */
package com.valsato.live.account;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class TouchUtil {
    public static boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. A null
            // view or a view that is not an EditText always gives false.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
