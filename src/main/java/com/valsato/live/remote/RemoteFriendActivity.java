/*
 * Runs the helper's side of a live remote assistance session, pairing an RTC video call with a map
 * of the other user's position. onCreate reads the room id and friend name from the intent extras
 * and joins the channel muted. The engine callbacks then decide the outcome: onMuteChanged retries
 * the join or starts a 10 s wait, onRemoteVolume cancels the wait and emits friendJoin, and
 * onVideoSize shows the remote video and unmutes. A socket listener feeds the friend's position
 * into currentLatLng, startNode and city, which the POI, suggestion and route searches read.
 * disconnectAndFinish ends the session from buttons, the back key, the timer or peer callbacks.
 */
package com.valsato.live.remote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.valsato.live.BaseActivity;
import com.valsato.live.R;
import com.valsato.live.adapter.RouteLineAdapter;
import com.valsato.live.adapter.SuggestAdapter;
import com.valsato.live.bean.BDLocationInfo;
import com.valsato.live.bean.SuggestItem;
import com.valsato.live.account.MapHelper;
import com.valsato.live.account.SocketClient;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.listener.PoiSearchListener;
import com.valsato.live.listener.RtcEventListener;
import com.valsato.live.overlay.PoiOverlayManager;
import com.valsato.live.overlay.TransitRouteOverlay;
import com.valsato.live.overlay.WalkingRouteOverlay;
import com.zhy.android.percent.support.PercentRelativeLayout;

import io.agora.rtc.IRtcEngineEventHandler;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <pre>
 *     desc   : 远程实时界面
 * </pre>
 */
@ContentView(R.layout.activity_remote_friend)
public class RemoteFriendActivity extends BaseActivity implements RtcEventListener {
    /**
     * Set to this in onCreate before initMapAndListeners runs, because that method passes it to
     * adapters and dialogs.
     */
    private Context context;
    /**
     * Shown on entering video fullscreen and hidden again on leaving it.
     */
    @ViewInject(R.id.prl_remote_friend_video_control)
    private PercentRelativeLayout videoControlLayout;
    @ViewInject(R.id.prl_remote_friend_fullscreen)
    private PercentRelativeLayout fullscreenLayout;
    /**
     * Hidden while the map-fullscreen checkbox is checked, so the map can take the space.
     */
    @ViewInject(R.id.prl_remote_video)
    private PercentRelativeLayout videoLayout;
    /**
     * This box and fullscreenLightCheckBox are kept in the same state by toggleLight.
     */
    @ViewInject(R.id.cb_remote_friend_light)
    private CheckBox lightCheckBox;
    @ViewInject(R.id.cb_remote_friend_fullscreen_light)
    private CheckBox fullscreenLightCheckBox;
    /**
     * Passed to mapSearchHelper once. showPanorama adds it to panoramaContainer and removes it
     * again.
     */
    @ViewInject(R.id.pv_map_panorama)
    private PanoramaView panoramaView;
    @ViewInject(R.id.rl_map_panoramaP)
    private RelativeLayout panoramaContainer;
    @ViewInject(R.id.iv_map_panorama_refresh)
    private ImageView panoramaRefreshButton;
    @ViewInject(R.id.cb_remote_friend_map_full)
    private CheckBox mapFullCheckBox;
    @ViewInject(R.id.fl_remote_friend_fullscreen)
    private FrameLayout fullscreenContainer;
    /**
     * Moved between videoParent in portrait and fullscreenContainer in landscape. A view can have
     * only one parent at a time.
     */
    @ViewInject(R.id.fl_remote_friend_video)
    private FrameLayout videoContainer;
    @ViewInject(R.id.fl_remote_friend_video_p)
    private RelativeLayout videoParent;
    @ViewInject(R.id.tv_remote_friend_tip)
    private TextView tipText;
    /**
     * roomId comes from the "room" or "key" extra. It is the channel name for every join and the
     * first argument of the friendJoin and light socket emits.
     */
    private String roomId, friendName;
    private CountDownTimer requestTimer;
    private AgoraManager remoteVideoManager;
    /**
     * Counts retries, not attempts. With 3 retries the channel is joined at most four times, and
     * the fourth failure shows the final failure toast.
     */
    private int retryCount = 3;
    /**
     * Last light state sent over the socket. toggleLight compares against it so that mirroring one
     * checkbox onto the other does not send a second emit.
     */
    private boolean lightOn;
    /**
     * Cleared at the start of the setup block in onCreate.
     */
    private boolean firstCreate = true;
    // 百度地图相关
    @ViewInject(R.id.actv_remote_friend_search_input)
    private AutoCompleteTextView searchInput;
    @ViewInject(R.id.cb_remote_friend_search_route)
    private CheckBox searchRouteCheckBox;
    @ViewInject(R.id.rg_route_selector)
    private RadioGroup routeSelector;
    @ViewInject(R.id.lv_route_search_result)
    private ListView routeResultList;
    @ViewInject(R.id.map_remote_friend)
    private MapView mapView;
    private MapHelper mapSearchHelper;
    @ViewInject(R.id.ll_search_result_container)
    private LinearLayout searchResultContainer;
    @ViewInject(R.id.rb_route_walking)
    private RadioButton walkingRadioButton;
    @ViewInject(R.id.rb_route_bus)
    private RadioButton busRadioButton;
    /**
     * Shared backing list of suggestAdapter. The POI and suggestion callbacks clear and refill it
     * in place, and suggestItemClick indexes into it by the clicked position.
     */
    private List<SuggestItem> suggestItems;
    private SuggestAdapter suggestAdapter;
    /**
     * Filled only when a route search returns more than one line. routeItemClick reads the picked
     * entry by position, and a route-mode change clears it.
     */
    private List<RouteLine> routeLines;
    private RouteLineAdapter routeLineAdapter;
    /**
     * Remembered so that reopening route search re-checks the same mode radio.
     */
    private boolean busRouteSelected = false;
    /**
     * Taken from the latest location message. Transit searches and suggestion requests pass it,
     * and the mode listener skips a transit search while it is still null.
     */
    private String city;
    // 当前用户位置
    private LatLng currentLatLng;
    private Marker marker;
    /**
     * startNode follows the friend's latest position. endNode is set by a picked suggestion, a POI
     * detail result or a picked route line.
     */
    private PlanNode startNode, endNode;
    /**
     * Last POI overlay handed over by onOverlay. clearSearchOverlay removes it before each new
     * search so that results do not pile up.
     */
    private PoiOverlayManager poiOverlay;
    private WalkingRouteResult walkingRouteResult;
    private WalkingRouteOverlay walkingRouteOverlay;
    private TransitRouteResult transitRouteResult;
    private TransitRouteOverlay transitRouteOverlay;
    /**
     * inVideoFullscreen and mapFullscreen are read by onKeyDown to decide what the back key undoes
     * first.
     */
    private boolean inVideoFullscreen = false;
    private boolean mapFullscreen = false;

