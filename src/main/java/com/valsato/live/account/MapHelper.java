/*
 * Wraps a Baidu MapView and its BaiduMap with helpers for camera moves, overlays, POI, suggestion
 * and route searches, and street panoramas. Each search kind has an init method that creates the
 * search object and attaches a listener. The matching request method does nothing until that init
 * has run. Camera changes all go through one MapStatus.Builder, so a separately set target and
 * zoom build up into each new status. The static BMapManager is created once and shared by every
 * helper.
 */
package com.valsato.live.account;

import android.content.Context;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.valsato.live.R;
import com.valsato.live.listener.PoiSearchListener;
import com.valsato.live.overlay.OverlayManager;
import com.valsato.live.overlay.PoiOverlayManager;

import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class MapHelper {
    // 百度地图
    private BaiduMap baiduMap;
    private MapView mapView;
    /**
     * Replaced on every initPoiSearch call, so searchNearbyPoi always goes to the most recently
     * attached listener.
     */
    private PoiSearch poiSearch;

    /**
     * Keeps the last target and the last zoom. After setCenter(a) and then setZoom(15), the map
     * animates to a at zoom 15, and a later setCenter(b) keeps zoom 15.
     */
    private final MapStatus.Builder statusBuilder;

    /**
     * Static, so initMapManager builds it once; later calls return the same manager and ignore the
     * listener they pass.
     */
    private static BMapManager mapManager;

    /**
     * The scale bar and zoom buttons start hidden; setScaleControlVisible and
     * setZoomControlsVisible can show them again.
     */
    public MapHelper(MapView view) {
        mapView = view;
        baiduMap = view.getMap();
        // 比例尺
        mapView.showScaleControl(false);
        // 缩放图标
        mapView.showZoomControls(false);
        statusBuilder = new MapStatus.Builder();
    }

    public void setCenter(LatLng center) {
        statusBuilder.target(center);
        // animateMapStatus moves the camera with an animation rather than jumping to the new
        // status.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
    }

    public void setZoom(float zoom) {
        statusBuilder.zoom(zoom);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
    }

    public void setScaleControlVisible(boolean visible) {
        mapView.showScaleControl(visible);
    }

    public void setZoomControlsVisible(boolean visible) {
        mapView.showZoomControls(visible);
    }

    /**
     * Picks the colour from the optional colours. With none it uses 0xaaFF0000, ARGB red with
     * partial alpha. With one it uses that colour. With two or more it uses the first as the base
     * colour and passes the whole list as colour values; for example, colours a and b give colour
     * a plus values [a, b].
     */
    public Polyline drawPolyline(List<LatLng> points, int width, Integer ... allColors) {
        int color = allColors.length >= 1 ? allColors[0] : 0xaaFF0000;
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(width)
                .color(color)
                .points(points);
        if (allColors.length > 1) {
            polylineOptions.colorsValues(Arrays.asList(allColors));
        }
        // The cast holds because addOverlay builds the overlay type that matches its options, here
        // a polyline.
        return (Polyline) baiduMap.addOverlay(polylineOptions);
    }

    public Marker addMarker(LatLng latLng) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
        return addMarker(latLng, bitmap);
    }

    /**
     * The marker sits at z-index 9 and can be dragged by the user; callers keep the returned
     * Marker to reposition it with moveMarker.
     */
    public Marker addMarker(LatLng latLng, BitmapDescriptor descriptor) {
        MarkerOptions options = new MarkerOptions().position(latLng)
                .icon(descriptor)
                .zIndex(9)
                .draggable(true);
        return (Marker) baiduMap.addOverlay(options);
    }

    public void moveMarker(Marker marker, LatLng latLng) {
        marker.setPosition(latLng);
    }

    /**
     * Only attaches the listener, with result overlays enabled; the search itself is started by
     * searchNearbyPoi.
     */
    public void searchPoi(final PoiSearchListener listener) {
        initPoiSearch(true, listener);
    }

    public void initPoiSearch(final boolean withOverlay, final PoiSearchListener listener) {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // A null or not-found result calls onSearchStart and returns, so no result or
                // overlay callback follows.
                if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    if (listener != null) {
                        listener.onSearchStart();
                    }
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (listener != null) {
                        listener.onPoiResult(result);
                    }
                    if (withOverlay) {
                        // Each marker click forwards the tapped POI and its index to the listener,
                        // then requests that POI's details by uid; the answer arrives in
                        // onGetPoiDetailResult below.
                        PoiOverlayManager overlayManager = new PoiOverlayManager(baiduMap) {
                            @Override
                            public boolean onPoiMarkerClick(int index) {
                                super.onPoiMarkerClick(index);
                                PoiInfo info = getPoiResult().getAllPoi().get(index);
                                if (listener != null) {
                                    listener.onPoiClick(info, index);
                                }
                                poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(info.uid));
                                return true;
                            }
                        };
                        // Replaces any earlier marker click listener, so only markers from the
                        // latest result react to taps.
                        baiduMap.setOnMarkerClickListener(overlayManager);
                        overlayManager.setPoiResult(result);
                        overlayManager.showOverlays();
                        if (listener != null) {
                            listener.onOverlay(overlayManager);
                        }
                    }
                } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                    if (listener != null) {
                        listener.onPoiMore(result);
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                // Any detail error ends with onSearchEnd; a success goes to onDetailResult
                // instead.
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    if (listener != null) {
                        listener.onSearchEnd();
                    }
                } else if (listener != null) {
                    listener.onDetailResult(result);
                }
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult result) {
                if (listener != null) {
                    listener.onIndoorResult(result);
                }
            }
        });
    }

    /**
     * Asks for the first page (0) of matches within the radius around center, nearest first. It is
     * a no-op until initPoiSearch has created the search.
     */
    public void searchNearbyPoi(String keyword, LatLng center, int radius) {
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.keyword(keyword);
        option.sortType(PoiSortType.distance_from_near_to_far);
        option.location(center);
        option.radius(radius);
        option.pageNum(0);
        if (poiSearch != null) {
            poiSearch.searchNearby(option);
        }
    }

    private SuggestionSearch suggestionSearch;
    /**
     * Must run before requestSuggestion, which otherwise does nothing; results go straight to the
     * given listener.
     */
    public void initSuggestionSearch(final OnGetSuggestionResultListener listener) {
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(listener);
    }

    public void requestSuggestion(String keyword, String city) {
        if (suggestionSearch != null) {
            suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(city));
        }
    }

    private RoutePlanSearch routeSearch;
    /**
     * Must run before either route search; walking and transit results both go to this one
     * listener.
     */
    public void initRoutePlanSearch(final OnGetRoutePlanResultListener listener) {
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(listener);
    }

    public void searchWalkingRoute(PlanNode from, PlanNode to) {
        if (routeSearch != null) {
            routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(from).to(to));
        }
    }

    /**
     * Transit planning also needs the city name, unlike walking.
     */
    public void searchTransitRoute(PlanNode from, PlanNode to, String city) {
        if (routeSearch != null) {
            routeSearch.transitSearch((new TransitRoutePlanOption()).from(from).city(city).to(to));
        }
    }

    /**
     * Removes only the overlays held by the given manager, such as the one handed to onOverlay;
     * other map overlays stay.
     */
    public void clearOverlay(OverlayManager overlayManager) {
        overlayManager.clearOverlays();
    }

    public BaiduMap getBaiduMap() {
        return baiduMap;
    }

    /**
     * Uses the application context so the shared static manager does not keep an Activity alive.
     */
    public static BMapManager initMapManager(Context context, MKGeneralListener listener) {
        if (mapManager == null) {
            mapManager = new BMapManager(context.getApplicationContext());
            mapManager.init(listener);
        }
        return mapManager;
    }

    public static BMapManager initMapManager(Context context) {
        // The default listener only logs: permission state 0 is logged as key success, and any
        // other value is logged with the error code.
        return initMapManager(context, new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int i) {
                if (i != 0) {
                    LogUtil.i("请在AndoridManifest.xml中输入正确的授权Key," +
                            "并检查您的网络连接是否正常！error: " + i );
                } else {
                    LogUtil.i("百度地图授权key认证成功" );
                }
            }
        });
    }

    /**
     * Optional; every panorama method below is a no-op until a view is set.
     */
    private PanoramaView panoramaView;
    public void setPanoramaView(PanoramaView panoramaView) {
        this.panoramaView = panoramaView;
    }

    public void setPanoramaListener(PanoramaViewListener listener) {
        if (panoramaView != null) {
            panoramaView.setPanoramaViewListener(listener);
        }
    }

    /**
     * Takes longitude before latitude, the reverse of LatLng's field order.
     */
    public void setPanorama(double longitude, double latitude, int radius) {
        if (panoramaView != null) {
            panoramaView.setPanorama(longitude, latitude, radius);
        }
    }

    public void setPanoramaLocation(LatLng latLng, int radius) {
        setPanorama(latLng.longitude, latLng.latitude, radius);
    }

    public void showPanorama(LatLng latLng) {
        // Uses a fixed radius of 2 for the panorama lookup.
        setPanoramaLocation(latLng, 2);
    }

    private void setPanoramaDefinition(PanoramaView.ImageDefinition definition) {
        if (panoramaView != null) {
            panoramaView.setPanoramaImageLevel(definition);
        }
    }

    /**
     * 设置图片类型为中
     */
    public void setMiddleImageDefinition() {
        setPanoramaDefinition(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
    }
}
