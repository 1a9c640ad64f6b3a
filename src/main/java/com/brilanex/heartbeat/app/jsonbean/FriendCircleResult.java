/*
 * Holds one page of feed results: the current page number, the page count, the total item count
 * and the array of items on that page. Every field has a getter and a setter, so callers can fill
 * or adjust the page state directly.
 */
package com.brilanex.heartbeat.app.jsonbean;

public class FriendCircleResult {

    //动态列表
    private int friendCirclePageNum;
    private int friendCirclePages;
    private int friendCircleTotal;

    public FriendCircleOne[] getFriendCircleList() {
        return friendCircleList;
    }

    public void setFriendCircleList(FriendCircleOne[] friendCircleList) {
        this.friendCircleList = friendCircleList;
    }

    /**
     * Defaults to null when never set, so check it before iterating.
     */
    private FriendCircleOne[] friendCircleList;


    public int getFriendCirclePageNum() {
        return friendCirclePageNum;
    }

    public void setFriendCirclePageNum(int friendCirclePageNum) {
        this.friendCirclePageNum = friendCirclePageNum;
    }

    public int getFriendCircleTotal() {
        return friendCircleTotal;
    }

    public void setFriendCircleTotal(int friendCircleTotal) {
        this.friendCircleTotal = friendCircleTotal;
    }

    public int getFriendCirclePages() {
        return friendCirclePages;
    }

    public void setFriendCirclePages(int friendCirclePages) {
        this.friendCirclePages = friendCirclePages;
    }
}
