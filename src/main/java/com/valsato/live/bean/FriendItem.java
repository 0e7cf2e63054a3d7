/*
 * Plain bean for one friend row: id, display name and avatar.
 */
package com.valsato.live.bean;

/**
 * One friend in the friend list. friendId is a long because it travels as the "friend_id" long
 * extra.
 */
public class FriendItem {
    /**
     * 0 until set, since a primitive long cannot be null.
     */
    private long friendId;
    /**
     * The name and avatar stay null until set.
     */
    private String friendName;
    private String friendAvatar;

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }
}
