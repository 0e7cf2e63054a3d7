// Stand-in for Agora RTC 3.x's MediaIO (stubs/android): the pixel format of a frame handed to the engine.
package io.agora.rtc.mediaio;

public class MediaIO {

    public enum PixelFormat {
        NV21(3);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
