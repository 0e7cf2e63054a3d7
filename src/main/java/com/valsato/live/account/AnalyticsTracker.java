/*
 * Reports app-usage milestones as custom key-value events through Tencent's StatService, with one
 * method per milestone. Each method builds a fresh Properties with the same three keys, then sends
 * it under its own fixed event id using the context given at construction. The three keys are an
 * action label, a group label in gid and an act_index. The act_index values run from 0 to 11 in
 * the order the methods appear. The methods share nothing but that context and can be called in
 * any order.
 */
package com.valsato.live.account;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

public class AnalyticsTracker {
    /**
     * Passed to every StatService call and held for as long as the tracker lives.
     */
    private Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public void trackAppOpen() {
        Properties properties = new Properties();
        properties.setProperty("action", "应用启动");
        // The first three methods use one shared gid label. The Blind methods use a second label
        // and the Volunteer methods a third, so the gid value alone separates events by role.
        properties.setProperty("gid", "所有用户");
        // Stored as a string because Properties only holds strings; "0" marks app open as the
        // first milestone in the sequence.
        properties.setProperty("act_index", "0");
        StatService.trackCustomKVEvent(context, "ValsaTo_App_Open", properties);
    }

    public void trackLogin() {
        Properties properties = new Properties();
        properties.setProperty("action", "用户登录");
        properties.setProperty("gid", "所有用户");
        properties.setProperty("act_index", "1");
        StatService.trackCustomKVEvent(context, "ValsaTo_Login", properties);
    }

    public void trackRegister() {
        Properties properties = new Properties();
        properties.setProperty("action", "用户注册");
        properties.setProperty("gid", "所有用户");
        properties.setProperty("act_index", "2");
        StatService.trackCustomKVEvent(context, "ValsaTo_Register", properties);
    }

    /**
     * Index 3 is the first event in the Blind group; the Blind events that follow are request (5),
     * cancel (6), connect (8) and share (10).
     */
    public void trackBlindHomePage() {
        Properties properties = new Properties();
        properties.setProperty("action", "视障者进入首页");
        properties.setProperty("gid", "视障者");
        properties.setProperty("act_index", "3");
        StatService.trackCustomKVEvent(context, "ValsaTo_Blind_HomePage", properties);
    }

    /**
     * Index 4 starts the Volunteer group, whose later events are accept (7), connect (9) and share
     * (11).
     */
    public void trackVolunteerHomePage() {
        Properties properties = new Properties();
        properties.setProperty("action", "亲友进入首页");
        properties.setProperty("gid", "亲友");
        properties.setProperty("act_index", "4");
        StatService.trackCustomKVEvent(context, "ValsaTo_Volunteer_HomePage", properties);
    }

    public void trackBlindRequest() {
        Properties properties = new Properties();
        properties.setProperty("action", "视障者寻求帮助");
        properties.setProperty("gid", "视障者");
        properties.setProperty("act_index", "5");
        StatService.trackCustomKVEvent(context, "ValsaTo_Blind_Request", properties);
    }

    /**
     * The cancel event follows request at index 6, so the two can be paired in reports by action
     * order.
     */
    public void trackBlindRequestCancel() {
        Properties properties = new Properties();
        properties.setProperty("action", "视障者取消请求");
        properties.setProperty("gid", "视障者");
        properties.setProperty("act_index", "6");
        StatService.trackCustomKVEvent(context, "ValsaTo_Blind_Request_Cancel", properties);
    }

    /**
     * Index 7 sits between the Blind cancel and connect events, so the indexes interleave the two
     * roles along one flow.
     */
    public void trackVolunteerAccept() {
        Properties properties = new Properties();
        properties.setProperty("action", "亲友接收请求");
        properties.setProperty("gid", "亲友");
        properties.setProperty("act_index", "7");
        StatService.trackCustomKVEvent(context, "ValsaTo_Volunteer_Accept", properties);
    }

    public void trackBlindConnect() {
        Properties properties = new Properties();
        properties.setProperty("action", "视障者端通话成功");
        properties.setProperty("gid", "视障者");
        properties.setProperty("act_index", "8");
        StatService.trackCustomKVEvent(context, "ValsaTo_Blind_Connect", properties);
    }

    public void trackVolunteerConnect() {
        Properties properties = new Properties();
        properties.setProperty("action", "亲友端通话成功");
        properties.setProperty("gid", "亲友");
        properties.setProperty("act_index", "9");
        StatService.trackCustomKVEvent(context, "ValsaTo_Volunteer_Connect", properties);
    }

    /**
     * Index 10 is the Blind share event; its Volunteer counterpart is 11.
     */
    public void trackBlindShared() {
        Properties properties = new Properties();
        properties.setProperty("action", "视障者分享成功");
        properties.setProperty("gid", "视障者");
        properties.setProperty("act_index", "10");
        StatService.trackCustomKVEvent(context, "ValsaTo_Blind_Shared", properties);
    }

    public void trackVolunteerShared() {
        Properties properties = new Properties();
        properties.setProperty("action", "亲友分享成功");
        properties.setProperty("gid", "亲友");
        properties.setProperty("act_index", "11");
        StatService.trackCustomKVEvent(context, "ValsaTo_Volunteer_Shared", properties);
    }

}
