/*
 * Carries the fields of one push notification and can pack them into a Bundle or an Intent under
 * the key constants. getNotificationBundle writes all six fields, and getNotificationIntent wraps
 * that bundle in a new Intent.
 */
package com.valsato.live.bean;

import android.content.Intent;
import android.os.Bundle;

public class XGNotificationInfo {

    // 通知消息msgId。
    public static final String NOTIFICATION_MSG_ID = "notification_msg_id";
    // 通知消息id，一个int型数值。
    public static final String NOTIFICATION_ID = "notification_id";
    // 点击行为的类型
    public static final String NOTIFICATION_ACTION_TYPE = "notification_action_type";
    // 通知消息标题，可能为null。
    public static final String NOTIFICATION_TITLE = "notification_title";

    // 通知消息内容，可能为null。
    public static final String NOTIFICATION_CONTENT = "notification_content";

    // 通知消息自定义键值对中的自定义内容，可能为null。
    public static final String NOTIFICATION_EXTRA_DATA = "notification_extra_data";
    /**
     * These six fields line up one to one with the six key constants above.
     */
    private String msgId;
    private int id;
    private int actiontype;
    private String title;
    private String content;
    private String extraData;

    /**
     * With this constructor, id and actiontype read 0 and the string fields read null until set.
     */
    public XGNotificationInfo() {
    }

    public XGNotificationInfo(String msgId, int id, int actiontype, String title, String content, String extraData) {
        this.msgId = msgId;
        this.id = id;
        this.actiontype = actiontype;
        this.title = title;
        this.content = content;
        this.extraData = extraData;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActiontype() {
        return actiontype;
    }

    public void setActiontype(int actiontype) {
        this.actiontype = actiontype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Builds a new Bundle on each call, so later setter changes never reach a bundle that was
     * already returned. Null title, content or extraData values are stored as null under their
     * keys.
     */
    public Bundle getNotificationBundle() {
        Bundle notification = new Bundle();
        notification.putString(NOTIFICATION_MSG_ID, msgId);
        notification.putInt(NOTIFICATION_ID, id);
        notification.putInt(NOTIFICATION_ACTION_TYPE, actiontype);
        notification.putString(NOTIFICATION_TITLE, title);
        notification.putString(NOTIFICATION_CONTENT, content);
        notification.putString(NOTIFICATION_EXTRA_DATA, extraData);

        return notification;
    }

    /**
     * Returns an Intent that has only these extras and no component or action, so the caller must
     * set a target before starting or broadcasting it.
     */
    public Intent getNotificationIntent(){
        Intent intent = new Intent();
        intent.putExtras(getNotificationBundle());
        return intent;
    }
}
