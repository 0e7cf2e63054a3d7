// Stand-in for Agora RTC 3.x's Constants (stubs/android): the reasons and error codes the stand-in engine reports.
package io.agora.rtc;

public class Constants {

    public static final int USER_OFFLINE_QUIT = 0;
    public static final int USER_OFFLINE_DROPPED = 1;

    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_NOT_INITIALIZED = 7;
    public static final int ERR_JOIN_CHANNEL_REJECTED = 17;
}
