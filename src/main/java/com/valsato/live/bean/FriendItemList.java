/*
 * Wraps a list of FriendItem objects; the list is null until setList is called.
 */
package com.valsato.live.bean;

import java.util.List;

public class FriendItemList {
    private List<FriendItem> list;

    public List<FriendItem> getList() {
        return list;
    }

    public void setList(List<FriendItem> list) {
        this.list = list;
    }
}
