// Stand-in for the Baidu Map SDK's DrivingRouteLine (stubs/android): type only; no search makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<RouteStep> {
    private int lightNum;
    private int congestionDistance;

    /**
     * Always 0 here, as nothing sets it; the SDK reports the traffic lights along the route.
     */
    public int getLightNum() {
        return lightNum;
    }

    public int getCongestionDistance() {
        return congestionDistance;
    }
}
