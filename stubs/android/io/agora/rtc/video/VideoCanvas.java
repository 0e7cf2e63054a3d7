// Stand-in for Agora RTC 3.x's VideoCanvas (stubs/android): the view a local or remote user's video is drawn in (nothing is drawn here).
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
