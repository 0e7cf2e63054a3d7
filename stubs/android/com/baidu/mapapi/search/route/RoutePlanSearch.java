// Stand-in for the Baidu Map SDK's RoutePlanSearch (stubs/android): straight-line routes whose
// distance and duration come from the coordinates (walking 4 km/h, bus 20 km/h); bus routes ride one
// line of the POI data file's stops (see PoiStore). Results reach the listener later on the main looper.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK instead asks Baidu's online route service, whose routes follow roads and real bus lines
 * with its own distances and times; this stub never contacts a service.
 */
public class RoutePlanSearch {
    private static final double WALK_SPEED = 4000 / 3600.0;
    private static final double BUS_SPEED = 20000 / 3600.0;

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** One straight walk. Without a start or end nothing is searched (false). */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (option.from == null || option.to == null) {
            return false;
        }
        WalkingRouteLine line = new WalkingRouteLine();
        complete(line, option.from.location, option.to.location, Collections.singletonList(
                leg(new WalkingRouteLine.WalkingStep(), option.from.location, option.to.location, WALK_SPEED)));
        final WalkingRouteResult result = new WalkingRouteResult();
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.lines = Collections.singletonList(line);
        final OnGetRoutePlanResultListener target = listener;
        PoiStore.deliver(new Runnable() {
            @Override
            public void run() {
                target.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    /**
     * One route per bus line with stops in the city (any city when null): walk to the line's stop
     * nearest the start, ride to its stop nearest the end, walk on. Lines whose two stops are the
     * same are left out. Without a start or end nothing is searched (false).
     */
    public boolean transitSearch(TransitRoutePlanOption option) {
        if (option.from == null || option.to == null) {
            return false;
        }
        LatLng from = option.from.location;
        LatLng to = option.to.location;
        Map<String, List<PoiStore.Place>> stops = new LinkedHashMap<>();
        for (PoiStore.Place place : PoiStore.places()) {
            if (place.location != null && (option.city == null || option.city.equals(place.city))) {
                for (String busLine : place.lines) {
                    if (!stops.containsKey(busLine)) {
                        stops.put(busLine, new ArrayList<PoiStore.Place>());
                    }
                    stops.get(busLine).add(place);
                }
            }
        }
        List<TransitRouteLine> lines = new ArrayList<>();
        for (Map.Entry<String, List<PoiStore.Place>> entry : stops.entrySet()) {
            LatLng on = nearest(entry.getValue(), from);
            LatLng off = nearest(entry.getValue(), to);
            if (on != off) {
                VehicleInfo vehicle = new VehicleInfo();
                vehicle.setTitle(entry.getKey());
                TransitRouteLine.TransitStep ride = leg(new TransitRouteLine.TransitStep(), on, off, BUS_SPEED);
                ride.setStepType(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE);
                ride.setVehicleInfo(vehicle);
                TransitRouteLine line = new TransitRouteLine();
                complete(line, from, to, Arrays.asList(walk(from, on), ride, walk(off, to)));
                lines.add(line);
            }
        }
        Collections.sort(lines, new Comparator<TransitRouteLine>() {
            @Override
            public int compare(TransitRouteLine a, TransitRouteLine b) {
                return a.getDuration() - b.getDuration();
            }
        });
        final TransitRouteResult result = new TransitRouteResult();
        result.error = lines.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        result.lines = lines.isEmpty() ? null : lines;
        final OnGetRoutePlanResultListener target = listener;
        PoiStore.deliver(new Runnable() {
            @Override
            public void run() {
                target.onGetTransitRouteResult(result);
            }
        });
        return true;
    }

    private static LatLng nearest(List<PoiStore.Place> places, LatLng point) {
        PoiStore.Place best = places.get(0);
        for (PoiStore.Place place : places) {
            if (PoiStore.distance(point, place.location) < PoiStore.distance(point, best.location)) {
                best = place;
            }
        }
        return best.location;
    }

    private static TransitRouteLine.TransitStep walk(LatLng from, LatLng to) {
        TransitRouteLine.TransitStep step = leg(new TransitRouteLine.TransitStep(), from, to, WALK_SPEED);
        step.setStepType(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING);
        return step;
    }

    private static <T extends RouteStep> T leg(T step, LatLng from, LatLng to, double metresPerSecond) {
        int distance = (int) Math.round(PoiStore.distance(from, to));
        step.setDistance(distance);
        step.setDuration((int) Math.round(distance / metresPerSecond));
        step.setWayPoints(Arrays.asList(from, to));
        return step;
    }

    private static <T extends RouteStep> void complete(RouteLine<T> line, LatLng from, LatLng to, List<T> steps) {
        int distance = 0;
        int duration = 0;
        for (T step : steps) {
            distance += step.getDistance();
            duration += step.getDuration();
        }
        line.setStarting(RouteNode.location(from));
        line.setTerminal(RouteNode.location(to));
        line.setDistance(distance);
        line.setDuration(duration);
        line.setSteps(steps);
    }
}
