// Stand-in for Agora RTC 3.x's IVideoSource (stubs/android): a video source the app supplies; the engine gives it a consumer for its frames.
package io.agora.rtc.mediaio;

public interface IVideoSource {

    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();
}