    @Override
    protected void enableReceiver() {
        // Sets the base class's receiverEnabled flag to false for this screen.
        receiverEnabled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 启动后一直保持屏幕点亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Placed before super.onCreate, so map initialisation comes ahead of the base class's own
        // creation steps.
        MapHelper.initMapManager(this);
        super.onCreate(savedInstanceState);
        if (firstCreate) {
            firstCreate = false;
            context = this;
            // The extra holds a JSON text. For example, {"room":"r1","name":"Li"} gives roomId r1
            // and friendName Li, and then the muted channel join starts at once.
            final String data = getIntent().getExtras().getString("notification_extra_data");
            JSONObject jsonData = JSON.parseObject(data);
            if (jsonData.containsKey("room") && data.contains("name")) {
                roomId = jsonData.getString("room");
                friendName = jsonData.getString("name");
                startRemoteConnection();
            } else if (jsonData.containsKey("key") && data.contains("name")) {
                roomId = jsonData.getString("key");
                friendName = jsonData.getString("name");
                startRemoteConnection();
            } else {
                ToastUtil.showToast("获取请求助信息失败");
                // finish() does not return from onCreate, so the timer and listener setup below
                // still runs on this path.
                finish();
            }
            // A single 10 s window: the interval equals the total and onTick does nothing. It is
            // started in onMuteChanged after the muted join and cancelled in onRemoteVolume once
            // the other side is heard, or when the session closes. If it runs out, the request
            // counts as cancelled and the session closes.
            requestTimer = new CountDownTimer(10000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    ToastUtil.showToast("用户请求已取消");
                    disconnectAndFinish();
                }
            };
            // 初始化websocket
            setupLocationListener();
            // 初始化地图助手
            initMapAndListeners();
        }
    }

    /**
     * 初始化地图搜索助手及相关事件
     */
    private void initMapAndListeners() {
        // On a mode change the shown route list is emptied first, so lines of the old type are
        // never drawn with the new overlay class. A new search runs only when both ends are known,
        // and a transit search also needs city.
        routeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 清空相关信息
                routeLines.clear();
                routeLineAdapter.notifyDataSetChanged();
                if (checkedId == R.id.rb_route_bus) {
                    busRouteSelected = true;
                    if (startNode != null && endNode != null && city != null) {
                        mapSearchHelper.searchTransitRoute(startNode, endNode, city);
                    }
                } else {
                    busRouteSelected = false;
                    if (startNode != null && endNode != null) {
                        mapSearchHelper.searchWalkingRoute(startNode, endNode);
                    }
                }
            }
        });
        suggestItems = new ArrayList<>();
        suggestAdapter = new SuggestAdapter(this, suggestItems);
        searchInput.setAdapter(suggestAdapter);
        // With a threshold of 1, the dropdown can open after the first typed character.
        searchInput.setThreshold(1);
        routeLines = new ArrayList<>();
        routeLineAdapter = new RouteLineAdapter(context, routeLines);
        routeResultList.setAdapter(routeLineAdapter);
        mapSearchHelper = new MapHelper(mapView);
        mapSearchHelper = new MapHelper(mapView);
        mapSearchHelper.searchPoi(new PoiSearchListener() {
            @Override
            public void onPoiResult(PoiResult poiResult) {
                // POIs without a name are dropped. The rest are copied as name, address and
                // coordinates, so a later pick can route straight to the coordinates.
                List<SuggestItem> items = new ArrayList<>();
                for (PoiInfo p : poiResult.getAllPoi()) {
                    if (p.name != null) {
                        SuggestItem item = new SuggestItem();
                        item.setName(p.name);
                        item.setAddress(p.address);
                        item.setLatLng(p.location);
                        items.add(item);
                    }
                }
                suggestItems.clear();
                suggestItems.addAll(items);
                suggestAdapter = new SuggestAdapter(context, suggestItems);
                searchInput.setAdapter(suggestAdapter);
                suggestAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchStart() {
                // poi检索没有结果
                ToastUtil.showToast("未找到结果");
            }

            @Override
            public void onSearchEnd() {
                // poi检索对应地点不存在
                ToastUtil.showToast("抱歉，未找到对应地点");
            }

            // The detail result replaces endNode and plans a walking route from the friend's last
            // position, whichever mode radio is checked.
            @Override
            public void onDetailResult(PoiDetailResult poiDetailResult) {
                // poi详情检索完成
                ToastUtil.showToast(poiDetailResult.getName() + ": " + poiDetailResult.getAddress());
                clearRouteOverlays();
                endNode = PlanNode.withLocation(poiDetailResult.location);
                mapSearchHelper.searchWalkingRoute(startNode, endNode);
            }

            @Override
            public void onPoiMore(PoiResult poiResult) {

            }

            @Override
            public void onIndoorResult(PoiIndoorResult poiIndoorResult) {

            }

            @Override
            public void onOverlay(PoiOverlayManager overlayManager) {
                // 接收poi浮层
                clearSearchOverlay();
                poiOverlay = overlayManager;
            }

            @Override
            public void onPoiClick(PoiInfo poiInfo, int position) {

            }
        });
        mapSearchHelper.initSuggestionSearch(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // 转换数据
                List<SuggestItem> items = new ArrayList<>();
                List<SuggestionResult.SuggestionInfo> result = suggestionResult.getAllSuggestions();
                // A null or empty suggestion result leaves the current list and adapter unchanged.
                // Entries without a key are skipped.
                if (result != null && result.size() > 0) {
                    for (SuggestionResult.SuggestionInfo p : result) {
                        if (p.key != null) {
                            SuggestItem item = new SuggestItem();
                            item.setName(p.key);
                            item.setAddress(p.address);
                            item.setLatLng(p.pt);
                            items.add(item);
                        }
                    }
                    suggestItems.clear();
                    suggestItems.addAll(items);
                    suggestAdapter = new SuggestAdapter(context, suggestItems);
                    searchInput.setAdapter(suggestAdapter);
                    suggestAdapter.notifyDataSetChanged();
                }
            }
        });
        mapSearchHelper.initRoutePlanSearch(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                // The result is stored even when it failed. After that the cases are: null shows a
                // toast and stops; an ambiguous address shows a toast and a dialog; no error is
                // handled below; any other error only shows the toast.
                RemoteFriendActivity.this.walkingRouteResult = walkingRouteResult;
                if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastUtil.showToast("抱歉，未找到结果");
                }
                if (walkingRouteResult == null) {
                    return;
                }
                if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    // 起终点或途经点地址有岐义
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("检索地址有歧义，请重新设置。\n可通过getSuggestAddrInfo()接口获得建议查询信息");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
                if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    clearRouteOverlays();
                    // For example, three walking lines fill the list for the user to pick from,
                    // and routeItemClick draws the pick. A single line is drawn at once, and
                    // zoomToSpan fits the map to it.
                    if (walkingRouteResult.getRouteLines().size() > 1) {
                        routeLines.clear();
                        routeLines.addAll(walkingRouteResult.getRouteLines());
                        routeLineAdapter.setType(RouteLineAdapter.Type.WALKING_ROUTE);
                        routeLineAdapter.notifyDataSetChanged();
                    } else if (walkingRouteResult.getRouteLines().size() == 1) {
                        // 直接显示
                        walkingRouteOverlay = new WalkingRouteOverlay(mapSearchHelper.getBaiduMap());
                        walkingRouteOverlay.setData(walkingRouteResult.getRouteLines().get(0));
                        walkingRouteOverlay.addToMap();
                        walkingRouteOverlay.zoomToSpan();
                    } else {
                        Log.d("route result", "结果数<0");
                        return;
                    }
                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
                // Same case flow as the walking handler, but it uses the transit overlay and marks
                // the list as TRANSIT_ROUTE, so the adapter and routeItemClick cast to the right
                // line type.
                RemoteFriendActivity.this.transitRouteResult = transitRouteResult;
                if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastUtil.showToast("抱歉，未找到结果");
                }
                if (transitRouteResult == null) {
                    return;
                }
                if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    // 起终点或途经点地址有岐义
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("检索地址有歧义，请重新设置。\n可通过getSuggestAddrInfo()接口获得建议查询信息");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
                if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    clearRouteOverlays();
                    if (transitRouteResult.getRouteLines().size() > 1) {
                        routeLines.clear();
                        routeLines.addAll(transitRouteResult.getRouteLines());
                        routeLineAdapter.setType(RouteLineAdapter.Type.TRANSIT_ROUTE);
                        routeLineAdapter.notifyDataSetChanged();
                    } else if (transitRouteResult.getRouteLines().size() == 1) {
                        // 直接显示
                        transitRouteOverlay = new TransitRouteOverlay(mapSearchHelper.getBaiduMap());
                        transitRouteOverlay.setData(transitRouteResult.getRouteLines().get(0));
                        transitRouteOverlay.addToMap();
                        transitRouteOverlay.zoomToSpan();
                    } else {
                        Log.d("route result", "结果数<0");
                        return;
                    }
                }
            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke removes the old POI layer first. A non-empty text then searches
                // again: suggestions in city when route search is on, otherwise POIs near the
                // friend within a radius of 500.
                clearSearchOverlay();
                if (s.length() > 0) {
                    if (searchRouteCheckBox.isChecked()) {
                        mapSearchHelper.requestSuggestion(s.toString(), city);
                    } else {
                        mapSearchHelper.searchNearbyPoi(s.toString(), currentLatLng, 500);
                    }
                } else {
                    clearSearchOverlay();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mapSearchHelper.setPanoramaView(panoramaView);
        // The panorama events are received but not acted on.
        mapSearchHelper.setPanoramaListener(new PanoramaViewListener() {
            @Override
            public void onLoadPanoramaBegin() {

            }

            @Override
            public void onLoadPanoramaEnd(String json) {

            }

            @Override
            public void onLoadPanoramaError(String error) {

            }

            @Override
            public void onDescriptionLoadEnd(String json) {

            }

            @Override
            public void onMessage(String message, int type) {

            }

            @Override
            public void onCustomMarkerClick(String key) {

            }

            @Override
            public void onMoveStart() {

            }

            @Override
            public void onMoveEnd() {

            }
        });
        mapSearchHelper.setMiddleImageDefinition();
    }

    /**
     * 清除poi搜索浮层
     */
    public void clearSearchOverlay() {
        // poiOverlay keeps its reference after removal, so a later call hands the same overlay to
        // clearOverlay again.
        if (poiOverlay != null) {
            mapSearchHelper.clearOverlay(poiOverlay);
        }
    }

    /***
     *    使用WebSocket接受当前求助用户的位置消息
     */
    private void setupLocationListener() {
        // The socket is created and connected before the listener is added, and the listener stays
        // registered until onDestroy disconnects.
        SocketClient.createSocket();
        SocketClient.connect();
        // Captured by the listener and grown by one point per message. It is never trimmed, so it
        // keeps the whole track for the session.
        final List<LatLng> locations = new ArrayList<>();
        SocketClient.listen("friendLocation", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The payload's "location" field is itself a JSON string. It is parsed a second
                // time with fastjson into BDLocationInfo.
                org.json.JSONObject jsonObject = (org.json.JSONObject) args[0];
                try {
                    String locationStr = jsonObject.getString("location");
                    BDLocationInfo location = JSON.parseObject(locationStr, BDLocationInfo.class);
                    LogUtil.i(locationStr);
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    startNode = PlanNode.withLocation(currentLatLng);
                    city = location.getCity();
                    locations.add(currentLatLng);
                    int length = locations.size();
                    // The first fix loads the panorama, places the marker, centres the map and
                    // sets zoom 18. Each later fix draws only the newest segment, with width 10:
                    // the third fix, for example, draws from point 2 to point 3, and the marker
                    // then moves.
                    if (length == 1) {
                        mapSearchHelper.showPanorama(currentLatLng);
                        marker = mapSearchHelper.addMarker(currentLatLng);
                        mapSearchHelper.setCenter(locations.get(0));
                        mapSearchHelper.setZoom(18);
                    } else if (length > 1) {
                        // 绘制轨迹
                        mapSearchHelper.drawPolyline(locations.subList(length - 2, length), 10);
                        // 移动标记覆盖物位置
                        mapSearchHelper.moveMarker(marker, currentLatLng);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理用户点击定位按钮
     */
    @Event(R.id.iv_remote_friend_blind_location)
    private void blindLocation(View view) {
        // Does nothing before the first location message has arrived.
        if (currentLatLng != null) {
            mapSearchHelper.setCenter(currentLatLng);
        }
    }

    /**
     * 处理用户点击搜索按键
     */
    @Event(R.id.btn_route_search_button)
    private void searchBtnClick(View view) {
        clearSearchOverlay();
        String keyword = searchInput.getText().toString();
        // Runs the same search as typing, on demand. An empty input does nothing beyond clearing
        // the POI layer.
        if (!TextUtils.isEmpty(keyword)) {
            if (searchRouteCheckBox.isChecked()) {
                mapSearchHelper.requestSuggestion(keyword, city);
            } else {
                mapSearchHelper.searchNearbyPoi(keyword, currentLatLng, 500);
            }
        }
    }

    /**
     * 处理点击了某一条路线事件
     */
    @Event(value = R.id.lv_route_search_result, type = AdapterView.OnItemClickListener.class)
    private void routeItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 在地图上绘制选项结果
        searchRouteCheckBox.setChecked(false);
        // Unchecking the route-search box fires its listener, which hides the result list. The
        // picked line's terminal becomes the new endNode.
        RouteLine item = routeLines.get(position);
        endNode = PlanNode.withLocation(item.getTerminal().getLocation());
        clearRouteOverlays();
        // The cast follows the walking radio. This matches the list contents because a mode change
        // clears routeLines and then reruns the search in the new mode.
        if (walkingRadioButton.isChecked()) {
            walkingRouteOverlay = new WalkingRouteOverlay(mapSearchHelper.getBaiduMap());
            walkingRouteOverlay.setData((WalkingRouteLine) item);
            walkingRouteOverlay.addToMap();
            walkingRouteOverlay.zoomToSpan();
        } else {
            transitRouteOverlay = new TransitRouteOverlay(mapSearchHelper.getBaiduMap());
            transitRouteOverlay.setData((TransitRouteLine) item);
            transitRouteOverlay.addToMap();
            transitRouteOverlay.zoomToSpan();
        }
    }

    /**
     * Removes both route overlays from the map. The fields keep their references until a new route
     * is drawn.
     */
    private void clearRouteOverlays() {
        if (walkingRouteOverlay != null) {
            walkingRouteOverlay.removeFromMap();
        }
        if (transitRouteOverlay != null) {
            transitRouteOverlay.removeFromMap();
        }
    }

    /**
     * 路径查找开关
     */
    @Event(value = R.id.cb_remote_friend_search_route, type = CompoundButton.OnCheckedChangeListener.class)
    private void routeSearchBtnCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 如果是查找路径，显示路径查找结果
        if (isChecked) {
            searchResultContainer.setVisibility(View.VISIBLE);
            // RadioGroup.check fires the mode listener only when the checked id changes. Reopening
            // route search in the same mode therefore does not search again.
            int checkId = R.id.rb_route_walking;
            if (busRouteSelected) {
                checkId = R.id.rb_route_bus;
            }
            routeSelector.check(checkId);
            // Clears the POI suggestions so that they do not stay in the dropdown once route
            // search is on.
            suggestItems.clear();
            suggestAdapter.notifyDataSetChanged();
        } else {
            searchResultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 处理搜索结果中的某一项
     */
    @Event(value = R.id.actv_remote_friend_search_input, type = AdapterView.OnItemClickListener.class)
    private void suggestItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An item with coordinates plans a route in the selected mode. One without coordinates
        // starts a nearby POI search by its name, and picking a result of that search can then
        // route.
        LatLng latLng = suggestItems.get(position).getLatLng();
        if (latLng != null) {
            endNode = PlanNode.withLocation(latLng);
            if (busRadioButton.isChecked()) {
                mapSearchHelper.searchTransitRoute(startNode, endNode, city);
            } else {
                mapSearchHelper.searchWalkingRoute(startNode, endNode);
            }
        } else {
            mapSearchHelper.searchNearbyPoi(suggestItems.get(position).getName(), currentLatLng, 500);
        }
    }

    /**
     * 启动远程连接
     */
    private void startRemoteConnection() {
        // 使用agora连接视频
        remoteVideoManager = new AgoraManager(context);
        remoteVideoManager.init(this);
        remoteVideoManager.configureEngine(false, false);
        remoteVideoManager.setupLocalView(null, false);
        remoteVideoManager.joinChannelMuted(roomId, true);
    }

    /**
     * Both the charge-call and the call-off controls end the session the same way.
     */
    @Event({R.id.tv_remote_friend_charge_call, R.id.tv_remote_friend_call_off})
    private void callOff(View view) {
        disconnectAndFinish();
    }

    /**
     * 关闭远程连接并退出当前Activity
     */
    private void disconnectAndFinish() {
        // Cancelling first stops a pending 10 s timeout from firing after the session is gone.
        requestTimer.cancel();
        // remoteVideoManager stays null when the extras had no room id. destroy runs on its own
        // thread, and finish does not wait for it.
        if (remoteVideoManager != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    remoteVideoManager.destroy();
                }
            }).start();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location listener holds this screen; it goes with the socket.
        SocketClient.disconnect();
    }

    @Override
    public void onVideoSize(int uid, int width, int height, int elapsed) {
        analyticsTracker.trackVolunteerConnect();
        remoteVideoManager.setupRemoteView(videoContainer, uid);
        remoteVideoManager.muteLocalAudio(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipText.setText(R.string.connect_waiting);
                tipText.setVisibility(View.GONE);
                lightCheckBox.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRemoteVolume(int uid, int volume) {
        requestTimer.cancel();
        SocketClient.emit("friendJoin", roomId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipText.setText("等待视频缓冲...");
            }
        });
    }

    @Override
    public void onAudioState(int state) {

    }

    @Override
    public void onMuteChanged(boolean muted) {
        // An unmuted report is handled as a failed join and triggers another muted join while
        // retries remain. For example, with retryCount at 1 one more join is made; at 0 only the
        // failure toast is shown.
        if (!muted) {
            if (retryCount > 0) {
                ToastUtil.showToast("连接失败,正在重试!");
                remoteVideoManager.joinChannelMuted(roomId, true);
                retryCount--;
            } else {
                ToastUtil.showToast("连接失败!");
            }
        } else {
            // The muted join succeeded: the 10 s wait starts, local audio stays muted and the
            // waiting tip is shown.
            requestTimer.start();
            remoteVideoManager.muteLocalAudio(true);
            // 提示等待对方接收请求
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tipText.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onNetworkQuality(int quality, int rxQuality) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast("求助用户已挂断");
            }
        });
        disconnectAndFinish();
    }

    @Override
    public void onUserOffline(int uid) {
        disconnectAndFinish();
    }

    @Event(R.id.fl_remote_friend_video)
    private void videoFullscreen(View view) {
        enterVideoFullscreen();
    }

    /**
     * Forces landscape and shows the fullscreen layers before moving videoContainer into
     * fullscreenContainer.
     */
    private void enterVideoFullscreen() {
        inVideoFullscreen = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullscreenLayout.setVisibility(View.VISIBLE);
        videoControlLayout.setVisibility(View.VISIBLE);
        videoParent.removeView(videoContainer);
        while (videoContainer.getParent() != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // addView needs the container to have no parent. It was detached from videoParent just
        // above.
        fullscreenContainer.addView(videoContainer);
    }

    @Event(R.id.fl_remote_friend_fullscreen)
    private void videoOutFullscreen(View view) {
        exitVideoFullscreen();
    }

    /**
     * Reverses enterVideoFullscreen. It forces portrait, moves videoContainer back into
     * videoParent, and only then hides the fullscreen layers.
     */
    private void exitVideoFullscreen() {
        inVideoFullscreen = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreenContainer.removeView(videoContainer);
        while (videoContainer.getParent() != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        videoParent.addView(videoContainer);
        videoControlLayout.setVisibility(View.GONE);
        fullscreenLayout.setVisibility(View.GONE);
    }

    @Event(value = R.id.cb_remote_friend_map_full, type = CompoundButton.OnCheckedChangeListener.class)
    private void mapFullscreen(CompoundButton buttonView, boolean isChecked) {
        // The flag lets onKeyDown undo map fullscreen by unchecking the box, which runs this
        // method again with false.
        mapFullscreen = isChecked;
        if (isChecked) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Event(value = {R.id.cb_remote_friend_light, R.id.cb_remote_friend_fullscreen_light}, type = CompoundButton.OnCheckedChangeListener.class)
    private void toggleLight(CompoundButton buttonView, boolean isChecked) {
        // light on
        if (lightOn != isChecked) {
            // Setting the other box fires this listener again, but it then finds lightOn already
            // equal and does nothing. For example, checking the small box sets lightOn to true,
            // emits light with 1 and checks the fullscreen box, with no second emit.
            lightOn = isChecked;
            SocketClient.emit("light", roomId, lightOn ? 1 : 0);
            if (buttonView.getId() == R.id.cb_remote_friend_light) {
                fullscreenLightCheckBox.setChecked(isChecked);
            } else {
                lightCheckBox.setChecked(isChecked);
            }
        }
    }

    @Event(value = R.id.cb_remote_friend_map_panorama, type = CompoundButton.OnCheckedChangeListener.class)
    private void showPanorama(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            panoramaContainer.setVisibility(View.VISIBLE);
            panoramaRefreshButton.setVisibility(View.VISIBLE);
            // Unchecking removes all child views, so panoramaView is added back only when the
            // container is empty. Adding it while it already has a parent would throw.
            if (panoramaContainer.getChildCount() <= 0) {
                panoramaContainer.addView(panoramaView);
            }
            if (currentLatLng != null) {
                mapSearchHelper.showPanorama(currentLatLng);
            }
        } else {
            panoramaContainer.setVisibility(View.GONE);
            panoramaRefreshButton.setVisibility(View.GONE);
            panoramaContainer.removeAllViews();
        }
    }

    @Event(R.id.iv_map_panorama_refresh)
    private void panoramaRefresh(View view) {
        if (currentLatLng != null) {
            mapSearchHelper.showPanorama(currentLatLng);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientation branches take no action. The layout switch is done in
        // enterVideoFullscreen and exitVideoFullscreen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back undoes one layer per press: map fullscreen first, then video fullscreen, and ends
        // the session only when neither is active. Returning true stops the default back handling
        // from also finishing the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mapFullscreen) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mapFullCheckBox.setChecked(false);
                    }
                });
            } else if (inVideoFullscreen) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exitVideoFullscreen();
                    }
                });
            } else {
                disconnectAndFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These engine callbacks are left empty. This screen does not react to them.
     */
    @Override
    public void onUserMuted(int uid, boolean muted) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onLeaveStats(IRtcEngineEventHandler.RtcStats stats) {

    }
}
