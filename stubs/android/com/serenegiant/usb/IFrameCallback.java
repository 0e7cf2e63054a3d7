// Stand-in for saki4510t UVCCamera's IFrameCallback (stubs/android): receives each preview frame.
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {

    void onFrame(ByteBuffer frame);
}
