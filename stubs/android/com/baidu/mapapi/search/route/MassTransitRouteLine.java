// Stand-in for the Baidu Map SDK's MassTransitRouteLine (stubs/android): type only; no search makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class MassTransitRouteLine extends RouteLine<RouteStep> {
    private String arriveTime;
    private double price;

    public String getArriveTime() {
        return arriveTime;
    }

    /**
     * Always 0 here, as nothing sets it; the SDK gives the route's fare.
     */
    public double getPrice() {
        return price;
    }
}
