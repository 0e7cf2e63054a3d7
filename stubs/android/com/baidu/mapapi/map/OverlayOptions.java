// Stand-in for the Baidu Map SDK's OverlayOptions (stubs/android): base of the overlay option classes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay toOverlay();
}
