// Stand-in for Agora RTC 3.x's IVideoFrameConsumer (stubs/android): takes the frames of an app-supplied video source.
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {

    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);
}
