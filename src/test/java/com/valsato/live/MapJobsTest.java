/*
 * Drives RemoteFriendActivity under Robolectric as the helper's side of a call. Each test opens
 * the screen from a notification payload. A second RtcEngine party then joins the same channel,
 * which brings the screen into the socket room. Positions are pushed with SocketClient.emit, and
 * the test checks the BaiduMap's overlays and map status, toasts and views. The helpers share the
 * controller, screen and map fields that open sets, and helperJoins must run before position,
 * because position emits into the room the screen joined. Idling the main looper after typing,
 * clicking or picking lets posted work finish before the assertions read the map.
 */
package com.valsato.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.valsato.live.account.SocketClient;
import com.valsato.live.remote.RemoteFriendActivity;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The helper's map on RemoteFriendActivity: the blind user's positions come over the socket relay
 * once the helper joined the room; searches run over stubs' POI data file (Beijing, Wangfujing).
 */
public class MapJobsTest extends AppTestBase {
    /**
     * Reassigned by every open call, so these fields always refer to the last screen opened; the
     * test that opens twice relies on that.
     */
    private ActivityController<RemoteFriendActivity> controller;
    private RemoteFriendActivity screen;
    /**
     * The BaiduMap behind the screen's map view; every overlay and map status assertion reads it.
     */
    private BaiduMap map;

    /** The helper accepts: the screen joins the video room, the blind user is there, so it joins the socket room. */
    private void helperJoins(String room) throws Exception {
        // The room goes into the notification JSON under key; another test shows that a missing
        // key closes the screen and that a room field is accepted instead.
        open("{\"name\":\"小明\",\"key\":\"" + room + "\"}");
        // A second party named blind joins the same channel, which is what makes the screen join
        // the socket room; the empty handler ignores every callback.
        RtcEngine.create(app, "blind", new IRtcEngineEventHandler() {
        }).joinChannel(null, room, null, 0);
        // A relay count of 1 confirms the screen's single member is in the socket room before any
        // position is sent.
        await(() -> relay.roomSize(room) == 1);
    }

    private void open(String notification) {
        // The JSON travels in the notification_extra_data extra, which the screen reads when it is
        // created.
        Intent intent = new Intent(app, RemoteFriendActivity.class).putExtra("notification_extra_data", notification);
        // setup drives the activity through create, start, resume and visible, so the map view
        // exists when it is looked up below.
        controller = Robolectric.buildActivity(RemoteFriendActivity.class, intent).setup();
        screen = controller.get();
        map = ((MapView) screen.findViewById(R.id.map_remote_friend)).getMap();
    }

    /**
     * The blind user's phone reports a position in Beijing, as RemoteBlindActivity sends it. The screen takes it on
     * the socket's thread: the first ends with zoom 18, each later one with moving the user's marker.
     */
    private void position(String room, double latitude, double longitude) {
        // Read before emitting: an empty overlay list means no marker exists yet, so this report
        // is the first.
        boolean first = map.getOverlays().isEmpty();
        // The payload carries latitude, longitude and city as JSON, sent to this room on the
        // friendLocation event.
        SocketClient.emit("friendLocation", room,
                "{\"latitude\":" + latitude + ",\"longitude\":" + longitude + ",\"city\":\"北京市\"}");
        // Built with the same double-to-string concatenation as at, so the two compare equal;
        // 39.914 and 116.4112 give 39.914,116.4112.
        String point = latitude + "," + longitude;
        // The screen handles the report off the test thread, so this waits: the first report
        // counts as done once zoom is 18, and later ones once overlay 0, cast to Marker, sits at
        // the new point.
        await(() -> first ? map.getMapStatus().zoom == 18
                : point.equals(at(((Marker) map.getOverlays().get(0)).getPosition())));
    }

    private <T extends Overlay> List<T> overlays(Class<T> type) {
        // Keeps only the overlays of one type, in list order, so index 0 is the earliest of that
        // type.
        return map.getOverlays().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private static String at(LatLng point) {
        // Plain double concatenation: 39.9128 and 116.4105 give 39.9128,116.4105, and 116.411
        // prints without trailing zeros.
        return point.latitude + "," + point.longitude;
    }

    private static String text(View row, int id) {
        // Reads one TextView inside an adapter row; the route list's name, time and distance cells
        // are read this way.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void type(String text) {
        ((TextView) screen.findViewById(R.id.actv_remote_friend_search_input)).setText(text);
        // Idling the main looper runs the work the text change posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBlindUsersTrackIsDrawnAndTheLocateButtonRecentres() throws Exception {
        helperJoins("track");
        position("track", 39.9128, 116.4105);
        // After one report the only marker is the user's; the reference is kept to show it is
        // moved, not replaced.
        Marker user = overlays(Marker.class).get(0);
        assertEquals("39.9128,116.4105", at(user.getPosition()));
        assertEquals("39.9128,116.4105", at(map.getMapStatus().target));
        assertEquals(18f, map.getMapStatus().zoom, 0);
        PanoramaView panorama = screen.findViewById(R.id.pv_map_panorama);
        // The street view follows the first position as well.
        assertEquals(39.9128, panorama.getPanoramaLatitude(), 0);

        // Three reports give two track segments, the second running from the second point to the
        // third, so each later report adds one line from the previous position.
        position("track", 39.914, 116.4112);
        position("track", 39.915, 116.412);
        List<Polyline> track = overlays(Polyline.class);
        assertEquals(2, track.size());
        assertEquals("39.914,116.4112", at(track.get(1).getPoints().get(0)));
        assertEquals("39.915,116.412", at(track.get(1).getPoints().get(1)));
        // Still one marker, the same object, now at the newest position.
        assertEquals(1, overlays(Marker.class).size());
        assertEquals("39.915,116.412", at(user.getPosition()));

        // Moving the map to 0,0 first shows that the locate button recentres on the last reported
        // position.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(0, 0)).build()));
        click(screen.findViewById(R.id.iv_remote_friend_blind_location));
        assertEquals("39.915,116.412", at(map.getMapStatus().target));
    }

    private List<Marker> placeMarkers() {
        // Keeps markers whose icon has an asset name, which the numbered place icons have and the
        // user's marker, going by the counts below, does not.
        return overlays(Marker.class).stream().filter(m -> m.getIcon().getAssetName() != null)
                .collect(Collectors.toList());
    }

    @Test
    public void nearbySearchNumbersTheClosestPlacesAndTappingOneRoutesThere() throws Exception {
        helperJoins("nearby");
        position("nearby", 39.9128, 116.4105);
        type("餐厅"); // 12 restaurants within 500 m
        List<Marker> places = placeMarkers();
        assertEquals(10, places.size());
        assertEquals("Icon_mark1.png", places.get(0).getIcon().getAssetName());
        assertEquals("Icon_mark10.png", places.get(9).getIcon().getAssetName());
        assertEquals("39.9128,116.411", at(places.get(0).getPosition()));

        // performMarkerClick returns true because a listener took the tap; the toast then names
        // the place, and a walking line runs from the user's position to it.
        assertTrue(map.performMarkerClick(places.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("全聚德(王府井店): 王府井大街9号", ShadowToast.getTextOfLatestToast());
        List<LatLng> walk = overlays(Polyline.class).get(0).getPoints();
        assertEquals("39.9128,116.4105", at(walk.get(0)));
        assertEquals("39.9128,116.411", at(walk.get(1)));

        // Searching again with the same text still leaves ten markers, so the old set is replaced
        // rather than added to.
        click(screen.findViewById(R.id.btn_route_search_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, placeMarkers().size());
        // With nothing in range, the toast reports no result and the earlier markers are cleared.
        type("博物馆"); // the museums are farther than 500 m
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
        assertTrue(placeMarkers().isEmpty());
    }

    /** The user picks a suggestion from the dropdown (the input method's completion path). */
    private void pick(int position) {
        AutoCompleteTextView input = screen.findViewById(R.id.actv_remote_friend_search_input);
        // The dropdown has to be shown and laid out before a completion at a position can be
        // committed.
        input.showDropDown();
        shadowOf(Looper.getMainLooper()).idle(); // the list is laid out
        allowClick();
        // Committing a completion with this position picks that adapter row, the way a keyboard's
        // completion would.
        input.onCommitCompletion(new CompletionInfo(position, position, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void routeModeSuggestsInTheUsersCityAndListsBusRoutes() throws Exception {
        helperJoins("route");
        position("route", 39.9128, 116.4105);
        // The route checkbox switches to route mode and shows the results container.
        click(screen.findViewById(R.id.cb_remote_friend_search_route));
        View results = screen.findViewById(R.id.ll_search_result_container);
        assertEquals(View.VISIBLE, results.getVisibility());
        type("肯德基"); // the Shanghai one is left out
        AutoCompleteTextView input = screen.findViewById(R.id.actv_remote_friend_search_input);
        // Three suggestions remain because they are limited to the city sent with the position
        // reports.
        assertEquals(3, input.getAdapter().getCount());
        assertEquals("肯德基(前门店)", input.getAdapter().getItem(1));

        pick(1); // walking: one route, drawn at once
        List<Polyline> walk = overlays(Polyline.class);
        assertEquals(1, walk.size());
        // The walk's second point is the picked place, so the route ends at the suggestion's
        // position.
        assertEquals("39.899,116.398", at(walk.get(0).getPoints().get(1)));

        // Switching to bus removes the drawn walk and fills the list instead of drawing.
        click(screen.findViewById(R.id.rb_route_bus));
        shadowOf(Looper.getMainLooper()).idle();
        ListView routes = screen.findViewById(R.id.lv_route_search_result);
        assertTrue(overlays(Polyline.class).isEmpty());
        assertEquals(5, routes.getAdapter().getCount()); // one per bus line, quickest first
        // getView with no convertView builds a fresh row for position 0, the quickest line.
        View row = routes.getAdapter().getView(0, null, routes);
        assertEquals("2路", text(row, R.id.transitName).trim());
        assertEquals("时间约 18 分钟 步行 15 分钟 公交 2 分钟", text(row, R.id.lightNum));
        // The distance row adds up: 1026 m on foot plus 979 m by bus make the 2005 m total.
        assertEquals("距离约 2005 米 步行 1026 米 公交 979 米", text(row, R.id.dis));

        allowClick();
        // Tapping a row hides the results and draws that route as three lines; the map status
        // gains a bound, fitting the view to the route.
        routes.performItemClick(row, 0, 0);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(3, overlays(Polyline.class).size()); // walk, ride, walk
        assertTrue(map.getMapStatus().bound != null);

        // Unchecking route mode and picking walking again leaves one line, so the bus route's
        // three lines are removed.
        click(screen.findViewById(R.id.cb_remote_friend_search_route));
        click(screen.findViewById(R.id.rb_route_walking));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, overlays(Polyline.class).size());

        type("肯德基");
        pick(2); // a name without a position: nearby search by its name
        // Exactly one place marker, the single match for the name, at its own position.
        assertEquals(1, placeMarkers().size());
        assertEquals("39.9142,116.4108", at(placeMarkers().get(0).getPosition()));
    }

    @Test
    public void hangingUpLeavesTheSocketRoom() throws Exception {
        helperJoins("leave");
        // After hanging up and destroying the screen, the await covers the relay seeing the leave
        // later.
        click(screen.findViewById(R.id.tv_remote_friend_call_off));
        controller.pause().stop().destroy();
        await(() -> relay.roomSize("leave") == 0);
    }

    @Test
    public void mapFullScreenHidesTheVideoAndThePanoramaBoxShowsStreetView() throws Exception {
        helperJoins("full");
        View video = screen.findViewById(R.id.prl_remote_video);
        click(screen.findViewById(R.id.cb_remote_friend_map_full));
        assertEquals(View.GONE, video.getVisibility());
        // Back while the map is full screen is consumed and restores the video, so the activity
        // keeps running.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertFalse(screen.isFinishing());

        // After two reports the panorama still shows the first; it stays there until the panorama
        // box is opened.
        position("full", 39.9128, 116.4105);
        position("full", 39.914, 116.4112);
        PanoramaView panorama = screen.findViewById(R.id.pv_map_panorama);
        assertEquals(39.9128, panorama.getPanoramaLatitude(), 0);
        // Opening the box moves the panorama view into it as its first child and loads the latest
        // position.
        click(screen.findViewById(R.id.cb_remote_friend_map_panorama));
        ViewGroup box = screen.findViewById(R.id.rl_map_panoramaP);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(panorama, box.getChildAt(0));
        assertEquals(39.914, panorama.getPanoramaLatitude(), 0);
        // A third report alone does not move the street view; the refresh button loads it.
        position("full", 39.915, 116.412);
        click(screen.findViewById(R.id.iv_map_panorama_refresh));
        assertEquals(39.915, panorama.getPanoramaLatitude(), 0);
        assertEquals(116.412, panorama.getPanoramaLongitude(), 0);

        // Closing the box removes the panorama view from it again.
        click(screen.findViewById(R.id.cb_remote_friend_map_panorama));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(0, box.getChildCount());
    }

    @Test
    public void withoutARoomTheScreenClosesAndWithoutAPositionNothingIsSearched() throws Exception {
        // With neither key nor room, the screen toasts and finishes.
        open("{\"name\":\"小明\"}");
        assertEquals("获取请求助信息失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        open("{\"name\":\"小明\",\"room\":\"quiet\"}"); // the room may come as "room" too
        shadowOf(Looper.getMainLooper()).idle();
        // The screen joined the video channel as its only member; nobody else joins, so no
        // position ever arrives.
        assertEquals(1, RtcEngine.getChannelMembers("quiet").size());
        // With no position, the locate button leaves the map status without a target.
        click(screen.findViewById(R.id.iv_remote_friend_blind_location));
        assertNull(map.getMapStatus().target);
        type("餐厅");
        // Searching without a position draws nothing, and the toast count stays at the one from
        // the first open.
        click(screen.findViewById(R.id.btn_route_search_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getOverlays().isEmpty());
        assertEquals(1, ShadowToast.shownToastCount());
        click(screen.findViewById(R.id.cb_remote_friend_map_panorama));
        // A NaN latitude means the panorama never got a position, even with the box open.
        assertTrue(Double.isNaN(((PanoramaView) screen.findViewById(R.id.pv_map_panorama)).getPanoramaLatitude()));
    }

    @Test
    public void aBusRouteWithoutALineIsNotFoundAndAnUnknownNameKeepsTheSuggestions() throws Exception {
        helperJoins("nobus");
        position("nobus", 39.9128, 116.4105);
        click(screen.findViewById(R.id.cb_remote_friend_search_route));
        click(screen.findViewById(R.id.rb_route_bus));
        // The user picks the place next door, so no bus route exists.
        type("全聚德");
        pick(0); // next door: every line's nearest stop is the same at both ends
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
        // The empty list and the absence of lines show that nothing from an earlier route is kept.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_route_search_result)).getAdapter().getCount());
        assertTrue(overlays(Polyline.class).isEmpty());
        // a search that answers with no result at all
        OnGetRoutePlanResultListener search = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mapSearchHelper"), "routeSearch"), "listener");
        // The listener comes from the screen's mapSearchHelper through routeSearch, so null
        // results can be fed to it directly; the reset makes the count below cover just those two
        // calls, one toast each.
        ShadowToast.reset();
        search.onGetWalkingRouteResult(null);
        search.onGetTransitRouteResult(null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());

        // A name with no suggestions leaves the previous list in the dropdown.
        type("不存在的地方");
        AutoCompleteTextView input = screen.findViewById(R.id.actv_remote_friend_search_input);
        assertEquals("全聚德(王府井店)", input.getAdapter().getItem(0));
    }
}
